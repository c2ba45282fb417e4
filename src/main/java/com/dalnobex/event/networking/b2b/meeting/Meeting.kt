package com.dalnobex.event.networking.b2b.meeting

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A B2B meeting; userId is the person whose meeting list it was fetched for. */
open class Meeting : RealmObject() {
    @PrimaryKey
    var meetingId: Int = 0
    var userId: Int = 0
    var meetingStatus: Int = 0
    /** "yyyy-MM-dd" as the backend sends it; meetingDate is the same day, parsed for sorting. */
    var dateOfMeeting: String? = null
    /**
     * Null until it is set from dateOfMeeting.
     */
    var meetingDate: Date? = null
    var title: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var requesterId: Int = 0
}
