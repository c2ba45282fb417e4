package com.dalnobex.event.ui.customWebView

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.dalnobex.event.utils.isValidVimeoId

/** Plays the Vimeo video whose id is the extra "URL" in Vimeo's web player; "SHOW_FULL_SCREEN" lets it turn to landscape. */
class VimeoWebViewActivity : CustomWebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must run before super.onCreate, which loads the URL extra. A value that is not a
        // valid id is loaded as given.
        intent.getStringExtra("URL")?.takeIf { it.isValidVimeoId() }?.let {
            intent.putExtra("URL", "https://player.vimeo.com/video/$it")
        }
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra("SHOW_FULL_SCREEN", false)) {
            // Sensor orientation lets the player turn to landscape.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }
}
