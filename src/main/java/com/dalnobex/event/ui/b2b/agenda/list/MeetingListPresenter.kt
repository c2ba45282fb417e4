/*
 * Loads meetings from the network, stores them in Realm, and shows them to the view from a live
 * Realm result rather than from the network reply. fetchMeetings sends the request, and a
 * non-empty reply goes to insertIntoRealm, which fills in meetingDate and writes the list
 * asynchronously. The view only gets meetings when the listener set up by fetchMeetingsFromRealm
 * fires, so that method must run before the write completes. cancelApiCalls undoes both halves: it
 * cancels the request and detaches the listener.
 */
package com.dalnobex.event.ui.b2b.agenda.list

import android.text.TextUtils

import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.FailureException
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.meeting.MeetingParentObject
import com.dalnobex.event.utils.DateTimeUtil

import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort

import retrofit2.Call

class MeetingListPresenter(view: MeetingListContract.View) : BasePresenter<MeetingListContract.View>(view),
        MeetingListContract.Presenter {

    /**
     * Kept so cancelApiCalls can cancel the request; each fetchMeetings call replaces it.
     */
    private var getMeetings: Call<BaseResponse<MeetingParentObject>>? = null

    private var list: RealmResults<Meeting>? = null
    /**
     * Kept as a field so the same listener instance can be removed from list in cancelApiCalls.
     */
    private var listChangeListener: RealmChangeListener<RealmResults<Meeting>>? = null

    override fun fetchMeetingsFromRealm() {
        if(!isViewAttached) return
        view?.let { view ->
            list = RealmSingleton.fetchRealmResultWithOutStatus(Meeting::class.java)
            listChangeListener = RealmChangeListener<RealmResults<Meeting>> {
                // Re-queried and sorted on every change, so the newest meetingId comes first; for
                // example, ids 3, 7, 5 arrive as 7, 5, 3.
                val sortedResult = list!!.where().sort("meetingId", Sort.DESCENDING).findAll()
                if (!sortedResult.isEmpty()) {
                    // Unmanaged copies let the view keep the meetings without staying tied to the
                    // live Realm result.
                    val copiedList = RealmSingleton.getRealm().copyFromRealm(sortedResult)
                    view.populateMeeting(copiedList)
                } else {
                    // The empty branch goes through the presenter's current view, which may be
                    // null after detach, not the captured one.
                    this@MeetingListPresenter.view?.emptyLayoutVisibility(true)
                }
            }
            list?.addChangeListener(listChangeListener)
        }
    }

    override fun fetchMeetings(token: String, editionId: Int) {
        if(!isViewAttached) return
        view?.let { view ->
            view.showProgressDialog(view.getStringRes(R.string.please_wait))
            getMeetings = NetworkController.getInstance().b2BApi.getMeetings(token, editionId)
            NetworkController.getInstance().NetworkCall(getMeetings, object : IApiResponse<BaseResponse<MeetingParentObject>> {
                override fun onSuccess(response: BaseResponse<MeetingParentObject>) {
                    // An empty meeting list hides the progress dialog here; otherwise the insert
                    // callbacks hide it.
                    if (!response.data.meetings.isEmpty()) {
                        insertIntoRealm(view, response.data.meetings)
                    } else {
                        view.hideProgressDialog()
                        this@MeetingListPresenter.view?.emptyLayoutVisibility(true)
                    }
                }

                override fun onError(throwable: Throwable) {
                    view.hideProgressDialog()
                    // A server-side failure shows its own message, or the generic failed string
                    // when that message is null or empty.
                    if (throwable is FailureException) {
                        this@MeetingListPresenter.view?.showErrorMessage(
                                if (TextUtils.isEmpty(throwable.error.message))
                                    view.getStringRes(R.string.failed)
                                else
                                    throwable.error.message
                        )
                    } else {
                        // Any other error shows its localized message, falling back to the
                        // parse-failure string when there is none.
                        this@MeetingListPresenter.view?.showErrorMessage(throwable.localizedMessage
                                ?: view.getStringRes(R.string.failure_parse_message))
                    }
                }
            })
        }
    }

    override fun cancelApiCalls() {
        getMeetings?.cancel()
        // After this, changes to the stored meetings no longer reach populateMeeting.
        listChangeListener?.let { list?.removeChangeListener(it) }
    }

    override fun insertIntoRealm(view: MeetingListContract.View, list: List<Meeting>) {
        for (item in list) {
            // dateOfMeeting is parsed as year-month-day so a real date is stored alongside the raw
            // string.
            item.meetingDate = DateTimeUtil.stringToDate(item.dateOfMeeting, "yyyy-MM-dd")
        }
        // start a background transaction to insert list
        RealmSingleton.insertListAsyncT(list, object : RealmSingleton.RealmCallBack {
            // Only hides the dialog; the list itself reaches the view through the Realm change
            // listener.
            override fun onSuccess() {
                view.hideProgressDialog()
            }

            // A failed write only hides the dialog, and no error message is shown.
            override fun onError(error: Throwable) {
                view.hideProgressDialog()
            }
        })
    }
}
