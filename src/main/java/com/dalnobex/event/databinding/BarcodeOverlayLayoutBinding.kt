package com.dalnobex.event.databinding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** View binding of layout barcode_overlay_layout (an included layout), as the generator writes it. */
class BarcodeOverlayLayoutBinding private constructor(private val rootView: ConstraintLayout, val barcodeOverlayLayout: ConstraintLayout) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(rootView: View) = BarcodeOverlayLayoutBinding(rootView as ConstraintLayout, rootView)
    }
}
