package com.dalnobex.event.ui.b2b.onboarding.fragments.step1

import android.view.View
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMakingOptions

/** A tap on a chosen option (chip) of a matchmaking question. */
interface OnChildItemClickListener {
    /**
     * parentPosition is the question's row in ParentAdapter, as passed to SubAdapter.
     */
    fun onChildItemClick(view: View, parentPosition: Int, childPosition: Int, data: MatchMakingOptions)
}
