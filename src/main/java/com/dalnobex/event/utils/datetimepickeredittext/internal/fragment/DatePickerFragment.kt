/*
 * Shows a date picker that starts on the day in [initial]. It passes the chosen day to
 * [onDateSet]. DatePickerEditText fills both fields before showing it and formats the result with
 * DEFAULT_TEMPLATE.
 */
package com.dalnobex.event.utils.datetimepickeredittext.internal.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/** A date picker opened on [initial] that hands the picked day to [onDateSet]. */
class DatePickerFragment : DialogFragment() {

    var initial: Calendar = Calendar.getInstance()
    var onDateSet: ((Calendar) -> Unit)? = null

    /**
     * Calendar months are 0-based, as the picker's are, so the values pass through unchanged.
     * clear() zeroes every time field, so the Calendar holds midnight of the chosen day.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        DatePickerDialog(requireContext(), { _, year, month, day ->
            onDateSet?.invoke(Calendar.getInstance().apply { clear(); set(year, month, day) })
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH))

    companion object {
        const val DEFAULT_TEMPLATE = "dd-MM-yyyy"
    }
}
