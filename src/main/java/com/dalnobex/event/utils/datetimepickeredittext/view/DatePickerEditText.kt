/*
 * A text field that is filled only from a date picker. A click opens DatePickerFragment, which
 * shows through [manager]. The chosen day is kept in [date] and shown as dd-MM-yyyy. The host must
 * set [manager] first, or clicks do nothing.
 */
package com.dalnobex.event.utils.datetimepickeredittext.view

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentManager
import com.dalnobex.event.utils.datetimepickeredittext.internal.fragment.DatePickerFragment
import com.dalnobex.event.utils.datetimepickeredittext.internal.utils.DateUtils
import com.google.android.material.textfield.TextInputEditText
import java.util.Calendar

/** A field that is filled from a date picker (shown through [manager]) instead of the keyboard. */
class DatePickerEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = com.google.android.material.R.attr.editTextStyle
) : TextInputEditText(context, attrs, defStyleAttr) {

    var manager: FragmentManager? = null
    /**
     * Set only by a pick in the dialog, and null until the first pick.
     */
    var date: Calendar? = null
        private set

    init {
        // Without focus the keyboard never opens, and a tap goes straight to the click listener.
        isFocusable = false
        isLongClickable = false
        setOnClickListener { showPicker() }
    }

    private fun showPicker() {
        val fm = manager ?: return
        DatePickerFragment().apply {
            // Reopening starts on the last picked day. Before any pick, the fragment keeps its own
            // default, which is today.
            date?.let { initial = it }
            onDateSet = { picked ->
                date = picked
                setText(DateUtils.format(picked, DatePickerFragment.DEFAULT_TEMPLATE))
            }
        }.show(fm, DatePickerFragment::class.java.simpleName)
    }
}
