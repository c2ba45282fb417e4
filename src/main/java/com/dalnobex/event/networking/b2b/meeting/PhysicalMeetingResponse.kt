package com.dalnobex.event.networking.b2b.meeting

/** Answer to a check-in or check-out of an on-site meeting. */
class PhysicalMeetingResponse {
    var meetingId: Int = 0
    /**
     * These are the backend's time strings, and null when the answer omits them.
     */
    var checkInTime: String? = null
    var checkOutTime: String? = null
}
