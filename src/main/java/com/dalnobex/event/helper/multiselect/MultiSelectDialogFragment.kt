package com.dalnobex.event.helper.multiselect

import android.app.Dialog

/** Multi-select of product categories; screens that take its answer implement the listener. */
class MultiSelectDialogFragment {
    /**
     * Receives the chosen items together with the id of the asking view.
     */
    interface MultiSelectDialogListener<T> {
        fun onMultiSelectResponse(dialog: Dialog, viewId: Int, interestDetails: List<T>)
    }
}
