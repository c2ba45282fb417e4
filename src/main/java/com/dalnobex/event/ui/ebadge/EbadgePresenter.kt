/*
 * Reads the registration synchronously from Realm, without a network call, and reports the outcome
 * to the view at once.
 */
package com.dalnobex.event.ui.ebadge

import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.response.authuser.RMRegistration

/** Loads the user's stored registration of the edition for the stand-alone badge. */
class EbadgePresenter(view: EbadgeContract.View) : BasePresenter<EbadgeContract.View>(view), EbadgeContract.Presenter {

    override fun fetchRegistrationDetails(registrationNumber: Int, editionId: Int) {
        val view = view ?: return
        val registration = RealmSingleton.selectRecordAsJavaModel(RMRegistration::class.java, "registrationId", registrationNumber)
            ?.takeIf { it.editionId == editionId }
        view.emptyLayoutVisibility(registration == null)
        if (registration == null) view.showErrorMessage(view.getStringRes(R.string.something_went_wrong))
        else view.populateData(registration)
    }
}
