// Stand-in for Android-VimeoPlayer (com.ct7ct7ct7.androidvimeoplayer): the player's listeners.
package com.ct7ct7ct7.androidvimeoplayer.listeners

/**
 * Empty here; the library's version declares onReady and onInitFailed.
 */
interface VimeoPlayerReadyListener

interface VimeoPlayerStateListener {
    fun onPlaying(duration: Float)
    fun onPaused(seconds: Float)
    fun onEnded(duration: Float)
}

fun interface VimeoPlayerErrorListener {
    fun onError(message: String?, method: String?, name: String?)
}
