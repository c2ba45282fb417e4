package com.dalnobex.event.ui.b2b.agenda.model

import com.dalnobex.event.networking.b2b.meeting.Meeting

/**
 * Item used for Items of RecyclerView other than DateTime Items.
 */
class GeneralItem : ListItem() {
    lateinit var meeting: Meeting
    /**
     * Shares type 1 with GeneralGenericItem, so both take the non-date row type.
     */
    override val type: Int get() = 1
}
