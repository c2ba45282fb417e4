/*
 * Wraps any non-null value as a type 1 list row, whose equality and hash depend only on that
 * value.
 */
package com.dalnobex.event.ui.b2b.agenda.model

/**
 * Item used to add other items besides dates
 */
class GeneralGenericItem<T : Any> : ListItem() {
    lateinit var data: T

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match, so a date item with the same payload never counts as equal.
        if (javaClass != other?.javaClass) return false

        other as GeneralGenericItem<*>

        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    override val type: Int get() = 1
}
