/*
 * Drives two server requests for the abstract detail screen and turns their results into view
 * actions. Each request first checks that a view is attached, shows a wait dialog, keeps its
 * Retrofit call in a field and hands it to NetworkController, and every outcome hides the dialog
 * again. The user-detail result is written to Realm, and navigation waits until that write
 * finishes. The meeting validation result goes straight to the view. cancelApiCalls cancels
 * whichever stored calls exist.
 */
package com.dalnobex.event.ui.epostersabstracts.detail

import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import retrofit2.Call

class AbstractDetailPresenter(view: AbstractDetailContract.View) : BasePresenter<AbstractDetailContract.View>(view), AbstractDetailContract.Presenter {
    /**
     * Kept so cancelApiCalls can reach it; each fetchUserDetail call replaces it with a new call.
     */
    private var callUserDetail: Call<BaseResponse<AllPeople>>? = null
    private var validateJoinMeeting: Call<BaseResponse<ValidateJoinMeeting>>? = null

    /**
     * recommendation is not sent to the server; it is only passed on to navigateToDetailScreen
     * once the user data is stored.
     */
    override fun fetchUserDetail(
        token: String, editionId: Int, registrationId: Int,
        recommendation: Int
    ) {
        // With no attached view, nothing is shown and no request starts.
        if (!isViewAttached) return
        view?.let { view ->
            view.showProgressDialog(view.getStringRes(R.string.please_wait))
            callUserDetail = NetworkController.getInstance().b2BApi
                .fetchUserDetail(token, editionId, registrationId)
            NetworkController.getInstance().NetworkCall(callUserDetail,
                object : IApiResponse<BaseResponse<AllPeople>> {
                    override fun onSuccess(response: BaseResponse<AllPeople>) {
                        // Navigation runs only after the async Realm insert reports success, so
                        // the person record is stored before the detail screen opens.
                        RealmSingleton.insertObjectASyncT(response.data, object : RealmSingleton.RealmCallBack {
                            override fun onSuccess() {
                                view.hideProgressDialog()
                                view.navigateToDetailScreen(registrationId, recommendation)
                            }

                            // When storing fails, the dialog closes but no message appears and no
                            // navigation happens.
                            override fun onFailed(error: Throwable) {
                                view.hideProgressDialog()
                            }
                        })
                    }

                    override fun onError(throwable: Throwable) {
                        view.hideProgressDialog()
                        view.showCustomMessage(throwable.localizedMessage, false)
                    }
                })
        }
    }

    /**
     * Cancels only the fields that are set; a field left null because its request never ran is
     * skipped.
     */
    override fun cancelApiCalls() {
        callUserDetail?.cancel()
        validateJoinMeeting?.cancel()
    }

    override fun validateJoinMeeting(token: String, editionId: Int, meetingId: Int) {
        if (!isViewAttached) return
        view?.let { view ->
            view.showProgressDialog(view.getStringRes(R.string.please_wait))
            validateJoinMeeting = NetworkController.getInstance().b2BApi
                .validateJoinMeeting(token, meetingId)
            NetworkController.getInstance().NetworkCall(validateJoinMeeting,
                object : IApiResponse<BaseResponse<ValidateJoinMeeting>> {
                    // A successful validation closes the dialog and opens the meeting.
                    override fun onSuccess(response: BaseResponse<ValidateJoinMeeting>) {
                        view.hideProgressDialog()
                        view.navigateToMeetingScreen(response.data)
                    }

                    override fun onError(throwable: Throwable) {
                        view.hideProgressDialog()
                        view.showCustomMessage(throwable.localizedMessage, false)
                    }
                })
        }
    }
}
