/*
 * Binds the full-screen badge dialog layout. Its root must be a FrameLayout, and the close button
 * is found in bind. inflate attaches the view to a parent only when asked.
 */
package com.dalnobex.event.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBinding
import com.dalnobex.event.R

/** View binding of layout fullscreen_ebadge_dialog, as the view-binding generator writes it. */
class FullscreenEbadgeDialogBinding private constructor(private val rootView: FrameLayout, val btnIvClose: AppCompatImageView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FullscreenEbadgeDialogBinding {
            // The parent only shapes the layout params here, because attach is false.
            val root = inflater.inflate(R.layout.fullscreen_ebadge_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View) = FullscreenEbadgeDialogBinding(rootView as FrameLayout, rootView.findViewById(R.id.btn_iv_close))
    }
}
