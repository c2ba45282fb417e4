// Stand-in for Twitter Kit's tweet UI (com.twitter.sdk.android.tweetui, discontinued, not served):
// a user timeline read from a timeline API (UserTimeline.baseUrl: a setting, by default the app's
// backend), an optional filter, and a RecyclerView adapter that lists the posts in the given style.
package com.twitter.sdk.android.tweetui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.api.ApiServiceUtil
import com.google.gson.Gson
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterAuthException
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.models.Tweet
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

/**
 * Only the posts are kept; Twitter Kit's TimelineResult also carries a TimelineCursor for paging.
 */
class TimelineResult<T>(@JvmField val items: List<T>)

class UserTimeline private constructor(private val screenName: String?, private val count: Int) {
    companion object {
        @JvmStatic
        var baseUrl: String? = null
            get() = field ?: ApiServiceUtil.baseUrl
    }

    class Builder {
        private var screenName: String? = null
        private var count = 30
        fun screenName(screenName: String?) = apply { this.screenName = screenName }
        fun maxItemsPerRequest(count: Int) = apply { this.count = count }
        fun build() = UserTimeline(screenName, count)
    }

    /** Reads the newest posts on a worker thread and answers on the main thread. */
    fun next(callback: Callback<TimelineResult<Tweet>>) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                // The request is a plain GET with no credentials to UserTimeline.baseUrl, whereas
                // Twitter Kit signs it with its session and calls the Twitter API.
                val name = URLEncoder.encode(screenName?.removePrefix("@") ?: "", "UTF-8")
                val connection = URL("${baseUrl}1.1/statuses/user_timeline.json?screen_name=$name&count=$count")
                    .openConnection() as HttpURLConnection
                val code = connection.responseCode
                if (code == 401) throw TwitterAuthException("Authorization failed, request was missing required credentials")
                if (code != 200) throw TwitterException("Timeline request failed: HTTP $code")
                val tweets = connection.inputStream.reader().use { Gson().fromJson(it, Array<Tweet>::class.java) }.toList()
                main.post { callback.success(Result(TimelineResult(tweets), null)) }
            } catch (e: Exception) {
                val error = e as? TwitterException ?: TwitterException(e.message)
                main.post { callback.failure(error) }
            }
        }.start()
    }
}

interface TimelineFilter {
    fun filter(tweets: List<Tweet>): List<Tweet>
}

class FilterValues(
    @JvmField val keywords: List<String> = emptyList(),
    @JvmField val hashtags: List<String> = emptyList(),
    @JvmField val handles: List<String> = emptyList(),
    @JvmField val urls: List<String> = emptyList()
)

/** Drops posts that name a listed keyword, hashtag, handle (author or mention) or URL host. */
class BasicTimelineFilter(values: FilterValues) : TimelineFilter {
    private fun List<String>?.norm() = orEmpty().map { it.lowercase(Locale.ROOT).trim().removePrefix("#").removePrefix("@") }.toSet()
    private val keywords = values.keywords.norm()
    private val hashtags = values.hashtags.norm()
    private val handles = values.handles.norm()
    private val hosts = values.urls.norm().map { it.removePrefix("http://").removePrefix("https://").removePrefix("www.").substringBefore('/') }

    override fun filter(tweets: List<Tweet>) = tweets.filterNot { tweet ->
        val text = tweet.text.orEmpty().lowercase(Locale.ROOT)
        val words = text.split(Regex("[^\\p{L}\\p{N}_#@]+")).filter { it.isNotEmpty() }
        words.any { it in keywords } ||
            words.any { it.startsWith("#") && it.drop(1) in hashtags } ||
            words.any { it.startsWith("@") && it.drop(1) in handles } ||
            tweet.user?.screenName?.lowercase(Locale.ROOT) in handles ||
            hosts.any { it.isNotEmpty() && text.contains(it) }
    }
}

class TweetTimelineRecyclerViewAdapter private constructor(
    private val context: Context,
    private val timeline: UserTimeline?,
    private val styleResId: Int,
    private val actionCallback: Callback<Tweet>?,
    private val timelineFilter: TimelineFilter?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<Tweet>()

    /**
     * This adapter only ever holds the newest page; the Twitter Kit adapter also fetches older
     * posts as the list nears its end.
     */
    init {
        refresh(null)
    }

    class Builder(private val context: Context) {
        private var timeline: UserTimeline? = null
        private var style = 0
        private var actionCallback: Callback<Tweet>? = null
        private var filter: TimelineFilter? = null
        fun setTimeline(timeline: UserTimeline) = apply { this.timeline = timeline }
        fun setViewStyle(styleResId: Int) = apply { style = styleResId }
        fun setOnActionCallback(callback: Callback<Tweet>) = apply { actionCallback = callback }
        fun setTimelineFilter(filter: TimelineFilter) = apply { this.filter = filter }
        fun build() = TweetTimelineRecyclerViewAdapter(context, timeline, style, actionCallback, filter)
    }

    /** Loads the newest posts again, replacing the list; [callback] hears the (filtered) page. */
    fun refresh(callback: Callback<TimelineResult<Tweet>>?) {
        val timeline = timeline ?: return
        timeline.next(object : Callback<TimelineResult<Tweet>>() {
            override fun success(result: Result<TimelineResult<Tweet>>) {
                val shown = timelineFilter?.filter(result.data.items) ?: result.data.items
                items.clear()
                items.addAll(shown)
                notifyDataSetChanged()
                callback?.success(Result(TimelineResult(shown), result.response))
            }

            override fun failure(exception: TwitterException) {
                callback?.failure(exception)
            }
        })
    }

    override fun getItemCount() = items.size

    fun getItem(position: Int): Tweet = items[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = TextView(context, null, 0, styleResId).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(32, 24, 32, 24)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    /** A post shows its author and text; tapping it is the post's action. */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tweet = items[position]
        (holder.itemView as TextView).text = "${tweet.user?.name.orEmpty()} @${tweet.user?.screenName.orEmpty()}\n${tweet.text.orEmpty()}"
        // A tap reports the post to actionCallback here; in Twitter Kit that callback hears the
        // outcome of an action such as a like, and a tap opens the post.
        holder.itemView.setOnClickListener { actionCallback?.success(Result(tweet, null)) }
    }
}
