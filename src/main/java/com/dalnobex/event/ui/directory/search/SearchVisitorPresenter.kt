package com.dalnobex.event.ui.directory.search

import android.os.Handler
import android.os.Looper
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.NetworkController

/** Searches the edition's visitors by name or company; an empty query lists none. */
class SearchVisitorPresenter(view: SearchVisitorContract.View) : BasePresenter<SearchVisitorContract.View>(view), SearchVisitorContract.Presenter {

    override fun searchVisitor(text: String) {
        val v = view ?: return
        // Blank text clears the list without a request or a spinner.
        if (text.isBlank()) {
            v.onBindVisitors(emptyList())
            return
        }
        v.setRefreshing(true)
        val network = NetworkController.getInstance()
        val prefs = v.appPreferenceManager
        // The query is sent trimmed. Results arrive on the main thread through
        // SearchVisitorMessageHandler.
        network.NetworkCall(network.apiMethods.searchVisitor(prefs.getString("token"), prefs.editionId, text.trim()),
            Handler(Looper.getMainLooper(), SearchVisitorMessageHandler(this, v)))
    }

    /** The chosen visitor goes back to the screen that asked for one. */
    override fun saveVisitor(editionId: Int, visitorInfo: VisitorInfo) {
        view?.navigateToMessage(visitorInfo)
    }
}
