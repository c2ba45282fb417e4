package com.dalnobex.event.ui.exhibitor.detail

import com.dalnobex.event.ui.exhibitor.detail.adapter.GeneralItem
import com.dalnobex.event.ui.exhibitor.detail.adapter.SectionItem

/** The setter forms the member list of the exhibitor screen uses. */
fun <T : Any> GeneralItem<T>.setData(data: T) {
    this.data = data
}

/**
 * The section goes into the header's date field, whatever type it is.
 */
fun <T : Any> SectionItem<T>.setSection(section: T) {
    date = section
}
