package com.dalnobex.event.ui.home.home

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.custom.AutoScrollViewPager
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.ui.b2b.agenda.adapter.HomeUpcomingMeetingsAdapter
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.home.adapter.AllRecommendedPeopleAdapter
import com.dalnobex.event.utils.InteractiveNestedScrollView
import com.dalnobex.event.utils.MultiStateView
import com.rd.PageIndicatorView

class HomeFragment : BaseFragment(), OnRecyclerViewClickListener, View.OnClickListener,
    HomePageActivity.FragmentInterface, ReloadScreen, ReloadAttendees {
    private lateinit var mToolbar: Toolbar
    private lateinit var toolbarTitle: AppCompatTextView
    private var upcomingMeetingsRv: RecyclerView? = null
    private var allRecommendedPeopleAdapter: AllRecommendedPeopleAdapter? = null
    private var meetingsAdapter: HomeUpcomingMeetingsAdapter? = null
    private var recommendedPeopleRv: RecyclerView? = null
    private val TAG = HomeFragment::class.simpleName
    private  lateinit var multiStateRecommendedPeople: MultiStateView
    private  lateinit var multiStateMeetings: MultiStateView
    private  lateinit var viewPager: AutoScrollViewPager
    private  lateinit var mPageIndicatorView: PageIndicatorView
    private  lateinit var sliderContainer: View
    private  lateinit var multiStateView: MultiStateView
    private  lateinit var multiStateViewLectures: MultiStateView
    private  lateinit var btnLogin: AppCompatButton
    private  lateinit var homeRecyclerView: RecyclerView
    private  lateinit var homeRecyclerViewLectures: RecyclerView
    private  lateinit var homeRecyclerViewProducts: RecyclerView
    private  lateinit var menuTools: RecyclerView
    private  lateinit var txtViewAll: TextView
    private  lateinit var textInitials: TextView
    private  lateinit var multiStateMyProductsLayout: MultiStateView
    private  lateinit var textExToolTitle: AppCompatTextView
    private  lateinit var contentFrame: RelativeLayout
    private  lateinit var profileProgress: ProgressBar
    private  lateinit var profileGroup: Group
    private var fromSavedState = false
    private var nestedScrollView: InteractiveNestedScrollView? = null
    private var textSectionTitle: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views declared lateinit must exist in the layout; requireView().findViewById returns
        // null for a missing id and the assignment then fails.
        mToolbar = requireView().findViewById(R.id.toolbar)
        toolbarTitle = requireView().findViewById(R.id.toolbar_title)
        btnLogin = requireView().findViewById(R.id.button_login)
        multiStateView = requireView().findViewById(R.id.multistate_layout)
        multiStateViewLectures = requireView().findViewById(R.id.multistate_lecture_layout)
        multiStateMyProductsLayout = requireView().findViewById(R.id.multistate_myproducts_layout)
        multiStateRecommendedPeople =
            requireView().findViewById(R.id.multi_state_recommended_people)
        // These views are looked up with the safe-call form, so a layout without them leaves the
        // nullable field null instead of throwing.
        recommendedPeopleRv = view?.findViewById(R.id.home_recyclerview_recommended_people)
        upcomingMeetingsRv = view?.findViewById(R.id.home_meetings_recyclerview)
        multiStateMeetings = requireView().findViewById(R.id.multistate_meetings_layout)
        txtViewAll = requireView().findViewById(R.id.text_view_all)
        textInitials = requireView().findViewById(R.id.text_initials)
        contentFrame = requireView().findViewById(R.id.content_frame)
        profileProgress = requireView().findViewById(R.id.progress_bar)
        profileGroup = requireView().findViewById(R.id.profile_group)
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
        // Passes true to the scroll view's setAddListener after all views are bound.
        nestedScrollView?.setAddListener(true)


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.arguments
        // A non-null bundle means the fragment is being recreated; the flag is set before the UI
        // is built so the later steps can tell a restore from a first open.
        if (savedInstanceState != null) {
            setFromSavedState(true)
            restorePreviousStates(savedInstanceState)
        }
        val registrationDetail = baseActivity.fetchRegistrationDetails()
        // Recommended people are requested only for a non-guest user with registration details and
        // B2B access; guests never trigger this request.
        if (!getEditionPreferences().isGuestUser && registrationDetail != null) {
            if (baseActivity.isB2BAccessAllowed) {
                callRecommendedPeopleApi()
            }
        }
        // The home UI is built between the two B2B calls, so the people request starts before the
        // UI and the meetings request after it.
        createOrUpdateHomeUI()

        /*Call upcoming meeting API if only accessible by user*/
        if (!getEditionPreferences().isGuestUser && registrationDetail != null) {
            if (baseActivity.isB2BAccessAllowed) {
                callMeetingsApiUsing()
            }
        }

        // The scroll position is restored last, after the home UI and both B2B lists have been set
        // up, so the content it scrolls over is already in place.
        if (fromSavedState) {
            restoreNestedScrollState()
        }
    }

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
        // The flag is stored through the same preference helper used by callHomeSingleApi.
        val pref = getEasyPreference()
        // "reload_home_for_b2b" is set to false after each run, even when neither request was made
        // because the user is a guest or lacks access.
        pref.addBoolean("reload_home_for_b2b", false).save()
    }

    @Throws(WebServiceException::class)
    private fun callHomeSingleApi() {
        val pref = getEasyPreference()
        val refresh = pref.getBoolean("refresh", true)

        // When reloading, cached items are cleared first so the fresh data replaces them
        var reloadPeople = false
        // A cached table is reused only when it is non-empty and "refresh" is false; a missing
        // "refresh" key counts as true, so the first run always reloads.
        val count = RealmSingleton.getTableCountAsInt(AllPeople::class.java)
        if (count == 0 || refresh) {
            // Cached rows are cleared only when some exist and the host is HomePageActivity; under
            // any other host the old rows stay until the new data arrives.
            if(count>0 && this.baseActivity is HomePageActivity){
                allRecommendedPeopleAdapter?.clearItems()
                (this.baseActivity as HomePageActivity).clearPeopleData()
            }
            reloadPeople = true
        }
        var reloadMeetings = false
        val pref2 = getEasyPreference()
        val refreshMeetings = pref2.getBoolean("refresh_meetings_view", true)

        // Meetings follow the same rule as people, keyed on "refresh_meetings_view" (default true)
        // and the Meeting table count.
        val mCount = RealmSingleton.getTableCountAsInt(Meeting::class.java)
        if (mCount == 0 || refreshMeetings) {
            reloadMeetings = true
            if(mCount>0 && this.baseActivity is HomePageActivity){
                meetingsAdapter?.clearItems()
                (this.baseActivity as HomePageActivity).clearMeetingData()
            }
        }


        // Sections that need no reload are drawn at once from the cache; only the stale ones go to
        // callAllHomeRelatedData, so with both fresh no request is made.
        if (!reloadPeople && !reloadMeetings) {
            fetchRecommendedPeople()
            createUpComingMeetingsView()
        } else {
            if (!reloadPeople) {
                fetchRecommendedPeople()
            }
            if (!reloadMeetings) {
                createUpComingMeetingsView()
            }
            Log.d(TAG, "callHomeSingleApi: $reloadPeople--$refreshMeetings")
            // The two flags tell callAllHomeRelatedData which sections to fetch, e.g. (true,
            // false) when people are stale but meetings are cached.
            callAllHomeRelatedData(reloadPeople, reloadMeetings)
        }
    }


    /**
     * Checks the same guest, registration and B2B access conditions as reloadB2BApis.
     */
    private fun reloadAttendees() {
        val registrationDetail = baseActivity.fetchRegistrationDetails()
        if (!getEditionPreferences().isGuestUser && registrationDetail != null) {
            baseActivity.isB2BAccessAllowed
        }
    }

}
