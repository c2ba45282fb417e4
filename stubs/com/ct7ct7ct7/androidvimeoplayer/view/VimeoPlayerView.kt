// Stand-in for Android-VimeoPlayer (com.ct7ct7ct7.androidvimeoplayer): a player view that keeps
// the video id, play state and position (no video decoding here), with its full-screen button.
package com.ct7ct7ct7.androidvimeoplayer.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerErrorListener
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState

class VimeoPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), LifecycleObserver {
    private val label = TextView(context).apply { setTextColor(Color.WHITE); gravity = Gravity.CENTER }
    private val fullscreenButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_crop)
        visibility = View.GONE
    }
    private val stateListeners = ArrayList<VimeoPlayerStateListener>()
    private val errorListeners = ArrayList<VimeoPlayerErrorListener>()
    var videoId = 0
        private set
    var playerState = PlayerState.LOADED
        private set
    var currentTimeSeconds = 0f
        private set

    init {
        setBackgroundColor(Color.BLACK)
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(fullscreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM))
    }

    fun initialize(@Suppress("UNUSED_PARAMETER") enabledCache: Boolean, videoId: Int) {
        if (videoId <= 0) {
            errorListeners.forEach { it.onError("Invalid video id $videoId", "initialize", "VideoNotFound") }
            return
        }
        this.videoId = videoId
        label.text = "Vimeo $videoId"
    }

    fun setTopicColor(color: Int) = fullscreenButton.setColorFilter(color)

    fun setFullscreenVisibility(visible: Boolean) {
        fullscreenButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setFullscreenClickListener(listener: OnClickListener) = fullscreenButton.setOnClickListener(listener)

    fun addStateListener(listener: VimeoPlayerStateListener) = stateListeners.add(listener)

    fun addErrorListener(listener: VimeoPlayerErrorListener) = errorListeners.add(listener)

    /**
     * The position never moves here: currentTimeSeconds changes only through seekTo and reset,
     * whereas in the library it follows the playing video.
     */
    fun play() {
        if (videoId == 0) return
        playerState = PlayerState.PLAYING
        stateListeners.forEach { it.onPlaying(currentTimeSeconds) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        if (playerState != PlayerState.PLAYING) return
        playerState = PlayerState.PAUSED
        stateListeners.forEach { it.onPaused(currentTimeSeconds) }
    }

    fun seekTo(seconds: Float) {
        currentTimeSeconds = seconds.coerceAtLeast(0f)
    }

    fun reset() {
        playerState = PlayerState.LOADED
        currentTimeSeconds = 0f
    }
}

/** Full-screen playback of a player's video; it returns where it stopped and in which state. */
class VimeoPlayerActivity : Activity() {
    private lateinit var player: VimeoPlayerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        player = VimeoPlayerView(this)
        setContentView(player)
        // EXTRA_ORIENTATION is never read here, so the screen keeps its orientation; the library's
        // activity sets its orientation from that extra.
        player.initialize(true, intent.getIntExtra(EXTRA_VIDEO_ID, 0))
        player.seekTo(intent.getFloatExtra(EXTRA_START_AT, 0f))
        if (intent.getStringExtra(EXTRA_STATE) == PlayerState.PLAYING.name) player.play()
    }

    override fun onBackPressed() {
        setResult(RESULT_OK, Intent().putExtra("RESULT_STATE_VIDEO_PLAY_AT", player.currentTimeSeconds)
            .putExtra("RESULT_STATE_PLAYER_STATE", player.playerState.name))
        super.onBackPressed()
    }

    companion object {
        private const val EXTRA_VIDEO_ID = "extra_video_id"
        private const val EXTRA_START_AT = "extra_start_at"
        private const val EXTRA_STATE = "extra_state"
        const val EXTRA_ORIENTATION = "extra_orientation"

        @JvmStatic
        fun createIntent(context: Context, orientation: String, player: VimeoPlayerView): Intent =
            Intent(context, VimeoPlayerActivity::class.java).putExtra(EXTRA_VIDEO_ID, player.videoId)
                .putExtra(EXTRA_START_AT, player.currentTimeSeconds).putExtra(EXTRA_STATE, player.playerState.name)
                .putExtra(EXTRA_ORIENTATION, orientation)
    }
}
