// Stand-in for android-youtube-player (com.pierfrancescosoffritti.androidyoutubeplayer): the
// player a YouTubePlayerView hands to its listeners.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player

interface YouTubePlayer {
    fun cueVideo(videoId: String, startSeconds: Float)
    fun play()
    fun pause()
    fun seekTo(time: Float)
}
