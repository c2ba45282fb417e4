/*
 * Opens the news feed from the home side menu as a guest and checks the tweet timeline it lists.
 * It also checks that an edition with no twitterMention gets an empty state and no
 * pull-to-refresh. openNews picks the NEWS_FEEDS menu entry and launches the NewsFeedActivity that
 * entry starts.
 */
package com.dalnobex.event.ui.news

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.authapp.RMEdition
import com.dalnobex.event.ui.StartChainTestBase
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The event's news feed. */
class NewsFeedTest : StartChainTestBase() {

    private fun openNews(): NewsFeedActivity {
        val home = loginToHome()
        home.replaceFragmentsFromSideMenu("NEWS_FEEDS", "News Feed")
        return launch(runUntil { true }!!) as NewsFeedActivity
    }

    @Test
    fun theEventsPostsAreListedAndAFilteredOneIsNot() {
        val news = openNews()
        val list = news.findViewById<RecyclerView>(R.id.recycler_view)
        // The spinner stopping is taken as the timeline having loaded. Only then are the items
        // read from the TweetTimelineRecyclerViewAdapter.
        runUntil { !news.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing }
        val adapter = list.adapter as TweetTimelineRecyclerViewAdapter
        // Comparing against exactly these two texts, in this order, means any other post the
        // source returns must have been left out.
        assertEquals(listOf("The laser workshop moves to Room 3", "Doors open at 8:00 in Hall 4 #derma2026"), (0 until adapter.itemCount).map { adapter.getItem(it).text })
    }

    @Test
    fun anEditionWithoutMentionShowsTheEmptyStateAndNoRefresh() {
        val home = loginToHome()
        // Clears twitterMention on edition 102 in Realm before the feed opens. The screen must
        // then show empty_layout and disable refreshing.
        RealmSingleton.realm.executeTransaction { realm ->
            realm.where(RMEdition::class.java).equalTo("editionId", 102).findFirst()!!.twitterMention = null
        }
        home.replaceFragmentsFromSideMenu("NEWS_FEEDS", "News Feed")
        val news = launch(runUntil { true }!!)
        assertTrue(news.findViewById<View>(R.id.empty_layout).isShown)
        assertFalse(news.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled)
    }
}
