/*
 * Builds the oEmbed call for the video's public page and enqueues it as soon as the object is
 * made, so a caller keeps the object only to cancel the call.
 */
package com.dalnobex.event.networking

import com.ct7ct7ct7.androidvimeoplayer.model.VimeoThumbnail
import com.dalnobex.event.api.ApiServiceUtil
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** Asks Vimeo's oEmbed service (ApiServiceUtil.vimeoUrl) for a video's thumbnail. */
class FetchVimeoThumbnail(videoId: String, listener: IApiResponse<VimeoThumbnail>) {
    interface OEmbed {
        @GET("api/oembed.json")
        fun thumbnail(@Query("url") videoUrl: String): Call<VimeoThumbnail>
    }

    private val call = NetworkController.getInstance().createService(ApiServiceUtil.vimeoUrl, OEmbed::class.java)
        .thumbnail("https://vimeo.com/$videoId")

    init {
        NetworkController.getInstance().NetworkCall(call, listener)
    }

    /**
     * A cancelled call's failure reaches no listener method, because NetworkCall ignores failures
     * of cancelled calls.
     */
    fun cancelApiCall() = call.cancel()
}
