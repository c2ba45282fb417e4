// Stand-in for Twitter Kit (com.twitter.sdk.android.core.models): a post as the timeline API
// returns it.
package com.twitter.sdk.android.core.models

import com.google.gson.annotations.SerializedName

class Tweet(
    @JvmField val text: String? = null,
    @JvmField val user: User? = null
)

class User(
    @JvmField @SerializedName("screen_name") val screenName: String? = null,
    @JvmField val name: String? = null
)
