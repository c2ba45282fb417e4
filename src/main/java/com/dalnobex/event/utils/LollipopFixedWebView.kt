package com.dalnobex.event.utils

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView

/** A WebView built with a configuration context, as Android 5.0 WebViews crash otherwise. */
class LollipopFixedWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context.createConfigurationContext(Configuration()), attrs, defStyleAttr)

/** The app cache left WebSettings in API 33: this keeps the call, using the HTTP cache instead. */
fun WebSettings.setAppCacheEnabled(enabled: Boolean) {
    /**
     * LOAD_DEFAULT uses cached responses as the HTTP headers allow, and LOAD_NO_CACHE always goes
     * to the network.
     */
    cacheMode = if (enabled) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_NO_CACHE
}
