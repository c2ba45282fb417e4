/*
 * Joins the profile screen and its presenter. The presenter builds the labelled rows, interests
 * and matchmaking data, checks a meeting before joining it and saves changed interests. The view
 * binds each result.
 */
package com.dalnobex.event.ui.profile

import com.dalnobex.event.dao.model.product.ProdCategoryResponse.ProductCategoryDetail
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking

interface ProfileDetailContract {
    interface View : IBaseView {
        /**
         * Receives the stored profile together with its rows, already labelled and in screen
         * order.
         */
        fun onBindProfileRowDetail(profileDetail: ProfileDetail, profileRowList: List<ProfileRowDetail>)
        fun onBindContactProdCategoryList(productCategories: List<ProductCategoryDetail>)
        fun onSwipeRefreshing(refreshing: Boolean)
        fun navigateToMeetingScreen(validateJoinMeeting: ValidateJoinMeeting)
        /**
         * Gets the matchmaking criteria once the backend returns them.
         */
        fun populateData(matchMakings: MutableList<MatchMaking>)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchProfileRowDetail()
        fun validateJoinMeeting(token: String, editionId: Int, meetingId: Int)
        fun saveInterests(interests: List<ProductCategoryDetail>)
    }
}
