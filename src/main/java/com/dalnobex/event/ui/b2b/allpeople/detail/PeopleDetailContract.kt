/*
 * Contract between the person detail screen and its presenter. The view receives messages, the
 * favourite state, the meeting type for scheduling, the meetings held with the person and the join
 * check. The presenter takes the token, edition and person id for each server call, and reads and
 * writes that person's meetings in Realm.
 */
package com.dalnobex.event.ui.b2b.allpeople.detail

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.b2b.schedulemeeting.ScheduleMeeting

interface PeopleDetailContract {
    interface View : IBaseView {
        fun showSuccessMessage(message: String)
        fun showErrorMessage(message: String?)
        fun updateFavoriteIcon(favorite: Boolean)
        fun proceedToScheduleMeeting(scheduleMeeting: ScheduleMeeting)
        fun populateMeeting(list: List<Meeting>)
        fun navigateToMeetingScreen(validateJoinMeeting: ValidateJoinMeeting)
    }

    interface Presenter : IBasePresenter<View> {
        /**
         * favorite is the person's current flag as the screen sends it: 1 when marked, 0
         * otherwise.
         */
        fun callFavoriteApi(token: String, editionId: Int, userId: Int, favorite: Int)
        fun callGetMeetingTypeApi(token: String, editionId: Int, userId: Int)
        fun getMeetingHistory(token: String, editionId: Int, userId: Int)
        fun cancelApiCall()
        /**
         * Stores the list for userId; the view is passed so the presenter can answer it
         * afterwards.
         */
        fun insertIntoRealm(view: View, userId: Int, list: MutableList<Meeting>)
        fun fetchDataFromRealm(userId: Int)
        fun validateJoinMeeting(token: String, editionId: Int, meetingId: Int)
    }
}
