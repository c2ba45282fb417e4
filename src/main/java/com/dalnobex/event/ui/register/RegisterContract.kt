/*
 * Links the register screen to its presenter: one request with edition and email, answered by a
 * success message or an error.
 */
package com.dalnobex.event.ui.register

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface RegisterContract {
    interface View : IBaseView {
        fun registerResponse(message: String)
        fun showErrorMessage(message: String, isSuccess: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun doRegister(appEditionId: Int, email: String)
    }
}
