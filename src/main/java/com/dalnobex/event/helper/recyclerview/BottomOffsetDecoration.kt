/*
 * Item decoration that pads only the last adapter item, by bottomOffset pixels below it.
 */
package com.dalnobex.event.helper.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves bottomOffset pixels below the last item (room for the bottom bar). */
class BottomOffsetDecoration(private val bottomOffset: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // With 10 items only position 9 matches. The itemCount > 0 check keeps an empty list from
        // comparing against -1, which is also NO_POSITION.
        if (state.itemCount > 0 && position == state.itemCount - 1) {
            outRect.set(0, 0, 0, bottomOffset)
        }
    }
}
