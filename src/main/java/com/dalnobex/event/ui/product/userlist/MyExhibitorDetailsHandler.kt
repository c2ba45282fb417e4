/*
 * Handles the result of an exhibitor lookup for MyProductListPresenter. On success it passes the
 * RMRegistration to the view. On failure it shows the empty state, stops the refresh spinner and
 * shows the message.
 */
package com.dalnobex.event.ui.product.userlist

import android.os.Message
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.networking.response.authuser.RMRegistration

class MyExhibitorDetailsHandler internal constructor(
        private val presenter: MyProductListPresenter,
        view: MyProductListContract.View) : MyHandlerImpl(view) {

    override fun receiveMessage(msg: Message) {
        super.receiveMessage(msg)
        // A result that arrives after the view detaches is dropped.
        if (!presenter.isViewAttached) {
            return
        }
        if (isSuccess) {
            val registration = msg.obj as RMRegistration
            presenter.view?.onBindMyExhibitorDetail(registration)
        } else {
            presenter.view?.productEmptyVisibility(true)
            presenter.view?.swipeRefreshing(false)
            presenter.view?.showToastMessage(message)
        }
    }
}
