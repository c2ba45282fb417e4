/*
 * Reads sessions and session filter groups from Realm and hands them to presenter callbacks in a
 * PassDataObject or PassList. getSessionDetail wraps one session lookup. getCategoryListByType
 * builds filter entries for the chosen grouping, each one an id, a label and a count of matching
 * sessions. Both reply synchronously on the calling thread.
 */
package com.dalnobex.event.dao.local

import com.dalnobex.event.R
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.helper.mvp.IPassData
import com.dalnobex.event.helper.mvp.IPassList
import com.dalnobex.event.helper.mvp.PassDataObject
import com.dalnobex.event.helper.mvp.PassList
import com.dalnobex.event.networking.response.syncresponse.items.RMItem
import com.dalnobex.event.networking.response.syncresponse.items.RMLocation
import com.dalnobex.event.networking.response.syncresponse.lectures.RMTrack
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.utils.EasyPreference
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class SessionDao(val dataManager: IDataManager) {

    fun getSessionDetail(sessionId: Int, handler: IPassData<RMSession?>) {
        val passData = PassDataObject<RMSession?>()
        // A single-row lookup, so a session with status 3 is still returned.
        passData.data = RealmSingleton.selectRecordAsJavaModel(RMSession::class.java, "id", sessionId)
        passData.success = passData.data != null
        if (passData.data == null) passData.message = dataManager.getStringRes(R.string.session_detail_not_found)
        handler.handleData(passData)
    }

    /** By course: an "all courses" entry (id R.id.sort_by_course) and the edition's courses by name; else locations, tracks or days. */
    fun getCategoryListByType(sortByTypeId: Int, isRefresh: Boolean, handler: IPassList<SessionFilterDetail?>) {
        val passList = PassList<SessionFilterDetail?>()
        val list = mutableListOf<SessionFilterDetail?>()
        if (sortByTypeId == R.id.sort_by_course) {
            // The all-courses entry has a count of 0. Each course counts its linked sessions list,
            // which is not filtered by status.
            list.add(filter(R.id.sort_by_course, dataManager.getStringRes(R.string.all_courses), 0))
            RealmSingleton.fetchAsMutableList(RMItem::class.java, "editionId", dataManager.appPreferenceManager.editionId).sortedBy { it.name }
                .forEach { list.add(filter(it.id, it.name ?: "", it.sessions.size)) }
        } else {
            val editionId = dataManager.appPreferenceManager.editionId
            // Drops status-3 sessions in memory, whatever filter the query applied before.
            val sessions = RealmSingleton.fetchAsMutableList(RMSession::class.java, "editionId", editionId).filter { it.status != 3 }
            when (sortByTypeId) {
                R.id.sort_by_location -> RealmSingleton.fetchAsMutableList(RMLocation::class.java, "editionId", editionId).sortedBy { it.name }
                    .forEach { l -> list.add(filter(l.sessionLocationId, l.name ?: "", sessions.count { it.sessionLocationId == l.sessionLocationId })) }
                // A session counts once per track even when several of its lectures share that
                // track, because any stops at the first match.
                R.id.sort_by_track -> RealmSingleton.fetchAsMutableList(RMTrack::class.java, "editionId", editionId).sortedBy { it.trackName }
                    .forEach { t -> list.add(filter(t.id, t.trackName ?: "", sessions.count { s -> s.lecturesList.any { it.sessionTrackId == t.id } })) }
                R.id.sort_by_date -> {
                    // A day's id is yyyyMMdd in the event's time zone, as SessionListPresenter filters it.
                    val day = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
                    // Falls back to Asia/Dubai when no event_time_zone is stored; the zone decides
                    // which day a late-evening session falls on.
                    day.timeZone = TimeZone.getTimeZone(EasyPreference.with(MyApp.getMyAppContext()).getString("event_time_zone", "Asia/Dubai"))
                    // Sorting first puts the days in order, because groupBy keeps keys in the
                    // order first seen. Each key reads the day's digits as a number, so a later
                    // day always gets a larger key. Each day is labelled with its earliest
                    // session's startUIDateDay.
                    sessions.sortedBy { it.startTime }.groupBy { day.format(it.startTime).toInt() }
                        .forEach { (id, daySessions) -> list.add(filter(id, daySessions[0].startUIDateDay, daySessions.size)) }
                }
            }
        }
        // An unknown sortByTypeId gives an empty list and success false; the course branch always
        // succeeds because of the all-courses entry.
        passList.success = list.isNotEmpty()
        passList.list = list
        handler.handleData(passList)
    }

    private fun filter(id: Int, name: String, count: Int) = SessionFilterDetail().apply {
        this.id = id
        this.name = name
        this.dataCount = count
    }
}
