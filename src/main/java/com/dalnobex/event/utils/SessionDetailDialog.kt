/*
 * Shows a fixed-size, non-cancelable dialog that renders an HTML string from its arguments in a
 * WebView. newInstance puts the title and HTML into the arguments Bundle. onViewCreated binds the
 * views, and onActivityCreated then reads the arguments and starts the load, so the views are
 * bound before loadWeb uses them. The inner WebViewClient swaps the progress bar for the page when
 * loading finishes and closes the dialog on a load error, while the back key steps through WebView
 * history before closing.
 */
package com.dalnobex.event.utils

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment

import com.dalnobex.event.R
import com.dalnobex.event.ui.base.BaseDialogFragment

class SessionDetailDialog : BaseDialogFragment(), DialogInterface.OnKeyListener {

    /**
     * These are lateinit and are bound in initView, so reading any of them before onViewCreated
     * throws.
     */
    private lateinit var webView: WebView
    private lateinit var progressBar: TSProgressBar
    private lateinit var imgClose: AppCompatImageView
    private var mTitle: String? = null
    private var mMessage: String? = null
    /**
     * Set through setIDialogClickCallBack and invoked only from onClickOk, with this fragment as
     * the argument.
     */
    private var iDialogClickCallBack: IDialogClickCallBack? = null

    companion object {
        private const val DIALOG_TITLE = "dialog_title"
        private const val MESSAGE = "message"

        /**
         * Values are kept in the arguments Bundle, which survives fragment re-creation, and are
         * read back in onActivityCreated. The default title applies only when the argument is
         * omitted; an explicit null is stored as null.
         */
        @JvmStatic
        fun newInstance(
            title: String? = "Something went wrong.",
            message: String?
        ): SessionDetailDialog {
            return SessionDetailDialog().apply {
                Bundle().also {
                    it.putString(DIALOG_TITLE, title)
                    it.putString(MESSAGE, message)
                }.also { arguments = it }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(baseActivity, R.style.DialogFragment).apply {
            // Touching outside and system cancel are both off, so the back key reaches onKey,
            // which chooses between WebView history and closing.
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            setOnKeyListener(this@SessionDetailDialog)

            val window: Window? = window
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                val params = window.attributes
                params.windowAnimations = R.style.SlideDialogAnimation
                params.gravity = Gravity.CENTER
                window.attributes = params
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.layout_session_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            mTitle = it.getString(DIALOG_TITLE)
            mMessage = it.getString(MESSAGE)
        }
        setUpUI()
    }

    private fun initView(view: View) {
        webView = view.findViewById(R.id.detailWebView)
        progressBar = view.findViewById(R.id.tsProgressbar)
        imgClose = view.findViewById(R.id.img_close)
        imgClose.setOnClickListener { onCloseClick() }
    }

    private fun setUpUI() {
        // With no message, nothing is loaded.
        if (mMessage != null) {
            loadWeb(mMessage!!)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // The window is sized from the screen each time the dialog starts, e.g. a 1080x2400
            // display gives a 972x1800 dialog.
            val width = (resources.displayMetrics.widthPixels * 0.90).toInt()
            val height = (resources.displayMetrics.heightPixels * 0.75).toInt()
            dialog.window?.setLayout(width, height)
        }
    }

    private fun onClickOk() {
        iDialogClickCallBack?.onDialogButtonClicked(this)
    }

    private fun onCloseClick() {
        dialog?.dismiss()
    }

    private fun loadWeb(message: String) {
        show(progressBar)
        webView.settings.setAppCacheEnabled(true)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // The message is loaded as UTF-8 HTML with null base and history URLs.
        webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null)
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key release acts, so one press gives one step. Returning true for every key,
        // including the down event, marks all keys as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                onCloseClick()
            }
        }
        return true
    }

    fun setIDialogClickCallBack(iDialogClickCallBack: IDialogClickCallBack?) {
        this.iDialogClickCallBack = iDialogClickCallBack
    }

    fun getIDialogClickCallBack(): IDialogClickCallBack? = iDialogClickCallBack

    inner class WebViewClient : android.webkit.WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Runs when the HTML finishes loading: hides the spinner and reveals the page.
            gone(progressBar)
            show(webView)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Any reported load error dismisses the whole dialog.
            onCloseClick()
        }
    }

    /**
     * Receives the dialog fragment itself when its button callback fires.
     */
    interface IDialogClickCallBack {
        fun onDialogButtonClicked(dialogFragment: DialogFragment)
    }
}
