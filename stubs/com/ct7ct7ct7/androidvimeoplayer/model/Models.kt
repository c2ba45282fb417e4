// Stand-in for Android-VimeoPlayer (com.ct7ct7ct7.androidvimeoplayer): player states and the
// oEmbed thumbnail answer.
package com.ct7ct7ct7.androidvimeoplayer.model

import com.google.gson.annotations.SerializedName

enum class PlayerState { LOADED, PLAYING, PAUSED, ENDED }

class VimeoThumbnail {
    @JvmField
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null
}
