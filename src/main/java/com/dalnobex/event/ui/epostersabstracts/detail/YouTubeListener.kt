package com.dalnobex.event.ui.epostersabstracts.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

/** Cues [videoId] once the player is ready, and plays it when [owner] is on screen. */
open class YouTubeListener(private val videoId: String, private val owner: LifecycleOwner) :
    AbstractYouTubePlayerListener() {

    override fun onReady(youTubePlayer: YouTubePlayer) {
        youTubePlayer.cueVideo(videoId, 0f)
        // Plays only if the owner is already resumed when the player becomes ready; otherwise the
        // video stays cued at second 0.
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) youTubePlayer.play()
    }
}
