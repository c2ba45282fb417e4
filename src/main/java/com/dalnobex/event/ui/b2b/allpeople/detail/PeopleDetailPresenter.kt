/*
 * Drives a person-detail screen by running network requests and handing their results to the
 * attached view: toggling the person as a favorite, loading the meeting type, loading meeting
 * history, and checking whether a meeting can be joined. Each network method returns early when no
 * view is attached, shows a progress dialog, keeps its Call in a field so cancelApiCall can cancel
 * it, and hides the dialog when the request, or the Realm write that follows it, finishes. Meeting
 * history goes from the network into Realm through insertIntoRealm, which then passes the list to
 * the view. fetchDataFromRealm reads the stored meetings for one userId and delivers them once
 * through a self-removing change listener. Errors show the server's FailureException message when
 * it is present, and otherwise a fallback string.
 */
package com.dalnobex.event.ui.b2b.allpeople.detail

import android.text.TextUtils
import android.util.Log
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.FailureException
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.meeting.MeetingParentObject
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.b2b.schedulemeeting.ScheduleMeeting
import com.dalnobex.event.utils.DateTimeUtil
import io.realm.RealmChangeListener
import io.realm.RealmResults
import retrofit2.Call

class PeopleDetailPresenter(view: PeopleDetailContract.View) : BasePresenter<PeopleDetailContract.View>(view), PeopleDetailContract.Presenter {
    /**
     * Each Call field keeps only the latest request of its kind, so starting a new request
     * replaces the reference, and cancelApiCall can reach only the newest one.
     */
    private var callAddFavoriteApi: Call<BaseResponse<Any>>? = null
    private var callGetMeetingTypeApi: Call<BaseResponse<ScheduleMeeting>>? = null
    private var getMeetings: Call<BaseResponse<MeetingParentObject>>? = null
    private var validateJoinMeeting: Call<BaseResponse<ValidateJoinMeeting>>? = null
    private val TAG = "PeopleDetailPresenter"

    /**
     * calling api for adding person to the favorite list.
     */
    override fun callFavoriteApi(token: String, editionId: Int, userId: Int, favorite: Int) {
        // With no attached view, nothing is requested and nothing is shown.
        if (!isViewAttached()) return
        view?.let { view ->
            view.showProgressDialog(view.getStringRes(R.string.please_wait))
            callAddFavoriteApi = NetworkController.getInstance().b2BApi.addFavoritePerson(token, editionId, userId)
            NetworkController.getInstance().NetworkCall(callAddFavoriteApi, object : IApiResponse<BaseResponse<Any>> {
                override fun onSuccess(response: BaseResponse<Any>) {
                    view.hideProgressDialog()
                    view.showSuccessMessage(view.getStringRes(R.string.your_favorite_list_updated))
                    // The favorite argument is not sent to the API; it only sets the icon. A value
                    // of 0 gives true, and any other value, such as 1, gives false.
                    view.updateFavoriteIcon(favorite == 0)
                }

                override fun onError(throwable: Throwable) {
                    view.hideProgressDialog()
                    if (throwable is FailureException) {
                        // TextUtils.isEmpty treats both null and "" as empty, so a
                        // FailureException without a message falls back to R.string.failed.
                        getView()?.showErrorMessage(if (TextUtils.isEmpty(throwable.error.message)) view.getStringRes(R.string.failed) else throwable.error.message)
                    } else {
                        // Other throwables show their localized message, or the parse-failure
                        // string when that message is null.
                        getView()?.showErrorMessage(throwable.localizedMessage
                                ?: view.getStringRes(R.string.failure_parse_message))
                    }
                }
            })
        }
    }

    /**
     * getting meeting type.
     */
    override fun callGetMeetingTypeApi(token: String, editionId: Int, userId: Int) {
        if (!isViewAttached()) return
        view?.let { view ->
            view.showProgressDialog(view.getStringRes(R.string.please_wait))
            callGetMeetingTypeApi = NetworkController.getInstance().b2BApi.getMeetingType(token, editionId, userId)
            NetworkController.getInstance().NetworkCall(callGetMeetingTypeApi, object : IApiResponse<BaseResponse<ScheduleMeeting>> {
                override fun onSuccess(response: BaseResponse<ScheduleMeeting>) {
                    view.hideProgressDialog()
                    // The ScheduleMeeting payload is passed to the view unchanged, and the view
                    // starts the scheduling flow with it.
                    view.proceedToScheduleMeeting(response.data)
                }

                override fun onError(throwable: Throwable) {
                    view.hideProgressDialog()
                    if (throwable is FailureException) {
                        getView()?.showErrorMessage(if (TextUtils.isEmpty(throwable.error.message)) view.getStringRes(R.string.failed) else throwable.error.message)
                    } else {
                        getView()?.showErrorMessage(throwable.localizedMessage
                                ?: view.getStringRes(R.string.failure_parse_message))
                    }
                }
            })
        }
    }

    /**
     * Api call for getting the meeting history of current logged in user with other user.(Search by userId)
     * fetching the latest records of all meeting and insert into Realm.
     */
    override fun getMeetingHistory(token: String, editionId: Int, userId: Int) {
        Log.d(TAG, "getMeetingHistory: " + userId)
        if (!isViewAttached()) return
        view?.let { view ->
            view.showProgressDialog(view.getStringRes(R.string.please_wait))
            // The endpoint takes the user id as a String; appending "" does not change the value.
            getMeetings = NetworkController.getInstance().b2BApi.getMeetings(token, editionId, userId.toString() + "")
            NetworkController.getInstance().NetworkCall(getMeetings, object : IApiResponse<BaseResponse<MeetingParentObject>> {
                override fun onSuccess(response: BaseResponse<MeetingParentObject>) {
                    // The progress dialog is not hidden here; it stays up until the Realm write in
                    // insertIntoRealm reports success or failure.
                    insertIntoRealm(view, userId, response.data.meetings)
                }

                override fun onError(throwable: Throwable) {
                    view.hideProgressDialog()
                    if (throwable is FailureException) {
                        getView()?.showErrorMessage(if (TextUtils.isEmpty(throwable.error.message)) view.getStringRes(R.string.failed) else throwable.error.message)
                    } else {
                        getView()?.showErrorMessage(throwable.localizedMessage
                                ?: view.getStringRes(R.string.failure_parse_message))
                    }
                }
            })
        }
    }

    /**
     * Cancelling all api calls of this presenter
     */
    override fun cancelApiCall() {
        // Safe calls are used because each field stays null until its request is first made.
        callAddFavoriteApi?.cancel()
        callGetMeetingTypeApi?.cancel()
        getMeetings?.cancel()
        validateJoinMeeting?.cancel()
    }

    /**
     * Set only by fetchDataFromRealm. The listener is kept in a field so that it can remove itself
     * from these results.
     */
    private lateinit var meetings: RealmResults<Meeting>
    private lateinit var meetingsChangeListener: RealmChangeListener<RealmResults<Meeting>>

    /**
     * inserting data into Realm.
     * Every meeting of the list is tagged with the given userId before insertion.
     */
    override fun insertIntoRealm(view: PeopleDetailContract.View, userId: Int, list: MutableList<Meeting>) {
        // The meetings are changed in place before the write, so the list later given to
        // populateMeeting carries the same userId and meetingDate values.
        for (meeting in list) {
            // Tagging each meeting with the viewed person's id is what lets fetchDataFromRealm
            // find these rows by the "userId" field.
            meeting.userId = userId
            // meetingDate is parsed from dateOfMeeting using the "yyyy-MM-dd" pattern.
            meeting.meetingDate = DateTimeUtil.stringToDate(meeting.dateOfMeeting, "yyyy-MM-dd")
        }
        RealmSingleton.insertListAsyncT(list, object : RealmSingleton.RealmCallBack {
            override fun onSuccess() {
                view.hideProgressDialog()
                view.populateMeeting(list)
            }

            // On a failed write, only the dialog is hidden; the view is neither populated nor
            // shown an error.
            override fun onFailed(error: Throwable) {
                view.hideProgressDialog()
            }
        })
    }

    /**
     * fetching result from Realm.
     */
    override fun fetchDataFromRealm(userId: Int) {
        Log.d(TAG, "fetchDataFromRealm: " + userId)
        if (!isViewAttached()) return
        view?.let { view ->
            meetings = RealmSingleton.fetchRealmListWithBackLinksAsync(Meeting::class.java, "userId", userId)
            meetingsChangeListener = RealmChangeListener { meetingList: RealmResults<Meeting> ->
                meetings.removeChangeListener(meetingsChangeListener)
                // copyFromRealm turns the managed results into plain objects that the view can
                // keep apart from the Realm instance.
                view.populateMeeting(RealmSingleton.getRealm().copyFromRealm(meetingList))
            }
            meetings.addChangeListener(meetingsChangeListener)
        }
    }

    /**
     * api call for validating the join of a particular meeting id.
     */
    override fun validateJoinMeeting(token: String, editionId: Int, meetingId: Int) {
        if (!isViewAttached()) return
        view?.let { view ->
            view.showProgressDialog(view.getStringRes(R.string.please_wait))
            // Only the token and meetingId are sent; editionId is not used by this request.
            validateJoinMeeting = NetworkController.getInstance().b2BApi.validateJoinMeeting(token, meetingId)
            NetworkController.getInstance().NetworkCall(validateJoinMeeting, object : IApiResponse<BaseResponse<ValidateJoinMeeting>> {
                override fun onSuccess(response: BaseResponse<ValidateJoinMeeting>) {
                    view.hideProgressDialog()
                    view.navigateToMeetingScreen(response.data)
                }

                override fun onError(throwable: Throwable) {
                    view.hideProgressDialog()
                    if (throwable is FailureException) {
                        // Unlike the other error handlers, this one reports through the captured
                        // view rather than calling getView() again.
                        view.showErrorMessage(if (TextUtils.isEmpty(throwable.error.message)) view.getStringRes(R.string.failed) else throwable.error.message)
                    } else {
                        view.showErrorMessage(throwable.localizedMessage
                                ?: view.getStringRes(R.string.failure_parse_message))
                    }
                }
            })
        }
    }
}
