package com.dalnobex.event.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.text.util.Linkify
import androidx.core.text.HtmlCompat

object ViewUtils {

    @JvmStatic
    fun fromHtml(html: String?): Spanned? =
        html?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }

    /**
     * The HTML with its bare web addresses linked too. Linkify drops the HTML's own links, so they
     * are put back after it.
     */
    @JvmStatic
    fun fromHtmlWithWebLinks(html: String?): Spannable {
        // Null html yields an empty Spannable.
        val text = SpannableString(fromHtml(html) ?: "")
        // Positions are read before Linkify runs, because it removes existing URLSpans when it
        // adds its own.
        val anchors = text.getSpans(0, text.length, URLSpan::class.java).map { Triple(it, text.getSpanStart(it), text.getSpanEnd(it)) }
        Linkify.addLinks(text, Linkify.WEB_URLS)
        anchors.forEach { (span, start, end) -> text.setSpan(span, start, end, 0) }
        return text
    }
}
