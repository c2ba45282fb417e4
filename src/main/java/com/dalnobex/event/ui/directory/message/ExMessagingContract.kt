/*
 * Defines the MVP pair for the exhibitor inbox. fetchMessageList takes the edition id and two
 * flags, one for the progress indicator and one for swipe refresh. The view gets back the message
 * list, the refresh state and the empty-layout switch.
 */
package com.dalnobex.event.ui.directory.message

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.networking.response.messaging.RMExhibitorAppMessage

interface ExMessagingContract {

    interface View : IBaseView, IDataManager {
        fun refreshPage()
        fun onBindMessages(list: MutableList<RMExhibitorAppMessage>)
        fun setSwipeRefreshing(refresh: Boolean)
        fun emptyLayoutVisibility(visibility: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchMessageList(editionId: Int, showProgressDialog: Boolean, swipeRefresh: Boolean)
    }
}
