/*
 * Stores one lecture as a Realm row keyed by id, with numeric ids beside object links to its
 * track, location, session and agenda entry. Realm backlinks give the sessions listing it, its
 * speaker roles and its CME codes. Each UI getter formats a time through format, which builds a
 * new formatter on every read.
 */
package com.dalnobex.event.networking.response.syncresponse.lectures

import com.dalnobex.event.application.MyApp
import com.dalnobex.event.networking.response.syncresponse.cme.RMCmeLecture
import com.dalnobex.event.networking.response.syncresponse.items.RMLocation
import com.dalnobex.event.networking.response.syncresponse.pivot.RMLectureSpeaker
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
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

/** A lecture of a session; live ones are virtual with a video link (videoStatus 2: live now). */
open class RMLecture : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var sessionId: Int = 0
    var sessionTrackId: Int = 0
    var sessionLocationId: Int = 0
    var name: String = ""
    var heading: String? = null
    var description: String? = null
    var url: String? = null
    /**
     * It is non-null; if never set, it keeps the moment the object was built.
     */
    var starttime: Date = Date()
    var endtime: Date = Date()
    var addToAgenda: Int = 0
    var isVirtual: Int = 0
    var videoIdLink: Int = 0
    var videoStatus: Int = 0
    var videoOnDemand: Int = 0
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    var track: RMTrack? = null
    var location: RMLocation? = null
    var session: RMSession? = null
    var agenda: RMAgenda? = null
    var speakersIds: RealmList<Int> = RealmList()
    var speakers: RealmList<RMSpeaker> = RealmList()
    @LinkingObjects("lecturesList")
    val sessionsLink: RealmResults<RMSession>? = null
    @LinkingObjects("lecture")
    val lectureSpeaker: RealmResults<RMLectureSpeaker>? = null
    @LinkingObjects("lecture")
    val lectureCmeCode: RealmResults<RMCmeLecture>? = null

    /**
     * With event_time_zone Asia/Dubai (UTC+4), an instant at 22:30 UTC gives a startUITime of
     * 02:30 AM and a startUIDate one day later than in UTC.
     */
    val startUIDate: String get() = format(starttime, "EEE, dd MMM yyyy")
    val startUITime: String get() = format(starttime, "hh:mm a")
    val endUITime: String get() = format(endtime, "hh:mm a")

    /** Shown in the edition's time zone (event_time_zone), whatever the device's zone. */
    private fun format(date: Date, pattern: String) = SimpleDateFormat(pattern, Locale.ENGLISH).apply {
        // The zone is read on each call, so a new event_time_zone applies at once, and an unknown
        // id makes TimeZone.getTimeZone use GMT. Locale.ENGLISH keeps day names, month names and
        // AM/PM in English.
        timeZone = TimeZone.getTimeZone(EasyPreference.with(MyApp.getMyAppContext()).getString("event_time_zone", "Asia/Dubai"))
    }.format(date)
}
