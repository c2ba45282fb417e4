/*
 * Defines the MVP pair for the screen of visitors who favourited the user's items. fetchFavoriteBy
 * starts the load. The view receives two separate lists, product favourites and exhibitor
 * favourites, along with the refresh and empty-state switches.
 */
package com.dalnobex.event.ui.directory.visitor

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.networking.response.visitordirectory.RMVisitorsFavExhibitor
import com.dalnobex.event.networking.response.visitordirectory.RMVisitorsFavProduct

interface VisitorContract {

    interface View : IBaseView, IDataManager {
        fun refreshPage()
        fun onBindFavoriteByList(list: List<RMVisitorsFavProduct>)
        fun onBindExhibitorFavoriteByList(list: List<RMVisitorsFavExhibitor>)
        fun setSwipeRefreshing(refreshing: Boolean)
        fun emptyStateVisibility(visibility: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        /**
         * In VisitorListPresenter, refresh true uses the swipe indicator and false uses the
         * progress dialog.
         */
        fun fetchFavoriteBy(refresh: Boolean)
    }
}
