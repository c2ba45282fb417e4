/*
 * Contract of the abstract detail screen: the presenter loads a person's details or checks access
 * to a meeting, and the view answers by opening that person's detail screen or the meeting screen.
 */
package com.dalnobex.event.ui.epostersabstracts.detail

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting

interface AbstractDetailContract {
    interface View : IBaseView {
        fun navigateToDetailScreen(registrationId: Int, recommendation: Int)
        fun navigateToMeetingScreen(validateJoinMeeting: ValidateJoinMeeting)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchUserDetail(token: String, editionId: Int, registrationId: Int, recommendation: Int)
        fun cancelApiCalls()
        fun validateJoinMeeting(token: String, editionId: Int, meetingId: Int)
    }
}
