/*
 * Defines the MVP pair for the e-badge. The presenter looks up a registration by registration
 * number and edition. The view then either fills the badge with it, or shows an error message and
 * the empty layout.
 */
package com.dalnobex.event.ui.ebadge

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.response.authuser.RMRegistration

interface EbadgeContract {
    interface View : IBaseView {
        fun emptyLayoutVisibility(visibility: Boolean)
        fun showErrorMessage(message: String)
        fun populateData(registration: RMRegistration)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchRegistrationDetails(registrationNumber: Int, editionId: Int)
    }
}
