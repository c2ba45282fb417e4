/*
 * Takes the message-list result delivered to a handler and passes it to the presenter's view. On
 * success it binds the list, and on failure it shows the message as a toast. In both cases it
 * updates the empty state and stops the refresh spinner.
 */
package com.dalnobex.event.ui.directory.message

import android.os.Message
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.networking.response.messaging.RMExhibitorAppMessage

/**
 * Handles the message list response and updates the attached view.
 */
class FetchMessageListHandler(private val presenter: ExMessagingPresenter, private val swipeRefresh: Boolean, mView: ExMessagingContract.View) : MyHandlerImpl(mView) {
    override fun receiveMessage(msg: Message) {
        super.receiveMessage(msg)

        // Results that arrive after the view is detached are dropped.
        if (!presenter.isViewAttached()) {
            return
        }

        var hasData = false
        if (isSuccess()) {
            // An empty list leaves hasData false, so the empty layout is shown even on success.
            val messageList = msg.obj as MutableList<RMExhibitorAppMessage>
            hasData = messageList.isNotEmpty()
            presenter.view?.onBindMessages(messageList)

            if (swipeRefresh) {
                presenter.view?.setSwipeRefreshing(false)
            }
        } else {
            presenter.view?.showToastMessage(getMessage())
        }

        presenter.view?.emptyLayoutVisibility(!hasData)

        // Runs whatever swipeRefresh is, so the spinner always stops after a result.
        presenter.view?.setSwipeRefreshing(false)
    }
}
