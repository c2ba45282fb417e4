package com.dalnobex.event.master

import android.os.Handler
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.NetworkController
import java.io.File

/**
 * Loads the matchmaking criteria of the edition through the cached B2B service, so onboarding also
 * works offline once loaded; the handler gets the list in msg.obj.
 */
class MasterFiltersDataManager(
    view: IBaseView?,
    private val cacheInterceptor: NetworkController.CacheInterceptor?,
    private val cacheDir: File?
) {
    fun getFilters(handler: Handler) {
        // Preferences come from the application context, not from the view.
        val preferences = AppPreferences(MyApp.getMyAppContext())
        // A missing token is sent as an empty string.
        val token = preferences.getString("token") ?: ""
        val call = cachedB2BApi(cacheInterceptor, cacheDir).callMatchMakingCriteria(preferences.editionId, token)
        // The handler gets the NetworkCall message as it is, and nothing is parsed here.
        NetworkController.getInstance().NetworkCall(call, handler)
    }
}
