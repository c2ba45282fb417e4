/*
 * Submits a UserInterestAndProfile request through NetworkController and keeps the call so it can
 * be cancelled. It reports success, or a chosen error text, back to the attached view, and it
 * passes match-making lists straight through to the view.
 */
package com.dalnobex.event.ui.b2b.onboarding.fragments.step2

import android.text.TextUtils
import com.dalnobex.event.R
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.FailureException
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.onboarding.request.UserInterestAndProfile
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import retrofit2.Call

class Step2Presenter (view: Step2Contract.View) : BasePresenter<Step2Contract.View>(view),
    Step2Contract.Presenter {

    /**
     * Holds the most recent save call. Each submit replaces it, so cancelApiCalls affects only the
     * latest request.
     */
    private var saveMatchMakingApi: Call<BaseResponse<Any>>? = null

    override fun callUserInterestAndProfile(filePath: String?, request: UserInterestAndProfile) {
        // Without an attached view no dialog can be shown, so nothing is sent.
        if (!isViewAttached) return

        view?.apply {
            showProgressDialog(getStringRes(R.string.please_wait))
            saveMatchMakingApi = NetworkController.getInstance().b2BApi.saveUserInterestAndProfile(request)

            NetworkController.getInstance().NetworkCall(saveMatchMakingApi, object :
                IApiResponse<BaseResponse<Any>> {
                override fun onSuccess(response: BaseResponse<Any>) {
                    hideProgressDialog()
                    showSuccessMessage(getStringRes(R.string.updated_success))
                    proceedToNext(true)
                }

                override fun onError(throwable: Throwable) {
                    hideProgressDialog()
                    if (throwable is FailureException) {
                        // TextUtils.isEmpty is true for null too, so the forced unwrap below is
                        // reached only with a non-empty message.
                        view?.showErrorMessage(
                            if (TextUtils.isEmpty(throwable.error.message))
                            getStringRes(R.string.failed)
                        else
                            throwable.error.message!!)
                    } else run {
                        // Errors other than FailureException fall back to the parse-failure string
                        // when they carry no localized message.
                        view?.showErrorMessage(throwable.localizedMessage
                            ?: getStringRes(R.string.failure_parse_message))
                    }
                }
            })
        }
    }

    override fun cancelApiCalls() {
        // Does nothing if no request has been made yet.
        saveMatchMakingApi?.cancel()
    }

    override fun populateData(matchMakings: List<MatchMaking>) {
        view?.populateData(matchMakings)
    }

}
