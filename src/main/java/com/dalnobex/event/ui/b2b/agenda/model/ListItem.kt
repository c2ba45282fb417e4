package com.dalnobex.event.ui.b2b.agenda.model

/** A row of a date-grouped list: [type] 0 is a date header, 1 an item. */
abstract class ListItem {
    /**
     * Read by the adapter as the view type, and only 0 gets the header layout.
     */
    abstract val type: Int
}
