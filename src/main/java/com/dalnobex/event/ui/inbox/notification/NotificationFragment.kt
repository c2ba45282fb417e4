/*
 * Shows one edition's inbox notifications in a swipe-to-refresh list. Loading is handed to a
 * NotificationContract presenter, which answers through onBindInboxList, emptyLayoutVisibility and
 * refreshLayoutVisibility. Two local broadcast receivers trigger reloads: InboxReceiver is
 * registered in onResume and removed in onPause, while bReceiver is registered in onStart and
 * removed in onStop. Pulling to refresh asks the host activity to sync. Scrolling toggles the
 * bottom bar, and its hidden state is copied to and from a parent InboxActivity across pause and
 * resume.
 */
package com.dalnobex.event.ui.inbox.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.inetrfaces.FragmentLifecycle
import com.dalnobex.event.networking.request.sync.CallAndParseSyncApi
import com.dalnobex.event.networking.response.announcements.RMNotification
import com.dalnobex.event.receiver.InboxReceiver
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.ui.announcement.AnnouncementListActivity
import com.dalnobex.event.ui.announcement.AnnouncementListAdapter
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.inbox.detail.InboxDetailActivity
import com.dalnobex.event.ui.inbox.list.InboxActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.ScrollListenerWithState
import com.dalnobex.event.utils.SyncLoader
import com.dalnobex.event.utils.addScrollListenerWithScrollState2

import io.realm.RealmList

class NotificationFragment : BaseFragment(), NotificationContract.View, OnRecyclerViewClickListener, FragmentLifecycle {
    private val TAG = "NotificationFragment"

    companion object {
        /**
         * Both ids go into the arguments under the same keys that onViewCreated reads; if a key
         * changes in only one place, getInt quietly returns 0.
         */
        fun newInstance(selectedAppEditionId: Int, editionId: Int): NotificationFragment {
            val frag = NotificationFragment()
            val bundle = Bundle()
            bundle.putInt("selected_app_edition_id", selectedAppEditionId)
            bundle.putInt("edition_id", editionId)
            frag.arguments = bundle
            return frag
        }
    }

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyLayout: EmptyStateLayout

    private var selectedAppEditionId: Int = 0
    /**
     * Used both in the InboxReceiver action string and in every fetchInboxList call, so a 0 here
     * filters broadcasts and fetches for edition 0.
     */
    private var editionId: Int = 0
    private var announcementListAdapter: AnnouncementListAdapter? = null
    private var presenter: NotificationContract.Presenter? = null
    private var inboxReceiver: InboxReceiver? = null
    private var bManager: LocalBroadcastManager? = null

    /**
     * Set from bottomBarVisibilityState in onStart, then overwritten from a parent InboxActivity
     * in onResume when there is one.
     */
    var isBottomBarHidden = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu never runs and the mark-all-read item does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        return inflater.inflate(R.layout.notification_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            selectedAppEditionId = it.getInt("selected_app_edition_id")
            editionId = it.getInt("edition_id")
        }

        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh)
        recyclerView = requireView().findViewById(R.id.recycler_view)
        emptyLayout = requireView().findViewById(R.id.empty_layout)

        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, RecyclerView.VERTICAL, true, true)
        swipeRefreshLayout.setColorSchemeColors(baseActivity.primaryColor)

        // The fragment is passed as the click listener, so row taps arrive in onItemViewClick.
        announcementListAdapter = AnnouncementListAdapter(baseActivity, this)
        announcementListAdapter!!.primaryColor = baseActivity.primaryColor
        recyclerView.adapter = announcementListAdapter

        recyclerView.addScrollListenerWithScrollState2 (object : ScrollListenerWithState {
            override fun scrolledDown(scrollState: Int) {
                Log.d("TAGGING", "scrolledDown: $scrollState")
                hideBottomBar()
            }

            override fun scrolledUp(scrollState: Int) {
                Log.d("TAGGING", "scrolledUp: $scrollState")
                showBottomBar()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter is created only once and is not cleared in onDestroyView, so the same
        // instance is reattached when the view is recreated.
        if (presenter == null) presenter = NotificationPresenter(this)
        presenter?.onViewAttached(this)

        // The host must be a HomePageActivity, or the cast throws when the user pulls to refresh;
        // bReceiver stops the spinner when the sync reports "reload".
        swipeRefreshLayout.setOnRefreshListener {
            (baseActivity as HomePageActivity).callSyncApi()
        }
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        // Assumes the adapter only hands back RMNotification items. The detail screen gets the
        // item's id under "INBOX_ID", with request code 10.
        val notification = obj as RMNotification
        val bundle = Bundle()
        bundle.putInt("INBOX_ID", notification.id)
        baseActivity.navigateTo(InboxDetailActivity::class.java, bundle, 10)
    }

    private val notificationRefreshListener = object : InboxReceiver.INotificationRefreshListener {
        override fun refreshInbox(intent: Intent) {
            // Passes true as the second argument, while the first fetch in onResume passes false.
            if (presenter != null) presenter?.fetchInboxList(editionId, true)
        }
    }

    override fun onResume() {
        super.onResume()

        // Only a parent fragment of type InboxActivity has its saved bottom-bar state restored and
        // applied here.
        if (parentFragment != null && parentFragment is InboxActivity) {
            val inboxActivity = parentFragment as InboxActivity
            isBottomBarHidden = inboxActivity.isBottomBarHidden
            inboxActivity.toggleBottomBar(isBottomBarHidden)
        }

        presenter?.onViewAttached(this)

        // Visible notifications are cleared each time the list comes to the foreground.
        AnnouncementListActivity.cancelNotification(baseActivity)
        // The action embeds editionId, so only broadcasts for this edition reach the receiver;
        // a sender must build the same string with the same id.
        val filter = IntentFilter("com.dalnobex.derma032019.ANNOUNCEMENT." + editionId)
        // The receiver is built once and reused, so onPause unregisters the same instance that was
        // registered here.
        if (inboxReceiver == null) inboxReceiver = InboxReceiver(notificationRefreshListener)
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(inboxReceiver!!, filter)
        presenter?.fetchInboxList(editionId, false)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so edition broadcasts are ignored while the
        // fragment is paused.
        if (inboxReceiver != null) LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(inboxReceiver!!)

        if (parentFragment != null && parentFragment is InboxActivity) {
            val inboxActivity = (parentFragment as InboxActivity)
            // Stores the current state in the parent so the next onResume can reapply it.
            inboxActivity.isBottomBarHidden = bottomBarVisibilityState
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only notifies the presenter; the reference is kept for the next onActivityCreated.
        presenter?.onViewDestroy()
    }

    override fun onBindInboxList(inboxDetailList: RealmList<RMNotification>) {
        announcementListAdapter?.addItems(inboxDetailList)
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
        // The icon is tinted on every call, including when the layout is being hidden.
        emptyLayout.fillVectorColor(R.drawable.ic_no_messages, mPrimaryColor)
    }

    override fun refreshLayoutVisibility(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_inbox_list, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_mark_all_read -> {
                // Each item is marked read inside its own Realm transaction. An empty adapter
                // changes nothing but still triggers a full redraw on the next line.
                announcementListAdapter?.items?.forEach { it.realm.executeTransaction { realm -> it.read = true } }
                announcementListAdapter?.notifyDataSetChanged()
            }
        }

        // Returns the superclass result, so this fragment never reports the item as consumed
        // itself.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Uses the activity's editionID and token, not this fragment's editionId argument.
     */
    private fun createSyncApiCall() {
        CallAndParseSyncApi(baseActivity, baseActivity.primaryColor, baseActivity.appToken,
            baseActivity.editionID, registrationNumber).callSyncWebApi(false, null, true, false)
    }

   // Receiver Code

    private var bReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Only SaveDataService.TAG broadcasts are handled. "isShow" is checked first, so an
            // intent carrying both extras never reloads.
            if (action == SaveDataService.TAG) {
                if (intent.hasExtra("isShow")) {
                    val isShow = intent.getBooleanExtra("isShow", false)
                    // A true isShow does nothing here; only false hides the sync progress.
                    if (!isShow) {
                        SyncLoader.hideSyncProgress(baseActivity, false)
                    }
                } else if (intent.hasExtra("reload")) {

                    // The value is only logged: any "reload" extra, true or false, stops the
                    // spinner and fetches the list again.
                    var isFinished: Boolean = intent.getBooleanExtra("reload", false)
                    Log.d("Reload", isFinished.toString())
                    swipeRefreshLayout.isRefreshing = false
                    presenter?.fetchInboxList(editionId, true)
                }
            }
        }
    }


    override fun onStart() {
        super.onStart()
        // Picks up the bar state before onResume may override it from a parent InboxActivity.
        isBottomBarHidden = bottomBarVisibilityState
        registerReceiver()

    }

    override fun onStop() {
        super.onStop()
        unRegisterReceiver()
    }

    private fun registerReceiver() {
        // If the fragment is detached, nothing is registered and bManager stays as it was.
        activity?.let {
            bManager = LocalBroadcastManager.getInstance(it)
            val intentFilter = IntentFilter()
            intentFilter.addAction(SaveDataService.TAG)
            bManager!!.registerReceiver(bReceiver, intentFilter)
        }
    }

    private fun unRegisterReceiver() {
        // LocalBroadcastManager throws IllegalArgumentException when the receiver was never
        // registered, for example when activity was null in onStart. The exception is printed and
        // ignored.
        try {
            activity?.let {
                LocalBroadcastManager.getInstance(it).unregisterReceiver(bReceiver)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }


    /**
     * Both FragmentLifecycle callbacks only log and change no state.
     */
    override fun onPauseFragment() {
        Log.i(TAG, "onPauseFragment()")
    }

    override fun onResumeFragment() {
        Log.i(TAG, "onResumeFragment()")
    }
}
