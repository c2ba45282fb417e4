package com.dalnobex.event.ui.home.home

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.dalnobex.event.R
import com.dalnobex.event.custom.AutoScrollViewPager
import com.dalnobex.event.dao.model.home.HomeResponse
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.meeting.MeetingParentObject
import com.dalnobex.event.networking.response.syncresponse.ads.RMAds
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMProductCategory
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.ui.b2b.agenda.adapter.HomeUpcomingMeetingsAdapter
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorHomeListAdapter
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.home.adapter.AllRecommendedPeopleAdapter
import com.dalnobex.event.ui.home.adapter.ExToolGridAdapter
import com.dalnobex.event.ui.product.list.adapter.HomeProductListAdapter
import com.dalnobex.event.ui.session.list.adapter.HomeLectureListAdapter
import com.dalnobex.event.ui.session.list.adapter.HomeSessionListAdapter
import com.dalnobex.event.utils.InteractiveNestedScrollView
import com.dalnobex.event.utils.MessageType
import com.dalnobex.event.utils.MultiStateView
import com.dalnobex.event.utils.SyncLoader
import com.dalnobex.event.utils.loadGeneralMessageDialog
import com.rd.PageIndicatorView
import io.reactivex.disposables.Disposable
import io.realm.RealmChangeListener
import io.realm.RealmResults
import java.util.ArrayList
import java.util.HashMap
import retrofit2.Call

class HomeFragment : BaseFragment(), OnRecyclerViewClickListener,
    View.OnClickListener, HomePageActivity.FragmentInterface,ReloadScreen,
    ReloadAttendees {

    companion object {
        /**
         * Static so Java callers can use HomeFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(): HomeFragment {
            // The bundle is empty, so the fragment needs no arguments.
            val bundle = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var profileProgress: ProgressBar? = null
    private var textInitials: TextView? = null
    private val TAG = HomeFragment::class.simpleName
    private var nestedScrollView: InteractiveNestedScrollView? = null
    private var sessionListAdapter: HomeSessionListAdapter? = null
    private var lecturesListAdapter: HomeLectureListAdapter? = null
    private var productsListAdapter: HomeProductListAdapter? = null
    private var exhibitorListAdapter: ExhibitorHomeListAdapter? = null
    private var recommendedPeopleRv: RecyclerView? = null
    private var meetingsAdapter: HomeUpcomingMeetingsAdapter? = null
    private var upcomingSessions: RealmResults<RMSession>? = null

    private var exhibitors: RealmResults<RMExhibitor>? = null
    private var upcomingLectures: RealmResults<RMLecture>? = null
    private var products: RealmResults<RMExhibitorProduct>? = null
    private var categrories: RealmResults<RMProductCategory>? = null
    private var recommendedPeople: RealmResults<AllPeople>? = null
    private var meetings: RealmResults<Meeting>? = null

    /**
     * Kept here with its getter and setter so the host can save and restore the scroll position;
     * fromSavedState marks a restore.
     */
    private var scrollY: Int = 0
    private var scrollX = 0
    private var fromSavedState = false
    private var pendingCount: Int = 0

    var bManager: LocalBroadcastManager? = null
    /**
     * Starts true so the first display loads every home section.
     */
    private var reloadHome = true

    /**
     * False while a sync is reloading data; set from the "reload" extra and restored to true when
     * the progress broadcast arrives.
     */
    private var clickAllowed = true

    lateinit var pendingMeetingCount: Disposable

    fun getScrollX(): Int {
        return this.scrollX
    }

    fun setScrollX(scrollX: Int) {
        this.scrollX = scrollX
    }

    fun getScrollY(): Int {
        return this.scrollY
    }

    fun setScrollY(scrollY: Int) {
        this.scrollY = scrollY
    }

    fun getFromSavedState(): Boolean {
        return this.fromSavedState
    }

    fun setFromSavedState(fromSavedState: Boolean) {
        this.fromSavedState = fromSavedState
    }

    var isBottomBarHidden = false

    private var menuTools: RecyclerView? = null

    /**
     * Handles SaveDataService broadcasts in three exclusive cases by extra: "reload" first, then
     * "isShow", then "isException". A download-complete broadcast is only logged.
     */
    private val bReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("HOME_PAGE_INTENT", "FRAGMENT " + intent.action + intent.extras)
            if (intent.action == (SaveDataService.TAG)) {
                if (intent.hasExtra("reload")) {
                    val booleanExtra = intent.getBooleanExtra("reload", false)
                    // Clicks stay blocked while the sync reports reload as false and are
                    // re-enabled once it reports true.
                    clickAllowed = booleanExtra

                    // The preference defaults to true, so both map checks below are skipped until
                    // something stores home_reload as false.
                    val skipInitialSetup = easyPreference.getBoolean("home_reload", true)
                    // The cast throws if the extra is missing or of another type; senders of this
                    // action with a "reload" extra must also put both reload_ads and reload_map.
                    val reload_ads = intent.getSerializableExtra("reload_ads") as HashMap<Int, HashMap<Int, Boolean>>
                    if (reload_ads.isNotEmpty() && !skipInitialSetup) {
                        var isHomeUpdate = false
                        var isDayScheduleUpdate = false
                        var isFullScreenAdUpdate = false
                        // The outer key of the ads map is never read; only the inner key (1 home,
                        // 2 day schedule, 3 full-screen ad) and its boolean are used.
                        for (entry in reload_ads.entries) {
                            val value = entry.value
                            for (entry1 in value.entries) {
                                val key = entry1.key
                                val value1 = entry1.value
                                // Each assignment overwrites the flag from the previous entry, so
                                // after both loops only the last inner entry visited decides
                                // whether a day-schedule, full-screen or home update is reported;
                                // earlier true values are lost.
                                isDayScheduleUpdate = (key == 2 && value1)
                                isFullScreenAdUpdate = (key == 3 && value1)
                                isHomeUpdate = (key == 1 && value1)

                            }
                        }
                        // Any of the three ad flags restarts the full-screen ads on the hosting
                        // HomePageActivity and rebuilds the slider; the restart is skipped when
                        // the host is another activity.
                        if (isHomeUpdate || isDayScheduleUpdate || isFullScreenAdUpdate) {
                            baseActivity.let {
                                if (it is HomePageActivity) {
                                    it.startOrRestartFullScreenAds(true)
                                }
                            }
                            createSlider()
                        }

                    }
                    val reload_map = intent.getSerializableExtra("reload_map") as HashMap<Int, HashMap<Int, Boolean>>
                    if (reload_map.isNotEmpty() && !skipInitialSetup) {
                        var isDownload = false
                        var isPersonaUpdate = false
                        var isBookMarked=false
                        var isConferenceUpdate=false
                        for (entry in reload_map.entries) {
                            val value = entry.value
                            for (entry1 in value.entries) {
                                val key = entry1.key
                                val value1 = entry1.value
                                // As in the ads loop, these flags are reassigned on every inner
                                // entry, so only the last entry visited counts. Key 3 sets
                                // bookmarked when true and download when false, so both can never
                                // be true together.
                                isConferenceUpdate = key == 1 && value1
                                isBookMarked = key == 3 && value1
                                isDownload = (key == 3 && !value1)
                                isPersonaUpdate = (key == 2 && value1)
                            }
                        }
                        // The persona reload preference is written as true whenever the last entry
                        // is not a key 3 set to false, including when the map held only unrelated
                        // keys.
                        if (!isDownload) {
                            easyPreference.addBoolean("reload_persona_based_elements", true).save()
                        }
                        Log.d("HOME_RECALL_SEQUENCE","OnActivityResult"+skipInitialSetup+easyPreference.getBoolean("reload_persona_based_elements", false))

                        if (isConferenceUpdate|| isPersonaUpdate|| isBookMarked) {
                            reloadPersonaBasedSectionsOnly()
                        }
                    }
                    Log.d(TAG, "HOME_FRAGMENT_INTENT: "+reload_map+" "+booleanExtra)
                } else if (intent.hasExtra("isShow")) {
                    val showProgress = intent.getBooleanExtra("isShow", false)
                    intent.getBooleanExtra("isSuccess", false)
                    val showProgressOnLoad = easyPreference.getBoolean("show_sync_save_loader", false)
                    // A false isShow means the sync progress has ended: the loader is hidden only
                    // while the fragment is attached, but refreshScreen runs either way.
                    if(!showProgress) {
                        if (isAdded) {
                            SyncLoader.hideSyncProgress(requireActivity(), false)
                        }
                        refreshScreen()
                    }
                    // Geofences are added only when the save loader was requested before this
                    // broadcast; the flag is then cleared so this runs once per requested load.
                    if(showProgressOnLoad && isAdded){
                        (requireActivity() as HomePageActivity).addGeofences()
                    }
                    easyPreference.addBoolean("show_sync_save_loader", false).save()
                    // Any progress update ends the click block, whether the sync showed or hid its
                    // loader.
                    clickAllowed = true
                } else if (intent.hasExtra("isException")) {
                    val isException = intent.getBooleanExtra("isException", false)
                    val errorMessage = getString(R.string.please_contact_event)
                    // The error dialog uses a fixed message; the broadcast only reports that an
                    // exception happened, not which one.
                    if (isException) {
                        loadGeneralMessageDialog(
                            baseActivity as AppCompatActivity, MessageType.ERROR, null,
                            errorMessage
                        )
                    }
                }
            } else if (intent.action == (DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Log.d("Download", "DONE")
            }
        }
    }

    private var mToolbar: Toolbar? = null

    private var toolbarTitle: AppCompatTextView? = null

    private var homeAllDetail: Call<BaseResponse<HomeResponse>>? = null
    private var checkMeetingCount: Call<BaseResponse<JsonObject>>? = null
    lateinit var checkUpComingMeeting: Disposable


    private var recommendedPeopleChangeListener:
            RealmChangeListener<RealmResults<AllPeople>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (baseActivity as HomePageActivity).setOnDataListener(this@HomeFragment)
        (baseActivity as HomePageActivity).setForceRefreshListener(this@HomeFragment)
        (baseActivity as HomePageActivity).setReloadAttendees(this@HomeFragment)
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    fun getInstance() {

    }

    private var allRecommendedPeopleAdapter: AllRecommendedPeopleAdapter? =
        null
    private var btnLogin: AppCompatButton? = null
    private var exToolGridAdapter: ExToolGridAdapter? = null

    private var exhibitorChangeListener:
            RealmChangeListener<RealmResults<RMExhibitor>>? = null

    /*Call All Peoples*/
    private var callPeopleListing: Call<BaseResponse<List<AllPeople>>>? = null
    private var callMeetingsApi: Call<BaseResponse<MeetingParentObject>>? = null
    private var multiStateView: MultiStateView? = null
    private var multiStateRecommendedPeople: MultiStateView? = null
    private var multiStateMeetings: MultiStateView? = null
    private var multiStateMyProductsLayout: MultiStateView? = null
    lateinit var recommendedPeopleRxCall: Disposable

    private var contentFrame: RelativeLayout? = null
    private var multiStateViewLectures: MultiStateView? = null
    private var upcomingSessionsChangeListener:
            RealmChangeListener<RealmResults<RMSession>>? = null
    private var meetingsChangeListener:
            RealmChangeListener<RealmResults<Meeting>>? = null
    private var productsChangeListener:
            RealmChangeListener<RealmResults<RMExhibitorProduct>>? = null
    private var categoriesChangeListener:
            RealmChangeListener<RealmResults<RMProductCategory>>? = null
    private var upcomingLecturesChangeListener:
            RealmChangeListener<RealmResults<RMLecture>>? =
        null

    private var homeRecyclerView: RecyclerView? = null
    private var homeRecyclerViewLectures: RecyclerView? = null
    private var homeRecyclerViewProducts: RecyclerView? = null
    private var homeSliders: ArrayList<RMAds>? = null
    private var mPageIndicatorView: PageIndicatorView? = null
    private var profileGroup: Group? = null
    private var sliderContainer: View? = null
    private var textExToolTitle: AppCompatTextView? = null
    private var textSectionTitle: TextView? = null
    private var txtViewAll: TextView? = null
    private var upcomingMeetingsRv: RecyclerView? = null
    private var viewPager: AutoScrollViewPager? = null


}
