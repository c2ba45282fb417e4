/*
 * Hosts one WebView that loads the URL extra once in onCreate, with JavaScript enabled. A plain
 * WebViewClient keeps followed links inside the view. A WebChromeClient ties the progress bar to
 * load progress, and the back key walks the page history before closing the screen. The extras are
 * read inside onCreate, so a subclass can rewrite them before calling super.onCreate.
 */
package com.dalnobex.event.ui.customWebView

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dalnobex.event.R
import com.dalnobex.event.ui.base.BaseActivity

/** Shows the page of the extra "URL" under the toolbar title "TITLE". */
open class CustomWebViewActivity : BaseActivity() {

    protected lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_web_view)
        setToolbarBackButtonIcon(findViewById<Toolbar>(R.id.toolbar), R.drawable.ic_arrow_back_black_24dp, R.color.back_icon_color)
        findViewById<TextView>(R.id.toolbar_title).text = intent.getStringExtra("TITLE") ?: getString(R.string.app_name)
        val progress = findViewById<ProgressBar>(R.id.progress_bar)
        webView = findViewById(R.id.detailWebView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The bar stays visible below 100 percent and hides at 100.
                progress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }
        // Without a URL extra nothing is loaded and the view stays blank.
        intent.getStringExtra("URL")?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
