package com.dalnobex.event.dao.model.home

import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.meeting.MeetingParentObject
import com.google.gson.annotations.SerializedName

/** The B2B part of the home screen: pending meetings, top recommended people, meetings. */
class HomeResponse {
    var meetingsCount: Int = 0
    /**
     * The JSON key is topUsers, which differs from the property name, so this annotation must
     * stay.
     */
    @SerializedName("topUsers")
    var getTopUsers: List<AllPeople> = emptyList()
    var meetings: MeetingParentObject = MeetingParentObject()
}
