/*
 * Defines the MVP pair for the visitor search. The presenter searches by text, and saveVisitor
 * passes the chosen VisitorInfo on to the view's navigateToMessage. The view shows the matches and
 * a refreshing state.
 */
package com.dalnobex.event.ui.directory.search

import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.helper.mvp.IDataManager

interface SearchVisitorContract {

    interface View : IBaseView, IDataManager {
        fun onBindVisitors(list: List<VisitorInfo>)
        fun navigateToMessage(visitorInfo: VisitorInfo)
        fun setRefreshing(refreshing: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun searchVisitor(text: String)
        fun saveVisitor(editionId: Int, visitorInfo: VisitorInfo)
    }
}
