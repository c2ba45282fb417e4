package com.dalnobex.event.networking.b2b.meeting.request

/** Check-in ([checkIn] true) or check-out of an on-site meeting. */
class PhysicalMeetingRequest {
    var token: String? = null
    var editionId: Int = 0
    var meetingId: Int = 0
    /**
     * Defaults to a check-in; set false for a check-out.
     */
    var checkIn: Boolean = true
}
