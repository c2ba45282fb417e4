/*
 * Wraps any non-null value as a type 0 list row, whose equality and hash depend only on that
 * value.
 */
package com.dalnobex.event.ui.b2b.agenda.model

/**
 * Item having the Date that represent a date in RecyclerView
 */
class DateGenericItem<T : Any> : ListItem() {
    /**
     * Must be set before equals or hashCode is called, otherwise the lateinit access throws.
     */
    lateinit var date: T

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DateGenericItem<*>

        if (date != other.date) return false

        return true
    }

    override fun hashCode(): Int {
        return date.hashCode()
    }

    override val type: Int get() = 0
}
