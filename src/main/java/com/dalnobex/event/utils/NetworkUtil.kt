package com.dalnobex.event.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.dalnobex.event.R

object NetworkUtil {

    /**
     * Opens [url] in the browser ("http://" is added when the scheme is missing). The colour,
     * title flag and title are for a themed browser tab; the plain browser shows its own.
     */
    @JvmStatic
    @JvmOverloads
    fun openChromeBrowser(activity: Activity, url: String?, color: Int, showTitle: Boolean = true, title: String? = null) {
        // A null, empty or blank url does nothing.
        if (url.isNullOrBlank()) return
        val uri = Uri.parse(if (url.contains("://")) url else "http://$url")
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri).putExtra(Intent.EXTRA_TITLE, title))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.no_browser_found, Toast.LENGTH_SHORT).show()
        }
    }
}
