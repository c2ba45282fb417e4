/*
 * Colours each case-insensitive match of a filter in a text, through one shared instance.
 */
package com.dalnobex.event.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

class TextColorUtil private constructor() {

    /** [text] with every case-insensitive occurrence of [filter] in [color]. */
    fun getSpanText(text: String?, filter: String?, color: Int): Spannable {
        val spannable = SpannableString(text ?: "")
        // A null or empty filter returns the text without spans.
        if (filter.isNullOrEmpty()) return spannable
        var start = spannable.indexOf(filter, ignoreCase = true)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), start, start + filter.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The search resumes after each match, so matches never overlap: in "aaa" the filter
            // "aa" colours only the first two characters.
            start = spannable.indexOf(filter, start + filter.length, ignoreCase = true)
        }
        return spannable
    }

    companion object {
        private val singleton = TextColorUtil()

        @JvmStatic
        fun getInstance(): TextColorUtil = singleton
    }
}
