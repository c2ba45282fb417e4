package com.dalnobex.event.ui.b2b.onboarding.activities

import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import com.dalnobex.event.ui.base.BaseActivity

/** Host of onboarding step 2 (the B2B profile); the matchmaking interests chosen in step 1. */
class SetupAccountActivity : BaseActivity() {
    val matchMakings: MutableList<MatchMaking> = ArrayList()
}
