package com.dalnobex.event.networking.response.authapp

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

open class RMEdition : RealmObject() {
    @PrimaryKey
    var editionId: Int = 0
    /**
     * A zone ID such as "Asia/Dubai". An unknown ID makes TimeZone.getTimeZone fall back to GMT.
     */
    var timeZone: String? = null
    var description: String? = null
    /**
     * Both default to the moment the object is made until the answer's values replace them.
     */
    var start: Date = Date()
    var end: Date = Date()
    var addressLine1: String? = null
    var addressLine2: String? = null
    var editionManagerPhone: String? = null
    var editionManagerEmail: String? = null
    var twitterMention: String? = null
    /** 1: the home screen shows sessions, 2: live lectures, else upcoming lectures. */
    @JvmField
    var isSessionBase: Int = 0

    /**
     * All five go through format, so they use the edition's zone and English month names whatever
     * the device locale.
     */
    val startDateMonth: String get() = format(start, "dd MMM")
    val endDateMonth: String get() = format(end, "dd MMM")
    val endYear: String get() = format(end, "yyyy")
    /**
     * hh is the 12-hour clock, so 13:05 shows as "01:05 PM".
     */
    val startTime: String get() = format(start, "hh:mm a")
    val endTime: String get() = format(end, "hh:mm a")

    /**
     * Java sees both the field and this method, and they read the same value.
     */
    fun isSessionBase(): Int = isSessionBase

    /** The mention as shown: with one leading "@"; null stays null. */
    fun validateMention(mention: String?): String? = mention?.let { "@" + it.trim().removePrefix("@") }

    /** Shown in the edition's own time zone (Dubai when unset), whatever the device's zone. */
    private fun format(date: Date, pattern: String) = SimpleDateFormat(pattern, Locale.ENGLISH)
        .apply { timeZone = TimeZone.getTimeZone(this@RMEdition.timeZone ?: "Asia/Dubai") }.format(date)
}
