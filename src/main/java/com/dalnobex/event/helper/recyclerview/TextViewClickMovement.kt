/*
 * Movement method for a TextView that routes its touches into a GestureDetector instead of the
 * default link handling. A tap finds the URLSpan under the finger and reports its URL and kind to
 * the listener. A long press reports the link, or the whole text when no link is hit. The latest
 * widget and buffer are stored on each touch so the gesture callbacks can resolve positions.
 */
package com.dalnobex.event.helper.recyclerview

import android.content.Context
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.TextView

/** Movement method that reports taps on links (with their type) and long presses to a listener. */
class TextViewClickMovement(context: Context, private val listener: OnTextViewClicked) : LinkMovementMethod() {
    /**
     * Set by each onTouchEvent and read by linkAt from the gesture callbacks.
     */
    private var widget: TextView? = null
    private var buffer: Spannable? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val url = linkAt(e) ?: return false
            // Both overloads fire, the plain one first. They default to doing nothing, so a
            // listener overrides whichever it needs. A tap off any link returns false and reports
            // nothing.
            listener.onLinkClicked()
            listener.onLinkClicked(url, linkType(url))
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // Null only before any touch has stored a widget.
            listener.onLongClick(linkAt(e) ?: widget?.text?.toString())
        }
    })

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        this.widget = widget
        this.buffer = buffer
        gestureDetector.onTouchEvent(event)
        // Returning false without calling super means LinkMovementMethod does not open the link
        // itself.
        return false
    }

    private fun linkAt(event: MotionEvent): String? {
        val textView = widget ?: return null
        val layout = textView.layout ?: return null
        // Converts view coordinates to layout coordinates: padding is subtracted and scroll added.
        // For example, x = 120, totalPaddingLeft = 20 and scrollX = 0 give 100.
        val x = event.x.toInt() - textView.totalPaddingLeft + textView.scrollX
        val y = event.y.toInt() - textView.totalPaddingTop + textView.scrollY
        // The line is found from y, then the character offset on that line from x.
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        // First URLSpan covering that offset, or null when the text there has none.
        return buffer?.getSpans(offset, offset, URLSpan::class.java)?.firstOrNull()?.url
    }

    /**
     * Only the scheme prefix decides: "tel:" is a phone, "mailto:" an email, and anything else,
     * including schemes other than http, counts as a web URL.
     */
    private fun linkType(url: String) = when {
        url.startsWith("tel:") -> LinkType.PHONE
        url.startsWith("mailto:") -> LinkType.EMAIL_ADDRESS
        else -> LinkType.WEB_URL
    }

    enum class LinkType { WEB_URL, EMAIL_ADDRESS, PHONE }

    interface OnTextViewClicked {
        fun onLinkClicked() {}
        fun onLinkClicked(linkText: String?, type: LinkType) {}
        fun onLongClick(text: String?) {}
    }
}
