/*
 * Serves the inbox view from local Realm data. Each fetch binds a list, sets the empty layout and
 * stops the refresh indicator, reusing the cached list unless a refresh is forced.
 */
package com.dalnobex.event.ui.inbox.notification

import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.response.announcements.RMNotification
import io.realm.RealmList
import io.realm.Sort

/** Reads the edition's announcements from Realm, newest first; a forced fetch reads them again. */
class NotificationPresenter(view: NotificationContract.View) :
    BasePresenter<NotificationContract.View>(view), NotificationContract.Presenter {
    private var inboxList: RealmList<RMNotification>? = null

    override fun fetchInboxList(editionId: Int, forceRefresh: Boolean) {
        val view = view ?: return
        // takeUnless gives null when forceRefresh is true or nothing is cached yet, so the first
        // call always queries; the results are copied into a new RealmList that this presenter
        // keeps.
        val list = inboxList.takeUnless { forceRefresh } ?: RealmList<RMNotification>().apply {
            addAll(RealmSingleton.realm.where(RMNotification::class.java).equalTo("editionId", editionId)
                .sort("createdAt", Sort.DESCENDING).findAll())
        }
        inboxList = list
        view.onBindInboxList(list)
        view.emptyLayoutVisibility(list.isEmpty())
        // Runs on both paths, so the refresh indicator also stops when the cached list is reused.
        view.refreshLayoutVisibility(false)
    }
}
