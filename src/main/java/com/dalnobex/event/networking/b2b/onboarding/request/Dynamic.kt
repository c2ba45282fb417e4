package com.dalnobex.event.networking.b2b.onboarding.request

import com.google.gson.JsonElement

/** The answer to one matchmaking question of the profile set-up. */
class Dynamic {
    var id: Int? = null
    var title: String? = null
    var type: String? = null
    var cmmc: String? = null
    /**
     * A JsonElement, so one field can hold a string, a number or a list.
     */
    var answer: JsonElement? = null
}
