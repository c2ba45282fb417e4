/*
 * Collects a meeting's place, day, start and end, checks them and hands them to the scheduling
 * activity. onViewCreated gives the pickers the parent fragment manager, links the time fields to
 * the date field and sets the next button to run proceed. proceed validates the four fields in
 * order, builds a StoreMeeting on the host and asks the host to move forward. The invitee id comes
 * from the arguments set by newInstance and is added to the ids the host collected in step 1.
 */
package com.dalnobex.event.ui.b2b.schedulemeeting.fragments.step2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.dalnobex.event.R
import com.dalnobex.event.ui.b2b.schedulemeeting.ScheduleMeetingActivity
import com.dalnobex.event.ui.b2b.schedulemeeting.fragments.step3.StoreMeeting
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.afterTextChanged
import com.dalnobex.event.utils.datetimepickeredittext.internal.fragment.DatePickerFragment
import com.dalnobex.event.utils.datetimepickeredittext.view.DatePickerEditText
import com.dalnobex.event.utils.datetimepickeredittext.view.TimePickerEditText
import com.dalnobex.event.utils.getTrimedText
import com.google.android.material.textfield.TextInputLayout

/** Scheduling step 2: place, day and times; the end must be later than the start. */
class ScheduleMeetingStep2Fragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.schedule_meeting_step2_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val etDate = view.findViewById<DatePickerEditText>(R.id.etDate)
        val times = listOf(R.id.etStartTime, R.id.etEndTime).map { view.findViewById<TimePickerEditText>(it) }
        etDate.manager = parentFragmentManager
        times.forEach { it.manager = parentFragmentManager; it.is24HourView = true }
        // The time fields learn whether a day is chosen each time the date text changes, so
        // clearing the date sets dateSelected back to false.
        etDate.afterTextChanged { text -> times.forEach { it.dateSelected = text.isNotEmpty() } }
        val btnNext = view.findViewById<Button>(R.id.btnNext)
        btnNext.background = DrawableUtil.setButtonFilledDrawable(btnNext, mPrimaryColor)
        btnNext.setOnClickListener { proceed(view) }
    }

    private fun proceed(view: View) {
        val fields = listOf(R.id.tilLocation, R.id.tilDate, R.id.tilStartTime, R.id.tilEndTime).map { view.findViewById<TextInputLayout>(it) }
        val values = fields.map { it.editText!!.getTrimedText() }
        // Fields are checked top to bottom and only the first empty one gets its error. For
        // example, a blank location is reported while a blank date below it is not.
        val empty = values.indexOfFirst { it.isEmpty() }
        if (empty >= 0) return ControlUtil.getInstance().setTilErrorWithOutFocus(fields[empty], getString(R.string.cannot_be_empty))
        // The times are compared as text, so equal times are rejected too. The order holds only
        // for fixed-width 24-hour text such as "09:30" < "10:15".
        if (values[3] <= values[2]) return showCustomMessage(getString(R.string.start_time_less_then_end_time), false)
        val host = requireActivity() as ScheduleMeetingActivity
        val inviteeId = requireArguments().getInt(ScheduleMeetingActivity.PERSON_ID)
        host.storeMeeting = StoreMeeting().apply {
            token = getAppToken()
            editionId = getEditionID()
            // Step 1 ids come first, then the invitee unless the id is 0 (getInt gives 0 for a
            // missing key). Selected [5, 7] with invitee 12 gives [5, 7, 12]; with invitee 0 it
            // gives just [5, 7].
            participantIds = host.selectedIds.orEmpty() + listOf(inviteeId).filter { it != 0 }
            location = values[0]
            // The picker text is turned from the picker's template into the yyyy-MM-dd form that
            // StoreMeeting keeps.
            dateOfMeeting = DateTimeUtil.getInstance().getServiceDateAsString(values[1], DatePickerFragment.DEFAULT_TEMPLATE, "yyyy-MM-dd")
            startTime = values[2]
            endTime = values[3]
        }
        // The request is stored before moving on, because step 3 reads host.storeMeeting when it
        // resumes.
        host.move(true)
    }

    companion object {
        fun newInstance(inviteeId: Int) = ScheduleMeetingStep2Fragment().apply {
            arguments = Bundle().apply { putInt(ScheduleMeetingActivity.PERSON_ID, inviteeId) }
        }
    }
}
