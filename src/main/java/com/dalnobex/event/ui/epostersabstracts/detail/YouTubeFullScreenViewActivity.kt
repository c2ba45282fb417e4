/*
 * Full-screen player for one YouTube video: the caller passes the video id and a start second in
 * the intent, and leaving the player returns the second it reached. currentSecond is the only
 * shared state. It is set from saved state or the intent in onCreate, moved by the player's
 * onCurrentSecond, written to the instance state, and read when the result is built in
 * onBackPressed. Exiting the player's full-screen mode leads to the same result as the back
 * button.
 */
package com.dalnobex.event.ui.epostersabstracts.detail

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.dalnobex.event.R
import com.dalnobex.event.ui.base.BaseActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/** Plays "VIDEO_ID" in landscape from the second "SEEK_TO" and returns the second reached as "SEEK_TO". */
class YouTubeFullScreenViewActivity : BaseActivity() {
    /**
     * Position in seconds, kept as a Float because the player reports and cues positions as Float
     * seconds.
     */
    private var currentSecond = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        setContentView(R.layout.activity_you_tube_full_screen_view)
        // Saved state wins over the intent extra, so a recreated activity resumes where playback
        // had got to rather than where the caller started it; with neither, playback starts at 0.
        currentSecond = savedInstanceState?.getFloat("SEEK_TO") ?: intent.getFloatExtra("SEEK_TO", 0f)
        val playerView = findViewById<YouTubePlayerView>(R.id.youtube_player_view)
        // The player view observes the activity's lifecycle, so it follows the activity's
        // lifecycle changes without manual calls.
        lifecycle.addObserver(playerView)
        // Without a VIDEO_ID extra no listener is added, so nothing is cued, though the view still
        // enters full screen.
        intent.getStringExtra("VIDEO_ID")?.let { videoId ->
            playerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    youTubePlayer.cueVideo(videoId, currentSecond)
                    youTubePlayer.play()
                }

                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                    currentSecond = second
                }
            })
        }
        playerView.enterFullScreen()
        playerView.addFullScreenListener(object : YouTubePlayerFullScreenListener {
            override fun onYouTubePlayerEnterFullScreen() {}
            // Leaving full-screen mode goes through onBackPressed, so the reached second is
            // returned exactly as it is for the back button.
            override fun onYouTubePlayerExitFullScreen() = onBackPressed()
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putFloat("SEEK_TO", currentSecond)
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing would not reach the caller.
        setResult(RESULT_OK, Intent().putExtra("SEEK_TO", currentSecond))
        super.onBackPressed()
    }
}
