/*
 * Holds a list of meetings, which starts as an empty mutable list.
 */
package com.dalnobex.event.networking.b2b.meeting

class MeetingParentObject {
    var meetings: MutableList<Meeting> = mutableListOf()
}
