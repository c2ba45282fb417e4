/*
 * Shows matchmaking questions with their answers as rows of the shared HomeListAdapter, one row
 * per question.
 */
package com.dalnobex.event.ui.b2b.allpeople.detail.adapter

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import com.dalnobex.event.ui.home.adapter.HomeListAdapter

/** A person's areas of interest: each matchmaking question with the answers given. */
class PeopleAreaOfInterestAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    HomeListAdapter<MatchMaking>(context, listener, R.layout.home_row_item_view) {

    /**
     * Keyed by question id, so two entries with the same id share a key.
     */
    override fun itemKey(item: MatchMaking) = item.matchMakingQuestionId.toLong()

    /**
     * userProfileTitle is preferred over title. Answers are joined with ", ", so a question with
     * no answers gets an empty second line.
     */
    override fun bind(row: Holder, item: MatchMaking) =
        row.show(item.userProfileTitle ?: item.title, item.answers.joinToString(", "))
}
