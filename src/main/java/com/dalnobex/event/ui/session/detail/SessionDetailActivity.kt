/*
 * Shows the detail screen for one event session as a fragment, even though the class is named as
 * an activity. newInstance puts the session id and name in the arguments. onViewCreated binds the
 * views, adapters, broadcast receiver and presenter, and restores saved state. onActivityCreated
 * then asks the presenter for the session, and the presenter hands it back through
 * onBindSessionDetail, which fills the header, join button, CPD card, date/time/agenda card,
 * location card and the lecture and speaker tabs. Agenda changes go out through the presenter and
 * come back through the onUpdateAgenda callbacks, while a local broadcast refreshes single lecture
 * rows. The session, speakerIds, activeTabIndex and scroll fields carry state between binding,
 * callbacks and saved-state restore.
 */
package com.dalnobex.event.ui.session.detail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardAgendaView
import com.dalnobex.event.custom.fab.FloatingTextButton
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.response.syncresponse.cme.RMCmeSession
import com.dalnobex.event.networking.response.syncresponse.floor_plan.RMFloorPlan
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.ui.base.ActionBottomDialogFragment
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseDialogFragment
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.cpd.list.CMECodeDialogFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.map.FloorPlanFragment
import com.dalnobex.event.ui.session.lecture.detail.LectureDetailActivity
import com.dalnobex.event.ui.session.list.adapter.LectureListAdapter
import com.dalnobex.event.ui.speaker.detail.SpeakerDetailActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.InteractiveNestedScrollView
import com.dalnobex.event.utils.NestedScrollViewBehaviour
import com.dalnobex.event.utils.NetworkUtil
import com.dalnobex.event.utils.SessionDetailDialog
import com.dalnobex.event.utils.addSingleClickListener
import com.dalnobex.event.utils.checkVisibilityAndHide
import com.dalnobex.event.utils.checkVisibilityAndShow
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.hide
import com.dalnobex.event.utils.isAllowed
import com.dalnobex.event.utils.isGreaterThenZero
import com.dalnobex.event.utils.show
import com.rd.utils.DensityUtils
import io.realm.RealmChangeListener
import io.realm.RealmResults
import kotlin.text.Charsets

/**
 * Acts as the presenter's view through SessionDetailContract.View and as the listener for bottom
 * sheet item clicks.
 */
@Suppress("DuplicatedCode")
class SessionDetailActivity : BaseFragment(), SessionDetailContract.View, ActionBottomDialogFragment.ItemClickListener {

    /**
     * These lateinit view fields are assigned only in onViewCreated, so reading any of them before
     * that throws UninitializedPropertyAccessException.
     */
    internal lateinit var rvLecture: RecyclerView

    internal lateinit var layoutHeader: ViewGroup

    internal lateinit var layoutDateTime: ViewGroup

    internal lateinit var layoutLocation: ViewGroup

    internal lateinit var layoutDescription: CardAgendaView

    lateinit var layoutCme: CardAgendaView

    internal lateinit var textSessionMsg: TextView

    internal lateinit var textSessionName: TextView

    internal lateinit var rvSpeaker: RecyclerView

    internal lateinit var btnScan: FloatingActionButton

    internal lateinit var btnJoin: FloatingTextButton

    internal lateinit var nestedScrollView: InteractiveNestedScrollView

    private lateinit var layoutSessions: ConstraintLayout

    /**
     * Zero is the "no session" value: onActivityCreated shows the not-found toast and goes back
     * instead of fetching when the argument is missing or 0.
     */
    private var sessionId: Int = 0

    private var sessionName: String? = null

    var lectureListAdapter: LectureListAdapter? = null

    var seSpListAdapter: SessionSpeakerListAdapter? = null

    private lateinit var mTabs: TabLayout
    private var lectureTab: TabLayout.Tab? = null
    private var speakerTab: TabLayout.Tab? = null

    /**
     * isBottomBarHidden is read back from the saved bundle and applied in onResume. fromSavedState
     * is set only when onViewCreated gets a bundle. It makes onBindSessionDetail and the speaker
     * query callback reselect activeTabIndex and restore the scroll position instead of defaulting
     * to the lecture tab.
     */
    var isBottomBarHidden = false
    var fromSavedState = false


    /**
     * A tap on the agenda icon of a lecture row goes through the agenda flow: guests get a login
     * prompt, offline users get a toast, a lecture whose agenda status is 1 gets a remove
     * confirmation, and any other lecture is added at once with action 1. A tap anywhere else on
     * the row opens the lecture detail with its id, name and row position.
     */
    private val onItemLectureClickListener = OnRecyclerViewClickListener { item, parent, view, position ->
        if (item is RMLecture) {
            Log.d("OnPosition", item.toString())
            val lectureId = item.id

            if (view.id == R.id.img_agenda) {
                if (editionPreferences.isGuestUser()) {
                    val alertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                            .setTitle(R.string.confirmation)
                            .setMessage(R.string.guest_agenda_prompt_msg)
                            .setPositiveButton(R.string.str_continue) { _, _ -> LoginActivity.navigate(requireActivity()) }
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                    alertDialog.setCancelable(false)
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()
                } else {
                    if (isNetworkConnected) {
                        val agenda = item.agenda

                        if (agenda?.status == 1) {
                            val alertDialog = AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme_Remove)
                                    .setTitle(R.string.confirmation)
                                    .setMessage(R.string.update_agenda_confirmation)
                                    .setPositiveButton(R.string.remove) { _, _ ->
                                        val agendaLecture = item.agenda
                                        // Removal goes to the presenter only when there is no
                                        // agenda record or canBeRemoved is non-zero. When
                                        // canBeRemoved is 0, confirming closes the dialog without
                                        // any message, unlike the session card, which shows
                                        // sorry_cannot_remove.
                                        if (agendaLecture == null || agendaLecture.canBeRemoved != 0) {
                                            presenter?.updateAgenda(getEditionID(), item, 3, position, false)
                                        }
                                    }
                                    .setNegativeButton(R.string.cancel, null).create()
                            alertDialog.setCancelable(false)
                            alertDialog.setCanceledOnTouchOutside(false)
                            alertDialog.show()
                        } else {
                            // The row position goes along so that onUpdateAgendaStatus can refresh
                            // just that row when the presenter reports back.
                            presenter?.updateAgenda(getEditionID(), item, 1, position, true)
                        }
                    } else {
                        showToastMessage(R.string.no_internet)
                    }
                }
            } else {
                Log.d("OnPositionElse", lectureId.toString())
                val lectureDetailActivity = LectureDetailActivity.newInstance(lectureId, item.name, position)
                (activity as HomePageActivity).showFragment(lectureDetailActivity)
            }
        }
    }

    /**
     * Speaker rows only forward the speaker id and registration id. Whether the detail opens at
     * once or after a fetch is decided in handleSpeakerDetailClick.
     */
    private val onItemSpeakerClickListener = OnRecyclerViewClickListener { item, parent, view, position ->
        if (item is RMSpeaker) {
            handleSpeakerDetailClick(item.id, item.registrationId)
        }
    }

    /**
     * Ids come from the filtered session speakers and from every lecture's speakers, and the set
     * removes duplicates. The set is never cleared, so a later bind adds to the ids already
     * collected.
     */
    val speakerIds = hashSetOf<Int>()

    private var bManager: LocalBroadcastManager? = null

    /**
     * Refreshes one lecture row when a LECTURE_UI_UPDATE broadcast carries a position. The
     * hasExtra check means the -1 default is never passed to notifyItemChanged. It is registered
     * in onViewCreated and unregistered in onDestroy.
     */
    private val bReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("INTENT", "" + intent.action + intent.extras)
            if (intent.action == LECTURE_UI_UPDATE) {
                if (intent.hasExtra("position")) {
                    val position = intent.getIntExtra("position", -1)
                    lectureListAdapter?.notifyItemChanged(position)
                }
            }
        }
    }

    override fun onItemClick(item: String) {
    }

    private var presenter: SessionDetailContract.Presenter? = null

    /**
     * In the fragment lifecycle this runs after onViewCreated, so the presenter already exists
     * when fetchSessionDetail is called. Without an arguments bundle nothing is fetched and the
     * screen stays unbound.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val args = arguments
        if (args != null) {
            sessionId = args.getInt(SESSION_ID)
            sessionName = args.getString(SESSION_NAME)
            if (sessionId == 0) {
                showToastMessage(getString(R.string.session_detail_not_found))
                baseActivity?.onBackPressed()
            } else presenter?.fetchSessionDetail(sessionId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_session_detail, container, false)
    }

    /**
     * The menu stays off here. onApplyThemeAndFetchData turns it on only for logged-in users.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    /**
     * The order matters: views are bound first, then the receiver is registered and the adapters
     * attached. The presenter is created only if none exists and is attached to this view. Saved
     * state is restored before theming, so that later binding can read fromSavedState,
     * activeTabIndex and the scroll fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView returns the view just created here, so the !! never fails.
        val toolbar = requireView()!!.findViewById<Toolbar>(R.id.toolbar)
        createThemedToolbar(toolbar, requireView()!!.findViewById(R.id.toolbar_title), getString(R.string.session_details), true)
        rvLecture = requireView()!!.findViewById(R.id.rv_lecture)
        rvSpeaker = requireView()!!.findViewById(R.id.rv_speaker)
        layoutHeader = requireView()!!.findViewById(R.id.layout_header)
        layoutDateTime = requireView()!!.findViewById(R.id.layout_date_time)
        layoutLocation = requireView()!!.findViewById(R.id.layout_location)
        layoutDescription = requireView()!!.findViewById(R.id.layout_description)
        layoutCme = requireView()!!.findViewById(R.id.layout_cpd_attendance)
        textSessionMsg = requireView()!!.findViewById(R.id.text_error_msg)
        textSessionName = requireView()!!.findViewById(R.id.text_session_name)
        btnScan = requireView()!!.findViewById(R.id.btn_scan)
        btnJoin = requireView()!!.findViewById(R.id.fab_join_meeting)
        nestedScrollView = requireView()!!.findViewById(R.id.nested_scroll)
        layoutSessions = requireView()!!.findViewById(R.id.layout_sessions)
        mTabs = requireView()!!.findViewById<TabLayout>(R.id.tabs)
        lectureTab = mTabs.getTabAt(0)
        speakerTab = mTabs.getTabAt(1)

        registerReceiver()

        ControlUtil.getInstance().setUpLinearRecyclerView(rvLecture, RecyclerView.VERTICAL, false, true)
        lectureListAdapter = LectureListAdapter(requireContext(), onItemLectureClickListener)
        // loggedIn is copied once when the view is created. The adapter does not see a later login
        // until the view is created again.
        lectureListAdapter!!.setFromSessionDetail(true)
        lectureListAdapter!!.loggedIn = baseActivity.isLoggedIn
        rvLecture.adapter = lectureListAdapter

        ControlUtil.getInstance().setUpLinearRecyclerView(rvSpeaker, RecyclerView.VERTICAL, false, true)

        seSpListAdapter = SessionSpeakerListAdapter(requireContext(), onItemSpeakerClickListener)
        seSpListAdapter!!.setBaseStorageURL(baseActivity.storageUrl())
        rvSpeaker.adapter = seSpListAdapter

        textSessionName.text = sessionName

        // One presenter is kept per fragment instance. A recreated view reattaches the existing
        // presenter through onViewAttached instead of building a new one.
        if (presenter == null) {
            presenter = SessionDetailPresenter(this)
        }
        presenter?.onViewAttached(this)

        if (savedInstanceState != null) {
            fromSavedState = true
            restorePreviousStates(savedInstanceState)
            Log.d("BottomBar", "" + isBottomBarHidden)
        }
        onApplyThemeAndFetchData()
    }

    /**
     * Applies the primary colour to the header and both adapters. The scan button is hidden for
     * every user and only tinted for logged-in ones, while the options menu is enabled only when
     * logged in.
     */
    private fun onApplyThemeAndFetchData() {
        layoutHeader.setBackgroundColor(mPrimaryColor)
        lectureListAdapter?.setPrimaryColor(mPrimaryColor)
        seSpListAdapter?.setPrimaryColor(mPrimaryColor)
        if (baseActivity.isLoggedIn) {
            setHasOptionsMenu(true)
            btnScan.backgroundTintList = ColorStateList.valueOf(mActionColor)
            btnScan.gone()
        } else {
            setHasOptionsMenu(false)
            btnScan.gone()
        }
    }

    override fun onResume() {
        super.onResume()

        // Applies the bottom bar state restored from the bundle, or the default of shown when the
        // fragment is not coming from saved state.
        if (isBottomBarHidden)
            hideBottomBar()
        else
            showBottomBar()
    }

    /**
     * Unregisters the receiver before releasing the presenter and cancelling its pending API
     * calls.
     */
    override fun onDestroy() {
        super.onDestroy()
        unRegisterReceiver()
        presenter?.onViewDestroy()
        presenter?.cancelApiCalls()
    }

    private val TAG = "SessionDetailActivity"
    var joinAllowed = false

    var session: RMSession? = null

    /**
     * Receives the fetched session from the presenter and keeps it in session for the agenda click
     * handler. Header, date/time and location work is posted to those views, so it runs on the UI
     * thread after the current layout pass, not in line with the rest of this method.
     */
    override fun onBindSessionDetail(sessionDetail: RMSession) {
        Log.d(TAG, "" + createLiveSessionUrl())

        session = sessionDetail

        val hasVirtual = sessionDetail.isVirtual.isAllowed()
        val hasVL = sessionDetail.videoIdLink.isAllowed()
        val videoStatus = sessionDetail.videoStatus
        val hasVOD = sessionDetail.videoOnDemand.isAllowed()
        val connected = isNetworkConnected
        val isLoggedIn = baseActivity.isLoggedIn
        // The join button needs every one of these: a network connection, a logged-in user, the
        // virtual flag, a non-empty B2B base URL, a non-empty edition URL segment and an allowed
        // video link. If any is missing the button is gone and joinAllowed is false.
        val showJoinBtn = connected && isLoggedIn && hasVirtual && b2BBaseURL.isNotEmpty()
                && baseActivity.getAppEdition().b2bUrlSegment.isNotEmpty() && hasVL
        if (showJoinBtn) {
            btnJoin.show()
            joinAllowed = true
            // The label follows videoStatus: 2 gives join_now, 1 gives watch_now, and 3 gives
            // watch_now only when video on demand is allowed. Any other status, or 3 without on
            // demand, hides the button again and clears joinAllowed.
            if (videoStatus == 2) {
                val title = getStringRes(R.string.join_now)
                btnJoin.title = title
            } else if (videoStatus == 1) {
                val title = getString(R.string.watch_now)
                btnJoin.title = title
            } else if (videoStatus == 3 && hasVOD) {
                val title = getString(R.string.watch_now)
                btnJoin.title = title
            } else {
                btnJoin.gone()
                joinAllowed = false
            }

            if (joinAllowed) {
                // The scroll behaviour drives the button only while joining is allowed. onHide and
                // onShow animate btnJoin through hideView and showView.
                nestedScrollView.setOnScrollChangeListener(object : NestedScrollViewBehaviour() {
                    override fun onHide() {
                        hideView(btnJoin)
                    }

                    override fun onShow() {
                        showView(btnJoin)
                    }
                })
            }

            btnJoin.setCardBackgroundColor(mPrimaryColor)
            // Connectivity is checked again at tap time. The please-wait message appears before
            // the login check, but the browser opens only for a logged-in user with a registration
            // number above 0.
            btnJoin.addSingleClickListener {
                if (isNetworkConnected) {
                    showCustomMessage(getString(R.string.please_wait), true)
                    val liveSessionUrl = createLiveSessionUrl()
                    if (baseActivity.isLoggedIn && registrationNumber > 0) {
                        Log.d(TAG, "onBindSessionDetail: $liveSessionUrl")
                        NetworkUtil.openChromeBrowser(requireActivity(), liveSessionUrl, mPrimaryColor, false, baseActivity.getAppEdition().name)
                    }
                } else showCustomMessage(getStringRes(R.string.no_internet), false)
            }
        } else {
            btnJoin.gone()
            joinAllowed = false
        }


        // Fills the header after layout. The title is the name alone when heading is null,
        // otherwise name and heading joined with a colon.
        layoutHeader.post {
            // {name}: {heading}
            val headingText = if (sessionDetail.heading != null) {
                sessionDetail.name + ": " + sessionDetail.heading
            } else sessionDetail.name

            requireView()!!.findViewById<AppCompatTextView>(R.id.text_session_name).text = headingText
            // TextUtils.isEmpty is true for null as well as "", so a missing description hides
            // both the card and its divider view.
            layoutDescription.setVisibility(if (TextUtils.isEmpty(sessionDetail.description)) View.GONE else View.VISIBLE)
            requireView()!!.findViewById<View>(R.id.viewDescription).setVisibility(if (TextUtils.isEmpty(sessionDetail.description)) View.GONE else View.VISIBLE)


            // The card shows the description as HTML with a read-more link. The link opens the
            // full text in loadGeneralMessageDialog.
            layoutDescription.addReadMoreAsHtml(sessionDetail.description, mPrimaryColor, object : CardAgendaView.ReadMoreClick {
                override fun readMoreClicked() {
                    this@SessionDetailActivity.loadGeneralMessageDialog(sessionDetail.description)
                }
            })

            // getOrNull(0) turns an empty items list into null, which hides the course line
            // instead of throwing.
            val sessionCourse = sessionDetail.itemsList.getOrNull(0)?.name
            requireView()!!.findViewById<AppCompatTextView>(R.id.text_course).visibility = if (sessionCourse.isNullOrEmpty()) View.GONE else View.VISIBLE
            requireView()!!.findViewById<AppCompatTextView>(R.id.text_course).text = sessionCourse

            DrawableUtil.changeDrawableColor(requireView().findViewById<AppCompatTextView>(R.id.text_course), mPrimaryColor)

            layoutHeader.visibility = View.VISIBLE
        }

        val cpdConfig = baseActivity.getAppEdition().cpdConfiguration

        // The CPD card appears only for a user whose type is exactly "Delegate", when a CPD
        // configuration exists and its sessionBased value is 1. In every other case the card is
        // gone.
        val showCPDCode = baseActivity.userType == "Delegate" && cpdConfig != null && cpdConfig.sessionBased == 1
        if (showCPDCode) {
            layoutCme.makeRightIconVisible()
            //display Session lectureCME Code
            val subtitle = if (sessionDetail.sessionCmeCode != null && sessionDetail.sessionCmeCode.getOrNull(0) != null) {
                sessionDetail.sessionCmeCode.first()?.cmeCode
            } else {
                getString(R.string.enter_cme)
            }
            layoutCme.setSubTitle(subtitle)

            layoutCme.setOnClickListener {
                val isGuest = editionPreferences.isGuestUser()
                if (isGuest) {
                    val alertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                            .setTitle(R.string.confirmation)
                            .setMessage(R.string.guest_agenda_prompt_msg)
                            .setPositiveButton(R.string.str_continue) { _, _ -> LoginActivity.navigate(requireActivity()) }
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                    alertDialog.setCancelable(false)
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()
                } else {
                    // Looks up the stored CME record for this session, edition and user, matching
                    // userId against registrationNumber. A missing record gives a null cmeCode, so
                    // the dialog opens with an empty code.
                    val model = RealmSingleton.fetchRealmModelDynamic(RMCmeSession::class.java, arrayOf("session.id", "editionId", "userId"), arrayOf(sessionId, getEditionID(), registrationNumber))
                    cmeCode = model?.cmeCode
                    showCMEDialog(sessionDetail.id, getString(R.string.cme_code), cmeCode)
                }

            }
        } else layoutCme.gone()
        // Fills the date/time card after layout. A session within one day shows a single date, and
        // one spanning days shows "start - end".
        layoutDateTime.post {

            val layoutDateTimeIn: CardAgendaView = layoutDateTime.findViewById(R.id.layout_date_time)
            layoutDateTimeIn.setIconColor(mPrimaryColor)

            val startTime = sessionDetail.startTime
            val endTime = sessionDetail.endTime

            val startDayDate = if (sessionDetail.isSameDate) {
                String.format("%s", sessionDetail.startUIDateDay)
            } else String.format("%s - %s", sessionDetail.startUIDateDay, sessionDetail.endUIDateDay)
            layoutDateTimeIn.setTitle(startDayDate)


            var timeText = String.format("%s - %s", sessionDetail.startUITime, sessionDetail.endUITime)
            layoutDateTimeIn.setSubTitle(timeText)

            // duration as "x hr, y mins"
            val difference = endTime.time - startTime.time
            // Duration is whole hours plus the leftover minutes. From 10:00 to 11:45, difference
            // is 6,300,000 ms, so hours is 1 and min is 105 % 60 = 45. A zero or negative span
            // leaves the text empty, because neither hours nor min is above 0.
            val hours = (difference / (1000 * 60 * 60)).toInt()
            val min = (difference / (1000 * 60)).toInt() % 60
            timeText = ""
            if (hours > 0) timeText += "$hours ${getString(R.string.hr)}"

            // The singular min string is used only when there are no hours, as in "30 min". After
            // hours the plural follows a comma, as in "1 hr, 45 mins".
            if (min > 0) {
                timeText += if (timeText == "") {
                    min.toString() + " " + getString(R.string.min)
                } else ", " + min + " " + getString(R.string.mins)
            }
            Log.d("DATE_DIFFERENCE", "onBindSessionDetail: $hours:$min")
            layoutDateTimeIn.setTime(timeText, mPrimaryColor)
            // The add label is set first as the default, and the block below replaces it only when
            // an agenda record exists.
            layoutDateTimeIn.setAgendaText(getString(R.string.add_to_agenda), mPrimaryColor)
            layoutDateTimeIn.visibility = View.VISIBLE
            val agendaSession = sessionDetail.agendaSession
            if (agendaSession != null) {
                // For a session, only status 1 counts as on the agenda, as in the click handler and
                // onUpdateAgendaSessionStatus, so a remove label is shown. A null agendaSession keeps
                // the add label.
                if (agendaSession.status == 1) {
                    layoutDateTimeIn.setAgendaText(getString(R.string.remove_from_agenda), ContextCompat.getColor(requireContext(), R.color.md_red_500))
                } else {
                    layoutDateTimeIn.setAgendaText(getString(R.string.add_to_agenda), mPrimaryColor)
                }
            }
            // All agenda add and remove actions for the session go through onAgendaClickListener,
            // which reads the stored session field.
            layoutDateTimeIn.txtAddToMyAgenda.setOnClickListener(onAgendaClickListener)
            layoutDateTimeIn.txtAddToMyAgenda.show()
        }
        // The location card is filled only when the location has an id above 0 and a non-empty
        // name. Otherwise this block leaves the card as the layout defines it.
        layoutLocation.post {
            val sessionLocation = sessionDetail.sessionLocation
            val locationId = sessionLocation?.sessionLocationId ?: 0
            val locationText = sessionLocation?.name ?: ""

            if (locationId > 0 && locationText.isNotEmpty()) {
                val layoutLocationIn = layoutLocation.findViewById<CardAgendaView>(R.id.layout_location)
                layoutLocationIn.setIconColor(mPrimaryColor)
                layoutLocationIn.setTitle(locationText)
                layoutLocationIn.setSubTitle(getString(R.string.view_location))
                layoutLocationIn.makeRightIconVisible()
                // Counts floor plans in Realm for this edition and the location's floorPlanId,
                // using 0 when there is no location. The count decides whether the card can open
                // FloorPlanFragment.
                val planCount = RealmSingleton.checkValueExist(RMFloorPlan::class.java, "editionId", getEditionID(), "floorPlanId", sessionLocation?.floorPlanId
                        ?: 0)
                if (planCount > 0) {
                    layoutLocationIn.isClickable = true
                    layoutLocationIn.setOnClickListener {
                        if (sessionLocation == null) {
                            showCustomMessage(getString(R.string.location_not_available), false)
                            layoutLocationIn.hideRightIcon()
                            layoutLocationIn.isClickable = false
                            layoutLocationIn.setSubTitle("")
                        } else {
                            (baseActivity as HomePageActivity).showFragment(
                                    FloorPlanFragment.newInstance(sessionLocation.floorPlanId, false, 0, locationId))
                        }
                    }
                }
                // The arrow colour is set in both cases, but the block below hides the arrow again
                // when no floor plan exists.
                layoutLocationIn.setRightIconColor(mPrimaryColor)
                // Without a floor plan there is nothing to open, so the card only names the place.
                if (planCount == 0L) {
                    layoutLocationIn.hideRightIcon()
                    layoutLocationIn.setSubTitle("")
                    layoutLocationIn.isClickable = false
                }
                layoutLocation.visibility = View.VISIBLE
            }
        }

        // Keeps only speakers of the current edition whose status is not 3. A null sessionSpeaker
        // list skips this step.
        val speakerList = sessionDetail.sessionSpeaker?.filter { it.editionId == getEditionID() && it.status != 3 }
        speakerList?.let {
            for (sessionSpeaker in speakerList) {
                Log.d("SessionSpeakerRoleDeta1", sessionSpeaker.speaker?.id.toString() + "---" + sessionId)
                sessionSpeaker.speaker?.id?.let { speakerIds.add(it) }
            }
        }
        seSpListAdapter?.setSessionId(sessionId)

        // Lectures are sorted in Realm by the starttime field. An empty result hides the lecture
        // tab, and a non-empty one shows the tab and hands the live results to the adapter.
        val lectures = sessionDetail.lecturesList.sort("starttime")
        if (lectures.isEmpty()) {
            hideLecturesTab()
        } else {
            showLecturesTab()
            lectureListAdapter?.addRealmResultItems(lectures)
        }

        lectures?.forEach { lecture ->
            lecture.lectureSpeaker?.forEach { speaker -> speakerIds.add(speaker.speakerId) }
        }


        // Loads the RMSpeaker records for every collected id in the current edition,
        // asynchronously. The callback runs later, so the tab state set further down may already
        // be in place when it arrives.
        RealmSingleton.inQueryAsync(RMSpeaker::class.java, "id", speakerIds.toTypedArray(), "editionId", getEditionID(), "speakerFirstName", object : RealmSingleton.CallBackWithChangeListener<RealmResults<RMSpeaker>> {
            override fun onChange(t: RealmResults<RMSpeaker>, changeListener: RealmChangeListener<RealmResults<RMSpeaker>>) {
                // The fragment may have been detached before the query returned. Touching views or
                // requireView after that would fail, so the result is ignored.
                if (!isAdded) return
                toggleTabVisibility()
                if (fromSavedState) {
                    mTabs.getTabAt(activeTabIndex)?.select()
                }
                if (!t.isEmpty()) {
                    // With no lectures, the speaker tab is selected when the active index is 0 or
                    // 1. For example, a fresh screen for a session with only speakers starts on
                    // tab 0, so it moves to tab 1 here.
                    if (lectures.isEmpty() && (activeTabIndex == 0 || activeTabIndex == 1)) {
                        mTabs.getTabAt(1)?.select()
                        showSpeakersTab()
                    }
                    seSpListAdapter?.addRealmResultItems(t)
                } else {
                    hideSpeakersTab()
                }
            }
        })

        // Both lists start hidden, so that only the tab selected below makes its list visible.
        mTabs.setSelectedTabIndicatorColor(mPrimaryColor)
        rvLecture.hide()
        rvSpeaker.hide()

        // A new tab listener is added on each bind. Tab 0 shows the lecture list and tab 1 the
        // speaker list.
        mTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                Log.d("TabReselected", tab.toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.d(TAG, "onTabSelected: $tab")
                if (tab.position == 0) selectLecturesTab()
                if (tab.position == 1) selectSpeakersTab()
            }
        })

        // TabLayout starts with tab 0 selected, and selecting it again fires onTabReselected
        // rather than onTabSelected. For that reason selectLecturesTab is called directly whenever
        // the target is tab 0, here and in the else branch.
        if (fromSavedState) {
            mTabs.post {
                mTabs.getTabAt(activeTabIndex)?.select()
            }
            if (activeTabIndex == 0) {
                selectLecturesTab()
            }
            // Restores the scroll offsets read from the bundle, which were saved from the scroll
            // view in onSaveInstanceState.
            nestedScrollView.scrollTo(scrollX, scrollY)
        } else {
            mTabs.getTabAt(0)?.select()
            selectLecturesTab()
        }
        // The speaker query may not have returned yet, so the speaker adapter can still be empty
        // here. The async callback runs this check again once speakers arrive.
        toggleTabVisibility()
        btnScan.setOnClickListener { openBottomSheetDialog() }
    }

    /**
     * Only hides the tab bar, when both adapters are empty. Showing the bar again is left to
     * showLecturesTab and showSpeakersTab.
     */
    private fun toggleTabVisibility() {
        if (lectureListAdapter?.itemCount == 0 && seSpListAdapter?.itemCount == 0) {
            mTabs.hide()
        }

    }

    /**
     * Each helper selects a list only when it is the one non-empty list. Because of the safe
     * calls, a null adapter compares as not equal to 0.
     */
    private fun toggleSelection() {
        toggleLecturesSelection()
        toggleSpeakersSelection()
    }

    private fun toggleSelection(index: Int) {
        if (index == 0) toggleLecturesSelection()
        if (index == 1) toggleSpeakersSelection()
    }

    private fun toggleLecturesSelection() {
        if (lectureListAdapter?.itemCount != 0 && seSpListAdapter?.itemCount == 0) {
            selectLecturesTab()
        }
    }

    private fun toggleSpeakersSelection() {
        if (lectureListAdapter?.itemCount == 0 && seSpListAdapter?.itemCount != 0) {
            selectSpeakersTab()
        }
    }

    /**
     * Shows the lecture list and hides the speaker list. With no lectures, the error message path
     * is run as well.
     */
    private fun selectLecturesTab() {
        Log.d(TAG, "selectLecturesTab: ")
        rvLecture.show()
        if (lectureListAdapter?.itemCount == 0) {
            setSessionListErrorMsg("No Lectures found")
        }
        rvSpeaker.hide()
    }

    private fun selectSpeakersTab() {
        Log.d(TAG, "selectSpeakersTab: ")
        rvLecture.hide()
        if (seSpListAdapter?.itemCount == 0) setSpeakerListErrorMsg("No Speakers found")
        rvSpeaker.show()
    }

    override fun setSpeakerListErrorMsg(msg: String?) {
        rvSpeaker.gone()
        textSessionMsg.visibility = if (TextUtils.isEmpty(msg)) View.INVISIBLE else View.VISIBLE
        textSessionMsg.text = msg
        textSessionMsg.hide()
    }

    /**
     * Only the tab's own view is hidden, not the tab itself. Positions 0 and 1 therefore stay
     * stable for getTabAt and activeTabIndex.
     */
    private fun hideSpeakersTab() {
        speakerTab?.view?.gone()
        rvSpeaker.gone()
        textSessionMsg.gone()
    }

    private fun showSpeakersTab() {
        mTabs.show()
        speakerTab?.view?.show()
        rvSpeaker.checkVisibilityAndShow()
        textSessionMsg.gone()
    }

    private fun showLecturesTab() {
        mTabs.show()
        lectureTab?.view?.show()
        rvLecture.checkVisibilityAndShow()
        textSessionMsg.gone()
    }

    private fun hideLecturesTab() {
        lectureTab?.view?.gone()
        rvLecture.checkVisibilityAndHide()
        textSessionMsg.gone()
    }

    override fun setSessionListErrorMsg(msg: String?) {
        rvLecture.checkVisibilityAndHide()
        textSessionMsg.visibility = if (TextUtils.isEmpty(msg)) View.INVISIBLE else View.VISIBLE
        textSessionMsg.text = msg
        textSessionMsg.hide()
    }

    override fun progressBarVisibility(visibility: Boolean) {

    }

    /**
     * Called by the presenter after updateAgenda finishes, with the row position from the click
     * handler, so only that row is rebound.
     */
    override fun onUpdateAgendaStatus(lectureDetail: RMLecture, position: Int) {
        Log.d("UpdateAgendA", "$lectureDetail--$position")
        lectureListAdapter?.notifyItemChanged(position)
    }

    /**
     * Uses the same label rule as onBindSessionDetail: only an agenda record with status 1 shows
     * the red remove label. position is not read here, since the click handler always passes 0.
     */
    override fun onUpdateAgendaSessionStatus(sessionDetail: RMSession, position: Int) {
        layoutDateTime.post {
            val layoutDateTimeIn: CardAgendaView = layoutDateTime.findViewById(R.id.layout_date_time)

            val agendaSession = sessionDetail.agendaSession
            if (agendaSession != null && agendaSession.status == 1) {
                layoutDateTimeIn.setAgendaText(getString(R.string.remove_from_agenda), ContextCompat.getColor(requireContext(), R.color.md_red_500))
            } else {
                layoutDateTimeIn.setAgendaText(getString(R.string.add_to_agenda), mPrimaryColor)
            }
        }
    }

    /**
     * Guests get a login prompt. Before the first bind, session is null and a tap does nothing.
     * Status 1 asks for confirmation before removing, and a record whose canBeRemoved is 0 gets a
     * sorry message instead of a presenter call. Every other state adds the session straight away
     * with action 1.
     */
    private val onAgendaClickListener = View.OnClickListener {
        if (editionPreferences.isGuestUser()) {
            val alertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.guest_agenda_prompt_msg)
                    .setPositiveButton(R.string.str_continue) { _, _ -> LoginActivity.navigate(requireActivity()) }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
            alertDialog.setCancelable(false)
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
        } else {
            val currentSession = session
            currentSession?.let { session ->
                val agendaSession = currentSession.agendaSession
                if (agendaSession?.status == 1) {
                    val alertDialog = AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme_Remove)
                            .setTitle(R.string.confirmation)
                            .setMessage(R.string.update_agenda_confirmation)
                            .setPositiveButton(R.string.remove) { _, _ ->
                                if (agendaSession != null && agendaSession.canBeRemoved == 0) {
                                    showCustomMessage(getString(R.string.sorry_cannot_remove), false)
                                } else presenter?.updateAgendaSession(getEditionID(), session, 3, 0, false)
                            }
                            .setNegativeButton(R.string.cancel, null).create()
                    alertDialog.setCancelable(false)
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()
                } else {
                    presenter?.updateAgendaSession(getEditionID(), session, 1, 0, true)
                }
            }
        }
    }

    /**
     * The tab to reselect after restore. It is read from the bundle and otherwise defaults to the
     * lecture tab at 0.
     */
    var activeTabIndex = 0

    /**
     * Opens the action sheet for this session and edition. This fragment is its item listener and
     * it lives in the child fragment manager, so it is tied to this fragment's lifecycle.
     */
    override fun openBottomSheetDialog() {
        val actionBottomDialogFragment = ActionBottomDialogFragment.newInstance(baseActivity.getLoginDetail(), mPrimaryColor, sessionId, editionId = getEditionID())
        actionBottomDialogFragment.setOnItemCLickListener(this)
        actionBottomDialogFragment.show(childFragmentManager, "BOTTOM_DIALOG")
    }


    /**
     * Registers with the activity's LocalBroadcastManager for LECTURE_UI_UPDATE only.
     */
    private fun registerReceiver() {
        bManager = LocalBroadcastManager.getInstance(requireActivity())
        val intentFilter = IntentFilter()
        intentFilter.addAction(LECTURE_UI_UPDATE)
        bManager!!.registerReceiver(bReceiver, intentFilter)
    }

    /**
     * Any IllegalArgumentException from unregistering is printed and not rethrown, so onDestroy
     * carries on to release the presenter.
     */
    private fun unRegisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(bReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    private var viewScrolled = 0f

    /**
     * scrollX and scrollY hold the restored scroll offsets until onBindSessionDetail applies them.
     */
    var scrollX = 0

    var scrollY = 0

    /**
     * Saves the bottom bar state, the scroll offsets and the selected tab. restorePreviousStates
     * reads the same AppConstants keys back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(AppConstants.BOTTOM_BAR_STATE, bottomBarVisibilityState)
        outState.putInt(AppConstants.SCROLL_X, nestedScrollView.scrollX)
        outState.putInt(AppConstants.SCROLL_Y, nestedScrollView.scrollY)
        outState.putInt(AppConstants.ACTIVE_TAB, mTabs.selectedTabPosition)
    }

    /**
     * Keys that are missing from the bundle read as false or 0. That means the bar is shown, the
     * view is scrolled to the top and the lecture tab is active.
     */
    private fun restorePreviousStates(savedInstanceState: Bundle) {
        isBottomBarHidden = savedInstanceState.getBoolean(AppConstants.BOTTOM_BAR_STATE)
        scrollX = savedInstanceState.getInt(AppConstants.SCROLL_X)
        scrollY = savedInstanceState.getInt(AppConstants.SCROLL_Y)
        activeTabIndex = savedInstanceState.getInt(AppConstants.ACTIVE_TAB)
    }

    /**
     * In a ConstraintLayout a width of 0 means match constraints. The height wraps the content,
     * and the bottom margin becomes 72 dp converted to pixels while the other margins are kept.
     */
    private fun bottomMarginToContent() {
        val param = layoutSessions.layoutParams
        if (param is ConstraintLayout.LayoutParams) {
            param.width = 0
            param.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            param.setMargins(param.leftMargin, param.topMargin, param.rightMargin, DensityUtils.dpToPx(72))
            layoutSessions.layoutParams = param
        }
    }

    /**
     * The dialog button callback only dismisses the dialog it is given.
     */
    internal class IDialogClickCallBackListener : SessionDetailDialog.IDialogClickCallBack {
        override fun onDialogButtonClicked(dialog: DialogFragment) {
            dialog.dismiss()
        }
    }

    /**
     * Any earlier message dialog with the same tag is dismissed first, so only one is shown. A
     * fragment under that tag that is not a BaseDialogFragment is left open.
     */
    internal fun loadGeneralMessageDialog(description: String?) {
        val prev = childFragmentManager.findFragmentByTag("detail_message")
        if (prev != null && prev is BaseDialogFragment)
            prev.dismiss()
        val dialog = SessionDetailDialog.newInstance(message = description)
        dialog.setIDialogClickCallBack(IDialogClickCallBackListener())
        dialog.show(childFragmentManager, "detail_message")
    }

    /**
     * When a code is saved, CmeAuthResultListener shows it on the card subtitle and closes the
     * dialog.
     */
    @Suppress("SameParameterValue")
    private fun showCMEDialog(sessionId: Int, title: String, cmeValue: String?) {
        // Dismisses any earlier CME dialog with the same tag, then opens one with the stored code
        // and cpdFor set to 1. The new dialog is kept in cmeCodeDialogFragment so the result
        // listener can reach it.
        val prev = childFragmentManager.findFragmentByTag("cmeDialog")
        if (prev != null && prev is BaseDialogFragment)
            prev.dismiss()
        val fragment = CMECodeDialogFragment.newInstance(referenceId = sessionId, title = title, authCode = cmeValue, cpdFor = 1, editionId = getEditionID(), regNo = registrationNumber)
        fragment.authResult = CmeAuthResultListener(fragment, this)
        fragment.show(childFragmentManager, "cmeDialog")
        cmeCodeDialogFragment = fragment
    }

    private var cmeCode: String? = null
    private var cmeCodeDialogFragment: CMECodeDialogFragment? = null

    /**
     * The scan badge item is inflated but always set invisible, so it works only as an anchor, for
     * example for the tooltip target.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_scan_badge, menu)
        val menuItem = menu.findItem(R.id.item_scan_badge)
        menuItem?.isVisible = false
    }


    /**
     * Each path part is UTF-8 Base64 with NO_WRAP, which keeps line breaks out of the URL. With
     * registration number 12, event 3 and edition 7, the user part "12-3-7" encodes to "MTItMy03".
     * It is appended after the base URL, the edition segment and the session part.
     */
    private fun createLiveSessionUrl(): String {
        val uidEncoded = Base64.encodeToString("${registrationNumber}-${eventID}-${editionID}".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        val deviceType = Base64.encodeToString("Android".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        val sessionID = Base64.encodeToString("session-$sessionId".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        return b2BBaseURL + baseActivity.getAppEdition().b2bUrlSegment + "/live-session-lecture/$sessionID/$uidEncoded"
    }

    /**
     * The scan item opens the action sheet, and every item is still passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.item_scan_badge) {
            openBottomSheetDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    private var tapTargetView: TapTargetView? = null

    /**
     * Returns early once the scan tooltip has been shown, or when the fragment is detached. Target
     * click, outer-circle click and dismissal each set the shown flag, so the tooltip appears at
     * most once.
     */
    private fun initToolTip() {
        if (appPreferenceManager.isSessionScanShown) return
        if (!isAdded) return
        tapTargetView = TapTargetView.showFor(requireActivity(),
                TapTarget.forToolbarMenuItem(requireView()!!.findViewById<Toolbar>(R.id.toolbar), R.id.item_scan_badge, getString(R.string.scan_badge), getString(R.string.scan_qr_code))
                        .cancelable(false)
                        .drawShadow(false)
                        .outerCircleColorInt(mPrimaryColor)
                        .titleTextColor(android.R.color.white)
                        .descriptionTextColor(android.R.color.white)
                        .titleTextDimen(R.dimen.text_font_size_sm)
                        .tintTarget(true),
                object : TapTargetView.Listener() {
                    override fun onTargetClick(view: TapTargetView) {
                        super.onTargetClick(view)
                        view.dismiss(true)
                        appPreferenceManager.isSessionScanShown = true
                    }

                    override fun onOuterCircleClick(view: TapTargetView?) {
                        super.onOuterCircleClick(view)
                        view?.dismiss(true)
                        appPreferenceManager.isSessionScanShown = true
                    }

                    override fun onTargetDismissed(view: TapTargetView, userInitiated: Boolean) {
                        appPreferenceManager.isSessionScanShown = true
                    }
                })
    }

    /**
     * Dismisses any visible tooltip and removes the scroll listener that drives the join button
     * while the fragment is stopped.
     */
    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop SessionDetail: ${tapTargetView?.isVisible}")
        if (tapTargetView != null) tapTargetView?.dismiss(true)
        nestedScrollView.removeScrollListener()
    }


    private fun googleTranslate() {
    }

    /**
     * When B2B access is allowed, the registration id is above 0 and there is a connection, a
     * speaker already stored in AllPeople opens at once. One that is not stored is fetched through
     * the presenter first. Any other case opens the detail directly.
     */
    private fun handleSpeakerDetailClick(id: Int, regID: Int) {
        if (baseActivity.isB2BAccessAllowed() && regID.isGreaterThenZero() && isNetworkConnected) {
            val storedCount = RealmSingleton.checkCount(AllPeople::class.java, "registrationId", regID)
            if (storedCount != 0L) {
                navigateToDetailScreen(id, regID, 3)
            } else {
                presenter?.fetchUserDetail(appToken, editionID, id, regID, 3)
            }
        } else {
            navigateToDetailScreen(id, regID, 3)
        }
    }

    /**
     * Ignored once the fragment is detached, because requireActivity would throw.
     */
    override fun navigateToDetailScreen(speakerId: Int, registrationId: Int, recommendation: Int) {
        if (!isAdded) return
        val activity = SpeakerDetailActivity.newInstance(speakerId, registrationId)
        (requireActivity() as HomePageActivity).showFragment(activity)
    }

    companion object {

        const val SESSION_ID = "SESSION_ID"

        const val SESSION_NAME = "session_name"

        const val LECTURE_UI_UPDATE = "LECTURE_ADDED"

        /**
         * The id and name go in through arguments, which survive recreation, and onActivityCreated
         * reads them.
         */
        @JvmStatic
        fun newInstance(sessionID: Int, sessionName: String): SessionDetailActivity {

            val args = Bundle()
            val activity = SessionDetailActivity()
            args.putInt(SESSION_ID, sessionID)
            args.putString(SESSION_NAME, sessionName)
            activity.arguments = args
            return activity
        }
    }


}
