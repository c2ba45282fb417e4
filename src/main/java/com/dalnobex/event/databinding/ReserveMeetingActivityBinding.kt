/*
 * Binds the meeting reservation form. bind finds every field, picker and toolbar view by id and
 * passes them to the private constructor. The one-argument inflate gives no parent and no
 * attaching, and both inflate forms end in bind. A root that is not a LinearLayout makes the cast
 * in bind throw.
 */
package com.dalnobex.event.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.dalnobex.event.R
import com.dalnobex.event.utils.datetimepickeredittext.view.DatePickerEditText
import com.dalnobex.event.utils.datetimepickeredittext.view.TimePickerEditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** View binding of layout reserve_meeting_activity, as the generator writes it. */
class ReserveMeetingActivityBinding private constructor(
    private val rootView: LinearLayout,
    val btnSubmit: Button,
    val etSelectDate: DatePickerEditText,
    val etSelectEndTime: TimePickerEditText,
    val etSelectStartTime: TimePickerEditText,
    val etTitle: TextInputEditText,
    val tilSelectDate: TextInputLayout,
    val tilSelectEndTime: TextInputLayout,
    val tilSelectStartTime: TextInputLayout,
    val tileTitle: TextInputLayout,
    val toolbar: Toolbar,
    val toolbarTitle: AppCompatTextView
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ReserveMeetingActivityBinding {
            // attach stays false here, so the optional add on the next line is the only place the
            // view joins a parent.
            val root = inflater.inflate(R.layout.reserve_meeting_activity, parent, false)
            // A null parent skips the add even when attaching is requested.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View) = ReserveMeetingActivityBinding(
            rootView as LinearLayout, rootView.findViewById(R.id.btnSubmit), rootView.findViewById(R.id.etSelectDate),
            rootView.findViewById(R.id.etSelectEndTime), rootView.findViewById(R.id.etSelectStartTime),
            rootView.findViewById(R.id.etTitle), rootView.findViewById(R.id.tilSelectDate),
            rootView.findViewById(R.id.tilSelectEndTime), rootView.findViewById(R.id.tilSelectStartTime),
            rootView.findViewById(R.id.tileTitle), rootView.findViewById(R.id.toolbar), rootView.findViewById(R.id.toolbar_title)
        )
    }
}
