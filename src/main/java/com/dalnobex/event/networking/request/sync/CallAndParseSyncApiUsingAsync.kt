package com.dalnobex.event.networking.request.sync

import android.app.Activity

/** A sync that starts as soon as it is made; the arguments are those of [CallAndParseSyncApi]. */
class CallAndParseSyncApiUsingAsync(
    activity: Activity, primaryColor: Int, token: String?, editionID: Int, registrationNumber: Int,
    cpdValue: Int, isLoggedIn: Boolean, showLoader: Boolean, isReload: Boolean, addTopMargin: Boolean
) : CallAndParseSyncApi(activity, primaryColor, token, editionID, registrationNumber, cpdValue, isLoggedIn) {
    /**
     * Runs from init with no handler, so the end of this sync is seen only through SaveDataService
     * broadcasts.
     */
    init {
        callSyncWebApi(showLoader, null, isReload, addTopMargin)
    }
}
