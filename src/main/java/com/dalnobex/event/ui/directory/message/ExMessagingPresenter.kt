package com.dalnobex.event.ui.directory.message

import android.os.Handler
import android.os.Looper
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.messaging.RMExhibitorAppMessage

/**
 * Loads the user's messages, keeps them in Realm (where a chat marks them read) and hands
 * FetchMessageListHandler the inbox: the latest message of each user who wrote, newest first.
 */
class ExMessagingPresenter(view: ExMessagingContract.View) : BasePresenter<ExMessagingContract.View>(view), ExMessagingContract.Presenter {

    override fun fetchMessageList(editionId: Int, showProgressDialog: Boolean, swipeRefresh: Boolean) {
        val v = view ?: return
        if (showProgressDialog) v.setSwipeRefreshing(true)
        val me = v.appPreferenceManager.registrationNumber
        val handler = FetchMessageListHandler(this, swipeRefresh, v)
        val network = NetworkController.getInstance()
        network.NetworkCall(network.apiMethods.getMessages(v.appPreferenceManager.getString("token"), editionId), Handler(Looper.getMainLooper()) { msg ->
            @Suppress("UNCHECKED_CAST")
            (msg.obj as? List<RMExhibitorAppMessage>)?.let { list ->
                RealmSingleton.getRealm().executeTransaction { it.insertOrUpdate(list) }
                msg.obj = list.filter { it.visitorId != me }.groupBy { it.visitorId }.values
                    .map { messages -> messages.maxByOrNull { it.id }!! }.sortedByDescending { it.id }.toMutableList()
            }
            handler.handleMessage(msg)
        })
    }
}
