/*
 * Returns the matchmaking percentage as a compareBy key, or null when there are no criteria, which
 * compareBy sorts first.
 */
package com.dalnobex.event.ui.b2b.allpeople.list

import com.dalnobex.event.networking.b2b.allpeople.AllPeople

internal object MatchmakingPercentageSelector : Function1<AllPeople, Comparable<*>?> {
    override fun invoke(people: AllPeople): Comparable<*>? {
        return people.clientMatchmakingCriterias?.matchmakingCriteriaPercentage
    }
}
