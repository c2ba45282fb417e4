/*
 * Lists an exhibitor's app messages in a pull-to-refresh RecyclerView and opens a chat screen when
 * one is tapped. The fragment creates an ExMessagingPresenter and asks it to fetch messages for
 * the current edition id. Results come back through the ExMessagingContract.View callbacks, which
 * fill the adapter, stop the spinner and show or hide the empty state. While the fragment is
 * resumed, a local broadcast for this edition triggers a refetch. Tapping an item also marks that
 * visitor's stored messages in Realm.
 */
package com.dalnobex.event.ui.directory.message

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.messaging.RMExhibitorAppMessage
import com.dalnobex.event.receiver.MessageReceiver
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.directory.chat.ChatActivity
import com.dalnobex.event.utils.ControlUtil

class ExMessagingFragment : BaseFragment(), ExMessagingContract.View, OnRecyclerViewClickListener {
    /**
     * Runs the same fetch as a pull-to-refresh gesture.
     */
    override fun refreshPage() {
        presenter?.fetchMessageList(appEditionId, showProgressDialog = true, swipeRefresh = true)
    }

    var presenter: ExMessagingContract.Presenter? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout;
    private lateinit var rvMessage: RecyclerView
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var adapter: ExMessagingAdapter
    /**
     * Stays 0 until onViewCreated reads the edition id, and the broadcast listener skips fetching
     * while it is not positive.
     */
    private var appEditionId: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read first because every fetch and the broadcast intent filter built in onResume use
        // this id.
        appEditionId = baseActivity.getEditionID()

        rvMessage = requireView().findViewById(R.id.rv_message)
        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout)
        emptyLayout = requireView().findViewById(R.id.empty_layout)

        presenter = ExMessagingPresenter(this)
        ControlUtil.getInstance().setUpLinearRecyclerView(rvMessage)
        adapter = ExMessagingAdapter(baseActivity, this)
        adapter.setPrimaryColor(baseActivity!!.getPrimaryColor())
        rvMessage.adapter = adapter

        swipeRefreshLayout.setColorSchemeColors(baseActivity!!.getPrimaryColor())
        swipeRefreshLayout.setOnRefreshListener {
            presenter?.fetchMessageList(appEditionId, showProgressDialog = true, swipeRefresh = true)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
        // The action ends with the edition id, so only broadcasts for this edition reach the
        // receiver.
        val intentFilter = IntentFilter("com.dalnobex.derma032019.MESSAGE_INTENT.$appEditionId")
        // The receiver is created once and reused, so the instance registered here is the same one
        // onPause unregisters.
        if (chatReceiver == null) {
            chatReceiver = MessageReceiver(messageRefreshListener)
        }
        val manager = LocalBroadcastManager.getInstance(baseActivity)
        manager.registerReceiver(chatReceiver!!, intentFilter)
        // Fetches on every resume, so coming back from ChatActivity reloads the list.
        presenter?.fetchMessageList(appEditionId, showProgressDialog = true, swipeRefresh = true)
    }

    override fun onPause() {
        super.onPause()
        if (chatReceiver != null) {
            val manager = LocalBroadcastManager.getInstance(baseActivity)
            manager.unregisterReceiver(this.chatReceiver!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.presenter?.onViewDestroy()
    }

    override fun onBindMessages(list: MutableList<RMExhibitorAppMessage>) {
        adapter.addItems(list)
    }

    override fun setSwipeRefreshing(refresh: Boolean) {
        swipeRefreshLayout.isRefreshing = refresh
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        if (visibility) emptyLayout.visibility = View.VISIBLE else emptyLayout.visibility = View.GONE

        // Tints the empty-state drawable with the primary color on every call, whether the layout
        // is being shown or hidden.
        requireView().findViewById<EmptyStateLayout>(R.id.empty_layout).fillVectorColor(R.drawable.ic_no_messages, mPrimaryColor)

    }

    override fun onItemViewClick(obj: Any?, parent: ViewGroup?, view: View?, position: Int) {
        if (obj is RMExhibitorAppMessage) {
            val intent = Intent(baseActivity, ChatActivity::class.java)
            intent.putExtra("VISITOR_REG_ID", obj.visitorId)

            val visitorInfo = obj.visitorInfo
            intent.putExtra("MSG_RECEIVED_FROM_NAME", visitorInfo?.fullName)
            startActivity(intent)

            // The chat opens even without a visitor id, but stored messages are updated only when
            // one is present.
            obj.visitorId?.let {
                markAsRead(it)
            }
        }
    }

    private fun markAsRead(visitorId: Int) {
        // Loads every stored message whose visitorId matches, then sets read to 0 and saves each
        // one with insertOrUpdate in its own transaction.
        val messages = RealmSingleton.fetchRealmResults(RMExhibitorAppMessage::class.java, "visitorId", visitorId)
        for (message in messages) {
            message.realm.executeTransaction {
                message.read = 0
                it.insertOrUpdate(message)
            }
        }
    }

    private var chatReceiver: MessageReceiver? = null

    private val messageRefreshListener = object : MessageReceiver.IMessageRefreshListener {
        override fun notifyMessage() {
            // Ignores broadcasts until a presenter exists and a positive edition id has been read.
            // The fetch shows a progress dialog but does not pass the swipe-refresh flag.
            if (presenter != null && appEditionId > 0) {
                presenter?.fetchMessageList(appEditionId, true, false)
            }
        }
    }

    companion object {
        fun newInstance(): ExMessagingFragment {
            return ExMessagingFragment().apply { arguments = Bundle() }
        }
    }
}
