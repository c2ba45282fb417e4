package com.dalnobex.event.ui.signup

import android.os.Bundle
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.ui.customWebView.CustomWebViewActivity

/** The edition's online sign-up form (extra "URL"), shown in the web view screen. */
class SignUpActivity : CustomWebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run after super.onCreate, which has to have set the layout holding toolbar_title.
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.sign_up)
    }
}
