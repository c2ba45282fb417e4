// Stand-in for android-youtube-player (com.pierfrancescosoffritti.androidyoutubeplayer): a player
// view that keeps the cued video, play state and position (no video decoding here), tells its
// listeners when it is ready and where it is, and has a full-screen button.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener

class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), LifecycleObserver {
    private val label = TextView(context).apply { setTextColor(Color.WHITE); gravity = Gravity.CENTER }
    private val fullscreenButton = ImageButton(context).apply { setImageResource(android.R.drawable.ic_menu_crop) }
    private val listeners = LinkedHashSet<YouTubePlayerListener>()
    private val fullScreenListeners = LinkedHashSet<YouTubePlayerFullScreenListener>()
    var isFullScreen = false
        private set
    @get:JvmName("playerUiController")
    val playerUiController = PlayerUiController()

    /** The player: it keeps the cued video and the position its listeners hear of. */
    val player = object : YouTubePlayer {
        var videoId: String? = null
        var playing = false
        var second = 0f

        override fun cueVideo(videoId: String, startSeconds: Float) {
            this.videoId = videoId
            label.text = "YouTube $videoId"
            seekTo(startSeconds)
        }

        // play only sets a flag and no time passes, so listeners hear onCurrentSecond only from
        // cueVideo and seekTo; the library reports the second repeatedly while the video plays.
        override fun play() {
            playing = videoId != null
        }

        override fun pause() {
            playing = false
        }

        override fun seekTo(time: Float) {
            second = time.coerceAtLeast(0f)
            listeners.toList().forEach { it.onCurrentSecond(this, second) }
        }
    }

    fun getPlayerUiController() = playerUiController

    inner class PlayerUiController {
        fun setDefaultPlayerUiColor(color: Int) = fullscreenButton.setColorFilter(color)
    }

    init {
        setBackgroundColor(Color.BLACK)
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(fullscreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM))
        fullscreenButton.setOnClickListener { if (isFullScreen) exitFullScreen() else enterFullScreen() }
    }

    /** A listener hears onReady once the view is laid out, as the player's page loads then. */
    fun addYouTubePlayerListener(listener: YouTubePlayerListener): Boolean {
        post { if (listener in listeners) listener.onReady(player) }
        return listeners.add(listener)
    }

    fun removeYouTubePlayerListener(listener: YouTubePlayerListener) = listeners.remove(listener)

    fun addFullScreenListener(listener: YouTubePlayerFullScreenListener) = fullScreenListeners.add(listener)

    fun removeFullScreenListener(listener: YouTubePlayerFullScreenListener) = fullScreenListeners.remove(listener)

    /**
     * Only the flag and the listeners change here; the library also resizes the view to fill its
     * parent.
     */
    fun enterFullScreen() {
        if (isFullScreen) return
        isFullScreen = true
        fullScreenListeners.toList().forEach { it.onYouTubePlayerEnterFullScreen() }
    }

    fun exitFullScreen() {
        if (!isFullScreen) return
        isFullScreen = false
        fullScreenListeners.toList().forEach { it.onYouTubePlayerExitFullScreen() }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() = player.pause()
}
