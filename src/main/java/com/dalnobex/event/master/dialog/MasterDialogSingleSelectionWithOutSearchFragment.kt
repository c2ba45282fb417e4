/*
 * Single-choice dialog over the options of one matchmaking question. The first option flagged
 * isChecked starts selected. A tap sets that option's flag and clears the rest, reports it with
 * its index to the target fragment, then closes.
 */
package com.dalnobex.event.master.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMakingOptions
import com.dalnobex.event.ui.base.BaseDialogFragment

/**
 * Pick one option of a matchmaking question: the picked option is flagged isChecked (the others
 * cleared) before the target fragment hears of it.
 */
class MasterDialogSingleSelectionWithOutSearchFragment : BaseDialogFragment() {
    /**
     * Filled by addItems before showing; it appends.
     */
    private val items = ArrayList<MatchMakingOptions>()
    /**
     * Returned with each pick so the listener knows which question it answers.
     */
    private var parentPosition = 0

    interface IMasterItemSelectionListener {
        fun onSpinnerDataSelected(parentPosition: Int, childPosition: Int, viewId: Int, masterData: MatchMakingOptions?)
    }

    fun addItems(list: List<MatchMakingOptions>) {
        items.addAll(list)
    }

    fun setParentPosition(position: Int) {
        parentPosition = position
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Label first, then value, then empty text.
        val labels = items.map { it.label ?: it.value ?: "" }.toTypedArray()
        // indexOfFirst gives -1 when no option is flagged, and -1 opens the list with no row
        // selected.
        return AlertDialog.Builder(requireContext()).setSingleChoiceItems(labels, items.indexOfFirst { it.isChecked }) { dialog, which ->
            items.forEachIndexed { index, option -> option.isChecked = index == which }
            (targetFragment as? IMasterItemSelectionListener)?.onSpinnerDataSelected(parentPosition, which, View.NO_ID, items[which])
            // Single-choice lists do not close on a tap, so the dialog is dismissed here.
            dialog.dismiss()
        }.create()
    }

    companion object {
        fun newInstance() = MasterDialogSingleSelectionWithOutSearchFragment()
    }
}
