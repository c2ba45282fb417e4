package com.dalnobex.event.utils

import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingAnswer

/** Answers of the current quiz question as loaded, detached from Realm, to compare new choices with. */
object DataRepository {
    /**
     * Shared across the app. It is empty until answers are loaded, and it is replaced as a whole.
     */
    var previousAnswersMutable: List<RMVotingAnswer> = emptyList()
}
