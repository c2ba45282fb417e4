/*
 * Adds a temporary text banner with the sender and message at the top of the content view, then
 * removes it after BANNER_MILLIS.
 */
package com.dalnobex.event.ui.base

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dalnobex.event.networking.response.messaging.SocketMessage

/** A screen that shows incoming chat messages as a banner over its top edge for a few seconds. */
abstract class BaseAdsActivity : BaseActivity() {

    fun showBanner(data: SocketMessage?, color: Int) {
        // No message means no banner.
        if (data == null) return
        val content = findViewById<ViewGroup>(android.R.id.content)
        // 12 dp in pixels: a density of 2.0 gives 24 px.
        val padding = (resources.displayMetrics.density * 12).toInt()
        val banner = TextView(this).apply {
            text = listOfNotNull(data.fromName, data.message).joinToString("\n")
            setTextColor(Color.WHITE)
            // A colour of 0 means the edition colour is used.
            setBackgroundColor(if (color != 0) color else mPrimaryColor)
            setPadding(padding, padding, padding, padding)
        }
        content.addView(banner, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        // Each call adds its own banner, so several arriving within the delay overlap at the top.
        banner.postDelayed({ content.removeView(banner) }, BANNER_MILLIS)
    }

    private companion object {
        const val BANNER_MILLIS = 4000L
    }
}
