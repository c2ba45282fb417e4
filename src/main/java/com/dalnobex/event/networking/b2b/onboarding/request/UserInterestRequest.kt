package com.dalnobex.event.networking.b2b.onboarding.request

import com.dalnobex.event.networking.b2b.onboarding.response.AnswerB2B

/** Step 1 of the B2B set-up: the interests picked for each matchmaking question. */
class UserInterestRequest {
    var token: String? = null
    var editionId: Int = 0
    /**
     * One entry per question; sent as [] when nothing is picked.
     */
    var answers: List<AnswerB2B> = emptyList()
}
