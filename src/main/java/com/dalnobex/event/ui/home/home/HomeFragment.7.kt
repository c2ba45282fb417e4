package com.dalnobex.event.ui.home.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.google.gson.JsonObject
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.home.HomeResponse
import com.dalnobex.event.enums.EnumMobilePersona
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.meeting.MeetingParentObject
import com.dalnobex.event.networking.response.appmodules.RMAppModule
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMProductCategory
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.session.list.adapter.HomeSessionListAdapter
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.hide
import com.dalnobex.event.utils.show
import com.dalnobex.event.utils.MultiStateSingleTon
import com.dalnobex.event.utils.MultiStateView
import io.realm.RealmChangeListener
import io.realm.RealmResults
import retrofit2.Call

class HomeFragment : BaseFragment(), OnRecyclerViewClickListener, View.OnClickListener, HomePageActivity.FragmentInterface, ReloadScreen, ReloadAttendees {
    private lateinit var multiStateView: MultiStateView
    private lateinit var multiStateViewLectures: MultiStateView
    private lateinit var multiStateMyProductsLayout: MultiStateView
    private lateinit var categrories: RealmResults<RMProductCategory>
    private lateinit var exhibitors: RealmResults<RMExhibitor>
    private lateinit var recommendedPeople: RealmResults<AllPeople>
    private lateinit var upcomingSessions: RealmResults<RMSession>
    private lateinit var upcomingLectures: RealmResults<RMLecture>
    private lateinit var meetings: RealmResults<Meeting>
    private lateinit var categoriesChangeListener:RealmChangeListener<RealmResults<RMProductCategory>>
    private lateinit var exhibitorChangeListener:RealmChangeListener<RealmResults<RMExhibitor>>
    private lateinit var recommendedPeopleChangeListener:RealmChangeListener<RealmResults<AllPeople>>
    private lateinit var upcomingSessionsChangeListener:RealmChangeListener<RealmResults<RMSession>>
    private lateinit var upcomingLecturesChangeListener:RealmChangeListener<RealmResults<RMLecture>>
    private lateinit var meetingsChangeListener:RealmChangeListener<RealmResults<Meeting>>
    private var textSectionTitle: TextView? = null
    private var sessionListAdapter: HomeSessionListAdapter? = null
    private var homeAllDetail: Call<BaseResponse<HomeResponse>>?=null
    private var callMeetingsApi: Call<BaseResponse<MeetingParentObject>>? =null
    private var checkMeetingCount: Call<BaseResponse<JsonObject>>? =null
    private var callPeopleListing: Call<BaseResponse<List<AllPeople>>>? =null

    /**
     * Listeners are removed before the Realm results can outlive the view, and each check guards
     * fields that are set only when their section was built. Pending network calls are cancelled
     * so their callbacks do not touch a destroyed view.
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
        checkMeetingCount?.cancel()
        callMeetingsApi?.cancel()
        callPeopleListing?.cancel()
        homeAllDetail?.cancel()
        // The meetings listener is removed separately from the others, after the network calls are
        // cancelled.
        if (this::meetings.isInitialized) {
            meetings.removeChangeListener(meetingsChangeListener)
        }
        (baseActivity as HomePageActivity).setOnDataListener(null)
        (baseActivity as HomePageActivity).setForceRefreshListener(null)
    }

    private fun upcomingSessionsView() {
        // Called from asynchronous paths; touching views or getString on a detached fragment would
        // throw.
        if (!isAdded)
            return
        // Only one of the three home sections is visible at a time; this one reuses the lectures
        // container for sessions.
        multiStateView.gone()
        multiStateMyProductsLayout.gone()
        multiStateViewLectures.show()
        createSessionsRecyclerView()
        // Shows the loading state until the Realm callback switches it to state 0.
        multiStateViewLectures.setViewState(3)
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
        // Created after the query so it can remove itself; Realm delivers results asynchronously,
        // and the first callback carries the loaded query, after which the section is filled once
        // and later changes are ignored.
        upcomingSessionsChangeListener = RealmChangeListener { sessionsObj ->
            // Only the first result is needed, so stop listening right away
            upcomingSessions.removeChangeListener(upcomingSessionsChangeListener)
            // The section is populated only while the fragment is attached and at least one
            // session came back; an empty result instead falls through to the lecture section
            // below.
            if (isAdded && sessionsObj.size > 0 && isAdded) {
                multiStateViewLectures.setViewState(0)
                // Results read after their Realm was closed are invalid, so they are not handed to
                // the adapter.
                if (sessionsObj.isValid) {
                    view?.findViewById<AppCompatTextView>(R.id.text_upcoming_lectures)?.text =
                        String.format(getString(R.string.upcming_live_se_le), getString(R.string.sessions))
                    view?.findViewById<AppCompatTextView>(R.id.text_lectures_view_all)?.hide()
                    textSectionTitle?.gone()
                    // The container's own layout params are changed in place so the bottom margin
                    // applies to the visible section.
                    val params: ViewGroup.LayoutParams = multiStateViewLectures.layoutParams
                    applyBottomMargin(params)
                    sessionListAdapter?.addRealmResultItems(sessionsObj)
                }
            }
            // No upcoming virtual session means the same slot is reused for lectures, called with
            // false.
            if (sessionsObj.isNullOrEmpty()) {
                upcomingLecturesView(false)
            }
        }
        upcomingSessions.addChangeListener(upcomingSessionsChangeListener)
    }

    /**
     * Builds fixed modules for the current persona: exhibitors get Leads, Messaging and My
     * Favorites, everyone else gets E-Badge, My Agenda and My Favorites. Every module is marked
     * active and login-required and is stored through updateAppEditionModule before the list is
     * returned.
     */
    private fun getLocalModuleList(appEditionId: Int, appModuleType: String, userType: String): List<RMAppModule>{
        val list = ArrayList<RMAppModule>()
        // Any persona string other than the exhibitor one, including an empty string, takes the
        // else branch.
        if (userType == EnumMobilePersona.EXHIBITOR.string) {

            list.add(RMAppModule().apply {
               // Ids 17 to 21 and orders 15 to 19 are shared between both branches, so id 19 with
               // order 17 means the same favorites module for either persona.
               appModuleId = 20
               editionId = appEditionId
               moduleOrder = 18
               name = "Leads"
               type = appModuleType
               loginReq = 1
               moduleIdentifier = getString(R.string.leads)
               // A new RMAppModule has no Arabic label yet, so this copies the localized label
               // into it.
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
                // The exhibitor favorites entry uses view_your_favorite_items, while the other
                // branch uses view_your_fav_items.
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
        // Each module is written before returning, so callers get a list that is already
        // persisted.
        list.forEach {
            updateAppEditionModule(it)
        }
        return list
    }


}
