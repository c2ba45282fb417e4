/*
 * Loads the category list for a sort type through SessionDao and the sessions of one category
 * straight from Realm. Each result goes to the view together with the refresh, drop-down, filter
 * and empty-state flags. Agenda changes are written in a transaction on the lecture's own Realm,
 * and then reported to the view with the row position.
 */
package com.dalnobex.event.ui.session.list

import com.dalnobex.event.R
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.local.SessionDao
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.helper.mvp.IPassList
import com.dalnobex.event.helper.mvp.PassList
import com.dalnobex.event.networking.response.syncresponse.lectures.RMAgenda
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.utils.EasyPreference
import com.dalnobex.event.utils.forceDateToDubai
import io.realm.RealmList
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Categories come from SessionDao; the sessions of a category are read from Realm, ordered by start time.
 * A date category's id is its day as yyyyMMdd in the event's time zone.
 */
class SessionListPresenter(view: SessionListContract.View) : BasePresenter<SessionListContract.View>(view),
    SessionListContract.Presenter {
    /**
     * The view doubles as the IDataManager that the DAO uses. A view that does not implement it
     * fails here with a ClassCastException.
     */
    private val sessionDao = SessionDao(view as IDataManager)

    /**
     * Read from preferences on every access, with 0 as the default, so a change of edition applies
     * to the next query.
     */
    private val editionId get() = EasyPreference.with(MyApp.getMyAppContext()).getInt("edition_id", 0)

    override fun fetchCategoryList(sortByTypeId: Int, isRefresh: Boolean) {
        if (!isViewAttached) return
        // The drop-down stays disabled and the refresh spinner stays on until the category
        // callback runs.
        view?.dropDownEnabled(false)
        view?.swipeRefreshing(true)
        sessionDao.getCategoryListByType(sortByTypeId, isRefresh, object : IPassList<SessionFilterDetail?> {
            override fun handleData(response: PassList<SessionFilterDetail?>) {
                // The view may have detached while the categories loaded; in that case nothing is
                // updated.
                val view = view ?: return
                view.updateCategoryList(sortByTypeId, response.list.filterNotNull().toMutableList())
                view.dropDownEnabled(true)
                // The filter is offered only when there is more than one category, counted on the
                // list before null entries are dropped.
                view.filterVisibility(response.list.size > 1)
                view.swipeRefreshing(false)
                if (isRefresh && !view.isNetworkConnected) view.showToastMessage(R.string.no_internet)
            }
        })
    }

    override fun fetchLectureList(sortByTypeId: Int, sessionFilterDetail: SessionFilterDetail, isRefresh: Boolean) {
        val view = view ?: return
        val id = sessionFilterDetail.id
        val query = RealmSingleton.getRealm().where(RMSession::class.java)
            .equalTo("editionId", editionId).notEqualTo("status", 3)
        when (sortByTypeId) {
            // A course category whose id equals the sort_by_course id adds no item condition, so
            // it lists every session of the edition.
            R.id.sort_by_course -> if (id != R.id.sort_by_course) query.equalTo("itemsList.id", id)
            R.id.sort_by_location -> query.equalTo("sessionLocationId", id)
            // Realm matches a session when any of its lectures has this track id.
            R.id.sort_by_track -> query.equalTo("lecturesList.sessionTrackId", id)
        }
        var sessions: List<RMSession> = query.sort("startTime").findAll()
        // The date sort is applied in memory. Each start time is formatted as yyyyMMdd in the
        // event time zone (Asia/Dubai by default) and compared as a number with the category id.
        // For example, with a UTC+4 event zone, a session starting at 23:30 UTC falls in the next
        // day's category.
        if (sortByTypeId == R.id.sort_by_date) {
            val day = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
            day.timeZone = TimeZone.getTimeZone(EasyPreference.with(MyApp.getMyAppContext()).getString("event_time_zone", "Asia/Dubai"))
            sessions = sessions.filter { day.format(it.startTime).toInt() == id }
        }
        view.sessionEmptyVisibility(sessions.isEmpty())
        // The results are copied into a new unmanaged RealmList, the form the view expects.
        view.updateSessionList(if (sortByTypeId == R.id.sort_by_track) id else 0, sortByTypeId, RealmList<RMSession>().apply { addAll(sessions) })
        view.swipeRefreshing(false)
    }

    override fun isTrackAvailable(appEditionId: Int) {
        val tracks = RealmSingleton.fetchAsMutableList(RMLecture::class.java, "editionId", appEditionId)
            .map { it.sessionTrackId }.filter { it > 0 }.distinct()
        view?.onTrackMenuItemValidate(tracks.size)
    }

    /** Same local write as the session detail: status 1 adds, 3 removes; sync uploads the unsynced row later. */
    override fun updateAgenda(editionId: Int, lecture: RMLecture, status: Int, position: Int) {
        if (!isViewAttached) return
        // The transaction runs on the lecture's Realm, so the lecture must be a managed object.
        // The view is told only after executeTransaction returns.
        lecture.realm.executeTransaction { realm ->
            val agenda = RMAgenda()
            agenda.lectureId = lecture.id
            agenda.status = status
            // The editionId parameter is written here, not the preference-backed property.
            agenda.editionId = editionId
            agenda.userId = sessionDao.dataManager.getAppPreferenceManager().registrationNumber
            agenda.updatedAt = forceDateToDubai(Date())
            agenda.synced = false
            // copyToRealmOrUpdate returns the managed agenda, so the lecture can link to it. On
            // removal, the row is still written with its status while the link is cleared.
            if (status == 1) lecture.agenda = realm.copyToRealmOrUpdate(agenda)
            else {
                realm.insertOrUpdate(agenda)
                lecture.agenda = null
            }
        }
        view?.updateAgendaSuccess(position, lecture)
    }
}
