/*
 * Fragment that lists the current edition's abstracts from the local Realm store, narrows them
 * through the search box, and opens the detail fragment when a row is tapped. The rows are loaded
 * once, when the view is created, and the adapter does the filtering. After the load and after
 * every search change, the empty layout is shown exactly when the adapter has no rows. The title
 * comes from the TITLE argument that newInstance sets.
 */
package com.dalnobex.event.ui.epostersabstracts.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.abstracts.RMAbstract
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.epostersabstracts.detail.AbstractDetailActivity
import com.dalnobex.event.ui.epostersabstracts.list.adapter.AbstractListAdapter
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.ControlUtil

/** The edition's abstracts (e-posters), searchable by title; a row opens its detail. */
class AbstractListActivity : BaseFragment(), OnRecyclerViewClickListener {

    companion object {
        /**
         * Create the fragment through here so the TITLE argument is set; a null title is stored as
         * is and replaced later by the default.
         */
        fun newInstance(title: String?) = AbstractListActivity().apply {
            arguments = Bundle().apply { putString("TITLE", title) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_abstract_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // takeUnless turns an empty string into null, so a missing argument and an empty one both
        // fall back to the e-posters string.
        val title = arguments?.getString("TITLE").takeUnless { it.isNullOrEmpty() } ?: getString(R.string.e_posters)
        createThemedToolbar(view.findViewById<Toolbar>(R.id.toolbar), view.findViewById<TextView>(R.id.toolbar_title), title, true)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        val emptyLayout = view.findViewById<EmptyStateLayout>(R.id.empty_layout)
        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView)
        val adapter = AbstractListAdapter(requireContext(), this)
        adapter.setPrimaryColor(mPrimaryColor)
        // Read from the host activity, so the fragment must already be attached to that activity
        // when its view is created.
        adapter.abstractBaseUrl = baseActivity.abstractBaseUrl
        recyclerView.adapter = adapter
        // Only abstracts whose editionId matches this fragment's edition are loaded.
        adapter.addItems(RealmSingleton.fetchRealmResults(RMAbstract::class.java, "editionId", editionID))
        // Visibility is worked out again after every change to the adapter's rows, both here and
        // in the search listener.
        emptyLayout.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        view.findViewById<EditText>(R.id.et_search).doAfterTextChanged {
            // A null Editable is treated as an empty query.
            adapter.filter(it?.toString() ?: "")
            emptyLayout.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Expects a HomePageActivity host and an RMAbstract item, and each cast throws if that does
     * not hold; the detail is opened by the abstract's id.
     */
    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        (baseActivity as HomePageActivity).showFragment(AbstractDetailActivity.newInstance((obj as RMAbstract).id))
    }
}
