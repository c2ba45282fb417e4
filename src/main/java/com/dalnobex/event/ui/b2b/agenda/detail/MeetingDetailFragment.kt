/*
 * Shows one B2B meeting and lets the user act on it through a MeetingDetailContract presenter. The
 * meeting is first read as a Realm copy by id, and a getMeeting call then refreshes it. Clicks
 * read the `meeting` field for its id and requesterId and pass them to the presenter. The
 * presenter's callbacks edit or replace that field and call bind, which redraws the title, date,
 * status and the visibility of the accept and view-person buttons. A status change is also written
 * back to Realm without waiting for the write. In onDestroy the presenter's calls are cancelled
 * before it is detached.
 */
package com.dalnobex.event.ui.b2b.agenda.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.enums.EnumMeetingStatus
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.meeting.PhysicalMeetingResponse
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.b2b.meeting.request.PhysicalMeetingRequest
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity
import com.dalnobex.event.ui.b2b.allpeople.detail.adapter.meetingStatusText
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.DateTimeUtil

/** One B2B meeting: accept, cancel with a reason, no-show, join online, check in and out on site. */
class MeetingDetailFragment : BaseFragment(), MeetingDetailContract.View {
    private var presenter: MeetingDetailContract.Presenter? = null
    /**
     * Assigned in onViewCreated before any click handler or bind can read it. updateMeetingObject
     * later swaps in the server copy.
     */
    private lateinit var meeting: Meeting

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_meeting_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val meetingId = requireArguments().getInt(MEETING_ID)
        // When Realm holds no meeting with this id, a new Meeting with only its id set is used, so
        // the field is always initialised.
        meeting = RealmSingleton.selectRecordAsCopy(Meeting::class.java, "meetingId", meetingId) ?: Meeting().apply { this.meetingId = meetingId }
        createThemedToolbar(view.findViewById<Toolbar>(R.id.toolbar), view.findViewById<AppCompatTextView>(R.id.toolbar_title),
            getString(R.string.meeting_number, meetingId), true)
        // The Elvis keeps an existing presenter if the view is recreated while this fragment
        // instance lives on; onViewAttached then points it at the new view.
        presenter = presenter ?: MeetingDetailPresenter(this)
        presenter?.onViewAttached(this)
        view.findViewById<View>(R.id.btn_accept).setOnClickListener { changeStatus(EnumMeetingStatus.CONFIRMED, null) }
        view.findViewById<View>(R.id.btn_no_show).setOnClickListener { changeStatus(EnumMeetingStatus.NO_SHOW, null) }
        // The reason is read from the EditText only when OK is pressed. An empty box is sent as
        // "", not null.
        view.findViewById<View>(R.id.btn_cancel_meeting).setOnClickListener {
            val reason = EditText(requireContext())
            AlertDialog.Builder(requireContext()).setTitle(R.string.b2b_cancel_reason).setView(reason)
                .setPositiveButton(android.R.string.ok) { _, _ -> changeStatus(EnumMeetingStatus.CANCELLED, reason.text.toString()) }
                .setNegativeButton(android.R.string.cancel, null).show()
        }
        // The presenter's answer comes back through navigateToMeetingScreen.
        view.findViewById<View>(R.id.btn_join).setOnClickListener { presenter?.validateJoinMeeting(appToken, editionID, meeting.meetingId) }
        view.findViewById<View>(R.id.btn_check_in).setOnClickListener { checkInOrOut(true) }
        view.findViewById<View>(R.id.btn_check_out).setOnClickListener { checkInOrOut(false) }
        view.findViewById<View>(R.id.btn_view_person).setOnClickListener {
            // Recommendation 0 is passed here. The answer arrives in navigateToDetailScreen.
            presenter?.fetchUserDetail(appToken, editionID, meeting.requesterId, 0)
        }
        // bind first draws the local copy so the screen is filled at once. The server's answer to
        // getMeeting comes back through updateMeetingObject.
        bind()
        presenter?.getMeeting(appToken, editionID, meetingId)
    }

    /**
     * Confirming sends null as the last argument; every other status sends the user's
     * registrationNumber. Example: accept gives (…, CONFIRMED, null, null), and no-show gives (…,
     * NO_SHOW, null, registrationNumber).
     */
    private fun changeStatus(status: EnumMeetingStatus, reason: String?) =
        presenter?.callApi(appToken, editionID, meeting.meetingId, status, reason, if (status == EnumMeetingStatus.CONFIRMED) null else registrationNumber)

    /**
     * The first argument is 1 when the current user requested the meeting and 2 otherwise.
     * Example: requesterId 57 with registrationNumber 57 gives 1.
     */
    private fun checkInOrOut(checkIn: Boolean) = presenter?.checkInAndCheckOutPhysicalMeeting(
        if (meeting.requesterId == registrationNumber) 1 else 2,
        PhysicalMeetingRequest().also {
            it.token = appToken
            it.editionId = editionID
            it.meetingId = meeting.meetingId
            it.checkIn = checkIn
        })

    private fun bind() {
        // The view is null before creation and after it is destroyed, so a late callback makes
        // bind a no-op.
        val root = view ?: return
        root.findViewById<TextView>(R.id.text_title).text = meeting.title
        // listOfNotNull drops missing parts. Example: date null, start "10:00", end "10:30" gives
        // "10:00 10:30".
        root.findViewById<TextView>(R.id.text_date).text =
            listOfNotNull(meeting.dateOfMeeting, meeting.startTime, meeting.endTime).joinToString(" ")
        root.findViewById<TextView>(R.id.text_status).text = meetingStatusText(requireContext(), meeting.meetingStatus)
        // Accept shows only for a pending meeting (status 0) that someone else requested.
        root.findViewById<View>(R.id.btn_accept).visibility =
            if (meeting.meetingStatus == 0 && meeting.requesterId != registrationNumber) View.VISIBLE else View.GONE
        // A requesterId of 0 means no requester is known. The button is also hidden when the
        // requester is the user.
        root.findViewById<View>(R.id.btn_view_person).visibility =
            if (meeting.requesterId != 0 && meeting.requesterId != registrationNumber) View.VISIBLE else View.GONE
    }

    override fun updateMeetingStatus(meetingStatus: EnumMeetingStatus, reason: String?) {
        // The reason is not stored on the meeting. Redraw happens at once with an empty success
        // callback, so it does not wait for the Realm write.
        meeting.meetingStatus = meetingStatus.value
        RealmSingleton.insertObjectASyncT(meeting, object : RealmSingleton.RealmCallBack {
            override fun onSuccess() {}
        })
        bind()
    }

    override fun showErrorMessage(message: String?) = showCustomMessage(message, false)

    override fun navigateToMeetingScreen(validateJoinMeeting: ValidateJoinMeeting) {
        val url = validateJoinMeeting.url
        // The browser opens only when the flag is set and a URL is present; otherwise the "not
        // open" message is shown.
        if (validateJoinMeeting.flag && url != null) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        else showCustomMessage(getString(R.string.b2b_meeting_not_open), false)
    }

    override fun navigateToDetailScreen(registrationId: Int, recommendation: Int) {
        // isAdded stops a callback that arrives after detach from reaching requireActivity, which
        // would throw. The host is cast to HomePageActivity.
        if (isAdded) (requireActivity() as HomePageActivity).showFragment(PeopleDetailActivity.newInstance(registrationId, recommendation, true))
    }

    override fun physicalMeetingResponse(meetingRole: Int, request: PhysicalMeetingRequest, response: PhysicalMeetingResponse) {
        // The text is only set while the view exists.
        view?.findViewById<TextView>(R.id.text_check_in)?.text =
            getString(R.string.b2b_check_in_out, shownTime(response.checkInTime), shownTime(response.checkOutTime))
    }

    /** A server (UTC) time as the screen shows times: "HH:mm" in the event's zone; "-" when there is none. */
    private fun shownTime(time: String?) = DateTimeUtil.getInstance().getServiceDateAsString(time, "HH:mm", true).ifEmpty { "-" }

    override fun updateMeetingObject(meeting: Meeting) {
        // userId and meetingDate are copied from the current meeting onto the fetched one, so
        // those two keep the values read from Realm.
        meeting.userId = this.meeting.userId
        meeting.meetingDate = this.meeting.meetingDate
        this.meeting = meeting
        bind()
    }

    override fun onDestroy() {
        // Pending calls are cancelled before the presenter releases the view.
        presenter?.cancelApiCalls()
        presenter?.onViewDestroy()
        super.onDestroy()
    }

    companion object {
        const val MEETING_ID = "meeting_id"

        @JvmStatic
        fun newInstance(meetingId: Int) = MeetingDetailFragment().apply {
            // onViewCreated reads MEETING_ID through requireArguments, so a fragment created
            // without newInstance throws there.
            arguments = Bundle().apply { putInt(MEETING_ID, meetingId) }
        }
    }
}
