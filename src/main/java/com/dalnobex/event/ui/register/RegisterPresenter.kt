/*
 * Checks connectivity, shows a progress dialog and sends one register call. The response or error
 * goes to whichever view is attached when it arrives.
 */
package com.dalnobex.event.ui.register

import com.dalnobex.event.R
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.FailureException
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController

/** Sends a registration request for an email address to the edition's organisers. */
class RegisterPresenter(view: RegisterContract.View) : BasePresenter<RegisterContract.View>(view), RegisterContract.Presenter {

    override fun doRegister(appEditionId: Int, email: String) {
        // With no attached view nothing is sent.
        val view = view ?: return
        // Offline, the error is shown and no request or dialog starts.
        if (!view.isNetworkConnected) return view.showErrorMessage(view.getStringRes(R.string.no_internet), false)
        view.showProgressDialog(view.getStringRes(R.string.please_wait))
        NetworkController.getInstance().NetworkCall(NetworkController.getInstance().apiMethods.register(appEditionId, email),
            object : IApiResponse<BaseResponse<Any>> {
                override fun onSuccess(response: BaseResponse<Any>) {
                    // The view is looked up again because it may have detached during the call.
                    // The dialog is hidden on both outcomes.
                    this@RegisterPresenter.view?.apply {
                        hideProgressDialog()
                        // A missing message is passed on as an empty string.
                        registerResponse(response.msg ?: "")
                    }
                }

                override fun onError(throwable: Throwable) {
                    this@RegisterPresenter.view?.apply {
                        hideProgressDialog()
                        // Shows the backend's own error message when the failure carries one,
                        // otherwise a generic text.
                        showErrorMessage((throwable as? FailureException)?.error?.message ?: getStringRes(R.string.something_went_wrong), false)
                    }
                }
            })
    }
}
