package com.dalnobex.event.networking.request.sync

import android.app.Activity
import android.os.Handler
import com.dalnobex.event.R
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.utils.EasyPreference
import com.dalnobex.event.utils.SyncLoader

/**
 * Syncs all of the edition's data with the backend in the background; the end is told by
 * [SaveDataService] broadcasts and, when given, a message to a handler. The backend knows the
 * user by the token.
 */
open class CallAndParseSyncApi(
    private val activity: Activity,
    private val primaryColor: Int,
    private val token: String?,
    private val editionID: Int,
    @Suppress("UNUSED_PARAMETER") registrationNumber: Int,
    private val cpdValue: Int = -1,
    private val isLoggedIn: Boolean = EasyPreference.with(activity).getBoolean("is_user_logged_in", false)
) {

    /**
     * [showLoader] shows the sync loader (hidden again on the "isShow" broadcast); [handler] gets
     * the outcome; [isReload] sends the "reload" broadcast.
     */
    fun callSyncWebApi(showLoader: Boolean, handler: Handler?, isReload: Boolean, addTopMargin: Boolean) {
        // The loader is shown before the sync starts.
        if (showLoader) {
            // Read fresh on each call; a missing key counts as false.
            val firstLaunch = EasyPreference.with(activity).getBoolean("app_first_launch", false)
            SyncLoader.showSyncProgress(firstLaunch, activity, primaryColor, activity.getString(R.string.syncing_data), addTopMargin)
        }
        // registrationNumber is not passed on. isLoggedIn is the value fixed when this object was
        // made, not at this call.
        SaveDataService.sync(activity, token, editionID, cpdValue, isLoggedIn, null, isReload, handler)
    }
}
