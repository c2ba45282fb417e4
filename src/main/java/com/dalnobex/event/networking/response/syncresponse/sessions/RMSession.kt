/*
 * Stores one programme session as a Realm row keyed by id, with its location and agenda entry as
 * links, and backlinks to its speaker roles and CME codes. Speakers, lectures and items are each
 * held twice, as plain ids and as a link list. Every date getter formats start or end through
 * format, which reads the event zone and builds a formatter on each call.
 */
package com.dalnobex.event.networking.response.syncresponse.sessions

import com.dalnobex.event.application.MyApp
import com.dalnobex.event.networking.response.syncresponse.cme.RMCmeSession
import com.dalnobex.event.networking.response.syncresponse.items.RMItem
import com.dalnobex.event.networking.response.syncresponse.items.RMLocation
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.pivot.RMSessionSpeaker
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.utils.EasyPreference
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A session of the programme; live ones are virtual with a video link (videoStatus 2: live now). */
open class RMSession : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var sessionLocationId: Int = 0
    var name: String = ""
    var heading: String? = null
    var description: String? = null
    var url: String? = null
    var startTime: Date = Date()
    var endTime: Date = Date()
    var isClickable: Int = 0
    var isVirtual: Int = 0
    var videoIdLink: Int = 0
    var videoStatus: Int = 0
    var videoOnDemand: Int = 0
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    var sessionLocation: RMLocation? = null
    var agendaSession: RMAgendaSession? = null
    /**
     * This is stored apart from speakers, as lectureIds and itemIds are from their lists; nothing
     * here fills one from the other.
     */
    var speakerIds: RealmList<Int> = RealmList()
    var speakers: RealmList<RMSpeaker> = RealmList()
    var lectureIds: RealmList<Int> = RealmList()
    var lecturesList: RealmList<RMLecture> = RealmList()
    var itemIds: RealmList<Int> = RealmList()
    var itemsList: RealmList<RMItem> = RealmList()
    @LinkingObjects("session")
    val sessionSpeaker: RealmResults<RMSessionSpeaker>? = null
    @LinkingObjects("session")
    val sessionCmeCode: RealmResults<RMCmeSession>? = null

    /**
     * It compares calendar days in the event zone. In Asia/Dubai, a session from 23:00 to 01:00
     * local time crosses midnight, so it gives false although it lasts two hours.
     */
    val isSameDate: Boolean get() = format(startTime, "yyyyMMdd") == format(endTime, "yyyyMMdd")
    val startUIDate: String get() = format(startTime, "EEE, dd MMM yyyy")
    val endUIDate: String get() = format(endTime, "EEE, dd MMM yyyy")
    val startUIDateDay: String get() = format(startTime, "EEEE, dd MMMM yyyy")
    val endUIDateDay: String get() = format(endTime, "EEEE, dd MMMM yyyy")
    /**
     * For example, 04:15 UTC in Asia/Dubai (UTC+4) reads 08:15 AM, since hh gives a zero-padded
     * 12-hour clock.
     */
    val startUITime: String get() = format(startTime, "hh:mm a")
    val endUITime: String get() = format(endTime, "hh:mm a")

    /** Shown in the edition's time zone (event_time_zone), whatever the device's zone. */
    private fun format(date: Date, pattern: String) = SimpleDateFormat(pattern, Locale.ENGLISH).apply {
        // The zone is read on each call, so a changed event_time_zone shows at once; an unknown id
        // falls back to GMT.
        timeZone = TimeZone.getTimeZone(EasyPreference.with(MyApp.getMyAppContext()).getString("event_time_zone", "Asia/Dubai"))
    }.format(date)
}
