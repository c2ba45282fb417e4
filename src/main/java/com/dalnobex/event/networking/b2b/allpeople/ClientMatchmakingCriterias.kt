package com.dalnobex.event.networking.b2b.allpeople

import io.realm.RealmObject

/** How well a person matches the user's matchmaking answers, in percent. */
open class ClientMatchmakingCriterias : RealmObject() {
    /**
     * Stays 0 when the answer omits it.
     */
    var matchmakingCriteriaPercentage: Int = 0
}
