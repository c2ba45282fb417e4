/*
 * Lists the current edition's exhibitors whose favourite record has status 1, sorted by catalog
 * name. A tap opens that exhibitor's detail screen on the home host's back stack. The two
 * overrides give FavoriteListFragment its adapter and its rows, and taps come back through
 * onItemViewClick.
 */
package com.dalnobex.event.ui.favorite.exhibitor

import android.view.View
import android.view.ViewGroup
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorHomeListAdapter
import com.dalnobex.event.ui.favorite.FavoriteListFragment
import com.dalnobex.event.ui.home.HomePageActivity

/** The exhibitors the user marked (favourite status 1). */
class FavExListFragment : FavoriteListFragment<RMExhibitor>() {

    override fun createAdapter() = ExhibitorHomeListAdapter(requireContext(), this)

    override fun favorites(): List<RMExhibitor> = RealmSingleton.realm.where(RMExhibitor::class.java)
        .equalTo("editionId", editionID).equalTo("favoriteExhibitor.status", 1).sort("catalogName").findAll()

    /**
     * The casts hold only while this fragment sits in HomePageActivity and the adapter reports
     * RMExhibitor rows; anything else throws ClassCastException.
     */
    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        (baseActivity as HomePageActivity).showFragment(ExhibitorDetailActivity.newInstance((obj as RMExhibitor).exhibitorId))
    }

    companion object {
        @JvmStatic
        fun newInstance() = FavExListFragment()
    }
}
