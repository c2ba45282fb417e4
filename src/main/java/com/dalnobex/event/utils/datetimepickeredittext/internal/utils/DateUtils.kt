/*
 * Formats a Calendar with a pattern in English, so 14:05 gives "14:05" with HH:mm and "02:05 PM"
 * with hh:mm aa.
 */
package com.dalnobex.event.utils.datetimepickeredittext.internal.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {
    const val TWENTY_FOUR_HOUR_TIME_TEMPLATE = "HH:mm"
    const val TWELVE_HOUR_TIME_FORMAT = "hh:mm aa"

    fun format(calendar: Calendar, template: String): String =
        SimpleDateFormat(template, Locale.ENGLISH).format(calendar.time)
}
