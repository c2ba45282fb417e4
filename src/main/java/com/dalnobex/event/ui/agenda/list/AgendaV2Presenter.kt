/*
 * Loads meetings for an edition and stores them in Realm. fetchMeetings shows a progress dialog,
 * keeps the Retrofit call, and on success passes the meetings to insertIntoRealm. insertIntoRealm
 * sets each meeting's date, then writes asynchronously with a callback that holds the view. On
 * error the dialog is hidden and the server message or a fallback string is shown.
 */
package com.dalnobex.event.ui.agenda.list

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
import retrofit2.Call

class AgendaV2Presenter(view: AgendaV2Contract.View) : BasePresenter<AgendaV2Contract.View>(view),
    AgendaV2Contract.Presenter {

    /**
     * Kept so cancelApiCalls can cancel the request in flight. Each fetch overwrites it, so only
     * the latest call can be cancelled.
     */
    private var getMeetings: Call<BaseResponse<MeetingParentObject>>? = null

    override fun fetchMeetings(
        token: String, editionId: Int) {
        // Does nothing when no view is attached, so no dialog or request starts.
        if (isViewAttached()) {
            view?.let {
                it.showProgressDialog(it.getStringRes(R.string.please_wait))
                getMeetings =
                    NetworkController.getInstance().b2BApi.getMeetings(token, editionId)
                NetworkController.getInstance().NetworkCall(getMeetings, object :
                    IApiResponse<BaseResponse<MeetingParentObject>> {
                    override fun onSuccess(apiResponse: BaseResponse<MeetingParentObject>) {
                        insertIntoRealm(it, apiResponse.data.meetings)
                    }

                    override fun onError(throwable: Throwable) {
                        it.hideProgressDialog()
                        // A FailureException with an empty message falls back to the generic
                        // failed string. Any other throwable uses its localized message, or the
                        // parse-failure string when that is null.
                        if (throwable is FailureException) {
                            view?.showErrorMessage(
                                if (TextUtils.isEmpty(throwable.error.message))
                                    it.getStringRes(R.string.failed)
                                else
                                    throwable.error.message
                            )
                        } else {
                            view?.showErrorMessage(throwable.localizedMessage
                                ?: it.getStringRes(R.string.failure_parse_message)
                            )
                        }
                    }
                })
            }
        }
    }

    override fun insertIntoRealm(view: AgendaV2Contract.View, list: MutableList<Meeting>) {
        // meetingDate as the other meeting writers store it (home's upcoming meetings sort by it)
        list.forEach { it.meetingDate = DateTimeUtil.stringToDate(it.dateOfMeeting, "yyyy-MM-dd") }
        RealmSingleton.insertListAsyncT(list, InsertIntoRealmCallBack(view))
    }

    override fun cancelApiCalls() {
        getMeetings?.cancel()
    }
}
