/*
 * Shows one speaker's profile as a fragment: a header with photo, name, title, organization,
 * country, bio and a favorite star, then two tabs that list the speaker's lectures and sessions. A
 * presenter created in onViewCreated fetches the data and calls back into the bind methods.
 * onPrepareTabs then removes empty tabs and chooses which list is visible. When B2B access is
 * allowed and a nonzero registration id is passed, the page also offers chat, meeting scheduling
 * and a list of past meetings with that person. The inflated view is cached, and the scroll
 * position, selected tab and bottom-bar state are saved and restored so a returning page looks
 * unchanged.
 */
package com.dalnobex.event.ui.speaker.detail

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.dalnobex.event.R
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.custom.CardSponsorView
import com.dalnobex.event.custom.CardWithButtonInfoView
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.schedulemeeting.ScheduleMeeting
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.ui.b2b.agenda.detail.MeetingDetailFragment
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity
import com.dalnobex.event.ui.b2b.allpeople.detail.adapter.MeetingWithUserAdapter
import com.dalnobex.event.ui.b2b.allpeople.detail.adapter.PeopleAreaOfInterestAdapter
import com.dalnobex.event.ui.b2b.schedulemeeting.ScheduleMeetingActivity
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.session.detail.SessionDetailActivity
import com.dalnobex.event.ui.session.lecture.detail.LectureDetailActivity
import com.dalnobex.event.ui.virtual.socket.SocketConstants
import com.dalnobex.event.ui.virtual.socket.chat.SocketChatActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.TextViewRichDrawable
import com.dalnobex.event.utils.ViewUtils
import com.dalnobex.event.utils.addSingleClickListener
import com.dalnobex.event.utils.checkVisibilityAndHide
import com.dalnobex.event.utils.checkVisibilityAndShow
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.hide
import com.dalnobex.event.utils.show
import com.dalnobex.event.utils.getFormattedString
import com.dalnobex.event.utils.getSpannableText
import com.dalnobex.event.utils.isZero
import com.dalnobex.event.utils.loadMeetingSuccess
import com.dalnobex.event.utils.loadImage
import com.dalnobex.event.utils.loadWithPlaceHolder

import io.realm.RealmList
import io.realm.RealmResults

import org.parceler.Parcels

/**
 * A fragment, despite its name. It implements the contract's View so the presenter can push data
 * into it. It also handles row clicks for lectures, sessions and meetings, and takes View clicks,
 * which it handles only for the chat button.
 */
class SpeakerDetailActivity : BaseFragment(), SpeakerDetailContract.View, OnRecyclerViewClickListener, View.OnClickListener {
    /**
     * Created once in onViewCreated and kept when the view is destroyed and recreated. The safe
     * calls skip any use made before it exists.
     */
    private var presenter: SpeakerDetailContract.Presenter? = null

    private lateinit var textName: AppCompatTextView
    private lateinit var textSessionMsg: TextView
    private lateinit var imgSpeaker: ImageView

    private lateinit var rvSessions: RecyclerView
    private lateinit var rvLecture: RecyclerView
    private lateinit var nestedScrollView: NestedScrollView

    private var spSeAdapter: SpeakerSessionListAdapter? = null
    private var spLtAdapter: SpeakerLectureListAdapter? = null

    /**
     * Read from the arguments in onActivityCreated. A value of 0 means no speaker was passed, and
     * the page closes.
     */
    private var speakerId: Int = 0
    /**
     * True when the speaker's favorite record has a status other than 3. It decides whether a star
     * tap asks to remove the favorite or adds it straight away. favoriteUpdated keeps it current.
     */
    private var favorite: Boolean = false
    /**
     * Captured once from the inflated view so that hideLecturesTab and hideSessionsTab can remove
     * these exact tabs later.
     */
    private var lectureTab: TabLayout.Tab? = null
    private var sessionTab: TabLayout.Tab? = null

    private var tapTargetView: TapTargetView? = null

    /**
     * Collects the session id of every bound lecture. Repeated ids do no harm because they are
     * merged into uniqueSessionIds before querying.
     */
    val sessionIds = ArrayList<Int>()
    /**
     * The union of sessions the speaker belongs to directly and the sessions of the speaker's
     * lectures. As a set, an id seen twice counts once, and it becomes the id list of the session
     * query.
     */
    private var uniqueSessionIds: HashSet<Int> = HashSet()

    //B2B
    private var peopleDetail: AllPeople? = null
    private  var meetingsAdapter: MeetingWithUserAdapter? = null
    private var adapter: PeopleAreaOfInterestAdapter? = null
    private var btnChat: FloatingActionButton? = null
    /**
     * scrollX, scrollY and activeTabIndex hold the values restored from saved state. onPrepareTabs
     * applies them on the first layout after a restore.
     */
    var scrollX = 0
    var scrollY = 0
    var activeTabIndex = 0
    /**
     * Set from the saved state, and again just before leaving for chat, scheduling or a bio link.
     * onResume then puts the bottom bar back the same way.
     */
    var isBottomBarHidden = false
    lateinit var txtMatchPercent: AppCompatTextView
    /**
     * Inflated once per fragment instance and returned again on later onCreateView calls. Views,
     * removed tabs and the tab references therefore survive back navigation.
     */
    private var cachedView: View? = null
    lateinit var rvAreaOfInterest: RecyclerView
    /**
     * The B2B person's id from the arguments. Zero turns off chat, scheduling and meeting history.
     */
    private var registrationId: Int = 0
    lateinit var rvMeetings: RecyclerView

    private lateinit var mTabs: TabLayout
    lateinit var areasOfInteresetLayout: ConstraintLayout
    /**
     * True when onViewCreated received saved state. It tells onPrepareTabs to restore the saved
     * tab and scroll position instead of defaulting to lectures.
     */
    var fromSavedState: Boolean = false
    //B2B

    private val bReceiver = object : BroadcastReceiver() {
        // Refetches the speaker on a "REFRESH_PREFERENCES" local broadcast, so favorite and agenda
        // states are rebound after preferences change. Other actions are ignored.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "REFRESH_PREFERENCES") {
                Log.d(TAG,  "onReceive: LogIN")
                if (presenter != null) {
                    presenter?.fetchSpeakerDetail(speakerId)
                }
            }
        }
    }

    lateinit var layoutSheduleMeeting: TextViewRichDrawable
    //B2b
    lateinit var txtBio: CardWithButtonInfoView

    /**
     * Runs after onViewCreated has created the presenter and adapters, so the fetches started here
     * have somewhere to deliver results.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            speakerId = arguments!!.getInt(SPEAKER_ID)
            registrationId = arguments!!.getInt(REGISTRATION_ID)

            // Zero is also what getInt returns when the key is missing, so a fragment built
            // without newInstance closes with a toast.
            if (speakerId == 0) {
                showToastMessage(getString(R.string.speaker_detail_not_found))
                    baseActivity.onBackPressed()
            } else {
                presenter?.fetchSpeakerDetail(speakerId)
                // A speaker who is a B2B person (stored by the screen that opened this one) can be
                // chatted with and asked for a meeting, and the meetings with them are listed.
                if (baseActivity.isB2BAccessAllowed() && registrationId != 0) {
                    // Looks up the person by the "registrationId" field. Because the result is a
                    // copy, it can be read after the Realm instance changes.
                    peopleDetail = RealmSingleton.selectRecordAsCopy(AllPeople::class.java, "registrationId", registrationId)
                    // Both setup methods return early once their adapter exists. Running this
                    // block again on a reused fragment does not rebuild the lists.
                    prepareMatchMakingUi()
                    initAdapter()
                    btnChat?.show()
                    btnChat?.setOnClickListener(this)
                    layoutSheduleMeeting.show()
                    // Each tap asks the presenter for meeting types. The presenter answers through
                    // proceedToScheduleMeeting, which opens the scheduling screen.
                    layoutSheduleMeeting.setOnClickListener { presenter?.getMeetingType(appToken, editionID, registrationId) }
                    // The result comes back through populateMeeting. The same call is repeated
                    // after a meeting is created, via reloadApi in onActivityResult.
                    presenter?.getMeetingHistory(appToken, editionID, registrationId)
                }
            }
        }
    }

    override fun lectureProgressVisibility(visibility: Boolean) {

    }

    override fun sessionProgressVisibility(visibility: Boolean) {

    }

    /**
     * The position is the row index that onItemViewClick passed to updateAgenda, so only that
     * lecture row redraws its agenda icon.
     */
    override fun updateAgendaSuccess(position: Int, lecture: RMLecture) {
        spLtAdapter?.notifyItemChanged(position)
    }

    /**
     * The container is not used as the parent (false), so the cached view can be returned again
     * after the fragment's view is destroyed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.activity_speaker_detail, container, false)
        }
        return cachedView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        // Registered in onCreate and unregistered in onDestroy, so broadcasts arrive for the
        // fragment's whole life, even while it has no view.
        registerReceiver()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = requireView().findViewById<AppCompatTextView>(R.id.toolbar_title)
        // The final true is passed on to createThemedToolbar along with the toolbar, its title
        // view and the page title.
        createThemedToolbar(toolbar, toolbarTitle, getString(R.string.speaker_details), true)

        textName = requireView().findViewById(R.id.text_name)
        imgSpeaker = requireView().findViewById(R.id.img_speaker)
        rvSessions = requireView().findViewById(R.id.rv_sessions)
        rvLecture = requireView().findViewById(R.id.rv_lecture)
        textSessionMsg = requireView().findViewById(R.id.text_error_msg)
        nestedScrollView = requireView().findViewById(R.id.nested_scroll)
        txtMatchPercent = requireView().findViewById(R.id.txt_match_percent)
        rvAreaOfInterest = requireView().findViewById(R.id.rv_area_of_interest)

        layoutSheduleMeeting = requireView().findViewById(R.id.layout_schedule_meeting)
        areasOfInteresetLayout = requireView().findViewById(R.id.areas_of_interest_layout)
        btnChat = requireView().findViewById(R.id.btn_chat)

        mTabs = requireView().findViewById(R.id.tabs)
        rvMeetings = requireView().findViewById(R.id.rv_meetings)

        // Tab 0 is lectures and tab 1 is sessions, matching the positions checked in
        // onTabSelected. The references are captured once, from the freshly inflated view before
        // any removal, so a view reused from the cache keeps them and removeTab can target them.
        if (lectureTab == null) lectureTab = mTabs.getTabAt(0)
        if (sessionTab == null) sessionTab = mTabs.getTabAt(1)

        // Fresh adapters are made on every onViewCreated, even for a cached view. The lists start
        // empty and refill when the presenter binds again.
        ControlUtil.getInstance().setUpLinearRecyclerView(rvSessions, RecyclerView.VERTICAL, false, true)
        spSeAdapter = SpeakerSessionListAdapter(requireContext(), this)
        rvSessions.adapter = spSeAdapter

        ControlUtil.getInstance().setUpLinearRecyclerView(rvLecture, RecyclerView.VERTICAL, false, true)
        spLtAdapter = SpeakerLectureListAdapter(requireContext(), this)
        rvLecture.adapter = spLtAdapter
        // Lets the lecture adapter know whether a user is logged in.
        spLtAdapter?.setLoggedIn(baseActivity.isLoggedIn)

        if (presenter == null) {
            presenter = SpeakerDetailPresenter(this)
        }
        // Called on every onViewCreated because onDestroyView detaches the view from the
        // presenter. onResume attaches it again too.
        presenter?.onViewAttached(this)

        if(savedInstanceState != null) {
            fromSavedState = true
            // Only stores the values. They take effect later in onPrepareTabs and onResume.
            restorePreviousStates(savedInstanceState)
            Log.d("BottomBar", isBottomBarHidden.toString())
        }
        onApplyThemeAndFetchData()
    }

    private fun onApplyThemeAndFetchData() {
        // Applies theme colors to the header and both list adapters. Despite the method name, no
        // data fetch happens here.
        requireView().findViewById<View>(R.id.header_container).setBackgroundColor(mPrimaryColor)

        spSeAdapter?.setPrimaryColor(mPrimaryColor)
        spSeAdapter?.setActionColor(mActionColor)
        spLtAdapter?.setPrimaryColor(mPrimaryColor)
        spLtAdapter?.setActionColor(mActionColor)

        if (isAdded) {
            // The hint is shown 500 ms later. initToolTip checks isAdded again because the
            // fragment may be detached by then.
            Handler().postDelayed({ initToolTip() }, 500)
        }
    }

    override fun onBindSpeakerDetail(speakerDetail: RMSpeaker) {
        // The image path from the record is appended to the storage base URL. The placeholder
        // drawable is used while the image loads or if it fails.
        val profileUrl = baseActivity.storageUrl() + speakerDetail.speakerImage
        baseActivity.loadWithPlaceHolder(profileUrl, imgSpeaker, R.drawable.speakers_place_holder)

        val name = if ("derma" == "derma") {
            speakerDetail.fullName
        } else {
            speakerDetail.fullNameWithSalutation
        }

        // A speaker with no favorite record leaves favorite unchanged, so the star keeps its
        // previous state.
        speakerDetail.favoriteSpeaker?.let {
            favorite = it.status != 3
        }

        textName.text = name

        val imgFavoriteSpeaker = view?.findViewById<AppCompatImageButton>(R.id.img_fav_speaker)
        imgFavoriteSpeaker?.setImageDrawable(ContextCompat.getDrawable(requireContext(), if (favorite) R.drawable.ic_star_amber_600 else R.drawable.ic_star_border_grey_600))

        // The star is hidden when the speaker's id equals the current user's registrationNumber.
        if (speakerDetail.id == registrationNumber) {
            view?.findViewById<View>(R.id.img_fav_speaker)?.gone()
        }

        // The listener captures the speaker record bound most recently, so onFavClick and the
        // presenter work on current data.
        imgFavoriteSpeaker?.addSingleClickListener { onFavClick(speakerDetail) }

        // A null result from fromHtml becomes an empty string, which hides the title card the same
        // way as a missing title.
        val speakerTitle = ViewUtils.fromHtml(speakerDetail.speakerTitle) ?: ""
        requireView().findViewById<CardSponsorView>(R.id.text_designation).setSubTitle(speakerTitle)
        requireView().findViewById<CardSponsorView>(R.id.text_designation).visibility = if (speakerTitle.isEmpty()) View.GONE else View.VISIBLE
        // The organization card is hidden when the formatted entity text is empty.
        val organizationName = speakerDetail.entity.getFormattedString()
        requireView().findViewById<CardSponsorView>(R.id.layout_organization).setSubTitle(organizationName)
        requireView().findViewById<CardSponsorView>(R.id.layout_organization).visibility = if (organizationName.isEmpty()) View.GONE else View.VISIBLE
        // With no country record the text becomes null, isNullOrEmpty is true, and the category
        // view is hidden.
        val country: CharSequence? = speakerDetail.spCountry?.countryName
        requireView().findViewById<AppCompatTextView>(R.id.text_category).text = country
        requireView().findViewById<AppCompatTextView>(R.id.text_category).visibility = if (country.isNullOrEmpty()) View.GONE else View.VISIBLE
        if ("derma" == "aeedc" || "derma" == "derma") {
            requireView().findViewById<View>(R.id.img_speaker_badge).gone()
        } else {
            val badgeUrl = baseActivity.storageUrl() + speakerDetail.spCountry?.flagImage
            baseActivity.loadImage(badgeUrl, requireView().findViewById<ImageView>(R.id.img_speaker_badge))
        }
        // The bio is rendered from HTML with links in the action color. Tapping a link records the
        // bottom-bar state before leaving, so onResume can restore it.
        requireView().findViewById<CardSponsorView>(R.id.layout_bio).setSubTitleFromHtml(speakerDetail.speakerBio, mActionColor,object : CardSponsorView.OnLinkClicked {
            override fun onLinkClicked() {
                isBottomBarHidden = bottomBarVisibilityState
            }
        })

        mTabs.setSelectedTabIndicatorColor(mPrimaryColor)

        if("derma" == "dihad") {
            requireView().findViewById<View>(R.id.img_speaker_badge).gone()
            requireView().findViewById<View>(R.id.text_category).gone()
            requireView().findViewById<View>(R.id.layout_organization).gone()
            requireView().findViewById<View>(R.id.view_organization).gone()
        }

    }

    /**
     * This method and setLectureListErrorMsg write to the same text_error_msg view, so whichever
     * runs last decides the message. An empty or null message makes the view INVISIBLE, which
     * keeps its space in the layout.
     */
    override fun setSessionListErrorMsg(msg: String?) {
        requireView().findViewById<AppCompatTextView>(R.id.text_error_msg).visibility = if (TextUtils.isEmpty(msg)) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.text_error_msg).text = msg
    }

    override fun setLectureListErrorMsg(msg: String?) {
        requireView().findViewById<AppCompatTextView>(R.id.text_error_msg).visibility = if (TextUtils.isEmpty(msg)) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.text_error_msg).text = msg
    }

    /**
     * Only collects ids and does not fill the session list. The list is filled when a lecture list
     * binds, by a query over these ids merged with the lectures' session ids.
     */
    override fun onBindSpeakerSessionList(speakerSessions: RealmList<RMSession>) {
        for (session in speakerSessions) {
            uniqueSessionIds.add(session.id)
        }
    }

    /**
     * For example, if the speaker's own sessions are {4, 7} and their lectures belong to sessions
     * 7 and 9, the query asks for {4, 7, 9} in the current edition, ordered by startTime.
     */
    override fun onBindSpeakerLectureList(speakerLectures: RealmList<RMLecture>) {
        spLtAdapter?.addItems(speakerLectures)
        rvLecture.checkVisibilityAndShow()
        for (lecture in speakerLectures) {
            sessionIds.add(lecture.sessionId)
        }

        uniqueSessionIds.addAll(sessionIds)
        // Each call queries the full current set and hands the results to addItems.
        val sessions: RealmResults<RMSession> = RealmSingleton.inQuery(RMSession::class.java,"id",uniqueSessionIds.toTypedArray(),editionID,"startTime")
        spSeAdapter?.addItems(sessions)
        rvSessions.checkVisibilityAndShow()
    }

    /**
     * The RealmResults counterpart of onBindSpeakerSessionList. It also only records ids for the
     * next lecture binding.
     */
    override fun onBindSpeakerSessionRealmResultList(speakerSessions: RealmResults<RMSession>) {
        for (session in speakerSessions) {
            uniqueSessionIds.add(session.id)
        }
    }
    /**
     * The same flow as onBindSpeakerLectureList, for a live RealmResults list. The session query
     * runs again over the merged ids.
     */
    override fun onBindSpeakerLectureRealmResultList(speakerLectures: RealmResults<RMLecture>) {
        spLtAdapter?.addRealmResultItems(speakerLectures)
        rvLecture.checkVisibilityAndShow()
        for (lecture in speakerLectures) {
            sessionIds.add(lecture.sessionId)
        }
        uniqueSessionIds.addAll(sessionIds)
        val sessions: RealmResults<RMSession> = RealmSingleton.inQuery(RMSession::class.java,"id",uniqueSessionIds.toTypedArray(),editionID,"startTime")
        spSeAdapter?.addItems(sessions)
        rvSessions.checkVisibilityAndShow()
    }

    /**
     * Both lists start hidden. The method then picks the visible tab, and finally removes the tab
     * of any empty list. The tab checks read the adapters' counts, so the lists must already be
     * bound when this runs.
     */
    override fun onPrepareTabs() {
        rvSessions.hide()
        rvLecture.hide()
        mTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                Log.d("TabReselected", tab.toString())
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.d("TabSelected", tab.toString())
                // Tab positions map to lists as 0 for lectures and 1 for sessions.
                if (tab.position == 0) {
                    lecturesTabSelected()
                }
                if (tab.position == 1) {
                    sessionTabSelected()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })

        // After a state restore, the saved tab is reselected and its list shown directly. The
        // layout listener removes itself, so only the first layout pass scrolls back to the saved
        // position.
        if(fromSavedState) {
            // select() on a tab that is already selected fires onTabReselected rather than
            // onTabSelected, so the list is also shown by the explicit call below.
            mTabs.getTabAt(activeTabIndex)?.select()
            if (activeTabIndex == 0) {
                lecturesTabSelected()
            } else {
                sessionTabSelected()
            }

            nestedScrollView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    nestedScrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    nestedScrollView.scrollTo(scrollX, scrollY)
                }
            })
        } else {
            mTabs.getTabAt(0)?.select()
            lecturesTabSelected()
        }

        // With both lists empty, the tab bar is hidden and both lists stay hidden. The no-lectures
        // message set by lecturesTabSelected just above is hidden by neither hide method, because
        // they are skipped by the return.
        if (spLtAdapter?.itemCount == 0 && spSeAdapter?.itemCount == 0) {
            mTabs.hide()
            return
        }

        if (spLtAdapter?.itemCount == 0) {
            hideLecturesTab()
        }

        if (spSeAdapter?.itemCount == 0) {
            hideSessionsTab()
        }

        // When exactly one list has items, that list is shown directly, whatever tab the removal
        // left selected.
        if ((spLtAdapter?.itemCount != 0) &&
                (spSeAdapter?.itemCount == 0)) {
            lecturesTabSelected()
        }
        else if ((spLtAdapter?.itemCount == 0) &&
                (spSeAdapter?.itemCount != 0)) {
            sessionTabSelected()
        }
    }

    /**
     * Shows the lecture list and hides the session list. It sets the no-lectures message only when
     * the lecture adapter is empty.
     */
    private fun lecturesTabSelected() {
        rvSessions.checkVisibilityAndHide()
        if (spLtAdapter?.itemCount == 0) {
            setLectureListErrorMsg(getString(R.string.no_lectures_found))
        }
        rvLecture.show()
    }

    /**
     * The mirror of lecturesTabSelected. It shows sessions and sets the no-sessions message only
     * when the session adapter is empty.
     */
    private fun sessionTabSelected() {
        rvSessions.show()
        if (spSeAdapter?.itemCount == 0) {
            setSessionListErrorMsg(getString(R.string.no_sessions_found))
        }
        rvLecture.checkVisibilityAndHide()
    }

    /**
     * Routes row clicks by the clicked item's type: lecture, session or meeting. For a lecture, a
     * tap on the agenda icon changes the agenda, and a tap anywhere else opens the lecture.
     */
    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        Log.d("OnPosition", position.toString())
        if (obj is RMLecture) {
            Log.d("OnPosition", obj.toString())

            if (view.id == R.id.img_agenda) {
                // Guests cannot change their agenda. They get a dialog that can only be closed
                // with a button; Continue opens the login screen.
                if (editionPreferences.isGuestUser()) {
                    val alertDialog: AlertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                            .setTitle(R.string.confirmation)
                            .setMessage(R.string.guest_agenda_prompt_msg)
                            .setPositiveButton(R.string.str_continue) { _, _ ->
                                LoginActivity.navigate(requireActivity())
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .create()

                    alertDialog.setCancelable(false)
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()
                    return
                }
                val lecture:RMLecture = obj
                val lectureId = lecture.id
                val agenda = lecture.agenda
                if (isNetworkConnected()) {
                    // A lecture whose agenda has status 1 asks for confirmation and then requests
                    // status 3. Any other agenda state, including none, requests status 1 at once.
                    // The row position is passed along so updateAgendaSuccess can redraw that row.
                    if (agenda != null && agenda.status == 1) {
                        val alertDialog: AlertDialog = AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme_Remove)
                                .setTitle(R.string.confirmation)
                                .setMessage(R.string.update_agenda_confirmation)
                                .setPositiveButton(R.string.remove) { _, _ ->

                                        if (lecture.agenda?.canBeRemoved != 0)
                                            // The check is not 0, so an agenda that became null
                                            // since the dialog opened still counts as removable.
                                            presenter?.updateAgenda(editionID, lecture, 3, position)
                                }
                                .setNegativeButton(R.string.cancel, null)
                                .create()

                        alertDialog.setCancelable(false)
                        alertDialog.setCanceledOnTouchOutside(false)
                        alertDialog.show()
                    } else
                        presenter?.updateAgenda(editionID, lecture, 1, position)
                } else
                    showToastMessage(R.string.no_internet)
            } else {
                // The detail fragment is shown inside the host, which must be a HomePageActivity
                // for the cast to succeed. Session and meeting rows use the same host.
                val activity = LectureDetailActivity.newInstance(obj.id, obj.name, position)
                (this.activity as HomePageActivity).showFragment(activity)
            }
        } else if (obj is RMSession) {
            val activity = SessionDetailActivity.newInstance(obj.id, obj.name)
            (this.activity as HomePageActivity).showFragment(activity)
        }else if (obj is Meeting) {
            val activity = MeetingDetailFragment.newInstance(obj.meetingId)
            (requireActivity() as HomePageActivity).showFragment(activity)
        }

    }


    /**
     * Stores the bar state, scroll offsets and selected tab position under the AppConstants keys
     * that restorePreviousStates reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(AppConstants.BOTTOM_BAR_STATE, bottomBarVisibilityState)
        outState.putInt(AppConstants.SCROLL_X, nestedScrollView.scrollX)
        outState.putInt(AppConstants.SCROLL_Y, nestedScrollView.scrollY)
        // selectedTabPosition is -1 when no tab is selected. On restore, getTabAt(-1) returns
        // null, and onPrepareTabs falls to the sessions branch.
        outState.putInt(AppConstants.ACTIVE_TAB, mTabs.selectedTabPosition)
    }

    /**
     * A missing key reads as false or 0, so a restore without these keys means the bar is shown,
     * the page is at the top and tab 0 is selected.
     */
    private fun restorePreviousStates(savedInstanceState: Bundle) {
        isBottomBarHidden = savedInstanceState.getBoolean(AppConstants.BOTTOM_BAR_STATE)
        scrollX = savedInstanceState.getInt(AppConstants.SCROLL_X)
        scrollY = savedInstanceState.getInt(AppConstants.SCROLL_Y)
        activeTabIndex = savedInstanceState.getInt(AppConstants.ACTIVE_TAB)
    }

    /**
     * Reattaches the presenter, then applies the bottom-bar state recorded before navigating away
     * or restored from saved state.
     */
    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
        if(isBottomBarHidden)
            hideBottomBar()
        else
            showBottomBar()
    }

    private fun hideLecturesTab() {
        // Removal uses the references captured in onViewCreated, so the index shift after a
        // removal does not matter; a tab already removed from the reused view is left alone.
        if (lectureTab?.parent == mTabs) mTabs.removeTab(lectureTab!!)
        rvLecture.checkVisibilityAndHide()
        // Hides the shared error text too, so a no-lectures or no-sessions message does not stay
        // after its tab is removed.
        textSessionMsg.gone()
    }

    private fun hideSessionsTab() {
        // Uses the same captured-reference guard as hideLecturesTab.
        if (sessionTab?.parent == mTabs) mTabs.removeTab(sessionTab!!)
        rvSessions.checkVisibilityAndHide()
        textSessionMsg.gone()
    }

    /**
     * Guests get a prompt to log in. A current favorite needs confirmation before it is removed. A
     * non-favorite is added at once. The presenter reports the outcome through favoriteUpdated.
     * Any exception becomes a toast with its message, or an empty toast if there is none.
     */
    private fun onFavClick(speakerDetail: RMSpeaker) {
        try {
            if (editionPreferences.isGuestUser()) {

                val alertDialog: AlertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                        .setTitle(R.string.confirmation)
                        .setMessage(R.string.guest_fav_prompt_msg)
                        .setPositiveButton(R.string.str_continue) { _, _ ->
                            LoginActivity.navigate(requireActivity())
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .create()

                alertDialog.setCancelable(false)
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()
                return
            }
            if (favorite) {
                val alertDialog: AlertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme_Remove)
                        .setTitle(R.string.confirmation)
                        .setMessage(R.string.remove_from_fav)
                        .setPositiveButton(R.string.remove) { _, _ -> presenter?.changeFavorite(speakerDetail, false) }
                        .setNegativeButton(R.string.cancel, null)
                        .create()

                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.setCancelable(false)
                alertDialog.show()
            } else {
                presenter?.changeFavorite(speakerDetail, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showToastMessage(e.message ?: "")
        }
    }

    /**
     * Redraws the star from the presenter's result. The star shows the favorite state only after
     * the change is confirmed.
     */
    override fun favoriteUpdated(favorite: Boolean, message: String) {
        this.favorite = favorite
        Log.d("MarkFav", favorite.toString())
        val imgFavoriteSpeaker = view?.findViewById<AppCompatImageButton>(R.id.img_fav_speaker)
        imgFavoriteSpeaker?.setImageDrawable(ContextCompat.getDrawable(requireContext(), if (this.favorite) R.drawable.ic_star_amber_600 else R.drawable.ic_star_border_grey_600))
    }

    /**
     * Shows the "tap the star" hint at most once. The preference flag is set by any of the three
     * callbacks below. The isAdded check matters because this runs from a delayed post.
     */
    private fun initToolTip() {
        if (appPreferenceManager.isFavoriteSpeakerShown) {
            return
        }

        if (!isAdded) return

        // The hint targets the favorite star in this fragment's view and uses the theme's primary
        // color for its outer circle.
        tapTargetView = TapTargetView.showFor(requireActivity(),
                TapTarget.forView(view?.findViewById<View>(R.id.img_fav_speaker), getString(R.string.add_fav), getString(R.string.tap_star_favorite_speaker))
                        .cancelable(false) // Whether tapping outside the outer circle dismisses the view
                        .drawShadow(false) // Whether to draw a drop shadow or not
                        .targetRadius(60)
                        .outerCircleColorInt(mPrimaryColor)
                        .titleTextColor(android.R.color.white)
                        .descriptionTextColor(android.R.color.white)
                        .titleTextDimen(R.dimen.text_font_size_sm)
                        .tintTarget(true), object : TapTargetView.Listener() {
                    // Once the hint is dismissed in any way it is not shown again
                    override fun onTargetClick(view: TapTargetView) {
                        super.onTargetClick(view)
                        view.dismiss(true)
                        appPreferenceManager.setFavoriteSpeakerShown(true)
                    }

                    override fun onOuterCircleClick(view: TapTargetView?) {
                        super.onOuterCircleClick(view)
                        view!!.dismiss(true)
                        Log.d(TAG, "####onOuterCircleClick :(")
                        appPreferenceManager.setFavoriteSpeakerShown(true)
                    }

                    override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                        Log.d(TAG, "####onTargetDismissed :(")
                        appPreferenceManager.setFavoriteSpeakerShown(true)
                    }
                })
    }

    override fun onStop() {
        super.onStop()
        // A hint that is still visible is dismissed when the page stops.
        if (tapTargetView != null && tapTargetView!!.isVisible) tapTargetView!!.dismiss(true)
    }

    companion object {
        private val TAG = "SpeakerDetailActivity"
        const val SPEAKER_ID = "speaker_id"
        const val REGISTRATION_ID = "registration_id"

        @JvmStatic
        fun newInstance(speakerID: Int, registrationId:Int): SpeakerDetailActivity {
            val args = Bundle()
            val activity = SpeakerDetailActivity()
            args.putInt(SPEAKER_ID, speakerID)
            args.putInt(REGISTRATION_ID, registrationId)

            activity.arguments = args
            return activity
        }
    }


    /**
     * Sets up the areas-of-interest list once. The null check on adapter makes later calls return
     * straight away.
     */
    private fun prepareMatchMakingUi() {

        if(adapter != null)
            return

        ControlUtil.getInstance().setUpLinearRecyclerView(rvAreaOfInterest, RecyclerView.VERTICAL, false, false)

        adapter = PeopleAreaOfInterestAdapter(requireContext(), this)
        adapter?.setPrimaryColor(mPrimaryColor)
        // Stable ids are set before the adapter is attached to the RecyclerView.
        adapter?.setHasStableIds(true)

        rvAreaOfInterest.adapter = adapter
    }

    /**
     * Sets up the meetings list once. It uses the selected time zone, and passes
     * registrationNumber so each meeting row knows the current user.
     */
    private fun initAdapter() {
        if(meetingsAdapter != null)
            return

        ControlUtil.getInstance().setUpLinearRecyclerView(rvMeetings, RecyclerView.VERTICAL, false, true)
        meetingsAdapter = MeetingWithUserAdapter(getSelectedTimeZone(),requireContext(), this)
        meetingsAdapter?.setPrimaryColor(mPrimaryColor)
        meetingsAdapter?.setRegistrationNumber(registrationNumber)
        rvMeetings.adapter = meetingsAdapter
    }


    /**
     * Request code 111 must match the check in onActivityResult, which shows the success message
     * and reloads the meeting history. Type 3 and the wrapped ScheduleMeeting are passed to the
     * scheduling screen.
     */
    override fun proceedToScheduleMeeting(userId: Int, scheduleMeeting: ScheduleMeeting) {
        val bundle = Bundle().apply {
            putInt("PERSON_ID", userId)
            putInt("type_key_", 3)
            putParcelable("SCHEDULE_MEETING", Parcels.wrap(scheduleMeeting))
        }
        navigateTo(ScheduleMeetingActivity::class.java, bundle, 111)
        isBottomBarHidden = bottomBarVisibilityState
    }

    /**
     * An empty list changes nothing. A non-empty one reveals the meetings section and adds its
     * items to the adapter.
     */
    override fun populateMeeting(list: List<Meeting>) {
        if(list.isNotEmpty()) {
            view?.findViewById<ConstraintLayout>(R.id.meetings_layout)?.show()
            view?.findViewById<TextView>(R.id.txtMeetingHistory)?.show()
            rvMeetings.show()
            meetingsAdapter?.addItems(list)
        }

    }

    override fun onClick(v: View?) {
        if (v != null) {
            if (v.id == R.id.btn_chat) {
                peopleDetail?.let {
                    val bundle = Bundle()

                    // When the current user's exhibitor id is zero, the chat is opened as a
                    // person. The channel is built from their own registrationNumber, and the
                    // recipient is the speaker's registrationId with type "u". Otherwise the
                    // exhibitor id builds the channel, and the recipient is the person's
                    // exhibitorId and entity name with type "e".
                    val isPerson = isZero(appPreferenceManager.exhibitorId)
                    bundle.putString("channel_name", SocketConstants.getChannelName(if (isPerson) registrationNumber else appPreferenceManager.exhibitorId, appPreferenceManager.exhibitorId != 0) )
                    bundle.putString("MSG_RECEIVED_FROM_NAME",if (isPerson) it.completeName else it.entityName)
                    bundle.putInt("TO_USER_ID", if (isPerson) it.registrationId else it.exhibitorId)
                    bundle.putString("TYPE", if (isPerson) "u" else "e")

                    navigateTo(SocketChatActivity::class.java, bundle)
                    isBottomBarHidden = bottomBarVisibilityState
                }

            }
        }
    }

    /**
     * Handles only a successful result from the scheduling screen that carries extras. Without a
     * "SELECTED_NAMES" value, nothing is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 111 && data != null) {
            data.extras?.let { extras ->
                val nameList = extras.getString("SELECTED_NAMES")
                val meetingDate = extras.getString("SELECTED_DATE")
                val meetingTime = extras.getString("SELECTED_TIME")
                Log.d("Meeting_Created", "onActivityResult: $nameList$meetingDate$meetingTime")
                val names = nameList?.split(",") ?: return@let

                val yourMeetingWith: String = getString(R.string.your_meeting_with)
                val onText: String = getString(R.string.on)
                var dateTimeText = ""

                val spannableBuilder = StringBuilder()

                spannableBuilder.append(yourMeetingWith)

                // Joins the names into one sentence. For "A,B,C" it appends A, a comma, B, the
                // "and" text, C and the "on" text. For "A,B" there is no comma. A single name is
                // appended alone, without the "and" or "on" text.
                names.forEachIndexed { index, name ->

                    if(names.size == 1){
                        spannableBuilder.append(name)
                    } else if (index != names.size -1) {
                        spannableBuilder.append(name)
                        if(index != names.size - 2) {
                            spannableBuilder.append(",")
                        }
                    } else {
                        spannableBuilder.append(getStringRes(R.string.and))
                        spannableBuilder.append(name)
                        spannableBuilder.append(onText)
                    }

                    // Gets the same value on every pass, so after the loop it holds the date and
                    // time line once.
                    dateTimeText = "\n$meetingDate , $meetingTime\n"
                }


                val hasBeenCreated: String = getString(R.string.has_been_created)

                // The date and time text is colored with text_color_light. Reloading from the
                // success dialog refetches the meeting history for the same registrationId.
                val mergedText = getSpannableText(spannableBuilder.toString(), dateTimeText, hasBeenCreated, ContextCompat.getColor(requireContext(), R.color.text_color_light))
                baseActivity.loadMeetingSuccess(SpannableString(mergedText), object : PeopleDetailActivity.ReloadMeetingListingApi {
                    override fun reloadApi() {
                        presenter?.getMeetingHistory(appToken, editionID, registrationId)
                    }

                })
            }
        }
    }

    private fun registerReceiver() {
        // The manager is taken from the application context and kept in bManager for the
        // registration.
        bManager = LocalBroadcastManager.getInstance(MyApp.getMyAppContext())
        val intentFilter: IntentFilter = IntentFilter()
        intentFilter.addAction("REFRESH_PREFERENCES")

        bManager!!.registerReceiver(bReceiver, intentFilter)

    }

    /** A refetch (such as the receiver's after a login) binds only a page that has its view; onViewCreated reattaches it. */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered in onDestroy to pair with the registration in onCreate, not with the view's
        // lifecycle.
        unRegisterReceiver()
    }

    private var bManager: LocalBroadcastManager? = null

    private fun unRegisterReceiver() {
        try {
            // Looks up the manager again for the same application context rather than using
            // bManager. An IllegalArgumentException is printed and ignored.
            LocalBroadcastManager.getInstance(MyApp.getMyAppContext()).unregisterReceiver(bReceiver);
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
}
