/*
 * Declares both sides of the session detail screen. The View methods let a presenter show a
 * session, its speakers and lectures, agenda changes, progress and errors. The Presenter methods
 * let the view load the session, change agenda entries, fetch a user and cancel requests.
 */
package com.dalnobex.event.ui.session.detail

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession

interface SessionDetailContract {

    interface View : IBaseView {
        fun onBindSessionDetail(sessionDetail: RMSession)
        fun setSpeakerListErrorMsg(msg: String?)
        fun setSessionListErrorMsg(msg: String?)
        fun progressBarVisibility(visibility: Boolean)
        fun onUpdateAgendaStatus(lectureDetail: RMLecture, position: Int)
        fun onUpdateAgendaSessionStatus(sessionDetail: RMSession, position: Int)
        fun openBottomSheetDialog()
        fun navigateToDetailScreen(speakerId: Int, registrationId: Int, recommendation: Int)
    }

    /**
     * Presenters bind to a View of this contract through IBasePresenter, so every result the
     * presenter reports has to go through one of the View methods above.
     */
    interface Presenter : IBasePresenter<View> {
        fun fetchSessionDetail(sessionId: Int)
        fun updateAgenda(editionId: Int, lecture: RMLecture, status: Int, position: Int, add: Boolean)
        fun updateAgendaSession(editionId: Int, session: RMSession, status: Int, position: Int, add: Boolean)
        fun fetchUserDetail(token: String, editionId: Int, speakerId: Int, registrationId: Int, recommendation: Int)
        fun cancelApiCalls()
    }
}
