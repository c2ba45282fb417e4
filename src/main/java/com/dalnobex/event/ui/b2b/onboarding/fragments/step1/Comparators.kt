package com.dalnobex.event.ui.b2b.onboarding.fragments.step1

import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import com.dalnobex.event.ui.profile.edit.MatchMakingTitleComparator

/** The matchmaking questions in title order, from the network or the cache. */
typealias MatchMakingComparator = MatchMakingTitleComparator<MatchMaking>
