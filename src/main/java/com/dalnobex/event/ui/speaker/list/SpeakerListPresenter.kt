/*
 * Loads speakers, favorite speakers and filter categories through the speaker and session DAOs,
 * fetches one person's details over the network, and reports all of it to the attached list view.
 * Each DAO load turns the view's refresh indicator on and answers through a callback. That
 * callback first checks that the view is still attached, then fills the list, toggles the empty
 * layout and warns when the device is offline. The user-detail request is kept in a field so that
 * cancelApiCalls can stop it, and its result is saved to Realm before the view navigates to the
 * detail screen. The view must implement IDataManager, because the DAOs are built from it at
 * construction.
 */
package com.dalnobex.event.ui.speaker.list

import android.util.Log
import android.util.SparseArray

import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.local.SessionDao
import com.dalnobex.event.dao.local.SpeakerDao
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.helper.mvp.IPassList
import com.dalnobex.event.helper.mvp.IPassRealmResults
import com.dalnobex.event.helper.mvp.IPassRealmResultsAndSections
import com.dalnobex.event.helper.mvp.PassList
import com.dalnobex.event.helper.mvp.PassRealmResults
import com.dalnobex.event.helper.mvp.PassRealmResultsAndSections
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSection

import retrofit2.Call

class SpeakerListPresenter(view: SpeakerListContract.View) : BasePresenter<SpeakerListContract.View?>(view), SpeakerListContract.Presenter {
    /**
     * Holds only the latest request, since each fetchUserDetail overwrites it, so cancelApiCalls
     * can cancel only that one.
     */
    private var callUserDetail: Call<BaseResponse<AllPeople?>>? = null
    private val speakerDao: SpeakerDao
    private val sessionDao: SessionDao
    /**
     * The sections the DAO returns are passed through to the view together with the speaker
     * results.
     */
    override fun fetchSpeakers(session_course_id: Int, editionId: Int, sortBy: Int, isRefresh: Boolean) {
        if (!isViewAttached) return
        if (view != null) view!!.swipeRefreshing(true)
        Log.d("Speakers", "Called")
        speakerDao.getSpeakerList(session_course_id, editionId, sortBy, isRefresh, object : IPassRealmResultsAndSections<SpeakerSection?, RMSpeaker?> {
            override fun handleData(response: PassRealmResultsAndSections<SpeakerSection?, RMSpeaker?>) {
                if (!isViewAttached) return
                if (response.isSuccess) {
                    if (response.data != null && response.data!!.isNotEmpty()) if (response.data != null) {
                        if (view != null) view!!.populateSpeakerList(response.sections, response.data!!)
                    } else {
                        if (view != null) view!!.emptyLayoutVisibility(response.data == null || response.data!!.isEmpty())
                    }
                }
                // The empty layout is set here from the data alone, whether or not the load
                // succeeded.
                if (view != null) view!!.emptyLayoutVisibility(response.data == null || response.data!!.isEmpty())
                if (view != null) view!!.swipeRefreshing(false)
                // The no-internet toast shows whenever the view reports no connection, even when
                // data was loaded.
                if (view != null && !view!!.isNetworkConnected) view!!.showToastMessage(R.string.no_internet)
            }
        })
    }

    override fun fetchCategoryList(sortByTypeId: Int, isRefresh: Boolean) {
        // The drop-down stays disabled until the callback answers, and it is re-enabled there on
        // success and failure alike.
        if (view != null) view!!.dropDownEnabled(false)
        if (view != null) view!!.swipeRefreshing(true)
        sessionDao.getCategoryListByType(sortByTypeId, isRefresh, object : IPassList<SessionFilterDetail?> {
            override fun handleData(response: PassList<SessionFilterDetail?>) {
                if (!isViewAttached) return
                if (response.isSuccess) {
                    if (view != null) view!!.updateCategoryList(sortByTypeId, response.list)
                } else {
                    if (view != null) view!!.emptyLayoutVisibility(true)
                    // Only the failure path stops the refresh indicator here; on success it is
                    // left running.
                    if (view != null) view!!.swipeRefreshing(false)
                }
                if (view != null) view!!.dropDownEnabled(true)
                // The filter is shown only when there are two or more categories; zero or one
                // hides it.
                if (view != null) view!!.filterVisibility(response.list.size > 1)
                if ((view == null || !view!!.isNetworkConnected) && isRefresh) view!!.showToastMessage(R.string.no_internet)
            }
        })
    }

    /**
     * Works like fetchSpeakers but takes no sort or course arguments, and passes an empty
     * SparseArray so that the view receives no sections.
     */
    override fun fetchFavoriteSpeakers(editionId: Int) {
        if (!isViewAttached) return
        if (view != null) view!!.swipeRefreshing(true)
        speakerDao.getSpeakerList(editionId, object : IPassRealmResults<RMSpeaker?> {
            override fun handleData(response: PassRealmResults<RMSpeaker?>) {
                if (!isViewAttached) return
                if (response.isSuccess) {
                    if (response.data != null && response.data!!.isNotEmpty()) {
                        if (response.data != null) {
                            if (view != null) view!!.populateSpeakerList(SparseArray(), response.data!!)
                        } else {
                            if (view != null) view!!.emptyLayoutVisibility(response.data == null || response.data!!.isEmpty())
                        }
                    }
                }
                if (view != null) view!!.emptyLayoutVisibility(response.data == null || response.data!!.isEmpty())
                if (view != null) view!!.swipeRefreshing(false)
                if (view != null && !view!!.isNetworkConnected) view!!.showToastMessage(R.string.no_internet)
            }
        })
    }

    override fun fetchUserDetail(token: String, editionId: Int, speakerId: Int, registrationId: Int, recommendation: Int) {
        // The callbacks below use the view attached when they run, so a screen left meanwhile is
        // neither touched nor kept alive.
        if (!isViewAttached) return else view?.let {
            // The dialog stays open until one of the callbacks below hides it.
            it.showProgressDialog(it.getStringRes(R.string.please_wait))
            callUserDetail = NetworkController.getInstance().b2BApi.fetchUserDetail(token, editionId, registrationId)
            NetworkController.getInstance().NetworkCall(callUserDetail, object : IApiResponse<BaseResponse<AllPeople?>> {
                override fun onSuccess(response: BaseResponse<AllPeople?>) {
                    // Navigation waits until the asynchronous Realm insert of the response reports
                    // success; if the insert fails, the dialog is hidden and nothing else happens.
                    RealmSingleton.insertObjectASyncT(response.data, object : RealmSingleton.RealmCallBack {
                        override fun onSuccess() {
                            getView()?.hideProgressDialog()
                            getView()?.navigateToDetailScreen(speakerId, registrationId, recommendation)
                        }
                        override fun onFailed(error: Throwable) {
                            getView()?.hideProgressDialog()
                        }
                    })
                }
                override fun onError(throwable: Throwable) {
                    getView()?.hideProgressDialog()
                    // Network failures show the throwable's localized message through the view.
                    getView()?.showCustomMessage(throwable.localizedMessage, false)
                }
            })
        }
    }

    override fun isTrackAvailable(appEditionId: Int) {}
    override fun cancelApiCalls() {
        // Only the user-detail request is cancelled; DAO loads started by the fetch methods are
        // not stopped here.
        if (callUserDetail != null) {
            callUserDetail!!.cancel()
        }
    }

    init {
        // The cast throws ClassCastException if the view does not implement IDataManager.
        speakerDao = SpeakerDao(view as IDataManager)
        sessionDao = SessionDao(view)
    }
}
