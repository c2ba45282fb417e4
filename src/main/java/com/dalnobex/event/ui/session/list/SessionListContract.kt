/*
 * Declares both sides of the session list screen. The View shows categories, sessions and agenda
 * changes, plus the refresh, drop-down, filter and empty-state controls. The Presenter loads
 * categories and sessions, counts tracks and writes agenda changes.
 */
package com.dalnobex.event.ui.session.list

import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import io.realm.RealmList

interface SessionListContract {

    interface View : IBaseView {
        fun updateAgendaSuccess(position: Int, lecture: RMLecture)
        /**
         * count is the number of distinct positive track ids that isTrackAvailable finds.
         */
        fun onTrackMenuItemValidate(count: Int)
        fun updateCategoryList(sortByTypeId: Int, categoryList: MutableList<SessionFilterDetail>)
        fun updateLectureList(sortByTypeId: Int, lectureDetails: RealmList<RMLecture>)
        /**
         * SessionListPresenter sends the category id as trackId only for the track sort, and 0 for
         * every other sort, right after calling sessionEmptyVisibility.
         */
        fun updateSessionList(trackId: Int, sortByTypeId: Int, sessionDetails: RealmList<RMSession>)
        fun swipeRefreshing(refreshing: Boolean)
        fun dropDownEnabled(enabled: Boolean)
        fun filterVisibility(visibility: Boolean)
        fun sessionEmptyVisibility(visibility: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchCategoryList(sortByTypeId: Int, isRefresh: Boolean)
        fun fetchLectureList(sortByTypeId: Int, sessionFilterDetail: SessionFilterDetail, isRefresh: Boolean)
        fun isTrackAvailable(appEditionId: Int)
        fun updateAgenda(editionId: Int, lecture: RMLecture, status: Int, position: Int)
    }
}
