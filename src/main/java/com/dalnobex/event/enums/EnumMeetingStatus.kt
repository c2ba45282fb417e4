package com.dalnobex.event.enums

/** Meeting status as stored in Meeting.meetingStatus and sent to the B2B API. */
enum class EnumMeetingStatus(val value: Int) {
    /**
     * Codes start at 1, so value never equals the ordinal.
     */
    CONFIRMED(1),
    CANCELLED(2),
    NO_SHOW(3)
}
