package com.dalnobex.event.ui.exhibitor.detail.adapter

import com.dalnobex.event.ui.b2b.agenda.model.GeneralGenericItem
import com.dalnobex.event.ui.b2b.agenda.model.ListItem

/** A row of a sectioned list (the B2B agenda's ListItem): type 0 a section header, 1 an item. */
typealias DataItem = ListItem

/** An item row: the B2B agenda's GeneralGenericItem. */
typealias GeneralItem<T> = GeneralGenericItem<T>

fun <T : Any> GeneralGenericItem<T>.setData(data: T) {
    this.data = data
}

/** A section header row. */
class SectionItem<T : Any> : ListItem() {
    private var value: T? = null
    val section: T get() = value!!

    fun setSection(section: T) {
        value = section
    }

    override val type: Int get() = 0
}
