/*
 * Works on the product that populateProductDetail loads into local state; favourite changes apply
 * only to that cached product. Leads go through LeadDao and are followed by a sync of the leads. A
 * deletion only changes the status in Realm. Local edits are written in Realm transactions and
 * left unsynced for a later sync.
 */
package com.dalnobex.event.ui.product.detail

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.local.LeadDao
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMFavoriteProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead
import com.dalnobex.event.ui.exhibitor.detail.syncLeads
import com.dalnobex.event.utils.forceDateToDubai
import java.util.Date

class ProductDetailPresenter(view: ProductDetailContract.View) : BasePresenter<ProductDetailContract.View>(view),
    ProductDetailContract.Presenter {
    /**
     * The view must also implement IDataManager; otherwise this cast throws during construction.
     */
    private val dataManager = view as IDataManager
    /**
     * Set by populateProductDetail; changeFavorite does nothing until this product's id matches.
     */
    private var product: RMExhibitorProduct? = null

    override fun populateProductDetail(editionId: Int, productId: Int) {
        val view = view ?: return
        // Matched on both id and edition, so a product from another edition counts as not found
        // and the screen closes.
        product = RealmSingleton.selectRecordAsJavaModel(
            RMExhibitorProduct::class.java, arrayOf("exhibitorProductId", "editionId"), arrayOf(productId, editionId)
        )
        product?.let { view.onBindProductDetail(it) } ?: run {
            view.showToastMessage(view.getStringRes(R.string.product_detail_not_found))
            view.closeActivity()
        }
    }

    /** Status 1 marks the product, 3 unmarks it; both wait unsynced for the next sync. */
    override fun changeFavorite(previousReference: RMFavoriteProduct?, editionId: Int, productId: Int, categoryId: Int, favorite: Boolean) {
        // Ignores calls made before loading and calls for any product other than the loaded one.
        val detail = product?.takeIf { it.exhibitorProductId == productId } ?: return
        RealmSingleton.realm.executeTransaction {
            val mark = RMFavoriteProduct().apply {
                exhibitorProductId = productId
                this.editionId = editionId
                userId = dataManager.appPreferenceManager.registrationNumber
                status = if (favorite) 1 else 3
                isSynced = false
                updatedAt = Date().forceDateToDubai()
            }
            // Marking stores the record and links its managed copy to the product; unmarking
            // clears the link and stores the status-3 record on its own.
            detail.favoriteProduct = if (favorite) it.copyToRealmOrUpdate(mark) else null
            if (!favorite) it.insertOrUpdate(mark)
        }
        // Runs after the transaction has committed.
        view?.favoriteUpdated(favorite, dataManager.getStringRes(if (favorite) R.string.added else R.string.removed))
    }

    override fun saveLead(exhibitorId: Int, leadDetail: RMLead) {
        val view = view ?: return
        // Offline, nothing is saved and no progress dialog appears.
        if (!view.isNetworkConnected) return view.showToastMessage(view.getStringRes(R.string.no_internet))
        view.showProgressDialog(view.getStringRes(R.string.please_wait))
        LeadDao(dataManager).saveLead(exhibitorId, leadDetail, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                // The result goes to whichever view is attached when it arrives, or to none.
                val attached = this@ProductDetailPresenter.view ?: return
                attached.hideProgressDialog()
                if (!isSuccess) return attached.showCustomMessage(message, false)
                attached.showCustomMessage(attached.getStringRes(R.string.business_card_dropped), true)
                // The leads sync starts only after a successful save.
                syncLeads(leadDetail.editionId)
            }
        }))
    }

    /** The product is marked deleted (status 3) and goes to the backend with the next sync. */
    override fun deleteProduct(product: RMExhibitorProduct) {
        RealmSingleton.realm.executeTransaction {
            product.status = 3
            product.isSynced = false
            product.updatedAt = Date().forceDateToDubai()
        }
        view?.deleteProductSuccess()
    }
}
