package com.dalnobex.event.ui.exhibitor.detail.adapter

import com.dalnobex.event.ui.b2b.agenda.model.DateGenericItem
import com.dalnobex.event.ui.b2b.agenda.model.GeneralGenericItem
import com.dalnobex.event.ui.b2b.agenda.model.ListItem

/** A row of a sectioned list: the B2B agenda's ListItem (type 0 a header, 1 an item). */
typealias DataItem = ListItem

/** An item row: the B2B agenda's GeneralGenericItem. */
typealias GeneralItem<T> = GeneralGenericItem<T>

/** A section header row: the B2B agenda's DateGenericItem, its "date" being the section. */
typealias SectionItem<T> = DateGenericItem<T>
