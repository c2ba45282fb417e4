/*
 * Lists the user's favourite speakers for the current edition through a SpeakerListContract
 * presenter. onViewCreated builds the recycler with a SpeakerListAdapter, the swipe refresh and
 * the presenter, in that order. onResume and pull-to-refresh both call
 * fetchFavoriteSpeakers(editionID), and the presenter answers through the View callbacks.
 * populateSpeakerList fills the adapter, swipeRefreshing drives the spinner, and
 * emptyLayoutVisibility toggles the empty state. The sort, filter, category and track callbacks do
 * nothing here, and a tap opens the speaker's detail screen inside HomePageActivity.
 */
package com.dalnobex.event.ui.speaker.list

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.speaker.detail.SpeakerDetailActivity
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerListAdapter
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSection
import com.dalnobex.event.utils.ControlUtil
import io.realm.RealmResults

/** The speakers tab of the favourites: the user's favourite speakers, read again each time it shows. */
class FavoriteSpeakerListActivity : BaseFragment(), SpeakerListContract.View, OnRecyclerViewClickListener {
    /**
     * Nullable, and reused through the elvis in onViewCreated, so a recreated view attaches to the
     * same presenter instead of a new one.
     */
    private var presenter: SpeakerListContract.Presenter? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var adapter: SpeakerListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_favorite_speaker_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        emptyLayout = view.findViewById(R.id.empty_layout)
        val rvSpeaker: RecyclerView = view.findViewById(R.id.rv_speaker)
        ControlUtil.getInstance().setUpLinearRecyclerView(rvSpeaker, RecyclerView.VERTICAL, true)
        adapter = SpeakerListAdapter(requireContext(), this)
        // The adapter prefixes each speaker's image path with this storage URL when it binds a
        // row.
        adapter.setBaseStorageURL(appPreferenceManager.getStorageUrl())
        adapter.setPrimaryColor(mPrimaryColor)
        rvSpeaker.adapter = adapter
        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)
        // Pull-to-refresh repeats the same fetch that onResume makes; the presenter ends the
        // spinner through swipeRefreshing.
        swipeRefreshLayout.setOnRefreshListener { presenter?.fetchFavoriteSpeakers(editionID) }
        // onViewAttached runs on every view creation, so a reused presenter is bound to the new
        // view as well.
        presenter = presenter ?: SpeakerListPresenter(this)
        presenter?.onViewAttached(this)
    }

    override fun onResume() {
        super.onResume()
        // onResume follows onViewCreated, so the adapter and presenter exist by the first fetch.
        // Every return to this fragment fetches again.
        presenter?.fetchFavoriteSpeakers(editionID)
    }

    override fun populateSpeakerList(mSections: SparseArray<SpeakerSection>, speakers: RealmResults<RMSpeaker>) {
        // The sections are not used: favourites appear as one flat list without headers.
        adapter.addRealmResultItems(speakers)
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
        // Clearing the adapter when the empty state shows stops rows from an earlier fetch from
        // staying on screen behind it.
        if (visibility) adapter.removeAll()
    }

    /**
     * No-op: this fragment sets up no dropdown, filter, category list or track menu, so these
     * contract callbacks have nothing to update.
     */
    override fun dropDownEnabled(enabled: Boolean) {}

    override fun filterVisibility(visibility: Boolean) {}

    override fun updateCategoryList(sortByTypeId: Int, categoryList: List<SessionFilterDetail>) {}

    override fun onTrackMenuItemValidate(count: Int) {}

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        val speaker = obj as RMSpeaker
        // Passes 3 as the recommendation, but navigateToDetailScreen here forwards only the
        // speaker id and the registration id.
        navigateToDetailScreen(speaker.id, speaker.registrationId, 3)
    }

    /**
     * The host activity must be a HomePageActivity, or this cast throws.
     */
    override fun navigateToDetailScreen(speakerId: Int, registrationId: Int, recommendation: Int) {
        (requireActivity() as HomePageActivity).showFragment(SpeakerDetailActivity.newInstance(speakerId, registrationId))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter from this view once the fragment itself is destroyed.
        presenter?.onViewDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String) = FavoriteSpeakerListActivity().apply {
            arguments = Bundle().apply { putString(SpeakerListActivity.TITLE, title) }
        }
    }
}
