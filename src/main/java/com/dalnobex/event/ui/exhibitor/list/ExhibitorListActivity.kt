/*
 * Fragment for the exhibitor list. setUpItemList builds the toolbar, the search box and a
 * two-column grid. Each time the screen shows, onResume reloads the edition's published exhibitors
 * (publish 1) from Realm, sorted by lowercased catalogue name. After the reload, any search
 * keyword the adapter has kept is applied again.
 */
package com.dalnobex.event.ui.exhibitor.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorHomeListAdapter
import com.dalnobex.event.ui.home.HomePageActivity

/** The edition's published exhibitors by name, searchable; a tap opens the exhibitor. */
class ExhibitorListActivity : BaseFragment(), OnRecyclerViewClickListener {
    /**
     * Created in onViewCreated, which runs before onResume reads it.
     */
    private lateinit var adapter: ExhibitorHomeListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_item_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ExhibitorHomeListAdapter(requireContext(), this)
        setUpItemList(view, arguments?.getString("title") ?: getString(R.string.exhibitors), adapter, 2) { it.catalogName }
    }

    override fun onResume() {
        super.onResume()
        adapter.addItems(RealmSingleton.fetchAsMutableList(RMExhibitor::class.java, arrayOf("editionId", "publish"), arrayOf(editionID, 1))
            .sortedBy { it.catalogName?.lowercase() })
        // filter holds the trimmed, lowercased keyword stored by filterBy, so null means no search
        // has run yet.
        adapter.filter?.let { keyword -> adapter.filterBy(keyword) { it.catalogName } }
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        (baseActivity as HomePageActivity).showFragment(ExhibitorDetailActivity.newInstance((obj as RMExhibitor).exhibitorId))
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String?) = ExhibitorListActivity().apply { arguments = Bundle().apply { putString("title", title) } }
    }
}
