/*
 * A mutable holder for one meeting request. Step 2 fills it, step 3 adds the title, and its two
 * formatters build the summary text.
 */
package com.dalnobex.event.ui.b2b.schedulemeeting.fragments.step3

import com.dalnobex.event.utils.DateTimeUtil

/** A meeting request: its participants, place, day ("yyyy-MM-dd") and times ("HH:mm"). */
class StoreMeeting {
    var token: String? = null
    var editionId: Int = 0
    var participantIds: List<Int> = emptyList()
    var title: String? = null
    var location: String? = null
    var dateOfMeeting: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var recommendedOrMmc: Int = 0

    fun getSmDateOfMeetingForUi(): String = DateTimeUtil.getInstance().getServiceDateAsString(dateOfMeeting, "yyyy-MM-dd", "dd MMM yyyy")

    /**
     * A missing time prints as "null" in the range.
     */
    fun getMeetingTimeWithDateForUi(): String = "$startTime - $endTime"
}
