/*
 * Declares both sides of the speaker detail screen. The View binds the speaker, their sessions and
 * lectures, agenda and favourite changes, meetings and the meeting form. The Presenter loads the
 * speaker, changes agenda and favourite state, and fetches meetings and meeting types.
 */
package com.dalnobex.event.ui.speaker.detail

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.schedulemeeting.ScheduleMeeting
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import io.realm.RealmList
import io.realm.RealmResults

interface SpeakerDetailContract {

    interface View : IBaseView {
        fun lectureProgressVisibility(visibility: Boolean)
        fun sessionProgressVisibility(visibility: Boolean)
        fun updateAgendaSuccess(position: Int, lecture: RMLecture)
        fun onBindSpeakerDetail(speakerDetail: RMSpeaker)
        fun setSessionListErrorMsg(msg: String?)
        fun setLectureListErrorMsg(msg: String?)
        /**
         * The session and lecture lists come in both RealmList and RealmResults forms.
         * SpeakerDetailPresenter uses only the RealmResults forms, followed by onPrepareTabs.
         */
        fun onBindSpeakerSessionList(speakerSessions: RealmList<RMSession>)
        fun onBindSpeakerLectureList(speakerLectures: RealmList<RMLecture>)
        fun onBindSpeakerSessionRealmResultList(speakerSessions: RealmResults<RMSession>)
        fun onBindSpeakerLectureRealmResultList(speakerLectures: RealmResults<RMLecture>)
        fun onPrepareTabs()
        /**
         * favorite is the new state, and message is the string resource text the presenter picked
         * for that state.
         */
        fun favoriteUpdated(favorite: Boolean, message: String)
        fun proceedToScheduleMeeting(userId: Int, scheduleMeeting: ScheduleMeeting)
        fun populateMeeting(list: List<Meeting>)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchSpeakerDetail(speakerId: Int)
        fun updateAgenda(editionId: Int, lecture: RMLecture, status: Int, position: Int)
        fun changeFavorite(speaker: RMSpeaker, favorite: Boolean)
        fun getMeetingHistory(token: String, editionId: Int, userId: Int)
        fun getMeetingType(token: String, editionId: Int, userId: Int)
    }
}
