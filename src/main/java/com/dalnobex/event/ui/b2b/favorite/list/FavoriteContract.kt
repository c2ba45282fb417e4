/*
 * Defines the view and presenter for one favourites tab. The presenter fetches, page by page,
 * either the people the user favourited or the people who favourited the user, or it reads them
 * from the local store. It answers the view with loader calls, an empty state, or people together
 * with section headers keyed by row.
 */
package com.dalnobex.event.ui.b2b.favorite.list

import android.util.SparseArray
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.ui.b2b.favorite.list.adapter.FavoriteSection

interface FavoriteContract {
    interface View : IBaseView {
        fun showLoader(pageNum: Int, message: String)
        fun hideLoader(pageNum: Int)
        fun emptyLayoutVisibility(visibility: Boolean)
        fun populateFavorites(sections: SparseArray<FavoriteSection>, list: List<AllPeople>, pageNum: Int)
        /**
         * Used for later pages, which FavoriteFragment appends after the rows already shown.
         */
        fun updateFavorites(sections: SparseArray<FavoriteSection>, list: List<AllPeople>, pageNum: Int, lastItemPosition: Int)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchMyFavorites(registrationId: Int, editionId: Int, sortBy: Int, pageNum: Int, lastItemPosition: Int)
        fun fetchFavoritedMe(registrationId: Int, editionId: Int, sortBy: Int, pageNum: Int, lastItemPosition: Int)
        fun cancelApiCalls()
        /**
         * favoriteType true reads the user's own favourites and false reads who favourited the
         * user, as FavoriteFragment passes it.
         */
        fun loadDataFromRealm(limit: Long, sortBy: Int, offset: Int, favoriteType: Boolean, lastItemPosition: Int)
    }
}
