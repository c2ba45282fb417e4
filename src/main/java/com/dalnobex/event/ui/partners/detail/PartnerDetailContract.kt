/*
 * Pairs the partner detail fragment with its presenter. The fragment calls callApi for an
 * exhibitor's brands and members, and fetchUserDetail for a person who is not stored locally; the
 * view offers show, hide and navigate callbacks for the results.
 */
package com.dalnobex.event.ui.partners.detail

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.exhibitor.Brands

interface PartnerDetailContract {
    interface View : IBaseView {
        fun navigateToDetailScreen(registrationId: Int, recommendation: Int)
        fun showBrandsLayout(brands: List<Brands>)
        fun hideBrandsView()
        fun showMembersLayout(members: List<AllPeople>)
        fun hideMembersView()
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchUserDetail(token: String, editionId: Int, registrationId: Int, recommendation: Int)
        fun callApi(token: String, editionId: Int, exhibitorId: Int)
        fun cancelApiCalls()
    }
}
