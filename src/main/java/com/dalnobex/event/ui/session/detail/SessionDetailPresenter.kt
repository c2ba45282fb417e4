/*
 * Presenter for the session detail screen that loads a session through SessionDao, adds or removes
 * agenda bookmarks for sessions and lectures in Realm, and fetches a user's profile before opening
 * it. Every public method except cancelApiCalls returns early when no view is attached. Bookmark
 * changes write an agenda row marked synced false, with status 1 when adding and 3 when removing,
 * instead of deleting rows. The user detail call is stored so cancelApiCalls can cancel it, and
 * navigation happens only after the response has been saved to Realm.
 */
package com.dalnobex.event.ui.session.detail

import android.util.Log

import com.dalnobex.event.R
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.local.SessionDao
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.helper.mvp.IPassData
import com.dalnobex.event.helper.mvp.PassDataObject
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.response.syncresponse.lectures.RMAgenda
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMAgendaSession
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.utils.EasyPreference
import com.dalnobex.event.utils.forceDateToDubai

import java.util.Date

import retrofit2.Call

class SessionDetailPresenter(view: SessionDetailContract.View) : BasePresenter<SessionDetailContract.View>(view),
        SessionDetailContract.Presenter {
    /**
     * The view must also implement IDataManager, or this cast throws when the presenter is built.
     */
    private val sessionDao: SessionDao = SessionDao(view as IDataManager)
    /**
     * Replaced on each fetch, so only the most recent request can be cancelled.
     */
    private var callUserDetail: Call<BaseResponse<AllPeople>>?=null

    override fun fetchSessionDetail(sessionId: Int) {
        if (!isViewAttached) return

        Log.d("SessionDetailPresenter", "fetchSessionDetail: " + this.sessionDao)
        sessionDao.getSessionDetail(sessionId, object : IPassData<RMSession?> {

            override fun handleData(response: PassDataObject<RMSession?>) {
                if (response.isSuccess) {
                    val data = response.data

                    // A successful load with null data leaves the screen unchanged; only a failed
                    // load shows the message and closes the activity.
                    if (data != null) view!!.onBindSessionDetail(data)

                } else {
                    view!!.showToastMessage(response.message)
                    view!!.closeActivity()
                }
            }
        })
    }

    override fun updateAgenda(editionId: Int, lecture: RMLecture, status: Int, position: Int, add: Boolean) {
        if (!isViewAttached) return

        // Runs on the Realm that owns the lecture, so the lecture must be a managed object for
        // this transaction to work.
        lecture.realm.executeTransaction { realm ->
            val agenda = RMAgenda()
            agenda.lectureId = lecture.id
            agenda.status = status
            agenda.editionId = editionId
            // The agenda row is keyed to the user by the stored registration number.
            agenda.userId = sessionDao.dataManager.getAppPreferenceManager().registrationNumber

            val zoneId = EasyPreference.with(MyApp.getMyAppContext()).getString("event_time_zone",
                    "Asia/Dubai")
            agenda.updatedAt = forceDateToDubai(Date())
            // The status argument is overwritten here: 1 when adding, 3 when removing.
            if (add) {
                agenda.status = 1
                agenda.synced = false
                // The managed copy returned by copyToRealmOrUpdate is what gets linked, since a
                // Realm relation must point to a managed object.
                lecture.agenda = realm.copyToRealmOrUpdate(agenda)
            } else {
                agenda.status = 3
                agenda.synced = false
                // Removal is stored as a row with status 3 so it can still be synced, while the
                // lecture's link to it is cleared.
                realm.insertOrUpdate(agenda)
                lecture.agenda = null
            }

            // Called inside the transaction, so the view is told before the write is committed.
            view?.onUpdateAgendaStatus(lecture, position)
        }
    }

    override fun updateAgendaSession(editionId: Int, session: RMSession, status: Int, position: Int, add: Boolean) {

        if (!isViewAttached) return

        session.realm.executeTransaction { realm ->
            val agenda = RMAgendaSession()
            agenda.sessionId = session.id
            agenda.status = status
            agenda.editionId = editionId
            agenda.userId = sessionDao.dataManager.getAppPreferenceManager().registrationNumber

            val zoneId = EasyPreference.with(MyApp.getMyAppContext()).getString("event_time_zone",
                    "Asia/Dubai")
            agenda.updatedAt = forceDateToDubai(Date())
            if (add) {
                agenda.status = 1
                agenda.synced = false
                // Same add path as for lectures, but the managed session agenda is linked to the
                // session.
                session.agendaSession = realm.copyToRealmOrUpdate(agenda)

                // The whole session is bookmarked now, so its single lecture bookmarks are dropped
                val lectureIds = session.lecturesList.map {
                    it.id
                }
                // For example, a session with lectures 4 and 7 finds every RMAgenda row whose
                // lectureId is 4 or 7. Each of those rows is then set to status 3, unsynced and
                // freshly timestamped.
                val query = realm.where(RMAgenda::class.java)
                query.`in`("lectureId", lectureIds.toTypedArray())
                val allAgendaLectureBySession = query.findAll()

                // Skips the loop when no lecture in the session had a bookmark.
                if (!allAgendaLectureBySession.isNullOrEmpty()) {
                    for (lectureFromSession in allAgendaLectureBySession) {
                        lectureFromSession.status = 3
                        lectureFromSession.synced = false
                        lectureFromSession.updatedAt = forceDateToDubai(Date())
                    }
                }
            } else {
                agenda.status = 3
                agenda.synced = false
                realm.insertOrUpdate(agenda)
                // The session's link is cleared, but its lecture bookmarks are not restored.
                session.agendaSession = null
            }
            view?.onUpdateAgendaSessionStatus(session, position)
        }
    }

    override fun fetchUserDetail(token: String, editionId: Int, speakerId: Int, registrationId: Int, recommendation: Int) {
        if (!isViewAttached) return
        view?.let { view ->
            view.showProgressDialog(view.getStringRes(R.string.please_wait))
            // Kept in the field so cancelApiCalls can stop this request while it is in flight.
            callUserDetail = NetworkController.getInstance().b2BApi.fetchUserDetail(token, editionId, registrationId)
            NetworkController.getInstance().NetworkCall(callUserDetail, object : IApiResponse<BaseResponse<AllPeople>> {
                override fun onSuccess(response: BaseResponse<AllPeople>) {
                    // The profile is saved to Realm asynchronously, and the view navigates only
                    // after the write succeeds. A failed write just hides the progress dialog
                    // without a message.
                    RealmSingleton.insertObjectASyncT(response.data, object : RealmSingleton.RealmCallBack {
                        override fun onSuccess() {
                            getView()?.hideProgressDialog()
                            getView()?.navigateToDetailScreen(speakerId, registrationId, recommendation)
                        }

                        override fun onFailed(error: Throwable) {
                            getView()?.hideProgressDialog()
                        }
                    })
                }

                // Network failures close the progress dialog and show the throwable's localized
                // message as an error.
                override fun onError(throwable: Throwable) {
                    getView()?.hideProgressDialog()
                    getView()?.showCustomMessage(throwable.localizedMessage, false)
                }
            })
        }
    }

    override fun cancelApiCalls() {
        // Does nothing when no user detail request has been made.
        callUserDetail?.cancel()
    }
}
