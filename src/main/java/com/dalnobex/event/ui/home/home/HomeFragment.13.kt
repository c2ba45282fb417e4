package com.dalnobex.event.ui.home.home

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.home.HomeRequest
import com.dalnobex.event.dao.model.home.HomeResponse
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.enums.EnumMeetingStatus
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.response.appmodules.RMAppModule
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.syncresponse.ads.RMAds
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.ui.b2b.agenda.adapter.HomeUpcomingMeetingsAdapter
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.home.adapter.ExToolGridAdapter
import com.dalnobex.event.ui.home.header.HeaderFragment
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.MultiStateView
import com.dalnobex.event.utils.checkViewIsVisible
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.show
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort
import kotlin.jvm.JvmStatic

class HomeFragment : BaseFragment(), OnRecyclerViewClickListener, View.OnClickListener,
    HomePageActivity.FragmentInterface, ReloadScreen, ReloadAttendees {


    private val TAG = HomeFragment::class.simpleName
    private lateinit var multiStateView: MultiStateView
    private lateinit var multiStateViewLectures: MultiStateView
    private var homeSliders: ArrayList<RMAds>? = null
    private var homeAllDetail: retrofit2.Call<BaseResponse<HomeResponse>>? = null
    private var exToolGridAdapter: ExToolGridAdapter? = null
    private var exhibitors: RealmResults<RMExhibitor>? = null


    private var upcomingSessions: RealmResults<RMSession>? = null
    private var upcomingLectures: RealmResults<RMLecture>? = null
    private lateinit var multiStateMeetings: MultiStateView
    private lateinit var meetingsChangeListener: RealmChangeListener<RealmResults<Meeting>>
    private var meetingsAdapter: HomeUpcomingMeetingsAdapter? = null
    private lateinit var meetings: RealmResults<Meeting>


    var pendingCount: Int = 0


    /**
     * The items in the passed list are modified in place: each gets meetingDate parsed from
     * dateOfMeeting.
     */
    private fun insertMeetingsIntoRealm(list: List<Meeting>) {
        for (item in list) {
            val notificationDateFormat = "yyyy-MM-dd"
            val date = DateTimeUtil.stringToDate(item.dateOfMeeting, notificationDateFormat)
            item.meetingDate = date
        }
        // Dates are parsed before the async copy so the stored meetings carry a sortable
        // meetingDate, which the upcoming-meetings query orders by.
        RealmSingleton.copyListAsyncT(list, object : RealmSingleton.RealmCallBack {
            override fun onSuccess() {
                createUpComingMeetingsView()
            }

            override fun onFailed(error: Throwable) {
                // On a failed write the meetings section is hidden rather than left showing stale
                // or empty content.
                error.printStackTrace()
                gone(multiStateMeetings)
            }
        })
    }

    private fun createUpComingMeetingsView() {
        if (!isAdded) return
        createUpComingMeetingsAdapter()
        // The query runs asynchronously and returns empty results at once; the data only arrives
        // through the change listener added below.
        meetings = RealmSingleton.fetchRealmResultWithOutStatusASync(
            Meeting::class.java,
            "meetingStatus", EnumMeetingStatus.CONFIRMED.value,
            "meetingDate", Sort.DESCENDING, 10, "meetingDate"
        )
        // Handles only the first result delivery, then detaches itself
        meetingsChangeListener = RealmChangeListener<RealmResults<Meeting>> { result: RealmResults<Meeting> ->
            meetings.removeChangeListener(meetingsChangeListener)
            // Delivery is asynchronous, so the fragment may have been detached since the query
            // started; touching views or preferences then would fail.
            if (!isAdded) return@RealmChangeListener
            if (result.size > 0 && isAdded) {
                show(multiStateMeetings)
                multiStateMeetings.viewState = 0
                // The copy detaches the meetings from Realm, so the adapter holds plain objects
                // that stay valid after the results change or the Realm closes.
                meetingsAdapter?.addItems(RealmSingleton.realm.copyFromRealm(result))
                getEasyPreference().addBoolean("refresh_meetings_view", false).save()
                hideIrrelevantSpacing()
                applyBottomMargin(multiStateMeetings, true)

            } else {
                gone(multiStateMeetings)
            }
        }
        meetings.addChangeListener(meetingsChangeListener)
    }

    /**
     * A section is hidden only once its results are loaded and empty; null results mean not yet
     * loaded and leave the view as is.
     */
    private fun hideAllEmptyViews() {
        if (exhibitors != null) {
            if (exhibitors!!.size == 0) {
                gone(multiStateView)
            }
        }

        if (upcomingLectures != null) {
            if (upcomingLectures!!.size == 0) {
                gone(multiStateViewLectures)
            }
        }
        if (upcomingSessions != null) {
            // Sessions and lectures share one view, so either list being empty hides it.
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
     * Mirrors hideAllEmptyViews but clears bottom margins instead, so empty sections leave no gap.
     */
    private fun hideIrrelevantSpacing() {
        if (exhibitors != null) {
            if (exhibitors!!.size == 0) {
                removeMargin(multiStateView)
            }
        }

        if (upcomingLectures != null) {
            if (upcomingLectures!!.size == 0) {
                removeMargin(multiStateViewLectures)
            }
        }

        if (upcomingSessions != null) {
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
     * Only FrameLayout and RelativeLayout parameters are handled; any other parent layout keeps
     * its margin.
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


    @Throws(WebServiceException::class)
    private fun callAllHomeRelatedData(reloadPeople: Boolean = true, reloadMeeting: Boolean = true) {
        val request = HomeRequest()
        request.token = this.appToken
        request.editionId = this.editionID
        request.b2bStatus = if (baseActivity.isB2BAccessAllowed()) 1 else 0
        request.deviceId = baseActivity.appUniqueId
        request.fcmToken = baseActivity.appPreferenceManager.fcmToken
        // Guest users send 0 for both registration fields; a signed-in user with no category also
        // sends 0.
        request.registrationCategoryId = if (!baseActivity.editionPreferences.isGuestUser()) baseActivity.loginDetail.registrationCategoryId ?: 0 else 0
        request.registrationId = if (!baseActivity.editionPreferences.isGuestUser()) this.registrationNumber else 0
        homeAllDetail = NetworkController.getInstance().b2bApi.getAllHomeRelatedData(request)
        NetworkController.getInstance().NetworkCall(homeAllDetail, object : IApiResponse<BaseResponse<HomeResponse>> {

            override fun onSuccess(response: BaseResponse<HomeResponse>) {
                // The response can arrive after the fragment is detached; bailing out early avoids
                // getString and view updates with no host.
                if (!isAdded) return
                // Top users and meetings are written only when the response holds some and the
                // matching reload flag is set, so an empty list never clears what is already
                // stored.
                response.data.also { responseData ->
                    updatePendingMeetingCount(responseData.meetingsCount)
                    if (!responseData.getTopUsers.isEmpty()) {
                        if(reloadPeople) {
                            insertIntoRealm(responseData.getTopUsers)
                        }
                    }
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


    private fun updatePendingMeetingCount(pendingCount: Int) {
        if (!isAdded) return
        val editionId = baseActivity.selectedAppEditionId
        val userType = baseActivity.userType
        val list = getLocalModuleList(editionId, "Visitor", userType)
        // This item is only a lookup key for indexOf, which depends on how RMAppModule defines
        // equality; the position found is then used in the grid adapter.
        val item = RMAppModule()
        item.action = "MY_AGENDA"
        val pos = list.indexOf(item)
        if (baseActivity.isB2BAccessAllowed()) {
            // pos comes from the local module list but indexes the adapter's items and backupList,
            // so all three must list modules in the same order.
            if (pos != -1 && isAdded) {
                // Both the shown list and its backup are updated so the count survives when the
                // grid is filtered and restored.
                exToolGridAdapter?.items?.get(pos)?.desc = getString(R.string.agenda_count).format(pendingCount)
                exToolGridAdapter?.backupList?.get(pos)?.desc = getString(R.string.agenda_count).format(pendingCount)
                exToolGridAdapter?.notifyItemChanged(pos)
            }
        }
    }


    override fun reloadRecommendedPeople() {
        Log.d(TAG, "reloadRecommendedPeople: CALLED")
        // Only resets the preference flag; the people list itself is not reloaded here.
        getEasyPreference().addBoolean("check_attendees_module",false).save()
    }

    companion object {

        @JvmStatic
        fun newInstance(): HomeFragment {
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible header page reach the resumed
     * state.
     */
    class HeaderPagerAdapter(var homeFragment: HomeFragment, fm: FragmentManager,
                             private val mAppEdition: RMAppEdition,
                             private val homeSliders: List<RMAds>)
        : androidx.fragment.app.FragmentPagerAdapter(fm, androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return HeaderFragment.newInstance(homeSliders[position], position, object : HeaderFragment.OnImageClicked {
                override fun methodCalled() {
                    // The click may come after the home fragment is detached, so it is forwarded
                    // only while the fragment is added.
                    if (homeFragment.isAdded)
                        homeFragment.onViewPagerItemClick()
                }
            })
        }

        override fun getCount(): Int {
            return homeSliders.size
        }
    }

}
