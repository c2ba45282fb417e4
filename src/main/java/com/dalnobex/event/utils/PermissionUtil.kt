/*
 * Static wrappers to check, explain and request runtime permissions from an activity or a
 * fragment. Results come back to the caller's permission-result callback under the given request
 * code.
 */
package com.dalnobex.event.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionUtil {

    @JvmStatic
    fun hasPermission(activity: Activity, permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * True when the system advises explaining the permission before asking again.
     */
    @JvmStatic
    fun showRationale(activity: Activity, permission: String): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    @JvmStatic
    fun requestPermission(activity: Activity, permissions: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)

    /**
     * Requests through the fragment so the result reaches the fragment's own callback; the
     * suppression covers that deprecated API.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun requestPermissionFragment(fragment: Fragment, permissions: Array<String>, requestCode: Int) =
        fragment.requestPermissions(permissions, requestCode)
}
