package com.dalnobex.event.utils

import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.google.android.material.textfield.TextInputLayout

/** Set-up of lists and input errors shared by the screens. */
class ControlUtil private constructor() {

    /**
     * Linear layout in [orientation]; [hasFixedSize] for lists whose size does not change the
     * layout, [disableNestedScroll] for lists inside a scrolling parent.
     */
    @JvmOverloads
    fun setUpLinearRecyclerView(
        recyclerView: RecyclerView?, orientation: Int = RecyclerView.VERTICAL,
        hasFixedSize: Boolean = false, disableNestedScroll: Boolean = false
    ) {
        // A null list is ignored.
        recyclerView ?: return
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, orientation, false)
        recyclerView.setHasFixedSize(hasFixedSize)
        // Turned off for a list inside a scrolling parent, so the parent scrolls as one.
        recyclerView.isNestedScrollingEnabled = !disableNestedScroll
    }

    /** Linear list with a divider after every item. */
    fun setUpRecyclerViewDivider(recyclerView: RecyclerView?, orientation: Int) {
        recyclerView ?: return
        setUpLinearRecyclerView(recyclerView, orientation)
        // Every call adds another decoration; calling twice on one list draws two dividers per
        // item.
        recyclerView.addItemDecoration(divider(recyclerView, orientation, false))
    }

    /** Linear list with dividers between items only, none after the last. */
    fun setUpRecyclerViewDividerOnlyItems(recyclerView: RecyclerView?, orientation: Int) {
        recyclerView ?: return
        setUpLinearRecyclerView(recyclerView, orientation)
        recyclerView.addItemDecoration(divider(recyclerView, orientation, true))
    }

    private fun divider(recyclerView: RecyclerView, orientation: Int, skipLast: Boolean) =
        DividerItemDecoration(recyclerView.context, orientation, skipLast).apply {
            // Without this drawable the theme's listDivider stays.
            ContextCompat.getDrawable(recyclerView.context, R.drawable.simple_divider_line)?.let { setDrawable(it) }
        }

    /** Clears the field's error as soon as its text changes. */
    fun removeError(editText: EditText) {
        editText.afterTextChanged { editText.error = null }
    }

    fun setEditError(editText: EditText, message: String?) {
        editText.error = message
        // Focus moves only when an error is set, not when it is cleared.
        if (message != null) editText.requestFocus()
    }

    fun setTilError(layout: TextInputLayout, message: String?) {
        setTilErrorWithOutFocus(layout, message)
        if (message != null) layout.requestFocus()
    }

    /** The error goes as soon as the field's text changes, typed or picked. */
    fun setTilErrorWithOutFocus(layout: TextInputLayout, message: String?) {
        layout.error = message
        // Disabling the error frees the space the error line took.
        layout.isErrorEnabled = message != null
        if (message == null) return
        val field = layout.editText ?: return
        // one watcher a field, kept: removing it from inside TextView's watcher loop breaks that loop
        if (field.getTag(R.id.til_error_watcher) != null) return
        // The tag marks the field as watched for the rest of its life.
        field.setTag(R.id.til_error_watcher, true)
        // Clearing passes null, which returns before the tag check, so no second watcher is added.
        // The error check skips work on every later keystroke.
        field.afterTextChanged { if (layout.error != null) setTilErrorWithOutFocus(layout, null) }
    }

    companion object {
        /**
         * Made eagerly with the class, one per process.
         */
        private val singleton = ControlUtil()

        @JvmStatic
        fun getInstance(): ControlUtil = singleton
    }
}
