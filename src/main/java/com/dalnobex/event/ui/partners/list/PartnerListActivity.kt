/*
 * Lists partners straight from Realm. They are loaded once in onViewCreated and handed to
 * PartnerListAdapter, search text goes to the adapter's filter, and a tap opens the partner detail
 * in the host activity.
 */
package com.dalnobex.event.ui.partners.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.partners.RMPartner
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.partners.detail.PartnerDetailActivity
import com.dalnobex.event.ui.partners.list.adapter.PartnerListAdapter
import com.dalnobex.event.utils.afterTextChanged

/** The edition's active partners by name; the search box narrows them, a tap opens the partner. */
class PartnerListActivity : BaseFragment(), OnRecyclerViewClickListener {
    lateinit var adapter: PartnerListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_item_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createThemedToolbar(view.findViewById(R.id.toolbar), view.findViewById(R.id.toolbar_title),
            arguments?.getString("title") ?: getString(R.string.partners), true)
        adapter = PartnerListAdapter(requireContext(), this).apply {
            setPrimaryColor(mPrimaryColor)
            setBaseStorageURL(appPreferenceManager.storageUrl)
            // Keeps the current edition's partners with status 1, sorted on the lowercased name so
            // case does not split the order, e.g. "alpha" before "Beta".
            addItems(RealmSingleton.fetchAsMutableList(RMPartner::class.java, "editionId", editionID, "status", 1).sortedBy { it.name.lowercase() })
        }
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Each text change filters the adapter's list again; the Realm query is not repeated.
        view.findViewById<EditText>(R.id.et_search).afterTextChanged { adapter.filter(it) }
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        (baseActivity as HomePageActivity).showFragment(PartnerDetailActivity.newInstance((obj as RMPartner).partnerId))
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String?) = PartnerListActivity().apply { arguments = Bundle().apply { putString("title", title) } }
    }
}
