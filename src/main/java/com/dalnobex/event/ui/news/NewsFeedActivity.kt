/*
 * Shows a Twitter user timeline for the edition's mention as a pull-to-refresh list, with a themed
 * toolbar and an empty-state view. onCreate binds the views and then calls getAppEditionDetail;
 * onApplyTheme receives the edition and either shows the empty layout when there is no mention, or
 * builds a TweetTimelineRecyclerViewAdapter with a filter read from a raw JSON resource. The
 * refresh spinner starts there and is stopped by the adapter's data observer, the action callback,
 * the refresh callback or a build failure. The scroll listener allows pull-to-refresh only while
 * the list rests at its top. Between onStart and onStop a local broadcast receiver turns socket
 * messages into banners.
 */
package com.dalnobex.event.ui.news

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.messaging.SocketMessage
import com.dalnobex.event.ui.base.BaseAdsActivity
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.ControlUtil
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterAuthException
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.tweetui.BasicTimelineFilter
import com.twitter.sdk.android.tweetui.FilterValues
import com.twitter.sdk.android.tweetui.TimelineFilter
import com.twitter.sdk.android.tweetui.TimelineResult
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter
import com.twitter.sdk.android.tweetui.UserTimeline
import java.io.InputStreamReader
import org.parceler.Parcels

class NewsFeedActivity : BaseAdsActivity() {

    companion object {
        private val TAG = "NewsFeedActivity"
    }

    /**
     * Stays null until onApplyTheme builds it; if there is no mention or the build throws, it
     * stays null.
     */
    private var adapter: TweetTimelineRecyclerViewAdapter? = null
    /**
     * Kept so that onDestroy can unregister the same observer instance that registerDataObserver
     * added.
     */
    private var adapterDataObserver: RecyclerView.AdapterDataObserver? = null
    /**
     * Set in registerReceiver, but unRegisterReceiver fetches the manager again with getInstance
     * instead of reading this field.
     */
    private var bManager: LocalBroadcastManager? = null

    private lateinit var recyclerView: RecyclerView

    /**
     * Both views are also read from listener objects and callbacks, so they must be bound in
     * onCreate before anything can trigger those.
     */
    internal lateinit var emptyLayout: EmptyStateLayout
    internal lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_list)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        recyclerView = findViewById(R.id.recycler_view)
        emptyLayout = findViewById(R.id.empty_layout)
        // The views are found before getAppEditionDetail runs because onApplyTheme reads these
        // lateinit fields, and reading one unset would throw.
        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView)

        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)
        // Listeners are attached on every path, including the no-mention path, which disables
        // swiping right afterwards.
        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)
        swipeRefreshLayout.setOnRefreshListener(refreshListener)
        recyclerView.addOnScrollListener(onScrollListener)
        // The toolbar first gets the plain title; when a mention exists it is themed again below
        // with the two-line title.
        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        var toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        createThemedToolbar(toolbar, toolbarTitle, getString(R.string.news_feeds), true)

        var edition = appEdition.edition
        // A null edition also gives a null mention here, so isNullOrEmpty sends it down this
        // early-return path as well.
        if (edition?.twitterMention.isNullOrEmpty()) {
            swipeRefreshLayout.isEnabled = false
            emptyLayout.setTitle(getString(R.string.tweet_mention_not_available))
            emptyLayoutVisibility(true)
            return
        }
        swipeRefreshLayout.isEnabled = true
        // The spinner shows while the first page loads; the data observer, the action callback or
        // the catch block turns it off.
        swipeRefreshLayout.isRefreshing = true
        val twitterMention = edition?.twitterMention
        // The validated mention is used only for the toolbar subtitle.
        var mention = edition?.validateMention(twitterMention)
        toolbar = findViewById(R.id.toolbar)
        var title = findViewById<AppCompatTextView>(R.id.toolbar_title)
        val homeTitle = createHomeToolbarTitle(mention)
        createThemedToolbar(toolbar, title, homeTitle, true)
        try {
            // the timeline is requested with the mention as stored on the edition
            val timeline = UserTimeline.Builder().screenName(twitterMention).maxItemsPerRequest(20).build()
            // Passed to the adapter through setOnActionCallback. An auth failure only shows a
            // toast and leaves the screen open; any other failure shows a toast and finishes the
            // activity.
            val actionCallback = object : Callback<Tweet>() {
                override fun success(result: Result<Tweet>) {
                    emptyLayout.resetMessage()
                    Log.d(TAG, "####result = $result")
                    swipeRefreshLayout.isRefreshing = false
                }

                override fun failure(exception: TwitterException) {
                    swipeRefreshLayout.isRefreshing = false
                    emptyLayout.showException(exception.message)
                    if (exception is TwitterAuthException) {
                        showToastMessage(exception.message ?: "")
                    } else {
                        showToastMessage(exception.message ?: "")
                        finish()
                    }
                }
            }
            // getBasicTimelineFilter runs inside this try, so a missing or malformed filter
            // resource lands in the catch block below.
            val builder = TweetTimelineRecyclerViewAdapter.Builder(this)
                    .setTimeline(timeline)
                    .setViewStyle(R.style.tw__TweetLightWithActionsStyle)
                    .setOnActionCallback(actionCallback)
                    .setTimelineFilter(getBasicTimelineFilter())

            adapter = builder.build()
            recyclerView.adapter = adapter
            adapter?.let {
                // Registering after the adapter is set lets the adapter's first data change clear
                // the spinner that was started above.
                registerDataObserver(it)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            // Without an adapter there is nothing to refresh, as without a mention.
            swipeRefreshLayout.isRefreshing = false
            swipeRefreshLayout.isEnabled = false
            emptyLayoutVisibility(true)
            emptyLayout.showException(e.message)
        }

    }


    /**
     * [.onScrollListener] will help to disable the SwipeToRefresh when RecyclerView comes to its top. It
     * help the RecyclerView to has SingleScroll events.
     */
    private val onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        // The cast assumes the list uses a LinearLayoutManager; any other manager throws here.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
            val enable =
                    (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
            // The change is posted so that it runs after the current scroll callback rather than
            // while it is being dispatched.
            recyclerView.post { swipeRefreshLayout.isEnabled = enable }

        }
    }

    /**
     * The Twitter icon is tinted with mPrimaryColor on every call, whether the layout is being
     * shown or hidden.
     */
    fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
        emptyLayout.fillVectorColor(R.drawable.ic_twitter_nav, mPrimaryColor)
    }

    /**
     * [.refreshListener] is use to refresh the events on SwipeToRefresh.
     */
    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        // The adapter is force-unwrapped here; refresh is only reachable while swipeRefreshLayout
        // is enabled, which it stays only on the path that also builds the adapter.
        adapter!!.refresh(object : Callback<TimelineResult<Tweet>>() {
            override fun success(result: Result<TimelineResult<Tweet>>) {
                swipeRefreshLayout.isRefreshing = false
                // A null or empty page shows the empty layout; any other result hides it.
                val listEvent = result.data.items
                emptyLayoutVisibility(listEvent.isNullOrEmpty())
                emptyLayout.resetMessage()
            }

            // Same split as the action callback: an auth error keeps the activity open, other
            // errors close it after the toast.
            override fun failure(exception: TwitterException) {
                swipeRefreshLayout.isRefreshing = false
                emptyLayoutVisibility(true)
                emptyLayout.showException(exception.message)
                if (exception is TwitterAuthException) {
                    showToastMessage(exception.message)
                } else {
                    showToastMessage(exception.message)
                    finish()
                }
            }
        })
    }

    /**
     * Gson maps the raw JSON resource onto FilterValues, and BasicTimelineFilter uses those values
     * to drop matching tweets from the timeline.
     */
    private fun getBasicTimelineFilter(): TimelineFilter {
        val `in` = resources.openRawResource(R.raw.filter_values)
        val reader = JsonReader(InputStreamReader(`in`))
        val filterValues = Gson().fromJson<FilterValues>(reader, FilterValues::class.java)
        return BasicTimelineFilter(filterValues)
    }

    private fun registerDataObserver(adapter: TweetTimelineRecyclerViewAdapter) {
        adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
            // Any full data change, whether the first load or a refresh, clears the spinner, even
            // if the refresh callback has not run yet.
            override fun onChanged() {
                Log.d("OnChanges", adapter.itemCount.toString())
                swipeRefreshLayout.isRefreshing = false
                super.onChanged()
            }
        }
        adapter.registerAdapterDataObserver(adapterDataObserver!!)
    }

    override fun onDestroy() {
        // Both are non-null only after registerDataObserver has run, so this skips the no-mention
        // and failed-build paths.
        if (adapter != null && adapterDataObserver != null) {
            adapter?.unregisterAdapterDataObserver(adapterDataObserver!!)
        }
        super.onDestroy()
    }

    private fun loadGifLoader() {
        // Both listener methods return false, so Glide goes on with its usual handling of the
        // loaded image or error drawable.
        Glide.with(this).load(R.drawable.twitter_loader).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                      isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                return false
            }
        }).into(
                (findViewById<View>(R.id.loader) as AppCompatImageView?)!!)
    }

    private fun createHomeToolbarTitle(username: String?): SpannableString {
        val title = getString(R.string.news_feeds)
        val subTitle =
                "\n" + username
        val ss = SpannableString(title + subTitle)
        ss.setSpan(RelativeSizeSpan(0.5f), title.length, title.length + subTitle.length, 0)
        ss.setSpan(
                ForegroundColorSpan(ColorUtil.adjustAlpha(ContextCompat.getColor(this,
                        R.color.white), 0.5f)), title.length,
                title.length + subTitle.length, 0)

        return ss
    }

    override fun onStart() {
        super.onStart()
        // The receiver lives only while the activity is started; onStop removes it, so no banners
        // arrive in the background.
        registerReceiver()
    }

    override fun onStop() {
        super.onStop()
        unRegisterReceiver()
    }

    private fun registerReceiver() {
        bManager = LocalBroadcastManager.getInstance(this@NewsFeedActivity)
        val bIntentFilter = IntentFilter()
        bIntentFilter.addAction("BaseSocketActivity")
        bManager?.registerReceiver(bReceiver, bIntentFilter)
    }

    private fun unRegisterReceiver() {
        // An IllegalArgumentException here is printed and swallowed so that onStop always
        // finishes.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(bReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    private val bReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // The hasExtra check and the default false both require SHOW_BANNER to be present and
            // true before anything is unwrapped.
            if (action == "BaseSocketActivity"
                    && intent.hasExtra("SHOW_BANNER") &&
                    intent.getBooleanExtra("SHOW_BANNER", false)
            ) {
                val data = Parcels.unwrap<SocketMessage>(intent.getParcelableExtra("SOCKET_DATA"))
                // COLOR falls back to 0 when the extra is missing, and that 0 is passed to
                // showBanner as is.
                val color = intent.getIntExtra("COLOR",0)
                showBanner(data, color)
            }
        }
    }

}
