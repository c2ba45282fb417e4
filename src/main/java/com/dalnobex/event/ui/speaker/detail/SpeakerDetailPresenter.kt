/*
 * Loads one speaker through SpeakerDao and binds them with their sessions and lectures. It also
 * writes agenda and favourite changes as unsynced Realm records, and calls two meeting endpoints
 * through NetworkController. Each public method returns at once when no view is attached, and each
 * callback either re-reads view or calls through view?., so a detached view is skipped.
 */
package com.dalnobex.event.ui.speaker.detail

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.SpeakerDao
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.helper.mvp.IPassData
import com.dalnobex.event.helper.mvp.PassDataObject
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.meeting.MeetingParentObject
import com.dalnobex.event.networking.b2b.schedulemeeting.ScheduleMeeting
import com.dalnobex.event.networking.response.syncresponse.lectures.RMAgenda
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.speakers.RMFavoriteSpeaker
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.utils.forceDateToDubai
import java.util.Date

class SpeakerDetailPresenter(view: SpeakerDetailContract.View) : BasePresenter<SpeakerDetailContract.View>(view),
    SpeakerDetailContract.Presenter {
    /**
     * The view doubles as the IDataManager that SpeakerDao and the registration number lookups
     * use.
     */
    private val speakerDao = SpeakerDao(view as IDataManager)

    /** Binds the speaker, then their sessions and their lectures (by start), then lets the view set up its tabs. */
    override fun fetchSpeakerDetail(speakerId: Int) {
        if (!isViewAttached) return
        speakerDao.getSpeakerDetail(speakerId, object : IPassData<RMSpeaker> {
            override fun handleData(response: PassDataObject<RMSpeaker>) {
                val view = view ?: return
                val speaker = response.data
                // A missing speaker shows a toast and closes the screen before anything is bound.
                if (speaker == null) {
                    view.showToastMessage(R.string.speaker_detail_not_found)
                    view.closeActivity()
                    return
                }
                view.onBindSpeakerDetail(speaker)
                speaker.sessions?.let { view.onBindSpeakerSessionRealmResultList(it) }
                // Sessions are passed as stored, while lectures are sorted by the starttime field
                // first. onPrepareTabs comes last, so both lists are already bound when it runs.
                speaker.lectures?.let { view.onBindSpeakerLectureRealmResultList(it.sort("starttime")) }
                view.onPrepareTabs()
            }
        })
    }

    /** Status 1 puts the lecture on the user's agenda, 3 takes it off; both wait for the next sync. */
    override fun updateAgenda(editionId: Int, lecture: RMLecture, status: Int, position: Int) {
        if (!isViewAttached) return
        // The lecture must be managed, since its own Realm runs the transaction. The view hears of
        // the change only after the transaction returns.
        lecture.realm.executeTransaction { realm ->
            val agenda = RMAgenda().apply {
                lectureId = lecture.id
                this.editionId = editionId
                this.status = status
                userId = speakerDao.dataManager.appPreferenceManager.registrationNumber
                updatedAt = forceDateToDubai(Date())
                synced = false
            }
            // Status 1 links the managed copy to the lecture. Any other status still writes the
            // agenda with that status but unlinks it from the lecture.
            if (status == 1) {
                lecture.agenda = realm.copyToRealmOrUpdate(agenda)
            } else {
                realm.insertOrUpdate(agenda)
                lecture.agenda = null
            }
        }
        view?.updateAgendaSuccess(position, lecture)
    }

    /** Marks the speaker as the user's favourite (status 1) or removes the mark (status 3) until the next sync. */
    override fun changeFavorite(speaker: RMSpeaker, favorite: Boolean) {
        if (!isViewAttached) return
        speaker.realm.executeTransaction { realm ->
            speaker.favoriteSpeaker = realm.copyToRealmOrUpdate(RMFavoriteSpeaker().apply {
                speakerId = speaker.id
                editionId = speaker.editionId
                userId = speakerDao.dataManager.appPreferenceManager.registrationNumber
                status = if (favorite) 1 else 3
                isSynced = false
                updatedAt = forceDateToDubai(Date())
            })
        }
        // The message is resolved through the data manager from either the added or the removed
        // string.
        view?.favoriteUpdated(favorite, speakerDao.dataManager.getStringRes(if (favorite) R.string.speaker_added_to_fav else R.string.speaker_removed_from_fav))
    }

    /** The user's meetings with [userId]. */
    override fun getMeetingHistory(token: String, editionId: Int, userId: Int) {
        if (!isViewAttached) return
        // This endpoint takes the user id as a String, while getMeetingType passes it as an Int.
        val call = NetworkController.getInstance().b2BApi.getMeetings(token, editionId, userId.toString())
        NetworkController.getInstance().NetworkCall(call, object : IApiResponse<BaseResponse<MeetingParentObject>> {
            override fun onSuccess(response: BaseResponse<MeetingParentObject>) {
                // Only the meetings list inside data reaches the view.
                view?.populateMeeting(response.data.meetings)
            }

            override fun onError(throwable: Throwable) {
                // Any failure shows the throwable's localized message, and nothing else is
                // reported.
                view?.showToastMessage(throwable.localizedMessage)
            }
        })
    }

    /** The meeting type with [userId], then the meeting form. */
    override fun getMeetingType(token: String, editionId: Int, userId: Int) {
        if (!isViewAttached) return
        val call = NetworkController.getInstance().b2BApi.getMeetingType(token, editionId, userId)
        NetworkController.getInstance().NetworkCall(call, object : IApiResponse<BaseResponse<ScheduleMeeting>> {
            override fun onSuccess(response: BaseResponse<ScheduleMeeting>) {
                // The userId passed in goes back to the view together with the response data.
                view?.proceedToScheduleMeeting(userId, response.data)
            }

            override fun onError(throwable: Throwable) {
                view?.showToastMessage(throwable.localizedMessage)
            }
        })
    }
}
