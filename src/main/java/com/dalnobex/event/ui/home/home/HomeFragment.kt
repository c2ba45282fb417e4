/*
 * Drives the home screen of an event edition: a header ad slider, a tools grid, one
 * persona-dependent list (recommended exhibitors, the exhibitor's own products, live sessions or
 * upcoming lectures), recommended people, confirmed meetings, and a full-screen e-badge dialog
 * with a timed QR code. Lists are filled by asynchronous Realm queries whose change listeners
 * detach after the first delivery. Network calls for people and meetings write into Realm and then
 * run those queries again. Preference flags such as refresh, refresh_meetings_view, home_reload
 * and reload_home_for_b2b carry reload decisions between lifecycle callbacks, the sync broadcast
 * receiver and click handlers. Views are bound in onViewCreated before onActivityCreated builds
 * the UI, and onDestroyView detaches listeners and cancels calls.
 */
package com.dalnobex.event.ui.home.home

import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.dalnobex.event.R
import com.dalnobex.event.custom.AutoScrollViewPager
import com.dalnobex.event.dao.dataclasses.EBadgeSponsorsAndPartners
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.home.HomeRequest
import com.dalnobex.event.dao.model.home.HomeResponse
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.databinding.EbadgeBottomSheetFullNewBinding
import com.dalnobex.event.databinding.FullscreenEbadgeDialogBinding
import com.dalnobex.event.databinding.SponsorsEbadgeItemBinding
import com.dalnobex.event.enums.EnumMeetingStatus
import com.dalnobex.event.enums.EnumMobilePersona
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.meeting.MeetingParentObject
import com.dalnobex.event.networking.request.sync.CallAndParseSyncApi
import com.dalnobex.event.networking.request.sync.CallAndParseSyncApiUsingAsync
import com.dalnobex.event.networking.response.appmodules.RMAppModule
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.syncresponse.ads.RMAds
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMProductCategory
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.partners.RMPartner
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.networking.response.syncresponse.sponsors.RMSponsor
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.ui.b2b.agenda.adapter.HomeUpcomingMeetingsAdapter
import com.dalnobex.event.ui.b2b.agenda.detail.MeetingDetailFragment
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.BottomSheetDialog
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.customWebView.CustomWebViewActivity
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import com.dalnobex.event.ui.exhibitor.list.ExhibitorListActivity
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorHomeListAdapter
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.home.adapter.AllRecommendedPeopleAdapter
import com.dalnobex.event.ui.home.adapter.ExToolGridAdapter
import com.dalnobex.event.ui.home.header.HeaderFragment
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.product.create.AddProductActivity
import com.dalnobex.event.ui.product.detail.ProductDetailActivity
import com.dalnobex.event.ui.product.list.adapter.HomeProductListAdapter
import com.dalnobex.event.ui.product.terms.ProductTermsActivity
import com.dalnobex.event.ui.profile.ProfileDetailActivity
import com.dalnobex.event.ui.session.detail.SessionDetailActivity
import com.dalnobex.event.ui.session.lecture.detail.LectureDetailActivity
import com.dalnobex.event.ui.session.list.adapter.HomeLectureListAdapter
import com.dalnobex.event.ui.session.list.adapter.HomeSessionListAdapter
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.InteractiveNestedScrollView
import com.dalnobex.event.utils.MessageType
import com.dalnobex.event.utils.MultiStateSingleTon
import com.dalnobex.event.utils.MultiStateView
import com.dalnobex.event.utils.MyCountDownTimer
import com.dalnobex.event.utils.QRCodeGenerator
import com.dalnobex.event.utils.RoundedBackgroundSpan
import com.dalnobex.event.utils.SyncLoader
import com.dalnobex.event.utils.addSingleClickListener
import com.dalnobex.event.utils.applyColor
import com.dalnobex.event.utils.applyColorFilterIn
import com.dalnobex.event.utils.checkViewIsVisible
import com.dalnobex.event.utils.createLoader
import com.dalnobex.event.utils.disable
import com.dalnobex.event.utils.firstCapitalOnly
import com.dalnobex.event.utils.getActionbarHeight
import com.dalnobex.event.utils.getRoundedCornerBitmap
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.hide
import com.dalnobex.event.utils.isAllowed
import com.dalnobex.event.utils.isZero
import com.dalnobex.event.utils.loadGeneralMessageDialog
import com.dalnobex.event.utils.loadImage
import com.dalnobex.event.utils.loadImageCustomSize
import com.dalnobex.event.utils.loadingLoaderTint
import com.dalnobex.event.utils.setEmptySate
import com.dalnobex.event.utils.setEmptySateWithConstraint
import com.dalnobex.event.utils.show
import com.dalnobex.event.utils.showLoader
import com.dalnobex.event.utils.squareprogressbar.SquareProgressView
import com.rd.PageIndicatorView
import com.rd.utils.DensityUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.fragment_home.*
import retrofit2.Call

/**
 * A simple [Fragment] subclass.
 */
class HomeFragment : BaseFragment(), OnRecyclerViewClickListener,
    View.OnClickListener, HomePageActivity.FragmentInterface,ReloadScreen,
    ReloadAttendees {

    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            // The bundle carries no keys, because the fragment takes its data from the host
            // activity, preferences and Realm rather than from arguments.
            val bundle = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = bundle
            return fragment
        }

        /** One step of the sponsor strip's right scroll while its button is held (ScrollSponsorsRightRunnable). */
        @JvmStatic
        fun scrollSponsorsRight(binding: EbadgeBottomSheetFullNewBinding, mHandler: Ref.ObjectRef<*>, mAction: Ref.ObjectRef<*>, delay: Long) =
            scrollSponsors(binding, mHandler, mAction, delay, 10)

        /** Scrolls the strip by [dx] px and runs the same step again after [delay] ms. */
        private fun scrollSponsors(binding: EbadgeBottomSheetFullNewBinding, mHandler: Ref.ObjectRef<*>, mAction: Ref.ObjectRef<*>, delay: Long, dx: Int) {
            // smoothScrollTo aims at the current offset plus dx, so each step moves the strip 10
            // px right, or 10 px left when dx is -10 from scrollSponsorsLeftStep. The same
            // runnable is then posted again, and it repeats until RepeatWhileHeldTouchListener
            // removes its callbacks and nulls the handler on finger lift. Once the handler slot is
            // null, the safe call skips the post and the chain stops.
            binding.horizontalScrollView.smoothScrollTo(binding.horizontalScrollView.scrollX + dx, binding.horizontalScrollView.scrollY)
            (mHandler.element as Handler?)?.postDelayed(mAction.element as Runnable, delay)
        }
    }

    /**
     * Doubles as a completion ring around the initials, and is made visible only for exhibitors
     * whose profile completion is above zero.
     */
    private lateinit var profileProgress: ProgressBar
    private lateinit var textInitials: TextView
    private val TAG = HomeFragment::class.simpleName
    private var nestedScrollView: InteractiveNestedScrollView? = null
    private var sessionListAdapter: HomeSessionListAdapter? = null
    private var lecturesListAdapter: HomeLectureListAdapter? = null
    private var productsListAdapter: HomeProductListAdapter? = null
    private var exhibitorListAdapter: ExhibitorHomeListAdapter? = null
    private var recommendedPeopleRv: RecyclerView? = null
    private var meetingsAdapter: HomeUpcomingMeetingsAdapter? = null
    /**
     * These lateinit results are assigned only by the persona branch that actually runs. For that
     * reason onDestroyView and the margin helpers check isInitialized before touching any of them.
     */
    private lateinit var upcomingSessions: RealmResults<RMSession>

    private lateinit var exhibitors: RealmResults<RMExhibitor>
    private lateinit var upcomingLectures: RealmResults<RMLecture>
    private lateinit var products: RealmResults<RMExhibitorProduct>
    private lateinit var categrories: RealmResults<RMProductCategory>
    /**
     * Holds the five-row people query from fetchRecommendedPeople, and is replaced each time that
     * method runs.
     */
    private lateinit var recommendedPeople: RealmResults<AllPeople>
    /**
     * Holds the confirmed-meetings query. The bottom-margin helpers read its size to decide
     * between a 0 dp and a 72 dp gap.
     */
    private lateinit var meetings: RealmResults<Meeting>

    /**
     * Filled from the saved-state bundle by restorePreviousStates, and exposed through the getters
     * and setters below.
     */
    private var scrollY: Int = 0
    private var scrollX = 0
    /**
     * Set to true when state is restored. refreshScreen consumes it once: it skips a single slider
     * rebuild and then resets the flag to false.
     */
    private var fromSavedState = false
    /**
     * Updated by the meeting-count response and shown in the agenda tool's description through the
     * agenda_count format string.
     */
    private var pendingCount: Int = 0

    /**
     * Assigned in registerReceiver on each onStart, so the receiver is registered with the
     * LocalBroadcastManager of the current context.
     */
    var bManager: LocalBroadcastManager? = null
    /**
     * Mirrors the home_reload preference as read by the last refreshScreen call. true means that
     * call did a full UI rebuild.
     */
    private var reloadHome = true

    /**
     * Takes the reload extra of a sync broadcast and goes back to true when the sync's isShow
     * broadcast arrives.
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

    /**
     * Restored from the saved bundle, then applied by toggleBottomBarVisibility every time the
     * fragment resumes.
     */
    private var isBottomBarHidden = false

    private lateinit var menuTools: RecyclerView

    /**
     * Listens for local broadcasts from SaveDataService. Which branch runs depends on the extra
     * present: reload carries maps of what changed, isShow reports that the sync loader finished,
     * and isException reports a failure.
     */
    private val bReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("HOME_PAGE_INTENT", "FRAGMENT " + intent.action + intent.extras)
            // Only the SaveDataService action drives the reload logic, and each intent takes at
            // most one of the three extra branches, checked in order reload, isShow, isException.
            if (intent.action == (SaveDataService.TAG)) {
                if (intent.hasExtra("reload")) {
                    val booleanExtra = intent.getBooleanExtra("reload", false)
                    clickAllowed = booleanExtra

                    // home_reload defaults to true and is written false by sendDataMethod and by
                    // refreshScreen after a full rebuild. Until one of those runs, the flag-driven
                    // reloads below are skipped, because the full rebuild covers them.
                    val skipInitialSetup = easyPreference.getBoolean("home_reload", true)
                    // Both reload_ads and reload_map are read whenever reload is present. The
                    // casts are to non-null maps, so a sender that includes reload must also
                    // include both maps or the cast throws.
                    val reload_ads = intent.getSerializableExtra("reload_ads") as HashMap<Int, HashMap<Int, Boolean>>
                    if (reload_ads.isNotEmpty() && !skipInitialSetup) {
                        var isHomeUpdate = false
                        var isDayScheduleUpdate = false
                        var isFullScreenAdUpdate = false
                        // The outer keys are ignored, and only the inner key/flag pairs count. For
                        // example {7: {1: false, 3: true}} leaves isHomeUpdate false and sets
                        // isFullScreenAdUpdate true.
                        for (entry in reload_ads.entries) {
                            val value = entry.value
                            for (flagEntry in value.entries) {
                                val key = flagEntry.key
                                val reload = flagEntry.value
                                // A flag, once set by any inner entry, stays set, so a
                                // day-schedule, full-screen or home update is reported whichever
                                // entry carried it.
                                isDayScheduleUpdate = isDayScheduleUpdate || (key == 2 && reload)
                                isFullScreenAdUpdate = isFullScreenAdUpdate || (key == 3 && reload)
                                isHomeUpdate = isHomeUpdate || (key == 1 && reload)

                            }
                        }
                        // Any one of the three flags restarts the activity's full-screen ads with
                        // true and rebuilds the header slider. With the example above, the single
                        // key-3 true entry triggers both.
                        if (isHomeUpdate || isDayScheduleUpdate || isFullScreenAdUpdate) {
                            baseActivity.let {
                                if (it is HomePageActivity) {
                                    it.startOrRestartFullScreenAds(true)
                                }
                            }
                            createSlider()
                        }

                    }
                    // Same map-of-maps shape as reload_ads. Only inner keys 1, 2 and 3 are looked
                    // at.
                    val reload_map = intent.getSerializableExtra("reload_map") as HashMap<Int, HashMap<Int, Boolean>>
                    if (reload_map.isNotEmpty() && !skipInitialSetup) {
                        var isDownload = false
                        var isPersonaUpdate = false
                        var isBookMarked=false
                        var isConferenceUpdate=false
                        for (entry in reload_map.entries) {
                            val value = entry.value
                            for (flagEntry in value.entries) {
                                val key = flagEntry.key
                                val reload = flagEntry.value
                                // As in the ads loop, a flag set by any inner entry stays set.
                                // Key 3 sets bookmarked when true and download when false.
                                isConferenceUpdate = isConferenceUpdate || (key == 1 && reload)
                                isBookMarked = isBookMarked || (key == 3 && reload)
                                isDownload = isDownload || (key == 3 && !reload)
                                isPersonaUpdate = isPersonaUpdate || (key == 2 && reload)
                            }
                        }
                        // The persona reload preference is written as true unless an entry is a key
                        // 3 set to false, including when the map held only unrelated keys.
                        if (!isDownload) {
                            // For example {0: {2: true}} writes the preference and sets
                            // isPersonaUpdate, while {0: {3: false}} sets isDownload, so nothing
                            // is written.
                            easyPreference.addBoolean("reload_persona_based_elements", true).save()
                        }
                        Log.d("HOME_RECALL_SEQUENCE","OnActivityResult"+skipInitialSetup+easyPreference.getBoolean("reload_persona_based_elements", false))

                        // Conference, persona or bookmark changes rebuild only the
                        // persona-dependent list, leaving the slider and toolbar as they are. A
                        // download-only map reloads nothing.
                        if (isConferenceUpdate|| isPersonaUpdate|| isBookMarked) {
                            reloadPersonaBasedSectionsOnly()
                        }
                    }
                    Log.d(TAG, "HOME_FRAGMENT_INTENT: "+reload_map+" "+booleanExtra)
                } else if (intent.hasExtra("isShow")) {
                    val showProgress = intent.getBooleanExtra("isShow", false)
                    intent.getBooleanExtra("isSuccess", false)
                    val showProgressOnLoad = easyPreference.getBoolean("show_sync_save_loader", false)
                    if(!showProgress) {
                        if (isAdded) {
                            SyncLoader.hideSyncProgress(requireActivity(), false)
                        }
                        refreshScreen()
                    }
                    // Geofences are added only when show_sync_save_loader was set before this
                    // broadcast. The flag is then written false, so this happens once for each
                    // flagged save.
                    if(showProgressOnLoad && isAdded){
                        (requireActivity() as HomePageActivity).addGeofences()
                    }
                    easyPreference.addBoolean("show_sync_save_loader", false).save()
                    // Reset on every isShow broadcast, whether or not the sync succeeded.
                    clickAllowed = true
                } else if (intent.hasExtra("isException")) {
                    val isException = intent.getBooleanExtra("isException", false)
                    val errorMessage = getString(R.string.please_contact_event)
                    // A failure shows one generic error dialog asking the user to contact the
                    // event. The exception itself is not read from the intent.
                    if (isException) {
                        loadGeneralMessageDialog(
                            baseActivity, MessageType.ERROR, null,
                            errorMessage
                        )
                    }
                }
            } else if (intent.action == (DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Log.d("Download", "DONE")
            }
        }
    }

    private lateinit var mToolbar: Toolbar

    private lateinit var toolbarTitle: AppCompatTextView

    /**
     * Kept in a field so onDestroyView can cancel the request before its callback reaches
     * destroyed views.
     */
    private var homeAllDetail: Call<BaseResponse<HomeResponse>>? = null
    /**
     * The meeting-count call started by updateMeetingCount, also cancelled in onDestroyView.
     */
    private var checkMeetingCount: Call<BaseResponse<JsonObject>>? = null
    lateinit var checkUpComingMeeting: Disposable


    /**
     * Stored so the same listener instance can later be passed to removeChangeListener. A new
     * lambda would not match the one that was registered.
     */
    private lateinit var recommendedPeopleChangeListener:RealmChangeListener<RealmResults<AllPeople>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Registers this fragment as the host activity's data listener, force-refresh listener and
     * attendee-reload listener. The casts require HomePageActivity as host, and onDestroyView
     * clears the first two.
     */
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

    /**
     * Recreated by createRecommendedPeopleAdapter on each people fetch, and cleared before cached
     * people are dropped.
     */
    private var allRecommendedPeopleAdapter: AllRecommendedPeopleAdapter? =
        null
    private lateinit var btnLogin: AppCompatButton
    private var exToolGridAdapter: ExToolGridAdapter? = null

    /**
     * Stored for the same reason as the other listeners: removal needs the exact instance that was
     * added.
     */
    private lateinit var exhibitorChangeListener: RealmChangeListener<RealmResults<RMExhibitor>>

    /*Call All Peoples*/
    private var callPeopleListing: Call<BaseResponse<List<AllPeople>>>? = null
    private var callMeetingsApi: Call<BaseResponse<MeetingParentObject>>? = null
    /**
     * multiStateView holds the exhibitors section, and the three fields below hold the recommended
     * people, meetings and own-products sections.
     */
    private lateinit var multiStateView: MultiStateView
    private lateinit var multiStateRecommendedPeople: MultiStateView
    private lateinit var multiStateMeetings: MultiStateView
    private lateinit var multiStateMyProductsLayout: MultiStateView
    lateinit var recommendedPeopleRxCall: Disposable

    private lateinit var contentFrame: RelativeLayout
    private lateinit var multiStateViewLectures: MultiStateView
    /**
     * Each listener field pairs with the results field of the same section, and each one removes
     * itself on its first callback.
     */
    private lateinit var upcomingSessionsChangeListener:RealmChangeListener<RealmResults<RMSession>>
    private lateinit var meetingsChangeListener:RealmChangeListener<RealmResults<Meeting>>
    private lateinit var productsChangeListener: RealmChangeListener<RealmResults<RMExhibitorProduct>>
    private lateinit var categoriesChangeListener: RealmChangeListener<RealmResults<RMProductCategory>>
    private lateinit var upcomingLecturesChangeListener: RealmChangeListener<RealmResults<RMLecture>>

    private  lateinit var homeRecyclerView: RecyclerView
    private  lateinit var homeRecyclerViewLectures: RecyclerView
    private  lateinit var homeRecyclerViewProducts: RecyclerView
    /**
     * Rebuilt on every createSlider call. onViewPagerItemClick indexes it by the pager's current
     * item, so it must stay in step with the adapter.
     */
    private lateinit var homeSliders: ArrayList<RMAds>
    private lateinit var mPageIndicatorView: PageIndicatorView
    private lateinit var profileGroup: Group
    private lateinit var sliderContainer: View
    private  lateinit var textExToolTitle: AppCompatTextView
    private var textSectionTitle: TextView? = null
    private  lateinit var txtViewAll: TextView
    private var upcomingMeetingsRv: RecyclerView? = null
    private lateinit var viewPager: AutoScrollViewPager

    /**
     * Binds every lateinit view reference. It has to run before onActivityCreated calls
     * createOrUpdateHomeUI, since reading a lateinit view field earlier throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mToolbar = requireView().findViewById(R.id.toolbar)
        toolbarTitle = requireView().findViewById(R.id.toolbar_title)
        btnLogin = requireView().findViewById(R.id.button_login)
        multiStateView = requireView().findViewById(R.id.multistate_layout)
        multiStateViewLectures = requireView().findViewById(R.id.multistate_lecture_layout)
        multiStateMyProductsLayout = requireView().findViewById(R.id.multistate_myproducts_layout)
        multiStateRecommendedPeople =
            requireView().findViewById(R.id.multi_state_recommended_people)
        recommendedPeopleRv = view?.findViewById(R.id.home_recyclerview_recommended_people)
        upcomingMeetingsRv = view?.findViewById(R.id.home_meetings_recyclerview)
        multiStateMeetings = requireView().findViewById(R.id.multistate_meetings_layout)
        txtViewAll = requireView().findViewById(R.id.text_view_all)
        textInitials = requireView().findViewById(R.id.text_initials)
        contentFrame = requireView().findViewById(R.id.content_frame)
        profileProgress = requireView().findViewById(R.id.progress_bar)
        profileGroup = requireView().findViewById(R.id.profile_group)
        // All the view-all links, the login button and the empty recommended-people panel are sent
        // to onClick, which tells them apart by view id.
        txtViewAll.setOnClickListener(this)
        view?.findViewById<AppCompatTextView>(R.id.text_view_all_products)
            ?.setOnClickListener(this)
        view?.findViewById<AppCompatTextView>(R.id.text_lectures_view_all)
            ?.setOnClickListener(this)
        view?.findViewById<AppCompatTextView>(R.id.text_view_all_products_error)
            ?.setOnClickListener(this)
        view?.findViewById<AppCompatTextView>(R.id.text_view_all_recommended_people)
            ?.setOnClickListener(this)
        view?.findViewById<AppCompatTextView>(R.id.text_upcoming_meetings_view_all)
            ?.setOnClickListener(this)
        view?.findViewById<ConstraintLayout>(R.id.recommended_empty_parent)
            ?.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        viewPager = requireView().findViewById(R.id.view_pager)
        mPageIndicatorView = requireView().findViewById(R.id.page_indicator_view)
        sliderContainer = requireView().findViewById(R.id.slider_container)
        homeRecyclerView = requireView().findViewById(R.id.home_recyclerview)
        homeRecyclerViewProducts = requireView().findViewById(R.id.home_recyclerview_products)
        homeRecyclerViewLectures = requireView().findViewById(R.id.home_lectures_recyclerview)
        menuTools = requireView().findViewById(R.id.rv_tools)
        textExToolTitle = requireView().findViewById(R.id.text_ex_tool_title)
        nestedScrollView = view?.findViewById(R.id.nested_scroll)
        textSectionTitle = view?.findViewById(R.id.text_section_title)
        nestedScrollView?.setAddListener(true)


    }

    /**
     * Order matters: saved state is restored first, so that scroll and bottom-bar values are in
     * place. The people request starts before the UI is built, and the meetings request starts
     * after it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.arguments
        // A non-null bundle means the fragment is being recreated. The flag makes the next
        // refreshScreen skip one slider rebuild.
        if (savedInstanceState != null) {
            setFromSavedState(true)
            restorePreviousStates(savedInstanceState)
        }
        // Both B2B calls require a logged-in, non-guest user with stored registration details and
        // B2B access. Guests and unregistered users never start them.
        val registrationDetail = baseActivity.fetchRegistrationDetails()
        if (!getEditionPreferences().isGuestUser && registrationDetail != null) {
            if (baseActivity.isB2BAccessAllowed) {
                callRecommendedPeopleApi()
            }
        }
        // Builds the slider, the tools grid, the persona section and the toolbar using the default
        // log tag onActivityCreated.
        createOrUpdateHomeUI()

        /*Call upcoming meeting API if only accessible by user*/
        if (!getEditionPreferences().isGuestUser && registrationDetail != null) {
            if (baseActivity.isB2BAccessAllowed) {
                callMeetingsApiUsing()
            }
        }

        if (fromSavedState) {
            restoreNestedScrollState()
        }
    }

    /**
     * Called from onResume when reload_home_for_b2b is true. The login button sets that flag, so
     * the people and meetings sections are fetched again for the newly logged-in user.
     */
    private fun reloadB2BApis() {
        Log.d(TAG, "reloadB2BApis: RELOAD_b2b_apis_called")
        val registrationDetail = baseActivity.fetchRegistrationDetails()
        if (!getEditionPreferences().isGuestUser && registrationDetail != null) {
            if (baseActivity.isB2BAccessAllowed) {
                callRecommendedPeopleApi()
            }
        }
        if (!getEditionPreferences().isGuestUser && registrationDetail != null) {
            if (baseActivity.isB2BAccessAllowed) {
                callMeetingsApiUsing()
            }
        }
        // Clearing the flag limits the reload to one run per login.
        val pref = getEasyPreference()
        pref.addBoolean("reload_home_for_b2b", false).save()
    }

    /**
     * Decides for each section whether cached Realm data can be shown or must be fetched again,
     * then makes a single combined request for the sections that need it.
     */
    @Throws(WebServiceException::class)
    private fun callHomeSingleApi() {
        val pref = getEasyPreference()
        // refresh stays true until fetchRecommendedPeople shows a non-empty result, so a failed or
        // empty fetch causes a retry on the next call.
        val refresh = pref.getBoolean("refresh", true)

        // When reloading, cached items are cleared first so the fresh data replaces them
        var reloadPeople = false
        val count = RealmSingleton.getTableCountAsInt(AllPeople::class.java)
        // A section is reloaded when its table is empty or its refresh flag is set. Existing rows
        // are cleared first so old and new data do not mix. For example 12 cached people with
        // refresh false means no reload, and those 12 are shown from Realm.
        if (count == 0 || refresh) {
            if(count>0 && this.baseActivity is HomePageActivity){
                allRecommendedPeopleAdapter?.clearItems()
                (this.baseActivity as HomePageActivity).clearPeopleData()
            }
            reloadPeople = true
        }
        var reloadMeetings = false
        val refreshMeetings = pref.getBoolean("refresh_meetings_view", true)

        // Same rule for meetings, driven by refresh_meetings_view, which
        // createUpComingMeetingsView clears after a non-empty result.
        val mCount = RealmSingleton.getTableCountAsInt(Meeting::class.java)
        if (mCount == 0 || refreshMeetings) {
            reloadMeetings = true
            if(mCount>0 && this.baseActivity is HomePageActivity){
                meetingsAdapter?.clearItems()
                (this.baseActivity as HomePageActivity).clearMeetingData()
            }
        }


        // With both caches usable, both sections render from Realm and no network call is made.
        if (!reloadPeople && !reloadMeetings) {
            fetchRecommendedPeople()
            createUpComingMeetingsView()
        } else {
            // Otherwise only the cached sections render now, and the request carries which
            // sections its response may overwrite.
            if (!reloadPeople) {
                fetchRecommendedPeople()
            }
            if (!reloadMeetings) {
                createUpComingMeetingsView()
            }
            Log.d(TAG, "callHomeSingleApi: $reloadPeople--$refreshMeetings")
            callAllHomeRelatedData(reloadPeople, reloadMeetings)
        }
    }


    private fun reloadAttendees() {
        val registrationDetail = baseActivity.fetchRegistrationDetails()
        if (!getEditionPreferences().isGuestUser && registrationDetail != null) {
            baseActivity.isB2BAccessAllowed
        }
    }

    /**
     * Does nothing while detached. The from argument is only a log tag for telling callers apart.
     */
    private fun createOrUpdateHomeUI(from: String = "onActivityCreated") {
        if (isAdded) {
            Log.d("RefreshHomeCAlled", from)
            createSlider()
            createToolsMenuRecyclerView()
            // Read once here for the profile-completion ring and for the B2B click rule further
            // down.
            val profileDetail: ProfileDetail? = baseActivity.fetchRegistrationDetails()
            fetchHomeRecyclerList()

            // userType must be set on the activity, because the !! throws on null.
            val homeToolbarTitle = createHomeToolbarTitle(baseActivity.userType!!)
            createToolbarWithToggle(mToolbar, toolbarTitle, btnLogin, homeToolbarTitle)

            // Shift the title by half the action bar height, on the side matching the layout direction
            val params =
                (view?.findViewById<View>(R.id.toolbar_title) as AppCompatTextView).layoutParams as ConstraintLayout.LayoutParams
            if (baseActivity.isRtl()) {
                params.setMargins(0, 0, getActionbarHeight(baseActivity) / 2, 0)
            } else {
                params.setMargins(getActionbarHeight(baseActivity) / 2, 0, 0, 0)
            }

            (view?.findViewById<View>(R.id.toolbar_title) as AppCompatTextView).layoutParams = params
            Log.d("LoginButtonWidth", (view?.findViewById<View>(R.id.button_login) as AppCompatButton).width.toString())
            Log.d("LoginButtonHeight", (view?.findViewById<View>(R.id.button_login) as AppCompatButton).height.toString())

            // A guest whose persona is GUEST sees the login button. A logged-in user sees initials
            // or a completion ring. Any other combination leaves both views as they were.
            when {
                editionPreferences.isGuestUser && baseActivity.userType == EnumMobilePersona.GUEST.string -> {
                    btnLogin.visibility = View.VISIBLE
                    profileGroup.visibility = View.GONE
                }
                editionPreferences.isUserLoggedIn -> {
                    // INVISIBLE keeps the button's slot in the layout while the profile group
                    // takes its place.
                    btnLogin.visibility = View.INVISIBLE
                    profileGroup.visibility = View.VISIBLE
                    profileProgress.visibility = View.INVISIBLE

                    // Takes the first letter of the first name and of the last name, so a first
                    // name starting with A and a last name starting with B gives AB.
                    val profileText =
                        "${baseActivity.loginDetail?.firstName?.get(0)}${baseActivity.loginDetail?.lastName?.get(0)}"

                    textInitials.background.applyColor(R.id.text_bg_color, mActionColor)
                    textInitials.text = profileText

                    // Completion defaults to 0 when profile details are missing. For an exhibitor
                    // at 45, the ring shows 45 and the text reads 45% in bold, because %d%s is
                    // filled with 45 and a percent sign.
                    val completion: Int = profileDetail?.profileCompletion?.completion ?: 0
                    if (completion > 0 && baseActivity.userType == EnumMobilePersona.EXHIBITOR.string) {
                        profileProgress.visibility = View.VISIBLE
                        profileProgress.progress = completion
                        val percentage = String.format("%d%s", completion, "%")
                        textInitials.text = percentage
                        textInitials.setTypeface(textInitials.typeface, Typeface.BOLD)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            textInitials.elevation = 50f
                        }
                    }

                    // b2bProfileStatus decides whether the initials open the profile. A missing
                    // status counts as not allowed.
                    val isEnabled = profileDetail?.b2bProfileStatus?.isAllowed() ?: false
                    // Without B2B access the initials always open the profile. With B2B access
                    // they do so only for an allowed profile, and otherwise they are disabled.
                    when {
                        !baseActivity.isB2BAccessAllowed() -> {
                            textInitials.setOnClickListener { baseActivity?.navigateTo(ProfileDetailActivity::class.java) }
                        }
                        isEnabled -> {
                            textInitials.setOnClickListener { baseActivity?.navigateTo(ProfileDetailActivity::class.java) }
                        }
                        else -> {
                            textInitials.isClickable = false
                            textInitials.disable()
                        }
                    }

                    Log.d(TAG, "createOrUpdateHomeUI: $profileDetail")
                    Log.d(TAG, "createOrUpdateHomeUI: ${profileDetail?.b2bProfileStatus}")

                }
            }


        }
    }

    /** ***********************************************************************
     *                  Create HomeSliders View
     */
    private fun createSlider() {
        // Builds the header area: a paged, auto-scrolling set of type-1 ads when the edition has
        // any, or otherwise a single static placeholder image.
        Log.d(TAG, "createSlider: CREATE_SLIDER_CALLED")
        mPrimaryColor = baseActivity.getPrimaryColor()
        this.mAppEdition = baseActivity.mAppEdition
        sliderContainer.setBackgroundColor(mPrimaryColor)
        val mAppEdition = this.mAppEdition
        // No app edition means nothing is built, and the header keeps only its background colour.
        if (mAppEdition != null) {
            homeSliders = ArrayList()
            val appAds = ArrayList<RMAds>()
            // Up to three non-empty slider images of the edition are collected. They are used only
            // as the fallback below, when no ads exist.
            if (mAppEdition.isValid) {
                val homeSlider1: String = mAppEdition.homeSlider1
                val homeSlider2: String? = mAppEdition.homeSlider2
                val homeSlider3: String? = mAppEdition.homeSlider3

                if (homeSlider1.isNotEmpty()) {
                    val ads1 = RMAds()
                    ads1.image = homeSlider1
                    appAds.add(ads1)
                }
                if (homeSlider2 != null && homeSlider2.isNotEmpty()) {
                    val ads2 = RMAds()
                    ads2.image = homeSlider2
                    appAds.add(ads2)
                }
                if (homeSlider3 != null && homeSlider3.isNotEmpty()) {
                    val ads3 = RMAds()
                    ads3.image = homeSlider3
                    appAds.add(ads3)
                }
            }

            // Ads of this edition with type 1, read synchronously from Realm as a list.
            val editionAds: List<RMAds> = RealmSingleton.fetchAsMutableList(RMAds::class.java,
                    arrayOf("editionId", "type"),
                    arrayOf(editionID, 1))

            // With ads, the pager takes all of them. Each page is a HeaderFragment, and the
            // indicator uses the primary colour for the selected dot and white for the rest.
            if (editionAds.isNotEmpty()) {
                placeHolder.hide()
                view_pager.show()
                page_indicator_view.show()
                txtAdLabel.hide()
                txtAdLabel.background.applyColorFilterIn(ContextCompat.getColor(requireContext(), R.color.md_red_500))
                for (ad in editionAds) {
                    homeSliders.add(ad)
                }
                // A fresh adapter is set on every call, so a rebuild after a sync replaces every
                // page.
                val headerPagerAdapter = HeaderPagerAdapter(this, childFragmentManager, mAppEdition, homeSliders)
                viewPager.adapter = headerPagerAdapter
                // An offscreen limit equal to the ad count keeps every page alive, so
                // auto-scrolling never recreates pages.
                viewPager.offscreenPageLimit = homeSliders.size
                // Moves to the next page every 5000 ms. Each page change is slowed by a factor of
                // 3.
                viewPager.setInterval(5000)
                viewPager.scrollDurationFactor = 3.0
                viewPager.startAutoScroll()
                // Starts from the first ad after every rebuild.
                if (homeSliders.size > 0) {
                    viewPager.currentItem = 0
                }
                mPageIndicatorView.count = homeSliders.size
                mPageIndicatorView.selectedColor = mPrimaryColor
                mPageIndicatorView.unselectedColor = Color.WHITE
            } else {
                placeHolder.show()
                view_pager.hide()
                page_indicator_view.hide()
                txtAdLabel.hide()
                // Only the first fallback image is loaded, at 600 by 300, with a spinner tinted in
                // the primary colour while it loads.
                if (appAds.isNotEmpty()) {
                    val imageURL = NetworkController.getInstance().makeUrl(appAds[0].image)
                    val context = requireContext()
                    val loader = context.createLoader(mPrimaryColor)
                    loader.start()
                    this@HomeFragment.loadImageCustomSize(imageURL, 600,
                            300, placeHolder, 6, loader)
                }
            }
        }
    }

    /** ********************************************************************************
     *                  Create Home Recycler View
     */
    private fun createHomeRecyclerView() {
        // Sets up the horizontal exhibitor list shared by the visitor and guest paths. A new
        // adapter is created on every call.
        if (!isAdded) return
        ControlUtil.getInstance().setUpLinearRecyclerView(homeRecyclerView,LinearLayoutManager.HORIZONTAL,false,false)
        exhibitorListAdapter = ExhibitorHomeListAdapter(requireContext(), this)
        // Stable ids let the RecyclerView keep item views across data changes, so the adapter must
        // return distinct ids.
        exhibitorListAdapter?.setHasStableIds(true)
        val baseURL = appPreferenceManager.storageUrl
        if (baseURL != null) {
            exhibitorListAdapter?.setBaseStorageURL(baseURL)
        }
        homeRecyclerView.adapter = exhibitorListAdapter
        // set views have fixed size
        homeRecyclerView.setHasFixedSize(true)
    }

    /**
     * Same setup as the exhibitor list, but for the exhibitor's own products.
     */
    private fun createProductsRecyclerView() {
        if (!isAdded) return
        ControlUtil.getInstance().setUpLinearRecyclerView(homeRecyclerViewProducts,LinearLayoutManager.HORIZONTAL,false,false)
        productsListAdapter = HomeProductListAdapter(requireContext(), this)
        productsListAdapter?.setHasStableIds(true)
        val baseURL = appPreferenceManager.storageUrl
        if (baseURL != null) {
            productsListAdapter?.setBaseStorageURL(baseURL)
        }
        homeRecyclerViewProducts.adapter = productsListAdapter
        // set views have fixed size
        homeRecyclerViewProducts.setHasFixedSize(true)
    }

    /**
     * Lectures and sessions share one vertical RecyclerView, and whichever setup runs last owns
     * the adapter.
     */
    private fun createLecturesRecyclerView() {
        if (!isAdded) return
        ControlUtil.getInstance().setUpLinearRecyclerView(homeRecyclerViewLectures,LinearLayoutManager.VERTICAL,true)
        // Nested scrolling is turned off so the outer scroll view alone handles vertical
        // scrolling.
        ViewCompat.setNestedScrollingEnabled(homeRecyclerViewLectures, false)
        lecturesListAdapter = HomeLectureListAdapter(requireContext(), this)
        lecturesListAdapter?.setFromHome(true)
        lecturesListAdapter?.setLoggedIn(baseActivity.isLoggedIn)
        lecturesListAdapter?.setPrimaryColor(mPrimaryColor)
        lecturesListAdapter?.setHasStableIds(true)
        val baseURL = appPreferenceManager.storageUrl
        if (baseURL != null) {
            lecturesListAdapter?.setBaseStorageURL(baseURL)
        }
        homeRecyclerViewLectures.adapter = lecturesListAdapter
        // set views have fixed size
        homeRecyclerViewLectures.setHasFixedSize(true)
    }

    /**
     * Reuses the lectures RecyclerView. If sessions come back empty, upcomingLecturesView puts a
     * lecture adapter back in place.
     */
    private fun createSessionsRecyclerView() {
        if (!isAdded) return
        ControlUtil.getInstance().setUpLinearRecyclerView(homeRecyclerViewLectures,LinearLayoutManager.VERTICAL,true)
        ViewCompat.setNestedScrollingEnabled(homeRecyclerViewLectures, false)

        sessionListAdapter = HomeSessionListAdapter(requireContext(), this)
        sessionListAdapter?.setLoggedIn(baseActivity.isLoggedIn)
        sessionListAdapter?.setPrimaryColor(mPrimaryColor)
        sessionListAdapter?.setHasStableIds(true)
        val baseURL = appPreferenceManager.storageUrl
        if (baseURL != null) {
            sessionListAdapter?.setBaseStorageURL(baseURL)
        }
        homeRecyclerViewLectures.adapter = sessionListAdapter
        // set views have fixed size
        homeRecyclerViewLectures.setHasFixedSize(true)
    }

    /**
     * Builds the tools grid from the locally built module list and starts the agenda-count request
     * as part of fetchToolsMenuList.
     */
    private fun createToolsMenuRecyclerView() {
        if (!isAdded)
            return

        ControlUtil.getInstance().setUpLinearRecyclerView(menuTools,
            LinearLayoutManager.VERTICAL, true)
        // The adapter is given guest status, login state, RTL direction, persona and colour. All
        // of these are fixed when it is created and are refreshed only when this method runs
        // again.
        exToolGridAdapter = ExToolGridAdapter(editionPreferences.isGuestUser,requireContext(), this)
        exToolGridAdapter?.setLoggedIn(baseActivity.isLoggedIn)
        exToolGridAdapter?.setRtl(baseActivity.isRtl())
        exToolGridAdapter?.setType(baseActivity.userType)
        menuTools.adapter = exToolGridAdapter
        exToolGridAdapter?.setPrimaryColor(mPrimaryColor)
        menuTools.setHasFixedSize(true)
        fetchToolsMenuList()
        ViewCompat.setNestedScrollingEnabled(menuTools, false)
    }

    /**
     * Chooses the persona section by the activity's userType string. Unknown personas have all
     * sections hidden and then fall back to the guest view.
     */
    private fun fetchHomeRecyclerList(personaReloadMap :HashMap<String,HashMap<Int,Boolean>> = HashMap()) {
        if (baseActivity.userType == EnumMobilePersona.VISITOR.string)
            createVisitorView()
        else if (baseActivity.userType == EnumMobilePersona.GUEST.string)
            createGuestView()
        else if (baseActivity.userType == EnumMobilePersona.EXHIBITOR.string)
            createExhibitorView()
        else if (baseActivity.userType == EnumMobilePersona.DELEGATE.string)
            // For delegates the edition's isSessionBase value decides: 1 gives live sessions, 2
            // gives live lectures, and anything else gives upcoming lectures. A missing edition
            // counts as 0.
            when (mAppEdition.edition?.isSessionBase() ?: 0) {
                1 -> upcomingSessionsView()
                2 -> upcomingLecturesView(true)
                else ->
                    upcomingLecturesView()
            }
        else  {
            hideAllViews()
            createGuestView()
        }
    }




    /**
     * Visitors get exhibitors matched to their interests in two asynchronous steps. The first step
     * loads the interested product categories. The second loads up to 10 published exhibitors that
     * list products in them, sorted by catalogName.
     */
    private fun createVisitorView() {
        if (!isAdded)
            return
        // Only editions whose module list contains Exhibitors show this section. Otherwise the
        // visitor falls through to upcoming lectures.
        val hasExhibitors = RealmSingleton.checkContains(
            RMAppModule::class.java,
            "editionId",
            selectedAppEditionID(),
            "name",
            "Exhibitors"
        )
        if (hasExhibitors > 0) {
            multiStateView.show()
            multiStateViewLectures.gone()
            multiStateMyProductsLayout.gone()
            createHomeRecyclerView()
            multiStateView.viewState = MultiStateView.VIEW_STATE_LOADING
            MultiStateSingleTon.loadingLoaderTint(multiStateView,mPrimaryColor)
            multiStateView.findViewById<AppCompatTextView>(com.dalnobex.derma032019.R.id.text_ex_tool_title)
                .text = getStringRes(R.string.home_recommended_exhibitor)
            // The IDs come from the interestedProductCategories of the registration. Missing
            // details leave the list empty.
            val categrory = ArrayList<Int>()
            val exhibitorIds=HashSet<Int>()
            val categoryArray: List<ProdCategoryResponse.ProductCategoryDetail>? =
                baseActivity.fetchRegistrationDetails()?.interestedProductCategories
            if (categoryArray != null) {
                for (i in categoryArray) {
                    categrory.add(i.productCategoryId)
                }
            }
                // The categories are matched by ID within the current edition, and the result
                // arrives through the listener below.
                categrories = RealmSingleton.inQueryAsync(
                    RMProductCategory::class.java,
                    "productCategoryId",
                    categrory.toTypedArray<Int>(),
                    "editionId",
                    editionID
                )
            // Waits for the first delivery of categories. While results are still empty the
            // listener stays attached, so it shows the custom empty layout and keeps watching for
            // a later update.
            categoriesChangeListener = RealmChangeListener { t ->
                if (!this.isAdded)
                    return@RealmChangeListener
                if (t.size > 0) {
                    if (!this.isAdded)
                        return@RealmChangeListener
                    // Once categories arrive, the listener detaches, so the exhibitor query is
                    // started only once.
                    categrories.removeChangeListener(categoriesChangeListener)
                    Log.d("TotalProducts",categrories.size.toString())
                    // The HashSet removes duplicate exhibitor IDs. For example, two categories
                    // that both list products of exhibitor 42 add 42 only once.
                    for(product in t){
                        for((index,exhibitorArray) in product.listofProducts.withIndex()){
                            exhibitorIds.add(exhibitorArray.exhibitorId)
                        }
                    }
                    // Published exhibitors of the current edition whose ID is in the set, ordered
                    // by catalogName and limited to 10.
                    exhibitors = RealmSingleton.inQueryAsync(RMExhibitor::class.java,"exhibitorId",exhibitorIds.toTypedArray(),
                        arrayOf("editionId","publish"),
                        arrayOf(baseActivity.editionID,1),
                        "catalogName",10)
                    // Detaches on the first delivery, then shows the exhibitors or the
                    // no-exhibitors empty state.
                    exhibitorChangeListener = RealmChangeListener { result ->
                        result.removeChangeListener(exhibitorChangeListener)
                        if (result.size > 0 && this.isAdded) {
                            showContent(multiStateView)
                            exhibitorListAdapter?.addRealmResultItems(result)
                            exToolGridAdapter?.notifyDataSetChanged()
                        } else {
                            showEmptyState(getString(R.string.no_exhibitors))
                        }
                    }
                    exhibitors.addChangeListener(exhibitorChangeListener)
                } else {
                    // No matching categories gives the custom recommended-exhibitor empty layout
                    // with the no-recommendations message.
                    if (!this.isAdded)
                        return@RealmChangeListener
                    showEmptyStateWithCustomLayout(getString(R.string.no_recommendations))
                }
            }
            categrories.addChangeListener(categoriesChangeListener)
        } else {
            // Editions without an Exhibitors module show upcoming lectures here instead.
            upcomingLecturesView()
        }
    }

    /**
     * Exhibitors see up to 10 of their own products, sorted by name. The exhibitor ID comes from
     * preferences and defaults to 0 when unset.
     */
    private fun createExhibitorView() {
        if (!isAdded)
            return
        multiStateView.gone()
        multiStateViewLectures.gone()
        multiStateMyProductsLayout.show()
        createProductsRecyclerView()
        // The three filter fields match position by position with the values: exhibitorId, owned =
        // 1, and the current edition.
        products = RealmSingleton.fetchRealmResultsAsyncThree(RMExhibitorProduct::class.java,
            arrayOf("exhibitorId", "owned", "editionId"),
            arrayOf(
                easyPreference.getInt("exhibitor_id", 0),
                1,
                baseActivity.editionID
            ), "name", 10)
        // Detaches before any other work, so a detached fragment still leaves no listener behind.
        productsChangeListener = RealmChangeListener { t ->
            products.removeChangeListener(productsChangeListener)
            if (!this.isAdded)
                return@RealmChangeListener

            if (t.size > 0) {
                if (!this.isAdded)
                    return@RealmChangeListener
                // The products layout counts as a MultiStateView here, so the overload that
                // depends on meetings sets its bottom margin.
                multiStateMyProductsLayout.viewState = MultiStateView.VIEW_STATE_CONTENT
                applyBottomMargin(multiStateMyProductsLayout)
                productsListAdapter?.addRealmResultItems(t)

            } else {
                // An empty product list becomes a call to action. Tapping the empty layout starts
                // product creation.
                multiStateMyProductsLayout.viewState = MultiStateView.VIEW_STATE_EMPTY
                multiStateMyProductsLayout.setEmptySateWithConstraint(
                    R.drawable.ic_no_products,
                    mPrimaryColor,
                    null,
                    getString(R.string.no_products),
                    getString(R.string.click_here_to_start_adding)
                )

                // Terms accepted earlier with don't-show-again go straight to AddProductActivity.
                // Otherwise ProductTermsActivity opens first. Both use request code 10.
                multiStateMyProductsLayout.setOnClickListener {
                    if (editionPreferences.termsNoShowAgain) {
                        // Without a network the toast is shown but navigation still happens.
                        if (!isNetworkConnected())
                            showToastMessage(R.string.no_internet)
                        navigateTo(AddProductActivity::class.java, 10)
                    } else {
                        navigateTo(ProductTermsActivity::class.java, 10)
                    }
                    setBottomBarHidden(bottomBarVisibilityState)
                }
            }
        }
        products.addChangeListener(productsChangeListener)
    }

    /**
     * Guests, and personas that fall back here, see up to 10 published exhibitors of the edition
     * sorted by catalogName, as long as the edition has an Exhibitors module.
     */
    private fun createGuestView() {

        if (!isAdded)
            return

        val exhibitorsCount = RealmSingleton.checkContains(RMAppModule::class.java, "editionId", selectedAppEditionID(), RMAppModule::name.name, "Exhibitors")
        if (exhibitorsCount > 0) {
            multiStateView.show()
            multiStateViewLectures.gone()
            multiStateMyProductsLayout.gone()

            createHomeRecyclerView()
            // The two filter fields pair with the edition ID and publish = 1. The last two
            // arguments give the sort field and the limit.
            exhibitors = RealmSingleton.fetchRealmResultsAsync<RMExhibitor>(RMExhibitor::class.java, arrayOf("editionId", RMExhibitor::publish.name),
                    arrayOf(baseActivity.editionID, 1), RMExhibitor::catalogName.name, 10)


            // The first delivery decides. With exhibitors they are shown. With none, the empty
            // state is set and then replaced by upcoming lectures.
            exhibitorChangeListener = RealmChangeListener<RealmResults<RMExhibitor>> { t ->
                exhibitors.removeChangeListener(exhibitorChangeListener)

                if (!isAdded)
                    return@RealmChangeListener
                if (t.size > 0 && isAdded) {
                    showContent(multiStateView)
                    exhibitorListAdapter?.addRealmResultItems(t)
                } else {
                    showEmptyState(getString(R.string.no_exhibitors))
                    hideAllViews()
                    upcomingLecturesView()
                }
            }

            exhibitors.addChangeListener(exhibitorChangeListener)
        } else {
            // Editions without an Exhibitors module go straight to upcoming lectures.
            hideAllViews()
            upcomingLecturesView()
        }

    }
    /**
     * showLive true asks for live lectures and falls back to the plain upcoming list when there
     * are none. Either way at most five rows are shown, ordered by starttime.
     */
    private fun upcomingLecturesView(showLive: Boolean = false) {
        if (!isAdded)
            return

        multiStateView.gone()
        multiStateMyProductsLayout.gone()
        multiStateViewLectures.show()
        createLecturesRecyclerView()
        multiStateViewLectures.viewState = MultiStateView.VIEW_STATE_LOADING
        MultiStateSingleTon.loadingLoaderTint(multiStateViewLectures, mPrimaryColor)
        // The live query filters isVirtual = 1, videoIdLink = 1 and videoStatus = 2 for this
        // edition. The plain query filters only by edition. Both compare endtime with the current
        // date.
        upcomingLectures = if (showLive)
            RealmSingleton.fetchRealmListWithBackLinkMultiple<RMLecture>(RMLecture::class.java, arrayOf("editionId", RMLecture::isVirtual.name,RMLecture::videoIdLink.name,RMLecture::videoStatus.name), arrayOf(baseActivity.editionID,1,1,2),
                    RMLecture::endtime.name, DateTimeUtil.getInstance().currentDate, RMLecture::starttime.name,5)
        else
            RealmSingleton.fetchRealmResultsContains<RMLecture>(RMLecture::class.java, "editionId", baseActivity.editionID, RMLecture::endtime.name, DateTimeUtil.getInstance().currentDate, RMLecture::starttime.name, 5)


        // Detaches on the first delivery, so later Realm changes do not reorder the list under the
        // user.
        upcomingLecturesChangeListener = RealmChangeListener<RealmResults<RMLecture>> { t ->
            upcomingLectures.removeChangeListener(upcomingLecturesChangeListener)
            if (!isAdded)
                return@RealmChangeListener
            if (t.size > 0 && isAdded) {

                multiStateViewLectures.viewState = MultiStateView.VIEW_STATE_CONTENT
                // isValid guards against results whose Realm was closed between query and
                // delivery.
                if (t.isValid) {
                    if (showLive) {
                        // The live header reads as upcoming live lectures. The view-all link and
                        // the date title are hidden, because the list is not a single-day
                        // schedule.
                        view?.findViewById<AppCompatTextView>(R.id.text_upcoming_lectures)?.text = String.format(getString(R.string.upcming_live_se_le), getString(R.string.lectures))
                        view?.findViewById<AppCompatTextView>(R.id.text_lectures_view_all)?.hide()
                        textSectionTitle?.gone()

                    } else {
                        // For the plain list, the section title is the UI start date of the
                        // earliest lecture found by a distinct query on starttime.
                        t.where().distinct(RMLecture::starttime.name).findFirst()?.let {
                            textSectionTitle?.text = it.startUIDate
                        }
                    }

                    lecturesListAdapter?.addRealmResultItems(t)
                }
            } else {
                if (isAdded) {
                    // An empty live result calls this method again without showLive, so the user
                    // sees upcoming lectures rather than an empty live section.
                    if(showLive){
                        // No live lectures: fall back to the upcoming ones
                        upcomingLecturesView()
                    }else {
                        // The empty state uses the no-lectures icon, tinted in the primary colour,
                        // together with the no-upcoming-lectures message.
                        multiStateViewLectures.viewState = MultiStateView.VIEW_STATE_EMPTY
                        multiStateViewLectures.setEmptySate(
                                R.drawable.ic_no_lectures,
                                mPrimaryColor,
                                if (showLive) String.format(getString(R.string.no_live_se_le_available), getString(R.string.lectures)) else getString(R.string.no_upcoming_lectures),
                                "", "path0", "path1", "path2", "path3")
                        // This is the layout-params overload, so the empty section gets a 0 dp or
                        // 72 dp bottom margin depending on meetings.
                        applyBottomMargin(multiStateViewLectures.layoutParams)
                    }
                }
            }
        }
        upcomingLectures.addChangeListener(upcomingLecturesChangeListener)
    }

    private fun bottomMarginToContent() {
        val params = contentFrame.layoutParams
        if (params is ConstraintLayout.LayoutParams) {
            params.width = 0
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    DensityUtils.dpToPx(72))
            contentFrame.layoutParams = params
            Log.d("Avery", contentFrame.layoutParams.toString())
        }

    }

    /**
     * Hides the exhibitors, lectures and own-products sections together before a fallback section
     * is shown.
     */
    private fun hideAllViews() {
        multiStateView.gone()
        multiStateViewLectures.gone()
        multiStateMyProductsLayout.gone()

    }


    /**
     * Bottom margin is 0 dp when the meetings query has delivered at least one row, and 72 dp
     * otherwise. For example 3 meetings gives 0, and a query not yet run gives 72. Only
     * FrameLayout and RelativeLayout params are changed.
     */
    private fun applyBottomMargin(params: ViewGroup.LayoutParams) {
        val margin = if (::meetings.isInitialized && meetings!!.size != 0)
            0
        else
            72

        if (params is FrameLayout.LayoutParams)
            params.bottomMargin = DensityUtils.dpToPx(margin)
        else if (params is RelativeLayout.LayoutParams)
            params.bottomMargin = DensityUtils.dpToPx(margin)

    }

    /**
     * The module list is built locally, then handed to the agenda-count request and to the grid
     * adapter.
     */
    private fun fetchToolsMenuList() {
        val exToolTems = getLocalModuleList(baseActivity.selectedAppEditionId,"Visitor", baseActivity.userType)
        updateMeetingCount(exToolTems)
        exToolGridAdapter?.addItems(exToolTems)
    }

    /**
     * Finds the agenda entry with indexOf and a probe module whose only field set is the action
     * MY_AGENDA. The match therefore depends on RMAppModule's equals.
     */
    private fun updateMeetingCount(exToolsMenu: List<RMAppModule>) {
        val exToolIndex = exToolsMenu.indexOf(RMAppModule().apply {
            this.action = "MY_AGENDA"
        })

        // The count is requested only for B2B users whose menu contains the agenda entry. The
        // exhibitor list has no My Agenda entry.
        if (baseActivity.isB2BAccessAllowed() && exToolIndex != -1) {
            checkMeetingCount = NetworkController.getInstance().b2BApi.getMeetingsCount(appToken, editionID, registrationNumber)
            NetworkController.getInstance().NetworkCall(checkMeetingCount, object : IApiResponse<BaseResponse<JsonObject>> {
                override fun onSuccess(response: BaseResponse<JsonObject>) {
                    // Reads the count field of the JSON response, stores it in pendingCount and
                    // writes it into the agenda entry's description.
                    pendingCount = response.data["count"].asInt
                    val exAgenda = exToolsMenu[exToolIndex]
                    if (isAdded) {
                        // Changes that single grid cell, and only while the fragment is attached,
                        // because getString needs a context.
                        exAgenda.desc = String.format(getString(R.string.agenda_count), pendingCount)
                        exToolGridAdapter?.notifyItemChanged(exToolIndex)
                    }
                }

                override fun onError(throwable: Throwable) {

                }
            })
        }


    }

    /**
     * Detaches each section's Realm listener when its results were assigned, then cancels the
     * Retrofit calls still in flight, so no callback writes into destroyed views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (this::categrories.isInitialized) {
            categrories.removeChangeListener(categoriesChangeListener)
        }
        if (this::exhibitors.isInitialized) {
            exhibitors.removeChangeListener(exhibitorChangeListener)
        }
        if (this::upcomingLectures.isInitialized) {
            upcomingLectures.removeChangeListener(upcomingLecturesChangeListener)
        }
        if (this::recommendedPeople.isInitialized) {
            recommendedPeople.removeChangeListener(recommendedPeopleChangeListener)
        }
        if (this::upcomingSessions.isInitialized) {
            upcomingSessions.removeChangeListener(upcomingSessionsChangeListener)
        }
        // Calls that were never started are null, so the safe calls skip them.
        checkMeetingCount?.cancel()
        callMeetingsApi?.cancel()
        callPeopleListing?.cancel()
        homeAllDetail?.cancel()
        if (this::meetings.isInitialized) {
            meetings.removeChangeListener(meetingsChangeListener)
        }
        (baseActivity as HomePageActivity).setOnDataListener(null)
        (baseActivity as HomePageActivity).setForceRefreshListener(null)
    }

    /**
     * Delegates whose edition is session based see up to five live virtual sessions. With none,
     * the lectures view is shown instead.
     */
    private fun upcomingSessionsView() {
        if (!isAdded)
            return
        multiStateView.gone()
        multiStateMyProductsLayout.gone()
        multiStateViewLectures.show()
        // Puts the session adapter on the shared lectures RecyclerView. This replaces any lecture
        // adapter set there before.
        createSessionsRecyclerView()
        multiStateViewLectures.setViewState(MultiStateView.VIEW_STATE_LOADING)
        MultiStateSingleTon.loadingLoaderTint(multiStateViewLectures, mPrimaryColor)
        // Virtual sessions of this edition with a video link and video status 2, not yet ended, first five by start time
        upcomingSessions = RealmSingleton.fetchRealmListWithBackLinkMultiple(
            RMSession::class.java,
            arrayOf("editionId", "isVirtual", "videoIdLink", "videoStatus"),
            arrayOf(baseActivity.editionID, 1, 1, 2),
            "endTime",
            DateTimeUtil.getInstance().currentDate,
            "startTime",
            5L
        )
        upcomingSessionsChangeListener = RealmChangeListener { sessionsObj ->
            // Only the first result is needed, so stop listening right away
            upcomingSessions.removeChangeListener(upcomingSessionsChangeListener)
            // Content is shown only while the fragment is attached and sessions exist. The header
            // switches to upcoming live sessions and the view-all link is hidden.
            if (isAdded && sessionsObj.size > 0 && isAdded) {
                multiStateViewLectures.setViewState(MultiStateView.VIEW_STATE_CONTENT)
                if (sessionsObj.isValid) {
                    view?.findViewById<AppCompatTextView>(R.id.text_upcoming_lectures)?.text =
                        String.format(getString(R.string.upcming_live_se_le), getString(R.string.sessions))
                    view?.findViewById<AppCompatTextView>(R.id.text_lectures_view_all)?.hide()
                    textSectionTitle?.gone()
                    val params: ViewGroup.LayoutParams = multiStateViewLectures.layoutParams
                    applyBottomMargin(params)
                    sessionListAdapter?.addRealmResultItems(sessionsObj)
                }
            }
            // Empty results fall back to upcoming lectures. upcomingLecturesView returns at once
            // if the fragment has been detached.
            if (sessionsObj.isNullOrEmpty()) {
                upcomingLecturesView(false)
            }
        }
        upcomingSessions.addChangeListener(upcomingSessionsChangeListener)
    }

    /**
     * Builds the tools menu in memory rather than from Realm. Exhibitors get Leads, Messaging and
     * My Favorites, and all other personas get E-Badge, My Agenda and My Favorites. Callers here
     * pass Visitor as the module type.
     */
    private fun getLocalModuleList(appEditionId: Int, appModuleType: String, userType: String): List<RMAppModule>{
        val list = ArrayList<RMAppModule>()
        // The module order values run 15 to 19 across both lists, and every entry has loginReq 1
        // and status 1.
        if (userType == EnumMobilePersona.EXHIBITOR.string) {

            list.add(RMAppModule().apply {
               appModuleId = 20
               editionId = appEditionId
               moduleOrder = 18
               name = "Leads"
               type = appModuleType
               loginReq = 1
               moduleIdentifier = getString(R.string.leads)
               // When the Arabic label is still empty, it takes the default label, so RTL users
               // always have text to show.
               moduleIdentifierArabic = if(moduleIdentifierArabic.isNullOrEmpty()) moduleIdentifier else moduleIdentifierArabic
               desc = getString(R.string.check_your_leads)
               status = 1
           })

            list.add(RMAppModule().apply {
                appModuleId = 21
                editionId = appEditionId
                moduleOrder = 19
                name = "Messaging"
                type = appModuleType
                loginReq = 1
                moduleIdentifier = getString(R.string.messaging_label)
                moduleIdentifierArabic = if(moduleIdentifierArabic.isNullOrEmpty()) moduleIdentifier else moduleIdentifierArabic
                desc = getString(R.string.view_your_messages)
                status = 1
            })

            list.add(RMAppModule().apply {
                appModuleId = 19
                editionId = appEditionId
                moduleOrder = 17
                type = appModuleType
                loginReq = 1
                name = "My Favorites"
                moduleIdentifier = getString(R.string.my_favorite)
                moduleIdentifierArabic = if(moduleIdentifierArabic.isNullOrEmpty()) moduleIdentifier else moduleIdentifierArabic
                desc = getString(R.string.view_your_favorite_items)
                status = 1
            })
        }else{
            list.add(RMAppModule().apply {
                appModuleId = 17
                editionId = appEditionId
                moduleOrder = 15
                name = "E-Badge"
                type = appModuleType
                loginReq = 1
                moduleIdentifier = getString(R.string.e_badge)
                moduleIdentifierArabic = if(moduleIdentifierArabic.isNullOrEmpty()) moduleIdentifier else moduleIdentifierArabic
                desc = getString(R.string.check_your_e_badge)
                status = 1
            })

             list.add(RMAppModule().apply {
                appModuleId = 18
                editionId = appEditionId
                moduleOrder = 16
                name = "My Agenda"
                type = appModuleType
                loginReq = 1
                moduleIdentifier = getString(R.string.my_agenda)
                moduleIdentifierArabic = if(moduleIdentifierArabic.isNullOrEmpty()) moduleIdentifier else moduleIdentifierArabic
                desc = getString(R.string.check_your_agenda)
                status = 1
             })

            list.add(RMAppModule().apply {
                appModuleId = 19
                editionId = appEditionId
                moduleOrder = 17
                name = "My Favorites"
                type = appModuleType
                loginReq = 1
                moduleIdentifier = getString(R.string.my_favorite)
                moduleIdentifierArabic = if(moduleIdentifierArabic.isNullOrEmpty()) moduleIdentifier else moduleIdentifierArabic
                desc = getString(R.string.view_your_fav_items)
                status = 1
            })
        }
        // Each entry gets its icon, its description overrides and its action from
        // updateAppEditionModule before the list is returned.
        list.forEach {
            updateAppEditionModule(it)
        }
        return list
    }
    /**
     * Assigns an icon by module name, rewrites some descriptions, and derives the action string
     * that onItemViewClick and the side menu switch on.
     */
    private fun updateAppEditionModule(appEditionModule: RMAppModule) {
        // The label chosen for the layout direction is only logged here.
        var identifire: String?
        identifire = if (baseActivity.isRtl()) {
            if (TextUtils.isEmpty(appEditionModule.moduleIdentifierArabic)) appEditionModule.moduleIdentifier else appEditionModule.moduleIdentifierArabic

        } else {
            appEditionModule.moduleIdentifier
        }
        val stringModule = appEditionModule.name
        // A module without a type returns before getting an icon or an action.
        if (appEditionModule.type == null) return
        // Leads and Messaging descriptions are overwritten here. For exhibitors, Messaging
        // therefore ends up with connect_with_visitors rather than the text set when it was built.
        if(stringModule=="Leads")
        {
            appEditionModule.menuIconDrawable = R.drawable.ic_visitor_home
            appEditionModule.desc=getString(R.string.check_your_leads)
        }
        else if(stringModule=="E-Badge")
        {
            appEditionModule.menuIconDrawable = R.drawable.ic_e_badge
        }
        else if(stringModule=="My Products" || stringModule=="Products")
        {
            appEditionModule.menuIconDrawable = R.drawable.ic_my_products_svg
            appEditionModule.desc=getStringRes(R.string.menu_my_products_sub_title)
        }
        else if(stringModule=="Messaging")
        {
            appEditionModule.menuIconDrawable = R.drawable.ic_messaging_home
            appEditionModule.desc=getString(R.string.connect_with_visitors)
        }
        else if(stringModule=="My Favorites")
        {
            appEditionModule.menuIconDrawable = R.drawable.ic_favorites_svg
        }
        else if(stringModule=="My Agenda")
        {
            appEditionModule.menuIconDrawable = R.drawable.ic_my_agenda_svg
        }
        // Runs of spaces or hyphens become one underscore, and the result is upper-cased with the
        // English locale so that device language cannot change the letters. For example E-Badge
        // gives E_BADGE and My Favorites gives MY_FAVORITES.
        val module= if (stringModule.isEmpty()) "" else stringModule.replace("[\\s-]+".toRegex(), "_").uppercase(
            Locale.ENGLISH)

        appEditionModule.action=module
        Log.d("Modules2Identifier",identifire)
        Log.d("Modules2String",stringModule)
        Log.d("Modules2Action",appEditionModule.action)
    }



    /**
     * Dispatches clicks from every adapter on this screen by the type of the clicked object. Tool
     * modules are routed by action, and other items open their detail fragment in the host
     * activity.
     */
    override fun onItemViewClick(
        obj: Any,
        parent: ViewGroup,
        view: View,
        position: Int
    ) {
        if (obj is RMAppModule) {
            val modulesNew: RMAppModule = obj
            Log.d("Action", modulesNew.action )
            // All locally built modules have loginReq 1, so a guest tapping any tool gets the
            // login alert instead.
            when (editionPreferences.isGuestUser && modulesNew.loginReq == 1) {
                true -> {

                    (baseActivity as HomePageActivity).showLoginAlertDialog()
                }

                else ->
                    when (modulesNew.action) {

                    "E_BADGE" -> {
                        // The e-badge opens as a full-screen dialog over the home screen rather
                        // than through the side menu.
                        showFullScreenEbadge()
                    }
                    else -> {
                        // Other actions go to the side menu, together with the label for the
                        // current layout direction.
                        val identifier = if (baseActivity.isRtl()) {
                            if (TextUtils.isEmpty(obj.moduleIdentifierArabic)) obj.moduleIdentifier else obj.moduleIdentifierArabic
                        } else {
                            obj.moduleIdentifier
                        }
                        (requireActivity() as HomePageActivity).replaceFragmentsFromSideMenu(
                            modulesNew.action, identifier
                        )
                    }
                }
            }

        } else if (obj is RMExhibitor) {
            // Exhibitors, products, lectures, sessions, people and meetings each open their own
            // detail screen, passing the ID taken from the clicked item.
            val frag = ExhibitorDetailActivity.newInstance(obj.exhibitorId)
            (requireActivity() as HomePageActivity).showFragment(frag)
        } else if (obj is RMExhibitorProduct) {
            val productFragment = ProductDetailActivity.newInstance(obj.exhibitorProductId, "", false)
            (requireActivity() as HomePageActivity).showFragment(productFragment)
        } else if (obj is RMLecture) {
            val frag = LectureDetailActivity.newInstance(obj.id, obj.name, position)
            (requireActivity() as HomePageActivity).showFragment(frag)
        } else if (obj is RMSession) {
            val frag = SessionDetailActivity.newInstance(obj.id, obj.name)
            (requireActivity() as HomePageActivity).showFragment(frag)
        } else if (obj is AllPeople) {

            (requireActivity() as HomePageActivity).showFragment(
                PeopleDetailActivity.newInstance(
                    obj.registrationId
                )
            )
        } else if (obj is Meeting) {

            (requireActivity() as HomePageActivity).showFragment(
                MeetingDetailFragment.newInstance(
                    obj.meetingId
                )
            )
        }

    }



    /**
     * Starts a sync through the activity when none is running and the device is online.
     * launchWhenResumed holds the call until the lifecycle is actually resumed.
     */
    override fun onResume() {
        super.onResume()
        if (!AppConstants.syncInProcess && isNetworkConnected) {
            lifecycleScope.launchWhenResumed {
                (baseActivity as HomePageActivity).callSyncApi()
            }
        } else {
            Log.d("SyncApiAsync", "Method Not Called")
        }
        // After a login from this screen, the B2B sections are fetched again for the new user.
        if (easyPreference.getBoolean("reload_home_for_b2b", false)) {
            reloadB2BApis()
        }
        Log.d("Inbox", "onResume: 1" + (baseActivity as HomePageActivity).curTabId)
        // Keeps the bottom navigation's first tab selected whenever home is visible again.
        if (baseActivity is HomePageActivity) {
            (baseActivity as HomePageActivity).selectTab(0)
        }
        // Applies the bottom-bar state restored from the saved bundle.
        toggleBottomBarVisibility("on_resume")
    }

    private fun restoreNestedScrollState() {
        val scrollView = nestedScrollView
    }

    /**
     * Shows or hides the bottom bar according to isBottomBarHidden. calledFrom only appears in the
     * log.
     */
    private fun toggleBottomBarVisibility(calledFrom: String="from_on_resume") {
        Log.d("HomeResume", "onResume: 1" + isBottomBarHidden +" "+calledFrom)
        if (isBottomBarHidden) {
            hideBottomBar()
        } else {
            showBottomBar()
        }
    }

    private fun downloadCertificate() {
        val uri = Uri.parse("https://docs.example/uploads/terms-conditions.pdf")
        val lastPathSegment: String?= uri.lastPathSegment

        val extention=lastPathSegment?.substring(lastPathSegment.lastIndexOf("."))

        val rootName=lastPathSegment?.substring(0,lastPathSegment.indexOf("."))

        val downloadmanager =
            requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val request = DownloadManager.Request(uri)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(false)
        request.setTitle("Certificate Downloading $rootName$extention")
        request.setDescription("Downloading $rootName$extention")
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            request.setDestinationInExternalFilesDir(
                requireContext(),
                Environment.DIRECTORY_DOWNLOADS,
                "/${mAppEdition.name}//$rootName$extention"
            )
        } else {
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "/${mAppEdition.name}//$rootName$extention"
            )

        }
        downloadmanager.enqueue(request)

        val file = URLUtil.guessFileName(
            "https://docs.example/uploads/terms-conditions.pdf",
            null,
            MimeTypeMap.getFileExtensionFromUrl("https://docs.example/uploads/terms-conditions.pdf")
        )
        val downloadedFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ), file
            )
        } else {
            File(
                requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                file
            )
        }
    }

    /**
     * Shows a bottom sheet with the user's name and a QR code of the registration number, coloured
     * with the login's screen colour or the primary colour.
     */
    private fun showBottomSheetDialog() {
        if (!isAdded) return
        val view: View = layoutInflater.inflate(R.layout.ebadge_bottom_sheet, null)
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(view)
        val parent_layout = view.findViewById<ConstraintLayout>(com.dalnobex.derma032019.R.id.parent_layout)
        val txt_name = view.findViewById<AppCompatTextView>(com.dalnobex.derma032019.R.id.txt_name)
        val img_qrCode = view.findViewById<AppCompatImageView>(com.dalnobex.derma032019.R.id.img_qr_code)
        val card_qrcode = view.findViewById<CardView>(com.dalnobex.derma032019.R.id.card_qrcode)
        val txt_CMD = view.findViewById<AppCompatTextView>(R.id.textView4)
        val img_close = view.findViewById<AppCompatImageView>(com.dalnobex.derma032019.R.id.img_close)
        card_qrcode.setCardBackgroundColor( baseActivity?.loginDetail?.screenColorInt?:mPrimaryColor)
        val qrCode = QRCodeGenerator.createQrCode(text = baseActivity.registrationNumber.toString())

        val name: String = String.format(
            "%s %s",
            baseActivity?.loginDetail?.firstName?.firstCapitalOnly(),
            baseActivity?.loginDetail?.lastName?.firstCapitalOnly()
        )
        txt_name.text = name

        if (qrCode != null) {
            img_qrCode.setImageBitmap(qrCode)
        } else {
            dialog.dismiss()
        }
        img_close.setOnClickListener {
            dialog.dismiss()
        }
        // Tapping the QR card selects tab 2 with showScreen = true and closes the sheet.
        card_qrcode.setOnClickListener {
            (baseActivity as HomePageActivity).selectTab(2, showScreen = true)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showEbadge() {
        val binding: FullscreenEbadgeDialogBinding = FullscreenEbadgeDialogBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(requireContext(), R.style.FullScreenDialogWithFadeAnimation).apply {
            setContentView(binding.root)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            show()
        }

        binding.btnIvClose.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Builds the full-screen e-badge: the event logo, a QR code of the registration number behind
     * a 10-second progress frame, name, country, persona, an optional DTCM bar code, and a
     * scrollable strip of sponsor and partner logos. Every exit path cancels the countdown.
     */
    private fun showFullScreenEbadge() {
        if (!isAdded) return

        val binding = EbadgeBottomSheetFullNewBinding.inflate(LayoutInflater.from(context))
        val dialog =
            Dialog(
                requireContext(),
                R.style.FullScreenDialogStyleLikeBottomSheet
            )
        // The dialog can be closed with back or by an outside tap. The dismiss listener further
        // down cancels the timers in both cases.
        dialog.setContentView(binding.root)
        // MATCH_PARENT for both width and height, so the dialog fills the screen even though
        // its style mimics a bottom sheet.
        dialog.getWindow()?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        // The logo URL is the storage base URL followed by the edition's logo path.
        loadImage(requireContext(), baseActivity.storageUrl() + baseActivity.getAppEdition()?.logo, binding.imgEventLogo)

        // Holds the show/hide state of the DTCM bar code across taps on its icon, which
        // onDtcmCodeIconClick toggles.
        val handlerInitialized = Ref.BooleanRef()

        binding.squareProgressBar.setColor(mPrimaryColor)
        binding.squareProgressBar.setOutline(false)
        // The frame starts full at 100, and the timer then drains it to 0 over 10 seconds.
        binding.squareProgressBar.setProgress(100.0)
        binding.squareProgressBar.setRoundedCorners(true, 13f)
        binding.cardQrcode.radius = 15f
        binding.squareProgressBar.setWidthInDp(10)


            // The QR code is inset by 6 dp on every side while it is showing. When the timer
            // finishes, the inset drops to 0 and the overlay is shown.
            val params =
                binding.qrcode.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(
                DensityUtils.dpToPx(6),
                DensityUtils.dpToPx(6),
                DensityUtils.dpToPx(6),
                DensityUtils.dpToPx(6)
            )


            // The QR image gets 10-pixel rounded corners before it is shown. If no bitmap can be
            // made, the dialog is dismissed.
            val bitmap = QRCodeGenerator.createQrCode(content = baseActivity.getRegistrationNumber().toString())
        var roundedBitmap: Bitmap? = null
            if (bitmap != null) {
                roundedBitmap = getRoundedCornerBitmap(bitmap, 10)
                binding.qrcode.setImageBitmap(roundedBitmap)
                // The overlay starts hidden, so the code can be read at once.
                binding.overlayInclude.qrcodeOverlayLayout.gone()
            } else {
                dialog.dismiss()
            }

        // The card uses the login's screen colour when one is set, and the primary colour
        // otherwise.
        binding.cardbackground.setCardBackgroundColor(
            baseActivity.getLoginDetail()?.screenColorInt ?: mPrimaryColor
        )
        // Two line breaks put the click-for-details hint under the registration number.
        val clickQrCode = (
                "\n" +
                        "\n" +
                        getString(R.string.click_qr_code_for_more_details)
                )
        // The spans below cover only the number. For example, number 12345 gets spans from 0 to 5,
        // and the hint after it keeps plain styling.
        val sp =
            SpannableString(registrationNumber.toString() + clickQrCode)
        val boldSpan =
            StyleSpan(Typeface.BOLD)
        // The number is bold, shown at 1.5 times the text size, and drawn as white text on a black
        // rounded background.
        sp.setSpan(
            boldSpan,
            0,
            registrationNumber.toString().length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        sp.setSpan(
            RelativeSizeSpan(1.5f),
            0,
            registrationNumber.toString().length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        val textColor = ContextCompat.getColor(requireContext(), R.color.white)
        val spanBgColor = ContextCompat.getColor(requireContext(), R.color.black)

        sp.setSpan(
            RoundedBackgroundSpan(textColor, spanBgColor),
            // startIndex
            0,
            // endIndex
            registrationNumber.toString().length,
            // flag
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.txtClickQrCode.text = sp


            val isExhibitorEntityName =
                isZero(
                    appPreferenceManager.getExhibitorId()
                )
            binding.txtFullName.text =
                java.lang.String.format(
                    "%s %s",
                    baseActivity.getLoginDetail()?.firstName?.let { firstCapitalOnly(it) },
                    baseActivity.getLoginDetail()?.lastName?.let { firstCapitalOnly(it) }
                )


        val companyName =
            if (baseActivity.getLoginDetail()?.exhibitor == null || isExhibitorEntityName) {
                baseActivity.getLoginDetail().entityName
            } else {
                baseActivity.getLoginDetail()?.exhibitor!!.catalogName
                    ?: baseActivity.getLoginDetail().entityName
            }

        binding.txtCompanyName.text = companyName
        // The !! below throws when no registration details are stored, so the dialog requires
        // them.
        val registrationDetail: ProfileDetail? = baseActivity.fetchRegistrationDetails()

            binding.txtCompanyName.text = registrationDetail!!.getEntityName()
        // The country is empty when the detail has no country, and then the separator next to it
        // is hidden.
        val country =
            if (TextUtils.isEmpty(
                    registrationDetail.getCountry()?.getCountry() ?: ""
                )
            ) "" else registrationDetail.getCountry()?.getCountry()
        binding.txtViewCountry.text = country
        if (TextUtils.isEmpty(country)) {
            binding.txtViewSeparator.hide()
        }

        // The persona line shows the category alias, and it is removed from the layout when the
        // alias is empty.
        if (!TextUtils.isEmpty(registrationDetail.getCategoryAlias())) {
            binding.txtPersonaType.text = registrationDetail.getCategoryAlias()
        } else {
            binding.txtPersonaType.gone()
        }

        // The DTCM icon is visible only when the registration has a DTCM code.
        if (registrationDetail.getDtcmCode() == null) {
            binding.btnViewDtcmCode.disable()
            binding.btnViewDtcmCodeIcon.hide()
        } else {
            binding.btnViewDtcmCode.disable()
            binding.btnViewDtcmCodeIcon.show()
        }

        DrawableUtil.applyRadius(binding.btnViewDtcmCode, 10f)


            val codeBitmap = roundedBitmap
            // The countdown starts at once, so the code is covered again after 10 seconds unless a
            // tap restarts it.
            val countDownTimer =
                handlerTimer(
                    params,
                    codeBitmap,
                    binding.squareProgressBar,
                    binding.qrcode,
                    binding.overlayInclude.qrcodeOverlayLayout
                )


        // Tapping the QR code selects and pushes tab 2, closes the badge and stops the timer.
        binding.qrcode.setOnClickListener {
            (baseActivity as HomePageActivity).selectTab(2)
            (baseActivity as HomePageActivity).pushFragments(2)
            dialog.dismiss()
            countDownTimer.cancel()
        }

            // Tapping the overlay after the countdown shows the code again and starts a new
            // 10-second countdown.
            binding.overlayInclude.qrcodeOverlayLayout.setOnClickListener { view: View? ->
                onQrOverlayClick(
                    params,
                    binding,
                    roundedBitmap,
                    countDownTimer,
                    view
                )
            }

        // No bar-code timer exists here, so null is passed in that slot.
        binding.btnIvClose.setOnClickListener { view: View? ->
            onBadgeCloseClick(
                dialog,
                countDownTimer,
                null,
                view
            )
        }


        // The ObjectRef holders let the runnable and the touch listener share one handler slot.
        // The runnable is created after the holders, so it can read itself back out of mAction and
        // post itself again.
        val mHandler = Ref.ObjectRef<Handler?>()
        val mAction = Ref.ObjectRef<Runnable?>()

        // Each right step scrolls 10 px and then runs again after 100 ms.
        mAction.element = Runnable { scrollSponsorsRight(binding, mHandler, mAction, 100L) }

        // The first step comes 300 ms after the finger touches down. Holding for 1.3 s gives steps
        // at 300, 400 and so on up to 1300 ms, which is 11 steps or about 110 px.
        binding.btnRight.setOnTouchListener(
            RepeatWhileHeldTouchListener(
                mHandler = mHandler,
                mAction = mAction,
                delay = 300L
            )
        )

        val mHandlerLeft = Ref.ObjectRef<Handler?>()
        val mActionLeft = Ref.ObjectRef<Runnable?>()
        // The left button uses its own handler and runnable pair, so both buttons can be handled
        // independently.
        mActionLeft.element = Runnable { scrollSponsorsLeftStep(binding, mHandlerLeft, mActionLeft, 100L) }

        binding.btnLeft.setOnTouchListener(
            RepeatWhileHeldTouchListener(
                mHandler = mHandlerLeft,
                mAction = mActionLeft,
                delay = 300L
            )
        )

            // The bar code fills its slot with no inset, and the DTCM click sets the same zero
            // margins again.
            val barcodeLayoutParams =
                binding.barcode.layoutParams as ConstraintLayout.LayoutParams
            barcodeLayoutParams.setMargins(
                DensityUtils.dpToPx(0),
                DensityUtils.dpToPx(0),
                DensityUtils.dpToPx(0),
                DensityUtils.dpToPx(0)
            )


        // Each tap shows or clears the DTCM bar code through the shared toggle. No bar-code timer
        // is used here.
        binding.btnViewDtcmCodeIcon.setOnClickListener { view: View? ->
            onDtcmCodeIconClick(
                handlerInitialized,
                barcodeLayoutParams,
                binding,
                null,
                registrationDetail,
                view
            )
        }
        // The bar-code overlay, when tapped, draws the registration number as a bar code and hides
        // itself.
        binding.overlayIncludeBarCode.barcodeOverlayLayout.setOnClickListener { view: View? ->
            onBarcodeOverlayClick(
                binding,
                this,
                view
            )
        }

        // Back presses and outside taps reach this listener too, so the countdown never outlives
        // the dialog.
        dialog.setOnDismissListener { di: DialogInterface? ->
            onBadgeDismiss(
                countDownTimer,
                null,
                di
            )
        }


        // Only sponsors and partners of this edition with ePoster set to 1 appear on the badge.
        val sponsorsList: MutableList<RMSponsor> =
            RealmSingleton.fetchAsMutableList(
                RMSponsor::class.java,
                "editionId",
                getEditionID(),
                "ePoster",
                1
            )
        val partnerList: MutableList<RMPartner> =
            RealmSingleton.fetchAsMutableList(
                RMPartner::class.java,
                "editionId",
                getEditionID(),
                "ePoster",
                1
            )
        // The strip is shown only when at least one sponsor or partner exists.
        if (!(partnerList.isEmpty()) || !(sponsorsList.isEmpty())) {
            binding.horizontalScrollView.show()
        }
        // Sponsors and partners go into one list so that they can be sorted together before being
        // drawn.
        val addSponsorAndPartner: MutableList<EBadgeSponsorsAndPartners> = ArrayList<EBadgeSponsorsAndPartners>()
        if (sponsorsList.size > 0) {
            for (sponsors: RMSponsor in sponsorsList) {
                addSponsorAndPartner.add(
                    EBadgeSponsorsAndPartners(
                        sponsors.getName(),
                        AppConstants.SPONSOR,
                        sponsor = sponsors
                    )
                )
            }
        }
        if (partnerList.size > 0) {
            for (partner: RMPartner in partnerList) {
                addSponsorAndPartner.add(
                    EBadgeSponsorsAndPartners(
                        partner.getName(),
                        AppConstants.PARTNER,
                        partner = partner
                    )
                )
            }
        }
        // Sorts by the combined item's sortBy value. A list of one item needs no sort.
        if ((addSponsorAndPartner.size > 1)) {
            addSponsorAndPartner.sortBy { it.sortBy }
        }
        // Each item inflates its own logo view, tagged with the sponsor or partner ID, loads the
        // logo thumbnail URL into it, and appends it to the strip in sorted order.
        for (sponsorsAndPartners: EBadgeSponsorsAndPartners in addSponsorAndPartner) {
            val imagesLayoutItems =
                SponsorsEbadgeItemBinding.inflate(LayoutInflater.from(context))
            if (sponsorsAndPartners.sponsor != null) {
                imagesLayoutItems.imgSponsor
                    .setTag(sponsorsAndPartners.sponsor!!.sponsorId)
                loadImage(
                    requireContext(),
                    NetworkController.getInstance()
                        .makeUrl(sponsorsAndPartners.sponsor!!.logoThumbnail),
                    imagesLayoutItems.imgSponsor
                )
                binding.imagesLayout.addView(imagesLayoutItems.root)

                // The logo view is made non-clickable, and BadgeLogoClick is attached as its
                // single-click handler. That handler takes no action.
                imagesLayoutItems.imgSponsor.setClickable(false)
                addSingleClickListener(
                    imagesLayoutItems.imgSponsor,
                    BadgeLogoClick
                )
            } else if (sponsorsAndPartners.partner != null) {
                imagesLayoutItems.imgSponsor
                    .setTag(sponsorsAndPartners.partner!!.partnerId)
                loadImage(
                    requireContext(),
                    NetworkController.getInstance()
                        .makeUrl(sponsorsAndPartners.partner!!.logoThumbnail),
                    imagesLayoutItems.imgSponsor
                )
                binding.imagesLayout.addView(imagesLayoutItems.root)

                imagesLayoutItems.imgSponsor.setClickable(false)
                addSingleClickListener(
                    imagesLayoutItems.imgSponsor,
                    BadgeLogoClick
                )
            }
        }
    }

    // The QR overlay (shown when the countdown ends) uncovers the code and counts down again
    private fun onQrOverlayClick(params: ConstraintLayout.LayoutParams, binding: EbadgeBottomSheetFullNewBinding,
                                 bitmap: Bitmap?, countDownTimer: MyCountDownTimer, view: View?) {
        // Puts back the 6 dp inset, the full frame and the QR image, then hides the overlay and
        // restarts the same timer from 10 seconds.
        params.setMargins(DensityUtils.dpToPx(6), DensityUtils.dpToPx(6), DensityUtils.dpToPx(6), DensityUtils.dpToPx(6))
        binding.squareProgressBar.setProgress(100.0)
        binding.qrcode.setImageBitmap(bitmap)
        binding.overlayInclude.qrcodeOverlayLayout.gone()
        countDownTimer.start()
    }

    private fun onBadgeCloseClick(dialog: Dialog, countDownTimer: MyCountDownTimer, barCodeTimer: MyCountDownTimer?, view: View?) {
        // Both timers are cancelled before dismissing. The dismiss listener cancels them again,
        // and cancelling an already cancelled timer has no further effect.
        countDownTimer.cancel()
        barCodeTimer?.cancel()
        dialog.dismiss()
    }

    /**
     * One left step of the sponsor strip, moving -10 px and then posting itself again like the
     * right step.
     */
    private fun scrollSponsorsLeftStep(binding: EbadgeBottomSheetFullNewBinding, mHandler: Ref.ObjectRef<Handler?>, mAction: Ref.ObjectRef<Runnable?>, delay: Long) =
        scrollSponsors(binding, mHandler, mAction, delay, -10)

    // The DTCM icon shows the registration's DTCM code as a bar code, and hides it on the next tap
    private fun onDtcmCodeIconClick(shown: Ref.BooleanRef, params: ConstraintLayout.LayoutParams, binding: EbadgeBottomSheetFullNewBinding,
                                    barCodeTimer: MyCountDownTimer?, registrationDetail: ProfileDetail, view: View?) {
        // Any bar-code timer is stopped before the toggle, so it cannot redraw over a cleared
        // code.
        barCodeTimer?.cancel()
        // The first tap sets the flag to true and shows the code, and the second tap sets it to
        // false and clears the image.
        shown.element = !shown.element
        if (!shown.element) {
            binding.barcode.setImageBitmap(null)
            return
        }
        // The bar code fills its slot with no inset, and its overlay is hidden while the code is
        // shown.
        params.setMargins(0, 0, 0, 0)
        binding.overlayIncludeBarCode.barcodeOverlayLayout.gone()
        // post waits until the view is laid out, so the bar code is drawn at the view's real width
        // and height rather than at 0 by 0.
        binding.barcode.post {
            // A registration without a DTCM code leaves the image empty.
            val code = registrationDetail.getDtcmCode() ?: return@post
            QRCodeGenerator.createBarCode(code, binding.barcode.width, binding.barcode.height)
                ?.let { binding.barcode.setImageBitmap(getRoundedCornerBitmap(it, 10)) }
        }
    }

    // The bar code overlay draws the registration number's bar code again
    private fun onBarcodeOverlayClick(binding: EbadgeBottomSheetFullNewBinding, fragment: HomeFragment, view: View?) {
        // The bar code is drawn at the current size of the view, with 10-pixel rounded corners,
        // from the fragment's registration number.
        QRCodeGenerator.createBarCode(fragment.registrationNumber.toString(), binding.barcode.width, binding.barcode.height)
            ?.let { binding.barcode.setImageBitmap(getRoundedCornerBitmap(it, 10)) }
        binding.overlayIncludeBarCode.barcodeOverlayLayout.gone()
    }

    private fun onBadgeDismiss(countDownTimer: MyCountDownTimer, barCodeTimer: MyCountDownTimer?, dialog: DialogInterface?) {
        // Stops the countdown when the dialog closes for any reason.
        countDownTimer.cancel()
        barCodeTimer?.cancel()
    }

    // Counts down for 10 seconds, filling the progress frame, then covers the code again
    private fun handlerTimer(
        params: ConstraintLayout.LayoutParams,
        bitmap: Bitmap?,
        squareProgressBar:SquareProgressView,
        codeView: AppCompatImageView,
        overlayLayout: ConstraintLayout
    ): MyCountDownTimer {
        // Counts down 10000 ms. onTick maps the time left onto the 0 to 100 progress scale.
        val timer = object : MyCountDownTimer(10000L, 1L) {
            override fun onTick(millisUntilFinished: Long) {
                // Dividing by 100 gives 100 at 10000 ms, 50 at 5000 ms and 0 at the end.
                squareProgressBar.setProgress(millisUntilFinished / 100.0)
            }

            // When time runs out, the frame is emptied, the inset is removed, the image is set
            // again and the overlay covers the code until it is tapped.
            override fun onFinish() {
                squareProgressBar.setProgress(0.0)
                params.setMargins(0, 0, 0, 0)
                codeView.setImageBitmap(bitmap)
                overlayLayout.show()
            }
        }
        // The timer is started here, and callers get it only to cancel or restart it.
        timer.start()
        return timer
    }

    /**
     * Puts the exhibitors section into its empty state with the given title, using the
     * no-exhibitor icon tinted in the primary colour.
     */
    private fun showEmptyState(title: String) {
        multiStateView.viewState = MultiStateView.VIEW_STATE_EMPTY

        multiStateView.setEmptySate(
            R.drawable.ic_no_exhibitor,
            mPrimaryColor,
            title
        )
        applyBottomMargin(multiStateView)

    }

    /**
     * Swaps in the recommended-exhibitor empty layout before switching state, so the lookups below
     * find that layout's views.
     */
    private fun showEmptyStateWithCustomLayout(title:String) {
        // setEmptyView replaces the section's empty view, and later empty states in this section
        // use the new layout too.
        multiStateView.setEmptyView(R.layout.home_recommended_exhibitor_empty_layout)
        multiStateView.viewState = MultiStateView.VIEW_STATE_EMPTY
        val emptyExResourceTitle = multiStateView.findViewById<AppCompatTextView>(R.id.text_ex_tool_title_empty)
        val textViewAllExhibitor = multiStateView.findViewById<AppCompatTextView>(R.id.text_view_all_exhibitor_error)

        emptyExResourceTitle.text = getStringRes(R.string.home_recommended_exhibitor)

        // The view-all link in this layout is hidden, although it still carries its click handler.
        textViewAllExhibitor.gone()
        textViewAllExhibitor.setOnClickListener {
            val fragment = ExhibitorListActivity()
            (activity as HomePageActivity).showFragment(fragment)
        }

        multiStateView.setEmptySate(
            R.drawable.ic_no_exhibitor,
            mPrimaryColor,
            title
        )
        applyBottomMargin(multiStateView)
    }

    private fun applyBottomMargin(multiStateView: MultiStateView, isMeetingView: Boolean = false) {
        // Bottom margin is 0 dp when meetings are loaded and non-empty, unless the caller is the
        // meetings section itself, which always gets 72 dp. For example, with 4 meetings the
        // exhibitor empty state gets 0 and the meetings view gets 72.
        val bottomMargin = if (::meetings.isInitialized && !isMeetingView && meetings.size != 0) {
            0
        } else {
            72
        }

        // Only FrameLayout and RelativeLayout params carry the margin, and other parent types are
        // left alone.
        val params = multiStateView.layoutParams
        if (params is FrameLayout.LayoutParams) {
            params.bottomMargin = DensityUtils.dpToPx(bottomMargin)
        } else if (params is RelativeLayout.LayoutParams) {
            params.bottomMargin = DensityUtils.dpToPx(bottomMargin)
        }
    }

    private fun showLoadingState() {
        multiStateView.viewState = MultiStateView.VIEW_STATE_LOADING
    }

    /**
     * Switches the section to content and adjusts sizes for whichever parent type the section and
     * the content frame sit in.
     */
    private fun showContent(multiStateView: MultiStateView) {

        multiStateView.viewState = MultiStateView.VIEW_STATE_CONTENT
        val params = multiStateView.layoutParams
        Log.d("ABCD", params.toString())
        // Width 0 in a ConstraintLayout means match constraints, so the section stretches between
        // its constraints. Its height matches the parent.
        if (params is ConstraintLayout.LayoutParams) {
            params.width = 0
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin)
            multiStateView.setLayoutParams(params)
        }
        val contentParams = contentFrame.layoutParams
        // The content frame always gets a 72 dp bottom margin, whether its parent is a
        // ConstraintLayout or a RelativeLayout.
        if (contentParams is ConstraintLayout.LayoutParams) {
            contentParams.width = contentParams.width
            contentParams.height = contentParams.height
            contentParams.setMargins(contentParams.leftMargin, contentParams.topMargin, contentParams.rightMargin, DensityUtils.dpToPx(72))
            contentFrame.setLayoutParams(contentParams)
        }

        if (contentParams is RelativeLayout.LayoutParams) {
            contentParams.width = contentParams.width
            contentParams.height = contentParams.height
            contentParams.setMargins(contentParams.leftMargin, contentParams.topMargin, contentParams.rightMargin, DensityUtils.dpToPx(72))
            contentFrame.setLayoutParams(contentParams)
        }

        // Inside a FrameLayout, the section's bottom margin equals the action bar height.
        if (params is FrameLayout.LayoutParams) {
            params.bottomMargin= baseActivity.getActionbarHeight()
            multiStateView.setLayoutParams(params)
        }
    }

    /**
     * Handles the login button and the view-all links, switching on the clicked view's ID.
     */
    override fun onClick(v: View) {
        var name: String? = null
        when (v.id) {
            com.dalnobex.derma032019.R.id.button_login -> {
                LoginActivity.navigate(requireActivity())
                // The flag makes the next onResume fetch people and meetings again for the user
                // who has just logged in.
                getEasyPreference().addBoolean("reload_home_for_b2b", true).save()
            }
            com.dalnobex.derma032019.R.id.text_lectures_view_all -> {
                // Each view-all link uses the module name stored in Realm as the screen label when
                // it exists, and a string resource otherwise. The side-menu action itself is
                // fixed.
                val module = RealmSingleton.getModuleIdentifier(RMAppModule::class.java, "Sessions", selectedAppEditionID())
                name = module?.name ?: getString(R.string.sessions)
                (requireActivity() as HomePageActivity).replaceFragmentsFromSideMenu("SESSIONS", name)
            }

            com.dalnobex.derma032019.R.id.text_view_all -> {
                val module = RealmSingleton.getModuleIdentifier(RMAppModule::class.java, "Exhibitors", selectedAppEditionID())
                name = module?.name ?: getString(R.string.exhibitors)
                (requireActivity() as HomePageActivity).replaceFragmentsFromSideMenu("EXHIBITORS", name)
            }
            // The people link and the empty people panel open the same screen, labelled by the
            // Attendees module.
            com.dalnobex.derma032019.R.id.text_view_all_recommended_people, com.dalnobex.derma032019.R.id.recommended_empty_parent -> {
                val module = RealmSingleton.getModuleIdentifier(RMAppModule::class.java, "Attendees", selectedAppEditionID())
                Log.d(TAG, "onClick: ${module?.name}")
                name = module?.name ?: getString(R.string.all_people)
                (requireActivity() as HomePageActivity).replaceFragmentsFromSideMenu("ALL_PEOPLE", name)
            }
            // Both product links open the own-products screen with a fixed label.
            com.dalnobex.derma032019.R.id.text_view_all_products, com.dalnobex.derma032019.R.id.text_view_all_products_error -> {
                (requireActivity() as HomePageActivity).replaceFragmentsFromSideMenu("MY_PRODUCTS", getString(R.string.my_products_label))
            }

            com.dalnobex.derma032019.R.id.text_upcoming_meetings_view_all -> {
                val module = RealmSingleton.getModuleIdentifier(RMAppModule::class.java, "My Agenda", selectedAppEditionID())
                name = module?.name ?: getString(R.string.my_agenda)
                (requireActivity() as HomePageActivity).replaceFragmentsFromSideMenu("MY_AGENDA", name)
            }
        }
    }

    /**
     * The toolbar title is the edition name as a SpannableString.
     */
    private fun createHomeToolbarTitle(userType: String): SpannableString {
        val mobilePersona = EnumMobilePersona.values().filter { it.string == userType }
        val editionName = mAppEdition.name
        val title = SpannableString(editionName + "")
        title.setSpan(ForegroundColorSpan(ColorUtil.adjustAlpha(ContextCompat.getColor(requireContext(), R.color.white), 0.60f)), editionName.length, editionName.length,0)
        return title
    }

    /**
     * Writing home_reload as false lets the sync receiver's flag-driven reloads run, and means
     * refreshScreen will not rebuild the whole screen again.
     */
    override fun sendDataMethod() {
        Log.d("Create", "Reload Called for Home")
        getEasyPreference().addBoolean("home_reload", false).save()
    }

    /**
     * Runs after each sync save and on forced reloads. It always rebuilds the slider, except right
     * after a state restore, and rebuilds the rest only while home_reload is true.
     */
    fun refreshScreen() {
        reloadHome = getEasyPreference().getBoolean("home_reload", true)
        // A restored fragment skips exactly one slider rebuild and clears the flag, so later calls
        // rebuild again.
        if (!fromSavedState) {
            createSlider()
        } else fromSavedState = false
        // The first full rebuild clears home_reload and reload_persona_based_elements. For
        // example, the first sync after launch reads the default true and rebuilds everything,
        // while later syncs reload only the slider.
        if (reloadHome) {
            getEasyPreference().addBoolean("home_reload", false).save()
            getEasyPreference().addBoolean("reload_persona_based_elements", false).save()
            createOrUpdateHomeUI("refresh")
        }
        Log.d("Home_RELOAD_SEQUENCE", "1${reloadHome}")
    }

    /**
     * Rebuilds only the persona-dependent section. The slider, the toolbar and the B2B sections
     * stay as they are.
     */
    fun reloadPersonaBasedSectionsOnly(personaReloadMap: HashMap<String, HashMap<Int, Boolean>> = HashMap()) {
        restoreNestedScrollState()
        fetchHomeRecyclerList(personaReloadMap)
    }

    /**
     * Opens the current slider ad's URL in the in-app web view, titled with the app name, with ID
     * 0 and the bag, download and brochure options turned off.
     */
    fun onViewPagerItemClick() {
        Log.d("PageSelected", "Position${viewPager.currentItem}")
        // The current pager item indexes homeSliders, which holds the same list the pager adapter
        // was built from.
        Log.d("PageSelected", "Position${homeSliders[viewPager.currentItem].url}")
        val bundle = Bundle()
        bundle.putInt("ID", 0)
        bundle.putString("URL", homeSliders[viewPager.currentItem].url)
        bundle.putString("TITLE", getStringRes(R.string.app_name))
        bundle.putBoolean("ADD_TO_BAG", false)
        bundle.putBoolean("SHOW_DOWNLOAD", false)
        bundle.putBoolean("SHOW_BROCHURE_DETAILS", false)
        baseActivity.navigateTo(CustomWebViewActivity::class.java, bundle)
    }

    /**
     * Marks a sync as running before it starts, so onResume does not start a second one. The
     * loader preference is then cleared, so a loader shows at most once for each request.
     */
    private fun callSyncApi() {
        AppConstants.syncInProcess = true
        CallAndParseSyncApi(baseActivity, mPrimaryColor, getAppToken(), getEditionID(), getRegistrationNumber(), (baseActivity as HomePageActivity).getCPDValue(), baseActivity.isLoggedIn)
                .callSyncWebApi(getEasyPreference().getBoolean("show_sync_loader", false), null, true, false)
        // The show_sync_loader flag is read by the call above before it is cleared here.
        getEasyPreference().addBoolean("show_sync_loader", false).save()
        getEasyPreference().addBoolean("app_first_launch", false).save()
    }

    private fun callSyncApiUsingAsync() {
        Log.d("SyncApiAsync", "Method Called")
        AppConstants.syncInProcess = true
        CallAndParseSyncApiUsingAsync(baseActivity, mPrimaryColor, getAppToken(), getEditionID(), getRegistrationNumber(), (baseActivity as HomePageActivity).getCPDValue(), baseActivity.isLoggedIn, getEasyPreference().getBoolean("show_sync_loader", false), true, false)
        getEasyPreference().addBoolean("show_sync_loader", false).save()
        getEasyPreference().addBoolean("app_first_launch", false).save()
    }

    /**
     * The receiver is registered in onStart and removed in onStop, so sync broadcasts arrive only
     * while the fragment is visible.
     */
    override fun onStart() {
        super.onStart()
        registerReceiver()
        setBottomBarAutoHide(false)
    }

    /**
     * Bottom-bar auto-hide is turned off while home is started and turned on again when it stops.
     */
    override fun onStop() {
        super.onStop()
        unRegisterReceiver()
        setBottomBarAutoHide(true)
    }

    /**
     * A fresh filter for the SaveDataService action is registered on each onStart.
     */
    private fun registerReceiver() {
        bManager = LocalBroadcastManager.getInstance(requireContext())
        val intentFilter = IntentFilter()
        intentFilter.addAction(SaveDataService.TAG)
        bManager!!.registerReceiver(bReceiver, intentFilter)
    }

    /**
     * Any IllegalArgumentException from unregistering is printed and ignored.
     */
    private fun unRegisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(bReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Saves the bottom-bar state and the scroll offsets. A missing scroll view saves 0 for both.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(AppConstants.BOTTOM_BAR_STATE, getBottomBarVisibilityState())
        outState.putInt(AppConstants.SCROLL_X, nestedScrollView?.scrollX ?: 0)
        outState.putInt(AppConstants.SCROLL_Y, nestedScrollView?.scrollY ?: 0)
        Log.d(TAG, "onSaveInstanceState: ${nestedScrollView?.scrollX}//${nestedScrollView?.scrollY}")
    }

    /**
     * Restores what onSaveInstanceState wrote. Keys that are absent read as false and 0.
     */
    private fun restorePreviousStates(savedInstanceState: Bundle) {
        isBottomBarHidden = savedInstanceState.getBoolean(AppConstants.BOTTOM_BAR_STATE)
        scrollX = savedInstanceState.getInt(AppConstants.SCROLL_X)
        scrollY = savedInstanceState.getInt(AppConstants.SCROLL_Y)
        Log.d("ScrollX", "$scrollX")
        Log.d("ScrollY", "$scrollY")
    }

    /**
     * A forced reload from the activity goes through the same path as a finished sync.
     */
    override fun reloadScreen() {
        refreshScreen()
    }

    /**
     * Builds the horizontal people list. A new adapter each time means items from an earlier fetch
     * are not kept.
     */
    private fun createRecommendedPeopleAdapter() {
        if (!isAdded) return
        ControlUtil.getInstance().setUpLinearRecyclerView(recommendedPeopleRv, LinearLayoutManager.HORIZONTAL, false, false)
        recommendedPeopleRv?.setHasFixedSize(true)
        allRecommendedPeopleAdapter = AllRecommendedPeopleAdapter(requireContext(), this)
        allRecommendedPeopleAdapter?.setHasStableIds(true)
        getAppPreferenceManager().storageUrl?.let { allRecommendedPeopleAdapter?.setBaseStorageURL(it) }
        allRecommendedPeopleAdapter?.setPrimaryColor(mPrimaryColor)
        recommendedPeopleRv?.adapter = allRecommendedPeopleAdapter
        recommendedPeopleRv?.setHasFixedSize(true)
    }

    /**
     * Reads up to five people from Realm, then shows them, or hides the section when there are
     * none.
     */
    private fun fetchRecommendedPeople() {
        createRecommendedPeopleAdapter()
        show(multiStateRecommendedPeople)
        // People are read without a status filter, and the query is limited to five rows.
        recommendedPeople = RealmSingleton.fetchRealmResultWithOutStatusAndSort(AllPeople::class.java,null, 5)
        recommendedPeopleChangeListener = RealmChangeListener {
            // Only the first delivered result is needed, so stop listening right away
            recommendedPeople.removeChangeListener(recommendedPeopleChangeListener)
            if (!isAdded) return@RealmChangeListener
            if (it.size > 0 && isAdded) {
                // copyFromRealm gives the adapter plain objects, which stay readable after the
                // Realm rows change or are cleared.
                val recommendedPeopleList = RealmSingleton.realm.copyFromRealm(it)
                multiStateRecommendedPeople.viewState = MultiStateView.VIEW_STATE_CONTENT
                allRecommendedPeopleAdapter?.addItems(recommendedPeopleList)
                // Only a non-empty result clears refresh, so the next call uses the cache instead
                // of the network.
                getEasyPreference().addBoolean("refresh", false).save()
            } else gone(multiStateRecommendedPeople)
        }
        recommendedPeople.addChangeListener(recommendedPeopleChangeListener)
    }


    /**
     * Shows a tinted loader, then either fetches people from the network or shows cached ones. For
     * example, with refresh false and 20 cached rows, nothing is requested and five rows are
     * shown.
     */
    private fun callRecommendedPeopleApi() {
        multiStateRecommendedPeople.show()
        multiStateRecommendedPeople.showLoader()
        multiStateRecommendedPeople.loadingLoaderTint(mPrimaryColor)

        val refresh = easyPreference.getBoolean("refresh", true)
        val count = RealmSingleton.getTableCountAsInt(AllPeople::class.java)

        // An empty table or a pending refresh means the server is asked again. Existing rows are
        // cleared first, so the new list replaces them.
        if (count == 0 || refresh) {

            if (count > 0) {
                if (baseActivity is HomePageActivity) {
                    (baseActivity as HomePageActivity).clearPeopleData()
                }
            }

            val mApiB2B = NetworkController.getInstance()
                .b2BApi
            callPeopleListing = mApiB2B.fetchUserListing(
                baseActivity.registrationNumber,
                baseActivity.editionID, 0, null
            )
            NetworkController.getInstance().NetworkCall(
                callPeopleListing,
                object : IApiResponse<BaseResponse<List<AllPeople>>> {
                    override fun onSuccess(response: BaseResponse<List<AllPeople>>) {
                        // The response is written to Realm, and the section is then filled from
                        // Realm by fetchRecommendedPeople.
                        insertIntoRealm(response.data)
                    }

                    override fun onError(throwable: Throwable) {
                        // On error the section disappears instead of staying in its loading state.
                        if (this@HomeFragment::multiStateRecommendedPeople.isInitialized) {
                            multiStateRecommendedPeople.gone()
                        }
                    }
                }
            )
        } else {
            fetchRecommendedPeople()
        }

    }


    /**
     * Returns true and hides the people section only when the edition has neither an Attendees nor
     * an All People module.
     */
    private fun checkAttendeesModule(): Boolean {
        val module = RealmSingleton.getModuleIdentifier(
            RMAppModule::class.java, "Attendees", selectedAppEditionID()
        )

        val allPeopleModule = RealmSingleton.getModuleIdentifier(
            RMAppModule::class.java, "All People", selectedAppEditionID()
        )

        return if (module != null || allPeopleModule != null) {
            false
        } else {
            multiStateRecommendedPeople.gone()
            true
        }
    }

    /**
     * Same cache rule as callRecommendedPeopleApi, but through RxJava. The request runs on the io
     * scheduler, and results are observed on the main thread.
     */
    private fun callRecommendedPeopleApiUsingRxJava() {

        multiStateRecommendedPeople.show()
        multiStateRecommendedPeople.showLoader()
        multiStateRecommendedPeople.loadingLoaderTint(mPrimaryColor)

        val refresh = easyPreference.getBoolean("refresh", true)

        val count = RealmSingleton.getTableCountAsInt(AllPeople::class.java)

        if (count == 0 || refresh) {
            if (count > 0 && baseActivity is HomePageActivity) {
                allRecommendedPeopleAdapter?.clearItems()
                ((baseActivity as HomePageActivity).clearPeopleData())
            }
            val mApiB2B = NetworkController.getInstance()
                .b2BApi


            // The Disposable is kept in recommendedPeopleRxCall, and the stored response goes
            // through the same insert-then-query path.
            recommendedPeopleRxCall = mApiB2B.fetchUserListingUsingRx(
                baseActivity.registrationNumber,
                baseActivity.editionID, 0, null
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {

                        insertIntoRealm(it.data)
                    },
                    {
                        if (this@HomeFragment::multiStateRecommendedPeople.isInitialized) {
                            multiStateRecommendedPeople.gone()
                        }

                    }
                )


        } else {
            fetchRecommendedPeople()
        }
    }

    /**
     * The RxJava form of callMeetingsApiUsing, with the same cache rule based on
     * refresh_meetings_view and the meeting count.
     */
    private fun callMeetingsApiUsingRxJava() {

        val refresh = easyPreference.getBoolean("refresh_meetings_view", true)
        val count = RealmSingleton.getTableCountAsInt(Meeting::class.java)
        if (count == 0 || refresh) {

            if (count > 0 && baseActivity is HomePageActivity) {
                meetingsAdapter?.clearItems()
                ((baseActivity as HomePageActivity).clearMeetingData())
            }


            multiStateMeetings.show()
            multiStateMeetings.showLoader()
            multiStateMeetings.loadingLoaderTint(mPrimaryColor)

            NetworkController.getInstance().b2BApi
                .getMeetingsRx(getAppToken(), editionID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {

                        insertMeetingsIntoRealm(it.getData().meetings)

                    },
                    { e ->

                        e.printStackTrace()
                        if (this@HomeFragment::multiStateMeetings.isInitialized) {
                            multiStateMeetings.gone()
                        }

                    }
                ).also {
                    // The subscription is kept in checkUpComingMeeting.
                    checkUpComingMeeting = it
                }

        } else {
            createUpComingMeetingsView()
        }

    }

    /**
     * Shows a loader and fetches meetings when the table is empty or a refresh is pending.
     * Otherwise cached meetings are shown straight away.
     */
    private fun callMeetingsApiUsing() {

        val refresh = easyPreference.getBoolean("refresh_meetings_view", true)
        val count = RealmSingleton.getTableCountAsInt(Meeting::class.java)
        if (count == 0 || refresh) {

            if (count > 0 && baseActivity is HomePageActivity) {
                meetingsAdapter?.clearItems()
                ((baseActivity as HomePageActivity).clearMeetingData())
            }


            multiStateMeetings.show()
            multiStateMeetings.showLoader()
            multiStateMeetings.loadingLoaderTint(mPrimaryColor)

            // The request is kept in callMeetingsApi so that onDestroyView can cancel it.
            callMeetingsApi = NetworkController.getInstance().b2BApi
                .getMeetings(getAppToken(), editionID)

            NetworkController.getInstance().NetworkCall(callMeetingsApi,
                object : IApiResponse<BaseResponse<MeetingParentObject>> {
                    override fun onSuccess(
                        response: BaseResponse<MeetingParentObject>
                    ) {

                        insertMeetingsIntoRealm(
                            response.getData().meetings
                        )


                    }

                    override fun onError(throwable: Throwable) {
                        if (this@HomeFragment::multiStateMeetings.isInitialized) {
                            multiStateMeetings.gone()
                        }

                    }
                })
        } else {
            createUpComingMeetingsView()
        }

    }

    /**
     * Copies people into Realm asynchronously, then runs the people query again once the write has
     * finished.
     */
    private fun insertIntoRealm(list: List<AllPeople>) {
        RealmSingleton.copyListAsyncT(list, object :
            RealmSingleton.RealmCallBack {
            override fun onSuccess() {
                fetchRecommendedPeople()
            }

            override fun onFailed(error: Throwable) {
            }
        })
    }


    /**
     * Builds the vertical meetings list with dividers, using the selected time zone. Nested
     * scrolling is off so the outer scroll view scrolls.
     */
    private fun createUpComingMeetingsAdapter() {
        if (!isAdded) {
            return
        }
        meetingsAdapter = HomeUpcomingMeetingsAdapter(
            selectedTimeZone,
            false,
            requireContext(),
            this@HomeFragment
        )
        meetingsAdapter?.setHasStableIds(true)
        getAppPreferenceManager().storageUrl?.let {
            meetingsAdapter?.setBaseStorageURL(it)
        }

        meetingsAdapter?.setPrimaryColor(mPrimaryColor)
        upcomingMeetingsRv?.adapter = meetingsAdapter
        upcomingMeetingsRv?.setHasFixedSize(true)
        ControlUtil.getInstance().setUpRecyclerViewDivider(upcomingMeetingsRv, LinearLayoutManager.VERTICAL)
        upcomingMeetingsRv?.isNestedScrollingEnabled = false

    }


    /**
     * Parses each dateOfMeeting with the pattern yyyy-MM-dd into meetingDate before the write,
     * because the meetings query sorts on meetingDate. For example 2021-03-05 becomes midnight of
     * that day.
     */
    private fun insertMeetingsIntoRealm(list: List<Meeting>) {
        for (item in list) {
            val notificationDateFormat = "yyyy-MM-dd"
            val date = DateTimeUtil.stringToDate(item.dateOfMeeting, notificationDateFormat)
            item.meetingDate = date
        }
        // After the write, the meetings section is built from Realm. A failed write hides the
        // section.
        RealmSingleton.copyListAsyncT(list, object : RealmSingleton.RealmCallBack {
            override fun onSuccess() {
                createUpComingMeetingsView()
            }

            override fun onFailed(error: Throwable) {
                error.printStackTrace()
                gone(multiStateMeetings)
            }
        })
    }

    /**
     * Shows up to 10 confirmed meetings, newest meetingDate first, using a listener that detaches
     * after the first delivery.
     */
    private fun createUpComingMeetingsView() {
        if (!isAdded) return
        createUpComingMeetingsAdapter()
        meetings = RealmSingleton.fetchRealmResultWithOutStatusASync(
            Meeting::class.java,
            "meetingStatus", EnumMeetingStatus.CONFIRMED.value,
            "meetingDate", Sort.DESCENDING, 10, "meetingDate"
        )
        // Handles only the first result delivery, then detaches itself
        meetingsChangeListener = RealmChangeListener<RealmResults<Meeting>> { result: RealmResults<Meeting> ->
            meetings.removeChangeListener(meetingsChangeListener)
            if (!isAdded) return@RealmChangeListener
            if (result.size > 0 && isAdded) {
                show(multiStateMeetings)
                multiStateMeetings.viewState = MultiStateView.VIEW_STATE_CONTENT
                // Detached copies keep the adapter's items readable after later Realm writes.
                meetingsAdapter?.addItems(RealmSingleton.realm.copyFromRealm(result))
                // Only a non-empty result clears the flag, so an empty or failed load is retried
                // next time.
                getEasyPreference().addBoolean("refresh_meetings_view", false).save()
                // Once meetings show, sections whose queries came back empty lose their bottom
                // margin.
                hideIrrelevantSpacing()
                // true marks the meetings view, which always gets 72 dp at the bottom.
                applyBottomMargin(multiStateMeetings, true)

            } else {
                // With no confirmed meetings the section is removed from the layout.
                gone(multiStateMeetings)
            }
        }
        meetings.addChangeListener(meetingsChangeListener)
    }

    /**
     * A section is hidden only once its results are loaded and empty; results not yet queried
     * leave the view as is.
     */
    private fun hideAllEmptyViews() {
        if (::exhibitors.isInitialized) {
            if (exhibitors!!.size == 0) {
                gone(multiStateView)
            }
        }

        if (::upcomingLectures.isInitialized) {
            if (upcomingLectures!!.size == 0) {
                gone(multiStateViewLectures)
            }
        }
        if (::upcomingSessions.isInitialized) {
            if (upcomingSessions!!.size == 0) {
                gone(multiStateViewLectures)
            }
        }


        if (checkViewIsVisible(multiStateView)) {
            if (checkViewIsVisible(multiStateViewLectures)) {
                if (checkViewIsVisible(multiStateViewLectures)) {
                    view?.findViewById<FrameLayout>(R.id.personas_section)?.let { gone(it) }
                }
            }
        }
    }

    /**
     * Each section whose query has run and returned nothing loses its bottom margin. Sections that
     * were never queried are left alone.
     */
    private fun hideIrrelevantSpacing() {
        if (::exhibitors.isInitialized) {
            if (exhibitors!!.size == 0) {
                removeMargin(multiStateView)
            }
        }

        if (::upcomingLectures.isInitialized) {
            if (upcomingLectures!!.size == 0) {
                removeMargin(multiStateViewLectures)
            }
        }

        if (::upcomingSessions.isInitialized) {
            if (upcomingSessions!!.size == 0) {
                removeMargin(multiStateViewLectures)
            }
        }


        if (checkViewIsVisible(multiStateView)) {
            if (checkViewIsVisible(multiStateViewLectures)) {
                if (checkViewIsVisible(multiStateViewLectures)) {
                    view?.findViewById<FrameLayout>(R.id.personas_section)?.let { gone(it) }
                }
            }
        }
    }

    /**
     * Sets the bottom margin to 0 for FrameLayout and RelativeLayout params. Other parent types
     * are left as they are.
     */
    private fun removeMargin(multiStateView: MultiStateView) {
        when (val params = multiStateView.layoutParams) {
            is FrameLayout.LayoutParams -> {
                params.bottomMargin = 0
            }
            is RelativeLayout.LayoutParams -> {
                params.bottomMargin = 0
            }
        }
    }


    /**
     * Sends one combined home request and uses the response to update the agenda count and, when
     * asked and non-empty, the stored people and meetings.
     */
    @Throws(WebServiceException::class)
    private fun callAllHomeRelatedData(reloadPeople: Boolean = true, reloadMeeting: Boolean = true) {
        val request = HomeRequest()
        request.token = this.appToken
        request.editionId = this.editionID
        // b2bStatus is 1 with B2B access and 0 without.
        request.b2bStatus = if (baseActivity.isB2BAccessAllowed()) 1 else 0
        request.deviceId = baseActivity.appUniqueId
        request.fcmToken = baseActivity.appPreferenceManager.fcmToken
        // Guests send 0 for both the registration category and the registration ID. A missing
        // category is also sent as 0.
        request.registrationCategoryId = if (!baseActivity.editionPreferences.isGuestUser()) baseActivity.loginDetail.registrationCategoryId ?: 0 else 0
        request.registrationId = if (!baseActivity.editionPreferences.isGuestUser()) this.registrationNumber else 0
        homeAllDetail = NetworkController.getInstance().b2bApi.getAllHomeRelatedData(request)
        NetworkController.getInstance().NetworkCall(homeAllDetail, object : IApiResponse<BaseResponse<HomeResponse>> {

            override fun onSuccess(response: BaseResponse<HomeResponse>) {
                if (!isAdded) return
                response.data.also { responseData ->
                    updatePendingMeetingCount(responseData.meetingsCount)
                    // An empty top-users list leaves the cached people untouched, even when a
                    // reload was requested.
                    if (!responseData.getTopUsers.isEmpty()) {
                        if(reloadPeople) {
                            insertIntoRealm(responseData.getTopUsers)
                        }
                    }
                    // The same applies to meetings: only a non-empty list replaces what Realm
                    // holds.
                    if (!responseData.meetings.meetings.isEmpty()) {
                        if(reloadMeeting){
                            insertMeetingsIntoRealm(responseData.meetings.meetings)
                        }
                    }
                }
            }

            override fun onError(throwable: Throwable) {
                Log.d(TAG, "onError: ERROR")
            }
        })
    }


    /**
     * Writes the pending count into the agenda tool. It finds the entry's position by building the
     * module list again and looking up MY_AGENDA.
     */
    private fun updatePendingMeetingCount(pendingCount: Int) {
        if (!isAdded) return
        val editionId = baseActivity.selectedAppEditionId
        val userType = baseActivity.userType
        // The index found is used on the adapter's items, so the adapter must hold the list in the
        // same order as this freshly built one.
        val list = getLocalModuleList(editionId, "Visitor", userType)
        val item = RMAppModule()
        item.action = "MY_AGENDA"
        val pos = list.indexOf(item)
        if (baseActivity.isB2BAccessAllowed()) {
            if (pos != -1 && isAdded) {
                // Both the displayed items and the backup list are updated, so the count is kept
                // whichever of the two the adapter shows later.
                exToolGridAdapter?.items?.get(pos)?.desc = getString(R.string.agenda_count).format(pendingCount)
                exToolGridAdapter?.backupList?.get(pos)?.desc = getString(R.string.agenda_count).format(pendingCount)
                exToolGridAdapter?.notifyItemChanged(pos)
            }
        }
    }


    /**
     * Only writes check_attendees_module as false. No section is reloaded here.
     */
    override fun reloadRecommendedPeople() {
        Log.d(TAG, "reloadRecommendedPeople: CALLED")
        getEasyPreference().addBoolean("check_attendees_module",false).save()
    }

    /**
     * Supplies one HeaderFragment per ad. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
     * page on screen reaches the resumed state.
     */
    class HeaderPagerAdapter(var homeFragment: HomeFragment, fm: FragmentManager,
                             private val mAppEdition: RMAppEdition,
                             private val homeSliders: List<RMAds>)
        : androidx.fragment.app.FragmentPagerAdapter(fm, androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            // Each page gets its ad and position, plus a callback into the fragment for image
            // taps.
            return HeaderFragment.newInstance(homeSliders[position], position, object : HeaderFragment.OnImageClicked {
                override fun onImageClick() {
                    // Taps are forwarded only while the home fragment is attached, because
                    // onViewPagerItemClick needs its activity.
                    if (homeFragment.isAdded)
                        homeFragment.onViewPagerItemClick()
                }
            })
        }

        /**
         * The page count equals the number of ads, so the pager, the indicator and homeSliders all
         * agree.
         */
        override fun getCount(): Int {
            return homeSliders.size
        }
    }

}

/**
 * Holding a scroll button of the badge's sponsor strip: after [delay] ms [mAction] starts
 * repeating; lifting the finger stops it.
 */
class RepeatWhileHeldTouchListener(
    private val mHandler: Ref.ObjectRef<Handler?>,
    private val mAction: Ref.ObjectRef<Runnable?>,
    private val delay: Long
) : View.OnTouchListener {
    /**
     * A press schedules the action after the initial delay, and a lift or cancel removes it. The
     * action then keeps itself going by posting itself again through the shared handler.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // A second press while the handler is set is consumed, so repeated downs do not
                // start a second chain.
                if (mHandler.element != null) return true
                mHandler.element = Handler(Looper.getMainLooper())
                // The handler runs on the main looper, which the scroll calls need. mAction must
                // be set before the first touch, because the !! throws on null.
                mHandler.element?.postDelayed(mAction.element!!, delay)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Removing the callbacks stops the next step, and nulling the handler makes the
                // running step skip its own re-post.
                mHandler.element?.removeCallbacks(mAction.element!!)
                mHandler.element = null
            }
        }
        // Returns false for all other events, so the view's own touch handling still receives
        // them.
        return false
    }
}

/** A tap on a sponsor's or partner's logo on the badge: the logos are only shown. */
object BadgeLogoClick : (View) -> Unit {
    override fun invoke(view: View) {}
}
