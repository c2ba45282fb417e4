/*
 * Declares the login screen's contract: the presenter checks the chosen edition, signs in a user
 * or a guest and downloads edition data, and it reports each outcome through the view's callbacks.
 */
package com.dalnobex.event.ui.login

import com.dalnobex.event.dao.model.auth.GuestRequest
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.google.android.material.textfield.TextInputEditText

interface LoginContract {
    interface View : IBaseView {
        fun invalidateNavigationMenu(visibility: Boolean)
        fun loggedInSuccess(appEditionId: Int)
        fun guestAccessSuccess(appEditionId: Int)
        fun showErrorMessage(editText: TextInputEditText, message: String?)
        fun showErrorMessage(message: String?)
        fun showResponseMessage(message: String, isSuccess: Boolean)
        fun downloadSuccess(appEditionId: Int)
        fun downloadFailed(message: String)
        /**
         * registration is null for a guest login, and profileDetail may be null as well.
         */
        fun proceedWithSession(rmRegistration: RMRegistration?, profileDetail: ProfileDetail?)
    }

    interface Presenter : IBasePresenter<View> {
        fun validateExhibition()
        fun login(appEditionId: Int, editionId: Int, request: GuestRequest)
        fun downloadAllData(appEditionId: Int, services: List<String>?)
    }
}
