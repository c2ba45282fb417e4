/*
 * Pairs onboarding step 1 with its presenter. The presenter loads the matchmaking questions, from
 * the network or through a cache, and saves the chosen interests. It replies through populateData,
 * showErrorMessage or proceedToNext.
 */
package com.dalnobex.event.ui.b2b.onboarding.fragments.step1

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.onboarding.request.UserInterestRequest
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking

interface Step1Contract {

    interface View : IBaseView {
        fun populateData(matchMakings: MutableList<MatchMaking>)

        fun showErrorMessage(message: String)

        /**
         * forward goes on to the host's move: true opens step 2, false goes back.
         */
        fun proceedToNext(forward: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun callApi(editionId: Int, token: String)

        fun callApiUsingCacheInterceptor()

        fun callSaveMatchMakingApi(userInterestRequest: UserInterestRequest)

        fun cancelApiCalls()
    }
}
