/*
 * Contract between the agenda list screen and its presenter. The presenter reads meetings from
 * Realm, fetches and stores them, and answers through populateMeeting, emptyLayoutVisibility or
 * showErrorMessage.
 */
package com.dalnobex.event.ui.b2b.agenda.list

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.meeting.Meeting

interface MeetingListContract {
    interface View : IBaseView {
        fun populateMeeting(list: List<Meeting>)
        fun emptyLayoutVisibility(visibility: Boolean)
        fun showErrorMessage(message: String?)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchMeetingsFromRealm()
        fun fetchMeetings(token: String, editionId: Int)
        fun cancelApiCalls()
        fun insertIntoRealm(view: View, list: List<Meeting>)
    }
}
