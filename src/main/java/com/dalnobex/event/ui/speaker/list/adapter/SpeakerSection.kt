package com.dalnobex.event.ui.speaker.list.adapter

/** A header over [count] speakers starting at [firstPosition] of the list; [sectionedPosition] is its row. */
class SpeakerSection(val firstPosition: Int, val title: String, var count: Int = 0) {
    /**
     * SpeakerSectionAdapter keys its headers by this row, so it must count the headers that come
     * before it.
     */
    var sectionedPosition = 0
    var flagUrl: String? = null
}
