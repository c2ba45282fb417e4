package com.dalnobex.event.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date helpers around the event's time zone. Server times are "yyyy-MM-dd HH:mm:ss" wall-clock
 * times of the event; the app keeps them as dates of the same wall-clock time in the device zone.
 */
class DateTimeUtil private constructor() {

    /** The event's time zone id, set from the edition at start and login. */
    var timeZone: String? = null
    var isLoggedIn = false
    var b2bAccessAllowed = false

    val currentTimeZone: String
        get() = TimeZone.getDefault().id

    /**
     * Without a zone id, Asia/Dubai is used; an unknown id gives GMT.
     */
    private val eventZone: TimeZone
        get() = TimeZone.getTimeZone(timeZone ?: "Asia/Dubai")

    /** Now, as the event's wall-clock time in the form stored dates use. */
    val currentDate: Date
        get() {
            val now = System.currentTimeMillis()
            // For example, with the event at UTC+4 and the device at UTC+1, 3 hours are added, so
            // the device-local clock of the date reads event time.
            return Date(now + eventZone.getOffset(now) - TimeZone.getDefault().getOffset(now))
        }

    /**
     * Today in the device zone, not in the event's zone.
     */
    fun getTodayDate(format: String): String = SimpleDateFormat(format, Locale.ENGLISH).format(Date())

    /** Re-formats [date] from [inputFormat] to [outputFormat]; "" when it does not parse. */
    fun getServiceDateAsString(date: String?, inputFormat: String, outputFormat: String): String =
        convert(date, inputFormat, null, outputFormat, null)

    /** Re-formats a server date; a UTC one ([isUtc]) is shown in the event's zone. */
    fun getServiceDateAsString(date: String?, outputFormat: String, isUtc: Boolean): String =
        if (isUtc) convert(date, SERVER_FORMAT, TimeZone.getTimeZone("UTC"), outputFormat, eventZone)
        else convert(date, SERVER_FORMAT, null, outputFormat, null)

    /** Formats a stored date; a UTC one ([isUtc]) is shown in the event's zone. */
    fun getServiceDateAsString(date: Date?, outputFormat: String, isUtc: Boolean): String = date?.let {
        // Dates that are not UTC are formatted in the device zone.
        SimpleDateFormat(outputFormat, Locale.ENGLISH).apply { if (isUtc) timeZone = eventZone }.format(it)
    } ?: ""

    /** Reads [date] as the event's time and formats it in UTC, as the server expects. */
    fun getServiceDateAsStringAsUTC(date: String?, inputFormat: String, outputFormat: String): String =
        convert(date, inputFormat, eventZone, outputFormat, TimeZone.getTimeZone("UTC"))

    private fun convert(date: String?, inFormat: String, inZone: TimeZone?, outFormat: String, outZone: TimeZone?): String {
        if (date.isNullOrEmpty()) return ""
        // New formatters are made on each call because SimpleDateFormat is not thread-safe, so
        // they are never shared.
        val parser = SimpleDateFormat(inFormat, Locale.ENGLISH).apply { inZone?.let { timeZone = it } }
        val formatter = SimpleDateFormat(outFormat, Locale.ENGLISH).apply { outZone?.let { timeZone = it } }
        return try {
            // Parsing is lenient and reads only a prefix: out-of-range fields roll over and
            // trailing text is ignored.
            parser.parse(date)?.let { formatter.format(it) } ?: ""
        } catch (e: ParseException) {
            ""
        }
    }

    companion object {
        const val SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss"
        private var instance: DateTimeUtil? = null

        /**
         * Synchronized so two threads cannot make two instances.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): DateTimeUtil = instance ?: DateTimeUtil().also { instance = it }

        @JvmStatic
        fun getFormattedString(date: Date?): String = date?.let { SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).format(it) } ?: ""

        @JvmStatic
        fun stringToDate(date: String?, format: String): Date? = try {
            // Null input gives null, as unparseable input does.
            date?.let { SimpleDateFormat(format, Locale.ENGLISH).parse(it) }
        } catch (e: ParseException) {
            null
        }
    }
}
