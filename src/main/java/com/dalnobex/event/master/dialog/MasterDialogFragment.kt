/*
 * Single-pick dialog over master entries, with an optional search box that filters the list as the
 * user types. A tap looks the shown text back up among the entries and sends the match to the
 * target fragment with viewId, then closes.
 */
package com.dalnobex.event.master.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import com.dalnobex.event.master.model.MasterData
import com.dalnobex.event.ui.base.BaseDialogFragment

/** Pick one entry of a master list; the target fragment hears of it with the asking view's id. */
class MasterDialogFragment : BaseDialogFragment() {
    var title: String? = null
    var showSearch = true
    var viewId = 0
    /**
     * Filled by addItems before the dialog is shown; it appends.
     */
    private val items = ArrayList<MasterData>()

    interface IMasterItemSelectionListener {
        fun onSpinnerDataSelected(viewId: Int, masterData: MasterData?)
    }

    fun addItems(list: List<MasterData>) {
        items.addAll(list)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Entries with a null value are shown as an empty row.
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items.map { it.value ?: "" })
        // which indexes the filtered list, so the entry is found by its text. For example, "India"
        // and "Indonesia" filtered by "Indo" make which 0 mean "Indonesia". With duplicate texts
        // the first wins; an entry with a null value is never matched and yields null.
        val builder = AlertDialog.Builder(requireContext()).setTitle(title).setAdapter(adapter) { _, which ->
            val picked = items.firstOrNull { it.value == adapter.getItem(which) }
            (targetFragment as? IMasterItemSelectionListener)?.onSpinnerDataSelected(viewId, picked)
        }
        // The box feeds the ArrayAdapter's own filter.
        if (showSearch) builder.setView(EditText(requireContext()).apply { doAfterTextChanged { adapter.filter.filter(it) } })
        return builder.create()
    }

    companion object {
        fun newInstance() = MasterDialogFragment()
    }
}
