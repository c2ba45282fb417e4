/*
 * A text field that is filled only from TimePickerFragment. It shows the picked time as HH:mm or
 * hh:mm aa. The host copies [dateSelected] and [sameDay] from its date field and registers the two
 * listeners. A click with no date only calls the date listener. A past time on the current day
 * only calls the past-time listener and leaves the text as it was.
 */
package com.dalnobex.event.utils.datetimepickeredittext.view

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentManager
import com.dalnobex.event.utils.datetimepickeredittext.internal.fragment.TimePickerFragment
import com.dalnobex.event.utils.datetimepickeredittext.internal.utils.DateUtils
import com.google.android.material.textfield.TextInputEditText
import java.util.Calendar

/**
 * A field filled from a time picker. It opens only once a date is chosen ([dateSelected]); on the
 * current day ([sameDay]) a time already past is refused.
 */
class TimePickerEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = com.google.android.material.R.attr.editTextStyle
) : TextInputEditText(context, attrs, defStyleAttr) {

    interface PastTimeSelected {
        fun onPastTimeSelected()
    }

    interface DateSelected {
        fun onDateNotSelected()
    }

    var manager: FragmentManager? = null
    var is24HourView = false
    /**
     * The host must set this to true before the picker will open.
     */
    var dateSelected = false
    /**
     * When true, times earlier than now are refused.
     */
    var sameDay = false
    private var pastTimeSelected: PastTimeSelected? = null
    private var dateNotSelected: DateSelected? = null

    init {
        isFocusable = false
        isLongClickable = false
        setOnClickListener { showPicker() }
    }

    fun setOnPastTimeSelected(listener: PastTimeSelected) {
        pastTimeSelected = listener
    }

    fun setOnDateNotSelected(listener: DateSelected) {
        dateNotSelected = listener
    }

    private fun showPicker() {
        // The listener's result, or Unit when no listener is set, is returned, so the click ends
        // here.
        if (!dateSelected) return dateNotSelected?.onDateNotSelected() ?: Unit
        val fm = manager ?: return
        TimePickerFragment().apply {
            is24HourView = this@TimePickerEditText.is24HourView
            onTimeSet = { hour, minute -> onTimePicked(hour, minute) }
        }.show(fm, TimePickerFragment::class.java.simpleName)
    }

    private fun onTimePicked(hour: Int, minute: Int) {
        // Uses today's date with the picked hour and minute. Seconds are zeroed, but milliseconds
        // keep those of the moment it is built.
        val picked = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
        }
        // Example: at 14:30:20, picking 14:30 gives 14:30:00, which is before now and is refused.
        // Picking 14:31 is kept.
        if (sameDay && picked.before(Calendar.getInstance())) {
            pastTimeSelected?.onPastTimeSelected()
            return
        }
        setText(DateUtils.format(picked, if (is24HourView) DateUtils.TWENTY_FOUR_HOUR_TIME_TEMPLATE else DateUtils.TWELVE_HOUR_TIME_FORMAT))
    }
}
