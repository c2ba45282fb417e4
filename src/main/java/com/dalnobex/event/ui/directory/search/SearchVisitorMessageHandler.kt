/*
 * Delivers search results from a handler message to the attached view. A successful message
 * carries the visitor list in obj and a failed one yields an empty list. In either case the
 * refresh spinner stops afterwards.
 */
package com.dalnobex.event.ui.directory.search

import android.os.Message

import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.helper.MyHandlerImpl

class SearchVisitorMessageHandler(private val presenter: SearchVisitorPresenter,
                                  view: SearchVisitorContract.View) : MyHandlerImpl(view) {

    override fun receiveMessage(msg: Message) {
        super.receiveMessage(msg)

        if (!presenter.isViewAttached()) {
            return
        }

        if (isSuccess()) {
            val visitors = msg.obj
            presenter.view?.onBindVisitors(visitors as MutableList<VisitorInfo>)
        } else {
            presenter.view?.onBindVisitors(emptyList())
        }

        presenter.view?.setRefreshing(false)
    }
}
