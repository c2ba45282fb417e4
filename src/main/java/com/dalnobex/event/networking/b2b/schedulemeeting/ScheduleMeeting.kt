package com.dalnobex.event.networking.b2b.schedulemeeting

import org.parceler.Parcel

/** How a meeting with a person may be set up: the bounds on its participants. */
@Parcel
class ScheduleMeeting {
    @JvmField
    var minimumParticipants: Int = 0
    @JvmField
    var maximumParticipants: Int = 0
}
