/*
 * Lists an edition's brochures from Realm and lets the user open one or move it in or out of My
 * Bag. onViewCreated sets up BrochureListAdapter from the exhibitor_id argument and passes it to
 * setUpItemList, then loadBrochures fills it from a Realm query. Taps come back through
 * onItemViewClick, which either calls toggleBag or opens CustomWebViewActivity with the brochure's
 * URL. toggleBag writes an RMMyBag record in one Realm transaction and then refreshes the list.
 * Build the fragment through newInstance, because exhibitorId reads the arguments on every access.
 */
package com.dalnobex.event.ui.brochure.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag.RMExhibitorBrochure
import com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag.RMMyBag
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.brochure.list.adapter.BrochureListAdapter
import com.dalnobex.event.ui.customWebView.CustomWebViewActivity
import com.dalnobex.event.ui.exhibitor.list.setUpItemList
import com.dalnobex.event.utils.forceDateToDubai
import java.util.Date

/**
 * An exhibitor's brochures (the owner sees all, others the approved ones), or with exhibitor id 0
 * "My Bag", the brochures the user keeps. A tap opens the brochure; the bag button puts it into
 * My Bag or takes it out (status 1 or 3, sent with the next sync).
 */
class FragmentBrochureList : BaseFragment(), OnRecyclerViewClickListener {
    private lateinit var adapter: BrochureListAdapter
    /**
     * requireArguments throws if the fragment has no arguments. A missing key reads as 0, which
     * selects My Bag.
     */
    private val exhibitorId get() = requireArguments().getInt("exhibitor_id")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_item_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = BrochureListAdapter(requireContext(), this)
        // Owner mode needs a real exhibitor id equal to the user's own exhibitorId. For example,
        // exhibitorId 12 with appPreferenceManager.exhibitorId 12 marks unapproved rows as
        // pending.
        adapter.setMyBroucher(exhibitorId != 0 && exhibitorId == appPreferenceManager.exhibitorId)
        // The bag button is hidden for guests, for logged-out users and for an owner viewing their
        // own brochures. In My Bag (id 0) a logged-in non-guest always sees it.
        adapter.showBag = isLoggedIn && !editionPreferences.isGuestUser && (exhibitorId == 0 || exhibitorId != appPreferenceManager.exhibitorId)
        setUpItemList(view, requireArguments().getString("title"), adapter, 1) { it.name }
        loadBrochures()
    }

    private fun loadBrochures() {
        val query = RealmSingleton.realm.where(RMExhibitorBrochure::class.java).equalTo("editionId", editionID)
        // RealmQuery changes in place, so these equalTo calls narrow query even though their
        // return values are dropped. My Bag matches only brochures whose linked RMMyBag has status
        // 1.
        if (exhibitorId == 0) query.equalTo("myBag.status", 1)
        else query.equalTo("exhibitorId", exhibitorId).also { if (exhibitorId != appPreferenceManager.exhibitorId) it.equalTo("approved", 1) }
        adapter.addItems(query.sort("name").findAll())
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        val brochure = obj as RMExhibitorBrochure
        // The adapter reports a bag tap with the bag view itself, so the view id decides between
        // toggling and opening.
        if (view.id == R.id.img_bag) return toggleBag(brochure)
        navigateTo(CustomWebViewActivity::class.java, Bundle().apply {
            putInt("ID", brochure.id)
            putString("URL", NetworkController.getInstance().makeUrl(brochure.files))
            putString("TITLE", brochure.name)
        })
    }

    private fun toggleBag(brochure: RMExhibitorBrochure) {
        // Any status other than 1, including a missing bag record, counts as "not in the bag", so
        // the tap adds the brochure.
        val add = brochure.myBag?.status != 1
        RealmSingleton.realm.executeTransaction {
            val bag = RMMyBag().apply {
                id = brochure.id
                editionId = editionID
                userId = registrationNumber
                status = if (add) 1 else 3
                isSynced = false
                updatedAt = Date().forceDateToDubai()
            }
            // Adding links the managed copy to the brochure. Removing clears the link and stores
            // the status-3 record separately.
            brochure.myBag = if (add) it.copyToRealmOrUpdate(bag) else null
            if (!add) it.insertOrUpdate(bag)
        }
        showCustomMessage(getString(if (add) R.string.added else R.string.removed), true)
        // In My Bag a removed brochure has to leave the list, so the query runs again. Elsewhere
        // only the icon changes, so a redraw is enough.
        if (exhibitorId == 0) loadBrochures() else adapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String?, exhibitorId: Int) = FragmentBrochureList().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putInt("exhibitor_id", exhibitorId)
            }
        }
    }
}
