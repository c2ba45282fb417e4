/*
 * Shows a summary of the meeting request and sends it. Each onResume rebuilds the participant
 * names from the invitee's stored AllPeople record and the host's step 1 selection. It saves those
 * names on the host and fills the summary from host.storeMeeting. The send button copies the title
 * into that request and calls host.callApi.
 */
package com.dalnobex.event.ui.b2b.schedulemeeting.fragments.step3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.ui.b2b.schedulemeeting.ScheduleMeetingActivity
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.getTrimedText

/** Scheduling step 3: the request as it will be sent (people, day and time), with its title. */
class ScheduleMeetingStep3Fragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.schedule_meeting_step3_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnSend = view.findViewById<Button>(R.id.btnSend)
        btnSend.background = DrawableUtil.setButtonFilledDrawable(btnSend, mPrimaryColor)
        btnSend.setOnClickListener {
            val host = requireActivity() as ScheduleMeetingActivity
            // With no stored request the title is dropped, and callApi still runs.
            host.storeMeeting?.title = view.findViewById<EditText>(R.id.etTitle).getTrimedText()
            host.callApi()
        }
    }

    /** The invitee (stored when their profile was opened) and the people chosen in step 1. */
    override fun onResume() {
        super.onResume()
        val host = requireActivity() as ScheduleMeetingActivity
        // The record is looked up by the invitee id from the arguments; when no record is stored,
        // the invitee is left out of the names.
        val invitee = RealmSingleton.selectRecordAsJavaModel(AllPeople::class.java, "registrationId", requireArguments().getInt(ScheduleMeetingActivity.PERSON_ID))
        // The invitee comes first and people without a completeName are skipped. Invitee "A B"
        // with selection ["C"] gives "A B,C".
        host.participantNames = (listOfNotNull(invitee) + host.selectedParticipants.orEmpty()).mapNotNull { it.completeName }.joinToString(",")
        val meeting = host.storeMeeting
        // Runs on every resume, so returning here after editing step 2 shows the new values. With
        // no request only the names show; otherwise names, day, time range and place appear on
        // separate lines.
        requireView().findViewById<TextView>(R.id.txtSummary).text = if (meeting == null) host.participantNames
        else "${host.participantNames}\n${meeting.getSmDateOfMeetingForUi()}, ${meeting.getMeetingTimeWithDateForUi()}\n${meeting.location}"
    }

    companion object {
        fun newInstance(inviteeId: Int) = ScheduleMeetingStep3Fragment().apply {
            arguments = Bundle().apply { putInt(ScheduleMeetingActivity.PERSON_ID, inviteeId) }
        }
    }
}
