/*
 * Loads the signed-in exhibitor for the My Products screen through ExhibitorDao, either directly
 * or after a backend sync of products and their images. Results come back through main-looper
 * handlers, so the handler code runs on the UI thread. Each step first checks that a view is still
 * attached.
 */
package com.dalnobex.event.ui.product.userlist

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.dao.local.ExhibitorDao
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.utils.EasyPreference

class MyProductListPresenter(view: MyProductListContract.View) : BasePresenter<MyProductListContract.View>(view),
    MyProductListContract.Presenter {
    /**
     * The view must also implement IDataManager, or construction fails with a ClassCastException.
     */
    private val exhibitorDao = ExhibitorDao(view as IDataManager)

    override fun fetchMyExhibitorDetail(appEditionId: Int) {
        val view = view ?: return
        exhibitorDao.getMyExhibitorDetail(appEditionId, Handler(Looper.getMainLooper(), MyExhibitorDetailsHandler(this, view)))
    }

    /** Syncs the products with the backend, then reads the user's exhibitor again. */
    override fun refreshMyProducts(appEditionId: Int) {
        val view = view ?: return
        val preference = EasyPreference.with(MyApp.getMyAppContext())
        // Token and edition come from the stored preferences, with "" and 0 when missing. Only the
        // products and productImages sets are synced.
        SaveDataService.sync(MyApp.getMyAppContext(), preference.getString("token", ""), preference.getInt("edition_id", 0), -1,
            true, listOf("products", "productImages"), false, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    // The sync can outlast the screen, so the view is looked up again, and nothing
                    // is read once it has detached.
                    val attached = this@MyProductListPresenter.view ?: return
                    exhibitorDao.getMyExhibitorDetail(appEditionId, Handler(Looper.getMainLooper(), UserExhibitorInfoHandler(this@MyProductListPresenter, attached)))
                }
            }))
    }
}
