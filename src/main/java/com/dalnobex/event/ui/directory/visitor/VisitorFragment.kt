/*
 * Shows who marked favourites, split into two sections: one for favourite-product records and one
 * for favourite-exhibitor records, and each section is hidden when its list is empty. When the
 * view is created, the fragment looks up its views, creates the presenter, wires both adapters
 * with the activity's primary colour and their click listeners, and then starts the first fetch.
 * Swipe-to-refresh and refreshPage fetch again. The presenter reports back through the
 * VisitorContract.View callbacks, which post list updates onto the section layouts and switch the
 * refreshing indicator and the empty state. Tapping a row in either list opens SocketChatActivity
 * with a bundle holding the channel name, the other side's display name, its id and its type.
 */
package com.dalnobex.event.ui.directory.visitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.visitordirectory.RMVisitorsFavExhibitor
import com.dalnobex.event.networking.response.visitordirectory.RMVisitorsFavProduct
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.virtual.socket.SocketConstants
import com.dalnobex.event.ui.virtual.socket.chat.SocketChatActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.isZero

class VisitorFragment : BaseFragment(), VisitorContract.View {

    private lateinit var presenter: VisitorContract.Presenter

    private lateinit var rvFavBy: RecyclerView
    private lateinit var rvExFavBy: RecyclerView
    private lateinit var layoutFavBy: ViewGroup
    private lateinit var layoutExFavBy: ViewGroup
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout

    private lateinit var vFavExAdapter: VisitorFavExListAdapter
    private lateinit var vFavProdAdapter: VisitorFavProdListAdapter

    /**
     * The channel is built from the current user. If that user's exhibitorId is zero, the channel
     * uses registrationNumber with the flag false, and otherwise it uses the exhibitorId with the
     * flag true. The receiver is an attendee when item.exhibitorId is zero. For example,
     * exhibitorId 0 with registrationId 57 gives fullName, TO_USER_ID 57 and TYPE "u". A non-zero
     * exhibitorId of 12 gives entityName, TO_USER_ID 12 and TYPE "e".
     */
    private val onFavExItemClickListener: OnRecyclerViewClickListener = OnRecyclerViewClickListener { item, parent, view, position ->
        if (item is RMVisitorsFavExhibitor) {
            val bundle = Bundle()
            val isOnlyAttendee = appPreferenceManager.exhibitorId.isZero()
            val isAttendee = item.exhibitorId.isZero()

            bundle.putString("channel_name", SocketConstants.getChannelName(if (isOnlyAttendee) registrationNumber else appPreferenceManager.exhibitorId, appPreferenceManager.exhibitorId != 0))
            bundle.putString("MSG_RECEIVED_FROM_NAME", if (isAttendee) item.registration?.fullName else item.registration?.entityName)
            bundle.putInt("TO_USER_ID", if (isAttendee) item.registrationId else item.exhibitorId)
            bundle.putString("TYPE", if (isAttendee) "u" else "e")

            navigateTo(SocketChatActivity::class.java, bundle)
        }
    }

    /**
     * This follows the same rules as the exhibitor listener, except that exhibitorId is nullable
     * here. A null exhibitorId sends the chat to the registrationId as a "u" user.
     */
    private val onFavProdItemClickListener: OnRecyclerViewClickListener = OnRecyclerViewClickListener { item, _, _, _ ->
        if (item is RMVisitorsFavProduct) {
            val bundle = Bundle()
            val isOnlyAttendee = appPreferenceManager.exhibitorId.isZero()
            // A product without an exhibitor is treated as coming from an attendee
            val isAttendee = item.exhibitorId?.isZero() ?: true
            bundle.putString("channel_name", SocketConstants.getChannelName(if (isOnlyAttendee) registrationNumber else appPreferenceManager.exhibitorId, appPreferenceManager.exhibitorId != 0))
            bundle.putString("MSG_RECEIVED_FROM_NAME", if (isAttendee) item.registration?.fullName else item.registration?.entityName)
            bundle.putInt("TO_USER_ID", if (isAttendee.not()) item.exhibitorId ?: item.registrationId else item.registrationId)
            bundle.putString("TYPE", if (isAttendee) "u" else "e")
            navigateTo(SocketChatActivity::class.java, bundle)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_visitors, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvFavBy = requireView().findViewById(R.id.rv_favorite_by)
        rvExFavBy = requireView().findViewById(R.id.rv_ex_fav_by)

        layoutFavBy = requireView().findViewById(R.id.layout_fav_by)
        layoutExFavBy = requireView().findViewById(R.id.layout_ex_fav_by)

        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout)
        emptyLayout = requireView().findViewById(R.id.empty_layout)

        // The presenter has to exist before the refresh listener is wired and before the first
        // fetch below.
        presenter = VisitorListPresenter(this)

        val controlUtil = ControlUtil.getInstance()

        // Both adapters are assigned before any fetch starts, because the bind callbacks post
        // addItems on these lateinit fields.
        rvExFavBy.run {
            controlUtil.setUpLinearRecyclerView(this, LinearLayoutManager.VERTICAL, false, false)
            vFavExAdapter = VisitorFavExListAdapter(baseActivity, onFavExItemClickListener)
            vFavExAdapter.primaryColor = baseActivity.primaryColor
            adapter = vFavExAdapter
        }

        rvFavBy.run {
            controlUtil.setUpLinearRecyclerView(this, LinearLayoutManager.VERTICAL, false, false)
            vFavProdAdapter = VisitorFavProdListAdapter(baseActivity, onFavProdItemClickListener)
            vFavProdAdapter.primaryColor = baseActivity.primaryColor
            adapter = vFavProdAdapter
        }

        swipeRefreshLayout.run {
            setColorSchemeColors(baseActivity.primaryColor)
            setOnRefreshListener { presenter.fetchFavoriteBy(true) }
        }
        // The initial load passes false, while a swipe and refreshPage pass true.
        presenter.fetchFavoriteBy(false)
    }

    override fun refreshPage() {
        // This skips the fetch when the fragment has no view, such as after the view is destroyed.
        if (view != null) {
            presenter.fetchFavoriteBy(true)
        }
    }

    override fun onBindFavoriteByList(list: List<RMVisitorsFavProduct>) {
        if (view != null) {
            // The update is posted to the layout's message queue rather than applied directly. An
            // empty list hides the whole section, and the adapter still receives the list.
            layoutFavBy.post {
                layoutFavBy.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                vFavProdAdapter.addItems(list)
            }
        }
    }

    override fun onBindExhibitorFavoriteByList(list: List<RMVisitorsFavExhibitor>) {
        if (view != null) {
            layoutExFavBy.post {
                layoutExFavBy.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                vFavExAdapter.addItems(list)
            }
        }
    }

    /**
     * This has no view check, so it can only be called once onViewCreated has set
     * swipeRefreshLayout.
     */
    override fun setSwipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun emptyStateVisibility(visibility: Boolean) {
        // The isAdded and isInitialized checks let a late presenter callback return without
        // touching views that are detached or not yet created.
        if (!isAdded) return
        if (::emptyLayout.isInitialized) emptyLayout.let {
            it.visibility = if (visibility) View.VISIBLE else View.GONE
            requireView().findViewById<EmptyStateLayout>(R.id.empty_layout).let {
                // The empty-state drawable is tinted again with mPrimaryColor on every call,
                // whether the layout is being shown or hidden.
                it.fillVectorColor(R.drawable.ic_no_visitor, mPrimaryColor)
            }
        }
    }

    companion object {
        /**
         * The fragment is created with an empty arguments bundle, so nothing has to be passed in.
         */
        fun newInstance(): VisitorFragment {
            return VisitorFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
