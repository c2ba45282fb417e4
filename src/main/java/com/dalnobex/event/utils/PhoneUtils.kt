/*
 * Checks the device's API level and opens this app's page in system settings.
 */
package com.dalnobex.event.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

object PhoneUtils {

    /**
     * True when the running API level is at least version.
     */
    @JvmStatic
    fun checkOSVersion(version: Int): Boolean = Build.VERSION.SDK_INT >= version

    @JvmStatic
    fun gotoApplicationSetting(activity: Activity) {
        // The package URI points the settings screen at this app.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
