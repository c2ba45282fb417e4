package com.dalnobex.event.ui.directory.message

import android.os.Handler
import android.os.Looper
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.messaging.RMExhibitorAppMessage

/**
 * Loads the user's messages, keeps the received ones in Realm (where a chat marks them read) and hands
 * FetchMessageListHandler the inbox: the latest message of each user who wrote, newest first.
 */
class ExMessagingPresenter(view: ExMessagingContract.View) : BasePresenter<ExMessagingContract.View>(view), ExMessagingContract.Presenter {

    override fun fetchMessageList(editionId: Int, showProgressDialog: Boolean, swipeRefresh: Boolean) {
        // If the view is gone, no request is made.
        val v = view ?: return
        if (showProgressDialog) v.setSwipeRefreshing(true)
        val me = v.appPreferenceManager.registrationNumber
        val handler = FetchMessageListHandler(this, swipeRefresh, v)
        val network = NetworkController.getInstance()
        network.NetworkCall(network.apiMethods.getMessages(v.appPreferenceManager.getString("token"), editionId), Handler(Looper.getMainLooper()) { msg ->
            @Suppress("UNCHECKED_CAST")
            (msg.obj as? List<RMExhibitorAppMessage>)?.filter { it.visitorId != me }?.let { received ->
                RealmSingleton.getRealm().executeTransaction { it.insertOrUpdate(received) }
                // Groups are never empty, so the max always exists. Example: visitor 5 with ids 10
                // and 14, and visitor 7 with 12, gives [14, 12].
                msg.obj = received.groupBy { it.visitorId }.values
                    .map { messages -> messages.maxByOrNull { it.id }!! }.sortedByDescending { it.id }.toMutableList()
            }
            // This runs even when the result is not a list, so failures still reach the handler.
            handler.handleMessage(msg)
        })
    }
}
