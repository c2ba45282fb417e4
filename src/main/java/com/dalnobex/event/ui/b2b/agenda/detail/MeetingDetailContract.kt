/*
 * Contract between the meeting detail screen and its presenter: presenter calls take the token,
 * edition and meeting ids, and their outcomes come back through the View callbacks.
 */
package com.dalnobex.event.ui.b2b.agenda.detail

import com.dalnobex.event.enums.EnumMeetingStatus
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.meeting.PhysicalMeetingResponse
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.b2b.meeting.request.PhysicalMeetingRequest
import com.dalnobex.event.ui.b2b.schedulemeeting.fragments.step3.StoreMeeting

interface MeetingDetailContract {
    interface View : IBaseView {
        fun updateMeetingStatus(meetingStatus: EnumMeetingStatus, reason: String?)
        fun showErrorMessage(message: String?)
        fun navigateToMeetingScreen(validateJoinMeeting: ValidateJoinMeeting)
        /**
         * Has the same registrationId and recommendation parameters as fetchUserDetail.
         */
        fun navigateToDetailScreen(registrationId: Int, recommendation: Int)
        /**
         * Carries the meetingRole and request given to checkInAndCheckOutPhysicalMeeting together
         * with the response, so the view can tell which call it answers.
         */
        fun physicalMeetingResponse(meetingRole: Int, request: PhysicalMeetingRequest, response: PhysicalMeetingResponse)
        fun updateMeetingObject(meeting: Meeting)
    }

    interface Presenter : IBasePresenter<View> {
        /**
         * reason and cancelledUserId are nullable, so a status change may be sent without them.
         */
        fun callApi(token: String, editionId: Int, meetingId: Int, meetingStatus: EnumMeetingStatus, reason: String?, cancelledUserId: Int?)
        fun proposeNewTime(meetingId: Int, storeMeeting: StoreMeeting)
        fun validateJoinMeeting(token: String, editionId: Int, meetingId: Int)
        fun fetchUserDetail(token: String, editionId: Int, registrationId: Int, recommendation: Int)
        fun cancelApiCalls()
        fun checkInAndCheckOutPhysicalMeeting(meetingRole: Int, request: PhysicalMeetingRequest)
        fun getMeeting(token: String, editionId: Int, meetingId: Int)
    }
}
