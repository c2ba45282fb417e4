/*
 * Connects the product detail view with its presenter, which loads the product, toggles the user's
 * favourite, saves a business-card lead and deletes a product, and answers through the three view
 * callbacks.
 */
package com.dalnobex.event.ui.product.detail

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMFavoriteProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead

interface ProductDetailContract {
    interface View : IBaseView {
        fun onBindProductDetail(productDetail: RMExhibitorProduct)
        fun favoriteUpdated(favorite: Boolean, message: String)
        fun deleteProductSuccess()
    }

    interface Presenter : IBasePresenter<View> {
        fun populateProductDetail(editionId: Int, productId: Int)
        /**
         * favorite is the new state that is wanted, not the current one.
         */
        fun changeFavorite(previousReference: RMFavoriteProduct?, editionId: Int, productId: Int, categoryId: Int, favorite: Boolean)
        fun saveLead(exhibitorId: Int, leadDetail: RMLead)
        fun deleteProduct(product: RMExhibitorProduct)
    }
}
