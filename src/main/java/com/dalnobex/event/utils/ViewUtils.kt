package com.dalnobex.event.utils

import android.text.Spanned
import androidx.core.text.HtmlCompat

object ViewUtils {

    @JvmStatic
    fun fromHtml(html: String?): Spanned? =
        html?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
}
