package com.dalnobex.event.utils

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * A '<' followed by a letter, '/' or '!', up to the next '>'. So "a < b" is not treated as a tag.
 */
private val HTML_TAG = Regex("<[a-zA-Z/!][^>]*>")
/**
 * Group 4 is the numeric id, so "vimeo.com/video/123" gives "123".
 */
private val VIMEO_URL = Regex("^(https?://)?(www\\.|player\\.)?vimeo\\.com/(video/)?(\\d+).*$", RegexOption.IGNORE_CASE)
/**
 * Group 6 is the 11-character id, so "youtu.be/abcdefghijk?t=5" gives "abcdefghijk".
 */
private val YOUTUBE_URL = Regex(
    "^(https?://)?(www\\.|m\\.)?(youtube\\.com/(watch\\?(.*&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11}).*$",
    RegexOption.IGNORE_CASE
)
private val YOUTUBE_ID = Regex("^[A-Za-z0-9_-]{11}$")

/** Plain text of a server string that may hold HTML entities or tags; "" for null. */
fun String?.getFormattedString(): String =
    if (isNullOrBlank()) "" else HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

/** Like [getFormattedString], with a written "(R)" shown as the registered sign. */
fun String?.getFormattedStringWithReg(): String = getFormattedString().replace("(R)", "\u00AE")

fun String.hasHtmlTags(): Boolean = HTML_TAG.containsMatchIn(this)

/**
 * The query is ignored, so "a.PDF?x=1" counts as a PDF.
 */
fun String?.isPdf(): Boolean = this?.substringBefore('?')?.endsWith(".pdf", true) == true

/**
 * The whole trimmed string must match, not just a part of it.
 */
fun String?.isValidVimeoUrl(): Boolean = this != null && VIMEO_URL.matches(trim())

/**
 * Gives "" for null or for a string that is not a Vimeo URL.
 */
fun String?.getVimeoVideoId(): String = this?.let { VIMEO_URL.find(it.trim())?.groupValues?.get(4) } ?: ""

@OptIn(ExperimentalContracts::class)
fun String?.isValidVimeoId(): Boolean {
    // Lets callers use the string as non-null after a true result.
    contract { returns(true) implies (this@isValidVimeoId != null) }
    return !isNullOrEmpty() && all { it.isDigit() }
}

fun String?.isValidYoutubeUrl(): Boolean = this != null && YOUTUBE_URL.matches(trim())

fun String?.isValidYoutubeId(): Boolean = this != null && YOUTUBE_ID.matches(this)

object YouTubeHelper {
    // Null for a null url or for a string that is not a YouTube URL.
    fun extractVideoIdFromUrl(url: String?): String? = url?.let { YOUTUBE_URL.find(it.trim())?.groupValues?.get(6) }
}

/** Ids made on the server are numbers; ids made on the device are GUIDs. */
fun String?.isValidServerId(): Boolean = !isNullOrEmpty() && all { it.isDigit() }

@JvmName("isValidServerIdOf")
fun isValidServerId(id: String?): Boolean = id.isValidServerId()

/**
 * "hELLO wORLD" becomes "Hello world".
 */
fun String.firstCapitalOnly(): String = lowercase().replaceFirstChar { it.titlecase() }

@JvmName("firstCapitalOnlyOf")
fun firstCapitalOnly(text: String): String = text.firstCapitalOnly()

/** JSON form of any object. */
fun Any.getString(): String = Gson().toJson(this)

/**
 * A null argument gives the string "null".
 */
@JvmName("getStringOf")
fun getString(any: Any?): String = Gson().toJson(any)

/**
 * Throws JsonSyntaxException on malformed JSON.
 */
fun String.getAsJsonElement(): JsonElement = JsonParser.parseString(this)

/** [text] and [suffix] in [color], [part] between them in bold. */
fun getSpannableText(text: String, part: String, suffix: String, color: Int): Spannable {
    val builder = SpannableStringBuilder()
    // Each span covers exactly its own text. EXCLUSIVE_EXCLUSIVE keeps text appended later out of
    // it.
    fun add(s: String, span: Any) {
        val start = builder.length
        builder.append(s)
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    add(text, ForegroundColorSpan(color))
    add(part, StyleSpan(Typeface.BOLD))
    add(suffix, ForegroundColorSpan(color))
    return builder
}

/**
 * Null counts as zero.
 */
fun Int?.isZero(): Boolean = this == null || this == 0

@JvmName("isZeroOf")
fun isZero(value: Int?): Boolean = value.isZero()

fun Int?.isNotZero(): Boolean = !isZero()

/**
 * False for null.
 */
fun Int?.isGreaterThenZero(): Boolean = this != null && this > 0

/** Server flags: 1 allows, anything else does not. */
fun Int?.isAllowed(): Boolean = this == 1

@JvmName("isAllowedOf")
fun isAllowed(flag: Int?): Boolean = flag.isAllowed()

fun <T> populateIfNotNullOrEmpty(list: List<T>?, populate: () -> Unit) {
    if (!list.isNullOrEmpty()) populate()
}

/**
 * [end] and [start] are nanosecond readings, and the log truncates to whole ms, so 2,500,000 ns
 * logs "took 2 ms".
 */
fun calculateTimeElapsed(tag: String, end: Long, start: Long) {
    Log.d(tag, "took ${TimeUnit.NANOSECONDS.toMillis(end - start)} ms")
}

private const val DUBAI = "Asia/Dubai"

/** Moves [date] by the offset between the zones at that instant. */
private fun shift(date: Date, from: TimeZone, to: TimeZone): Date =
    Date(date.time + to.getOffset(date.time) - from.getOffset(date.time))

/**
 * Stored times are Dubai wall-clock times read in the device zone: this gives the instant's
 * Dubai wall-clock time in the same form.
 */
fun Date.forceDateToDubai(): Date = shift(this, TimeZone.getDefault(), TimeZone.getTimeZone(DUBAI))

@JvmName("forceDateToDubaiOf")
fun forceDateToDubai(date: Date): Date = date.forceDateToDubai()

/**
 * Reads this date's wall-clock time as Dubai time and gives the wall-clock time of that instant
 * in [timeZone] (Dubai when null), in the device-zone form the stored times use.
 */
fun Date.convertFromDubaiToUtcToSelectedTimeZone(timeZone: String?): Date {
    // Dubai is UTC+4, so with the device on UTC, 10:00 becomes 06:00, the true instant.
    val utc = shift(this, TimeZone.getTimeZone(DUBAI), TimeZone.getDefault())
    // Read in UTC, 06:00 then shows as 11:30 for Asia/Kolkata. An unknown zone id falls back to
    // GMT.
    return shift(utc, TimeZone.getDefault(), TimeZone.getTimeZone(timeZone ?: DUBAI))
}
