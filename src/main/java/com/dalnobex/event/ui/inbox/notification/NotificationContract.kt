/*
 * Defines the inbox screen's contract: the presenter reads an edition's announcements and drives
 * the view's list, empty state and refresh indicator.
 */
package com.dalnobex.event.ui.inbox.notification

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.response.announcements.RMNotification
import io.realm.RealmList

interface NotificationContract {
    interface View : IBaseView {
        fun onBindInboxList(inboxDetailList: RealmList<RMNotification>)
        fun emptyLayoutVisibility(visibility: Boolean)
        fun refreshLayoutVisibility(refreshing: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        /**
         * With forceRefresh set the store is queried again instead of reusing the list from the
         * previous call.
         */
        fun fetchInboxList(editionId: Int, forceRefresh: Boolean)
    }
}
