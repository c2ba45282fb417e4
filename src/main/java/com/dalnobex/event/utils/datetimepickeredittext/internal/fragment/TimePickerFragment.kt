/*
 * Shows a time picker and passes the chosen hour and minute to [onTimeSet]. TimePickerEditText
 * sets the callback and the clock style before showing it.
 */
package com.dalnobex.event.utils.datetimepickeredittext.internal.fragment

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/** A time picker that hands the picked hour and minute to [onTimeSet]. */
class TimePickerFragment : DialogFragment() {

    var is24HourView = false
    var onTimeSet: ((hour: Int, minute: Int) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The picker always opens on the current hour and minute, not on a time picked earlier.
        val now = Calendar.getInstance()
        return TimePickerDialog(requireContext(), { _, hour, minute -> onTimeSet?.invoke(hour, minute) },
            now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), is24HourView)
    }
}
