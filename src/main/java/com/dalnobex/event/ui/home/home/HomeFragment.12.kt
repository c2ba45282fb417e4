package com.dalnobex.event.ui.home.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.meeting.MeetingParentObject
import com.dalnobex.event.networking.response.appmodules.RMAppModule
import com.dalnobex.event.ui.b2b.agenda.adapter.HomeUpcomingMeetingsAdapter
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.home.adapter.AllRecommendedPeopleAdapter
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.MultiStateView
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.loadingLoaderTint
import com.dalnobex.event.utils.show
import com.dalnobex.event.utils.showLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call

class HomeFragment : BaseFragment(), OnRecyclerViewClickListener, View.OnClickListener,
    HomePageActivity.FragmentInterface, ReloadScreen, ReloadAttendees {

    private lateinit var multiStateRecommendedPeople: MultiStateView
    private var allRecommendedPeopleAdapter: AllRecommendedPeopleAdapter? = null

    private lateinit var multiStateMeetings: MultiStateView
    private var meetingsAdapter: HomeUpcomingMeetingsAdapter? = null
    private var upcomingMeetingsRv: RecyclerView? = null

    private var callPeopleListing: Call<BaseResponse<List<AllPeople>>>? = null
    private var callMeetingsApi: Call<BaseResponse<MeetingParentObject>>? = null


    lateinit var checkUpComingMeeting: Disposable
    lateinit var pendingMeetingCount: Disposable

    lateinit var recommendedPeopleRxCall: Disposable


    private fun callRecommendedPeopleApi() {
        multiStateRecommendedPeople.show()
        multiStateRecommendedPeople.showLoader()
        multiStateRecommendedPeople.loadingLoaderTint(mPrimaryColor)

        val refresh = easyPreference.getBoolean("refresh", true)
        val count = RealmSingleton.getTableCountAsInt(AllPeople::class.java)

        // A full reload happens when nothing is cached yet or the "refresh" preference asks for
        // it, and it defaults to true when the preference was never written. Otherwise the cached
        // Realm rows are shown without a network call.
        if (count == 0 || refresh) {

            // Stale people rows are cleared only when some exist and the host is HomePageActivity;
            // under any other host the old rows stay and the new ones are copied on top.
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
                object : IApiResponse<BaseResponse<List<AllPeople>>>() {
                    override fun onSuccess(response: BaseResponse<List<AllPeople>>) {
                        insertIntoRealm(response.data)
                    }

                    override fun onError(throwable: Throwable) {
                        // Only hide the state view if it was ever set up; a failed request can
                        // report back after the fragment has lost its view.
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
     * Returns true only when neither an "Attendees" nor an "All People" module exists for the
     * selected edition, and hides the recommended section in that case.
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

    private fun callRecommendedPeopleApiUsingRxJava() {

        multiStateRecommendedPeople.show()
        multiStateRecommendedPeople.showLoader()
        multiStateRecommendedPeople.loadingLoaderTint(mPrimaryColor)

        val refresh = easyPreference.getBoolean("refresh", true)

        val count = RealmSingleton.getTableCountAsInt(AllPeople::class.java)

        if (count == 0 || refresh) {
            // The adapter is emptied before the stored rows are cleared, so the list does not keep
            // showing people who are no longer stored.
            if (count > 0 && baseActivity is HomePageActivity) {
                allRecommendedPeopleAdapter?.clearItems()
                ((baseActivity as HomePageActivity).clearPeopleData())
            }
            val mApiB2B = NetworkController.getInstance()
                .b2BApi


            // The subscription is kept so it can be disposed later; reading this lateinit before
            // the first request throws.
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
                        // The error callback can run after the view is gone or before it is set
                        // up, so the lateinit is checked before the state view is hidden.
                        if (this@HomeFragment::multiStateRecommendedPeople.isInitialized) {
                            multiStateRecommendedPeople.gone()
                        }

                    }
                )


        } else {
            fetchRecommendedPeople()
        }
    }

    private fun callMeetingsApiUsingRxJava() {

        val refresh = easyPreference.getBoolean("refresh_meetings_view", true)
        val count = RealmSingleton.getTableCountAsInt(Meeting::class.java)
        if (count == 0 || refresh) {

            // Meetings follow the same rule as people, under their own "refresh_meetings_view"
            // preference, so the two lists refresh independently.
            if (count > 0 && baseActivity is HomePageActivity) {
                meetingsAdapter?.clearItems()
                ((baseActivity as HomePageActivity).clearMeetingData())
            }


            // The loader appears only on the network path; the cached path goes straight to
            // building the view.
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
                    // The subscription is kept in checkUpComingMeeting; reading it before any
                    // meetings request was made throws, because it is lateinit.
                    checkUpComingMeeting = it
                }

        } else {
            createUpComingMeetingsView()
        }

    }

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

            callMeetingsApi = NetworkController.getInstance().b2BApi
                .getMeetings(getAppToken(), editionID)

            NetworkController.getInstance().NetworkCall(callMeetingsApi,
                object : IApiResponse<BaseResponse<MeetingParentObject>>() {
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
     * The people list is shown only after the async Realm write succeeds, so the list is always
     * read back from storage. A failed write is ignored, and the loader keeps showing.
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
     * Returns early when the fragment is detached, because requireContext would throw there.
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
        // Stable ids take effect only if the adapter returns a unique id per item.
        meetingsAdapter?.setHasStableIds(true)
        getAppPreferenceManager().storageUrl?.let {
            meetingsAdapter?.setBaseStorageURL(it)
        }

        meetingsAdapter?.setPrimaryColor(mPrimaryColor)
        upcomingMeetingsRv?.adapter = meetingsAdapter
        upcomingMeetingsRv?.setHasFixedSize(true)
        ControlUtil.getInstance().setUpRecyclerViewDivider(upcomingMeetingsRv, 1)
        // Nested scrolling is off so the list scrolls with its parent rather than on its own.
        upcomingMeetingsRv?.isNestedScrollingEnabled = false

    }

}
