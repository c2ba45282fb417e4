/*
 * Lets the user tick other people to add to a meeting before going on. On view creation it fetches
 * the edition's user list, drops the invitee, and shows the names in a multiple-choice list whose
 * rows match the people list. Next checks the count against the meeting's bounds when there are
 * any. It then gives the host ScheduleMeetingActivity the chosen registration ids and people, and
 * asks it to move on.
 */
package com.dalnobex.event.ui.b2b.schedulemeeting.fragments.step1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import com.dalnobex.event.R
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.schedulemeeting.ScheduleMeeting
import com.dalnobex.event.ui.b2b.schedulemeeting.ScheduleMeetingActivity
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.utils.DrawableUtil
import org.parceler.Parcels

/**
 * Scheduling step 1: the people to meet besides the invitee. With bounds, the user and the chosen
 * people must number between minimumParticipants and maximumParticipants (the invitee's seat is
 * already taken off them).
 */
class ScheduleMeetingStep1Fragment : BaseFragment() {
    /**
     * Row i of the list view is people[i], so checked positions index straight into it.
     */
    private val people = ArrayList<AllPeople>()
    private lateinit var listView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.schedule_meeting_step1_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById(R.id.lvParticipants)
        val btnNext = view.findViewById<Button>(R.id.btnNext)
        btnNext.background = DrawableUtil.setButtonFilledDrawable(btnNext, mPrimaryColor)
        btnNext.setOnClickListener { proceed() }
        val inviteeId = requireArguments().getInt(ScheduleMeetingActivity.PERSON_ID)
        val call = NetworkController.getInstance().b2BApi.fetchUserListing(getRegistrationNumber(), getEditionID(), 0, null)
        NetworkController.getInstance().NetworkCall(call, object : IApiResponse<BaseResponse<List<AllPeople>>> {
            override fun onSuccess(response: BaseResponse<List<AllPeople>>) {
                // The reply may come after the fragment has left its activity.
                if (!isAdded) return
                // The invitee is left out of the choices.
                people.addAll(response.data.filter { it.registrationId != inviteeId })
                listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_multiple_choice,
                    people.map { it.completeName ?: it.name })
            }

            override fun onError(throwable: Throwable) {
                if (isAdded) showCustomMessage(throwable.localizedMessage ?: getString(R.string.failed), false)
            }
        })
    }

    private fun proceed() {
        val checked = listView.checkedItemPositions
        // Keeps the people whose row is ticked; before the list loads, none are.
        val selected = people.filterIndexed { index, _ -> checked[index] }
        val bounds = Parcels.unwrap<ScheduleMeeting>(requireArguments().getParcelable(ScheduleMeetingActivity.SCHEDULE_MEETING))
        // The +1 counts the user. E.g. bounds 2..5 allow 1 to 4 chosen people, and the message
        // shows 1 and 4 by subtracting 1.
        if (bounds != null && selected.size + 1 !in bounds.minimumParticipants..bounds.maximumParticipants) {
            return showCustomMessage(getString(R.string.participants_between, bounds.minimumParticipants - 1, bounds.maximumParticipants - 1), false)
        }
        val host = requireActivity() as ScheduleMeetingActivity
        // Ids and people go to the host in the same order.
        host.passData(ArrayList(selected.map { it.registrationId }))
        host.onDynamicData(selected)
        host.move(true)
    }

    companion object {
        fun newInstance(scheduleMeeting: ScheduleMeeting?, inviteeId: Int) = ScheduleMeetingStep1Fragment().apply {
            arguments = Bundle().apply {
                putInt(ScheduleMeetingActivity.PERSON_ID, inviteeId)
                scheduleMeeting?.let { putParcelable(ScheduleMeetingActivity.SCHEDULE_MEETING, Parcels.wrap(it)) }
            }
        }
    }
}
