/*
 * Receives the result of the app-modules fetch and hands the visitor menu list and the module list
 * to the presenter's view. Messages are dropped when the view is detached or the result is not a
 * success.
 */
package com.dalnobex.event.ui.home

import android.os.Message
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.ui.base.AppConstants
import org.parceler.Parcels

class FetchAppModulesHandler(private val presenter: HomePagePresenter,
                             view: HomePageContract.View) : MyHandlerImpl(view) {

    override fun receiveMessage(msg: Message) {
        if (!presenter.isViewAttached) return
        if (this.isSuccess) {
            val bundle = msg.data
            // Both lists are Parceler-wrapped in the message bundle under the keys "Visitor" and
            // AppConstants.APP_EXTRA_MODULES. The visitor list may hold null entries.
            val visitor: MutableList<NavigationMenuDetail?> = Parcels.unwrap(bundle.getParcelable("Visitor"))
            val modules: MutableList<NavigationMenuDetail> = Parcels.unwrap(bundle.getParcelable(AppConstants.APP_EXTRA_MODULES))
            presenter.view?.onBindExploreList(visitor, modules)
        }
    }


}
