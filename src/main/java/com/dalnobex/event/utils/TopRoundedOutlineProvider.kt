package com.dalnobex.event.utils

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.rd.utils.DensityUtils

/** Rounds only the top corners: the rounded rectangle reaches below the view's bottom edge. */
class TopRoundedOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        val radius = DensityUtils.dpToPx(8)
        // Extending the rectangle by the radius pushes the lower arcs outside the view: a 200px
        // view with a 16px radius gets a rectangle down to 216.
        outline.setRoundRect(0, 0, view.width, view.height + radius, radius.toFloat())
    }
}
