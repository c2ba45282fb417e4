/*
 * Pairs the My Products screen with its presenter. The presenter loads or syncs the user's
 * exhibitor; the view binds it, shows or hides the empty text and stops the pull-down spinner.
 */
package com.dalnobex.event.ui.product.userlist

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.response.authuser.RMRegistration

interface MyProductListContract {
    interface View : IBaseView {
        fun onBindMyExhibitorDetail(registration: RMRegistration)
        fun productEmptyVisibility(visibility: Boolean)
        fun swipeRefreshing(refreshing: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchMyExhibitorDetail(appEditionId: Int)
        fun refreshMyProducts(appEditionId: Int)
    }
}
