/*
 * Reserves room after each item and draws the divider drawable into it, below items in a vertical
 * list and right of them in a horizontal one. getItemOffsets and onDraw both ask hasDivider, so
 * room is left only where a divider is drawn; the drawable starts as the theme's listDivider.
 */
package com.dalnobex.event.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Draws [setDrawable]'s drawable after each item ([skipLast]: not after the last one). */
class DividerItemDecoration @JvmOverloads constructor(
    context: Context, private val orientation: Int, private val skipLast: Boolean = false
) : RecyclerView.ItemDecoration() {

    private var divider: Drawable? = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).run {
        // The theme may define no listDivider, leaving divider null, so no room is reserved and
        // nothing is drawn until setDrawable.
        getDrawable(0).also { recycle() }
    }

    fun setDrawable(drawable: Drawable) {
        divider = drawable
    }

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // Children without an adapter position get nothing; with skipLast and 5 items, position 4
        // goes without.
        return position != RecyclerView.NO_POSITION && !(skipLast && position == (parent.adapter?.itemCount ?: 0) - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val size = divider ?: return outRect.setEmpty()
        if (!hasDivider(view, parent)) return outRect.setEmpty()
        if (orientation == RecyclerView.VERTICAL) outRect.set(0, 0, 0, size.intrinsicHeight)
        else outRect.set(0, 0, size.intrinsicWidth, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            if (orientation == RecyclerView.VERTICAL) {
                // Starts below the child's bottom margin and spans the list's width inside its
                // padding.
                val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
                d.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + d.intrinsicHeight)
            } else {
                val left = child.right + (child.layoutParams as RecyclerView.LayoutParams).rightMargin
                d.setBounds(left, parent.paddingTop, left + d.intrinsicWidth, parent.height - parent.paddingBottom)
            }
            d.draw(c)
        }
    }
}
