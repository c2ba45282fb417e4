/*
 * Handles an exhibitor lookup result for MyProductListPresenter. Success binds the RMRegistration
 * on the view. Failure shows the empty product state, stops swipe refreshing and toasts the
 * message.
 */
package com.dalnobex.event.ui.product.userlist

import android.os.Message
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.networking.response.authuser.RMRegistration

class UserExhibitorInfoHandler internal constructor(
        private val presenter: MyProductListPresenter,
        view: MyProductListContract.View) : MyHandlerImpl(view) {

    override fun receiveMessage(msg: Message) {
        super.receiveMessage(msg)
        // Results delivered after the view has detached are ignored, which keeps the code from
        // touching a detached view.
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
