package com.dalnobex.event.networking.b2b.onboarding.response

/** The options picked for one matchmaking question; also a people-list filter. */
class AnswerB2B {
    var id: Int = 0
    /**
     * The picked option values; empty means none.
     */
    var answer: List<String> = emptyList()
}
