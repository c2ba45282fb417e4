package com.dalnobex.event.databinding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** View binding of layout qrcode_overlay_layout (an included layout), as the generator writes it. */
class QrcodeOverlayLayoutBinding private constructor(private val rootView: ConstraintLayout, val qrcodeOverlayLayout: ConstraintLayout) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(rootView: View) = QrcodeOverlayLayoutBinding(rootView as ConstraintLayout, rootView)
    }
}
