package com.dalnobex.event.networking.b2b.onboarding.response

/** An option of a matchmaking question; equal options share the id, or the value when unnumbered. */
class MatchMakingOptions {
    var id: Int = 0
    var value: String? = null
    var label: String? = null
    var isChecked: Boolean = false

    /**
     * For example, ids 3 and 3 match whatever their values, while ids 0 and 3 never match.
     */
    override fun equals(other: Any?) =
        other is MatchMakingOptions && if (id != 0 || other.id != 0) id == other.id else value == other.value

    override fun hashCode() = if (id != 0) id else value.hashCode()
}
