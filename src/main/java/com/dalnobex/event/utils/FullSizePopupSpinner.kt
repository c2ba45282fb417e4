package com.dalnobex.event.utils

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

object FullSizePopupSpinner {

    /**
     * A full-screen drop-down: [overlay] dims the screen and [itemsContainer] holds the choices.
     * dismiss() folds the items up and fades the overlay before closing.
     */
    class SpinnerPopupWindow(contentView: View, private val overlay: View, private val itemsContainer: View) :
        PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {

        private var dismissing = false

        /**
         * A second call while the fold-up runs returns at once, so the animation is not restarted
         * and super.dismiss() runs only once.
         */
        override fun dismiss() {
            if (dismissing) return
            dismissing = true
            overlay.animate().alpha(0f).setDuration(DURATION).start()
            // Pivot at the top edge, so the items fold upward instead of toward their centre.
            itemsContainer.pivotY = 0f
            itemsContainer.animate().scaleY(0f).setDuration(DURATION).withEndAction { dismissRightAway() }.start()
        }

        /**
         * Closes without animating; the window is gone once this returns.
         */
        fun dismissRightAway() {
            dismissing = true
            super.dismiss()
        }
    }

    private const val DURATION = 150L
}
