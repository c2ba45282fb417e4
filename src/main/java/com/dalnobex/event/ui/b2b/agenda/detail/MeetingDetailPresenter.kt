/*
 * Drives a meeting detail screen by sending b2b API requests and handing the results back to the
 * attached view. Each public action follows the same path: return early if no view is attached,
 * show a progress dialog, build a Retrofit Call through the NetworkController's b2bApi, and store
 * it in a field. It then runs the call through NetworkCall with a callback that hides the dialog
 * and either forwards the response data to a view method or shows an error message. The stored
 * Call fields are state shared with cancelApiCalls, which cancels whichever calls were last
 * started. Fetching a user's detail adds a Realm write that must finish before navigation happens.
 */
package com.dalnobex.event.ui.b2b.agenda.detail

import android.text.TextUtils
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.enums.EnumMeetingStatus
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.FailureException
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.meeting.PhysicalMeetingResponse
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.b2b.meeting.request.PhysicalMeetingRequest
import com.dalnobex.event.ui.b2b.schedulemeeting.fragments.step3.StoreMeeting
import retrofit2.Call

class MeetingDetailPresenter(view: MeetingDetailContract.View) : BasePresenter<MeetingDetailContract.View>(view), MeetingDetailContract.Presenter {

    /**
     * Each field keeps only the most recent Call for one endpoint; starting the same action again
     * overwrites it, so cancelApiCalls can only reach the latest request of each kind.
     */
    private var callUpdatedMeetingStatus: Call<BaseResponse<Any>>? = null
    private var proposeNewTime: Call<BaseResponse<Meeting>>? = null
    private var callUserDetail: Call<BaseResponse<AllPeople>>? = null
    private var validateJoinMeeting: Call<BaseResponse<ValidateJoinMeeting>>? = null
    private var joinPhysicalMeeting: Call<BaseResponse<PhysicalMeetingResponse>>? = null
    private var getMeetingDetail: Call<BaseResponse<Meeting>>? = null

    /**
     * Updates a meeting's status on the server and, on success, tells the view the new status
     * together with the optional reason; the reason is passed both to the server and back to the
     * view unchanged.
     */
    override fun callApi(token: String, editionId: Int, meetingId: Int, meetingStatus: EnumMeetingStatus, reason: String?, cancelledUserId: Int?) {
        if (!isViewAttached()) return
        view?.let {
            it.showProgressDialog(it.getStringRes(R.string.please_wait))
            // A no-show is sent to the server as a cancellation
            var status = meetingStatus
            if (meetingStatus ==  EnumMeetingStatus.NO_SHOW)
                status = EnumMeetingStatus.CANCELLED
            // Only the mapped status goes over the wire, as its value field; cancelledUserId is
            // not part of this request.
            callUpdatedMeetingStatus = NetworkController.getInstance().b2bApi.updateMeetingStatus(token, editionId, meetingId, status.value, reason)
            NetworkController.getInstance().NetworkCall(callUpdatedMeetingStatus, object : IApiResponse<BaseResponse<Any>> {
                override fun onSuccess(response: BaseResponse<Any>) {
                    it.hideProgressDialog()
                    // The view gets the original meetingStatus, not the mapped one: for a NO_SHOW
                    // the server receives CANCELLED.value while updateMeetingStatus is called with
                    // NO_SHOW, so the screen can still show a no-show.
                    it.updateMeetingStatus(meetingStatus, reason)
                }

                override fun onError(throwable: Throwable) {
                    it.hideProgressDialog()
                    // Error messages are chosen in order: a FailureException with a non-empty
                    // server message shows that message, and one with a null or empty message
                    // shows R.string.failed. Any other throwable shows its localizedMessage, or
                    // R.string.failure_parse_message when that is null.
                    if (throwable is FailureException)
                        // The dialog is hidden through the view captured when the call started,
                        // while the message goes through the presenter's view property as it is
                        // when the callback runs, so it is skipped if that property is null by
                        // then.
                        view?.showErrorMessage(if (TextUtils.isEmpty(throwable.error.message)) it.getStringRes(R.string.failed) else throwable.error.message)
                    else
                        view?.showErrorMessage(throwable.localizedMessage
                                ?: it.getStringRes(R.string.failure_parse_message))
                }
            })
        }
    }

    override fun proposeNewTime(meetingId: Int, storeMeeting: StoreMeeting) {
        if (!isViewAttached()) return
        view?.let {
            it.showProgressDialog(it.getStringRes(R.string.please_wait))
            NetworkController.getInstance().NetworkCall(proposeNewTime, object : IApiResponse<BaseResponse<Meeting>> {
                override fun onSuccess(response: BaseResponse<Meeting>) {
                    // A successful response only closes the dialog; no view method receives the
                    // returned meeting.
                    it.hideProgressDialog()
                }

                override fun onError(throwable: Throwable) {
                    it.hideProgressDialog()
                    if (throwable is FailureException)
                        view?.showErrorMessage(if (TextUtils.isEmpty(throwable.error.message)) it.getStringRes(R.string.failed) else throwable.error.message)
                    else
                        view?.showErrorMessage(throwable.localizedMessage
                                ?: it.getStringRes(R.string.failure_parse_message))
                }
            })
        }
    }


    override fun validateJoinMeeting(token: String, editionId: Int, meetingId: Int) {
        if (!isViewAttached()) return
        view?.let {
            it.showProgressDialog(it.getStringRes(R.string.please_wait))
            validateJoinMeeting = NetworkController.getInstance().b2bApi.validateJoinMeeting(token, meetingId)
            NetworkController.getInstance().NetworkCall(validateJoinMeeting, object : IApiResponse<BaseResponse<ValidateJoinMeeting>> {
                override fun onSuccess(response: BaseResponse<ValidateJoinMeeting>) {
                    it.hideProgressDialog()
                    // Navigation to the meeting screen happens only after the server answers
                    // successfully, and the returned ValidateJoinMeeting data is handed on as is;
                    // on any error the user stays on this screen and sees the error message.
                    it.navigateToMeetingScreen(response.data)
                }

                override fun onError(throwable: Throwable) {
                    it.hideProgressDialog()
                    if (throwable is FailureException)
                        view?.showErrorMessage(if (TextUtils.isEmpty(throwable.error.message)) it.getStringRes(R.string.failed) else throwable.error.message)
                    else
                        view?.showErrorMessage(throwable.localizedMessage
                                ?: it.getStringRes(R.string.failure_parse_message))
                }
            })
        }
    }

    override fun fetchUserDetail(token: String, editionId: Int, registrationId: Int, recommendation: Int) {
        if (!isViewAttached()) return
        view?.let {
            it.showProgressDialog(it.getStringRes(R.string.please_wait))
            // Only token, editionId and registrationId are sent; recommendation is kept in the
            // closure and only used for navigation afterwards.
            callUserDetail = NetworkController.getInstance().b2bApi.fetchUserDetail(token, editionId, registrationId)
            NetworkController.getInstance().NetworkCall(callUserDetail, object : IApiResponse<BaseResponse<AllPeople>> {
                override fun onSuccess(response: BaseResponse<AllPeople>) {
                    // The fetched person is written to Realm asynchronously before navigating, so
                    // the detail screen, which receives only the registrationId, can find the
                    // record locally; the progress dialog stays up until the write callback fires.
                    RealmSingleton.insertObjectASyncT(response.data, object : RealmSingleton.RealmCallBack {
                        override fun onSuccess() {
                            it.hideProgressDialog()
                            it.navigateToDetailScreen(registrationId, recommendation)
                        }

                        // If the Realm write fails, the dialog is closed but no navigation happens
                        // and no message is shown.
                        override fun onFailed(error: Throwable) {
                            it.hideProgressDialog()
                        }
                    })
                }

                override fun onError(throwable: Throwable) {
                    it.hideProgressDialog()
                    if (throwable is FailureException)
                        view?.showErrorMessage(if (TextUtils.isEmpty(throwable.error.message)) it.getStringRes(R.string.failed) else throwable.error.message)
                    else
                        view?.showErrorMessage(throwable.localizedMessage
                                ?: it.getStringRes(R.string.failure_parse_message))
                }
            })
        }
    }

    /**
     * Cancels every stored Call that is non-null; fields that were never assigned are skipped by
     * the safe calls. The fields are not cleared, so a later action simply stores a new Call in
     * place of the cancelled one.
     */
    override fun cancelApiCalls() {
        callUpdatedMeetingStatus?.cancel()
        proposeNewTime?.cancel()
        callUserDetail?.cancel()
        validateJoinMeeting?.cancel()
        joinPhysicalMeeting?.cancel()
        getMeetingDetail?.cancel()
    }

    /**
     * Sends the check-in or check-out request as given; meetingRole is not sent to the server and
     * is only echoed back to the view with the original request and the response data.
     */
    override fun checkInAndCheckOutPhysicalMeeting(meetingRole: Int, request: PhysicalMeetingRequest) {
        if (!isViewAttached()) return
        view?.let {
            it.showProgressDialog(it.getStringRes(R.string.please_wait))
            joinPhysicalMeeting = NetworkController.getInstance().b2bApi.checkInAndCheckOutForPhysicalMeeting(request)
            NetworkController.getInstance().NetworkCall(joinPhysicalMeeting, object : IApiResponse<BaseResponse<PhysicalMeetingResponse>> {
                override fun onSuccess(response: BaseResponse<PhysicalMeetingResponse>) {
                    it.hideProgressDialog()
                    it.physicalMeetingResponse(meetingRole, request, response.data)
                }

                override fun onError(throwable: Throwable) {
                    it.hideProgressDialog()
                    if (throwable is FailureException)
                        view?.showErrorMessage(if (TextUtils.isEmpty(throwable.error.message)) it.getStringRes(R.string.failed) else throwable.error.message)
                    else
                        view?.showErrorMessage(throwable.localizedMessage
                                ?: it.getStringRes(R.string.failure_parse_message))
                }
            })
        }
    }

    /**
     * Reloads a single meeting by edition and meeting id and replaces the view's meeting object
     * with the server copy on success.
     */
    override fun getMeeting(token: String, editionId: Int, meetingId: Int) {
        if (!isViewAttached()) return
        view?.let {
            it.showProgressDialog(it.getStringRes(R.string.please_wait))
            getMeetingDetail = NetworkController.getInstance().b2bApi.getMeeting(token, editionId, meetingId)
            NetworkController.getInstance().NetworkCall(getMeetingDetail, object : IApiResponse<BaseResponse<Meeting>> {
                override fun onSuccess(response: BaseResponse<Meeting>) {
                    it.hideProgressDialog()
                    it.updateMeetingObject(response.data)
                }

                override fun onError(throwable: Throwable) {
                    it.hideProgressDialog()
                    if (throwable is FailureException)
                        view?.showErrorMessage(if (TextUtils.isEmpty(throwable.error.message)) it.getStringRes(R.string.failed) else throwable.error.message)
                    else
                        view?.showErrorMessage(throwable.localizedMessage
                                ?: it.getStringRes(R.string.failure_parse_message))
                }
            })
        }
    }
}
