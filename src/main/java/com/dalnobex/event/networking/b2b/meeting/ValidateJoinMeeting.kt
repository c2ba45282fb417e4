package com.dalnobex.event.networking.b2b.meeting

/** Whether a meeting can be joined now ([flag]) and its link. */
class ValidateJoinMeeting {
    var flag: Boolean = false
    /**
     * Null when the answer carries no link.
     */
    var url: String? = null
}
