/*
 * Multi-choice dialog over a list of items. Before showing it, callers hand over the callback, the
 * parent position and the items. onCreateDialog reads the initial checks through the callback and
 * tracks taps in a local array. OK writes every flag back through the callback and sends the
 * checked items and their indices to the target fragment; cancel drops the taps. onStart tints the
 * OK button.
 */
package com.dalnobex.event.helper.multiselect

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dalnobex.event.ui.base.BaseDialogFragment

/** Pick several items; on OK their flags are set through the callback and the target fragment gets the checked ones. */
class MultiSelectDialogWithOutSearchFragment<T> : BaseDialogFragment() {
    /**
     * addItems appends, so handing the same list twice shows each item twice.
     */
    private val items = ArrayList<T>()
    /**
     * Sent back unchanged so the listener knows which row the answer belongs to.
     */
    private var parentPosition = 0
    private var callBack: MultiSelectCallBack<T>? = null

    interface MultiSelectDialogListener<T> {
        fun onMultiSelectResponse(dialog: Dialog?, parentPosition: Int, viewId: Int, tList: MutableList<T>?, childPositions: HashSet<Int>?)
    }

    fun setMultiSelectCallBack(callBack: MultiSelectCallBack<T>) {
        this.callBack = callBack
    }

    fun setParentPosition(position: Int) {
        parentPosition = position
    }

    fun addItems(list: List<T>) {
        items.addAll(list)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cb = callBack
        // Without a callback every box starts unchecked and labels fall back to toString().
        val checked = BooleanArray(items.size) { cb?.isChecked(items[it]) ?: false }
        return AlertDialog.Builder(requireContext())
            .setMultiChoiceItems(items.map { cb?.getLabel(it) ?: it.toString() }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                items.forEachIndexed { index, item -> cb?.setChecked(item, checked[index]) }
                // Indices still checked at OK. For example, [true, false, true] gives {0, 2}, and
                // the listener gets items[0] and items[2].
                val positions = checked.indices.filterTo(HashSet()) { checked[it] }
                // If the target fragment does not implement the listener, the flags are still
                // written but nobody is told.
                @Suppress("UNCHECKED_CAST")
                (targetFragment as? MultiSelectDialogListener<T>)?.onMultiSelectResponse(
                    dialog as? Dialog, parentPosition, View.NO_ID, positions.map { items[it] }.toMutableList(), positions)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    override fun onStart() {
        super.onStart()
        // The dialog's buttons exist only once it is shown, which super.onStart() does, so the
        // tint comes after it.
        callBack?.let { (dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it.primaryColor) }
    }
}
