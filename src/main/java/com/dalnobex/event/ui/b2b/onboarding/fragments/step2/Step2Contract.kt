/*
 * Defines the contract for the second onboarding step. The presenter sends a user interest and
 * profile request and forwards match-making lists. The view shows the results, messages and the
 * move to the next step.
 */
package com.dalnobex.event.ui.b2b.onboarding.fragments.step2

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.onboarding.request.UserInterestAndProfile
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMakingOptions

interface Step2Contract {

    interface View : IBaseView {
        fun showMatchMakingOptions(
            parentPosition: Int,
            isMultiSelect:Boolean,
            matchMakingOptions: MutableList<MatchMakingOptions>
        )

        fun emptyLayoutVisibility(visibility: Boolean)

        fun populateData(matchMakings: List<MatchMaking>)

        fun showSuccessMessage(message: String)

        fun proceedToNext(forward: Boolean)

        fun showErrorMessage(message: String?)


    }

    interface Presenter : IBasePresenter<View> {
        /**
         * filePath defaults to null, so callers may pass only the request.
         */
        fun callUserInterestAndProfile(filePath: String?=null, request: UserInterestAndProfile)

        fun cancelApiCalls()

        fun populateData(matchMakings: List<MatchMaking>)
    }


}
