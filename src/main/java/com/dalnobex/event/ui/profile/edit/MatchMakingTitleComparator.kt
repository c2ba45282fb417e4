/*
 * Orders items by their MatchMaking title through compareValues; passing anything that is not a
 * MatchMaking makes the cast throw.
 */
package com.dalnobex.event.ui.profile.edit

import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking

import java.util.Comparator

import kotlin.comparisons.compareValues

class MatchMakingTitleComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues((a as MatchMaking).title, (b as MatchMaking).title)
}
