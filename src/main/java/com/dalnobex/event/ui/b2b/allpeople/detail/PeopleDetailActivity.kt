/*
 * Shows one directory person, read as a Realm copy by the registration id from the arguments. The
 * screen offers favourite, chat, schedule and join actions plus the list of meetings held with
 * that person. The PeopleDetailContract presenter is asked for those meetings from Realm first and
 * from the server only when online; results arrive in populateMeeting. populateMeeting also picks
 * the first confirmed meeting, which the join button uses. After ScheduleMeetingActivity returns
 * successfully, a message goes through loadMeetingSuccess, whose ReloadMeetingListingApi callback
 * asks for the history again.
 */
package com.dalnobex.event.ui.b2b.allpeople.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.enums.EnumMeetingStatus
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.b2b.schedulemeeting.ScheduleMeeting
import com.dalnobex.event.ui.b2b.agenda.detail.MeetingDetailFragment
import com.dalnobex.event.ui.b2b.allpeople.detail.adapter.MeetingWithUserAdapter
import com.dalnobex.event.ui.b2b.schedulemeeting.ScheduleMeetingActivity
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.virtual.socket.SocketConstants
import com.dalnobex.event.ui.virtual.socket.chat.SocketChatActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.NetworkUtil
import com.dalnobex.event.utils.isZero
import com.dalnobex.event.utils.loadMeetingSuccess
import org.parceler.Parcels

/** A person of the B2B directory: favourite, chat, schedule or join a meeting, and the meetings held with them. */
class PeopleDetailActivity : BaseFragment(), PeopleDetailContract.View, OnRecyclerViewClickListener {

    /** Reloads the meetings once a booked meeting has been acknowledged. */
    interface ReloadMeetingListingApi {
        /**
         * Implemented in onActivityResult to request the meeting history of the same
         * registrationId again, without checking the connection.
         */
        fun reloadApi()
    }

    private var presenter: PeopleDetailContract.Presenter? = null
    /**
     * Null when Realm has no record for the id; the header reads then fall back to null or empty
     * text.
     */
    private var person: AllPeople? = null
    /**
     * Sent with every presenter call and used as the chat target for an attendee.
     */
    private var registrationId = 0
    private lateinit var imgFavorite: ImageView
    private lateinit var meetingsAdapter: MeetingWithUserAdapter
    /**
     * The first confirmed meeting from the latest list, or null. A null value also hides the join
     * button.
     */
    private var confirmedMeeting: Meeting? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_people_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registrationId = requireArguments().getInt(REGISTRATION_ID)
        // This is a copy, so setting myFavorite in updateFavoriteIcon changes only this object.
        person = RealmSingleton.selectRecordAsCopy(AllPeople::class.java, "registrationId", registrationId)
        // completeName is preferred and name is the fallback, in both the toolbar and the name
        // text.
        createThemedToolbar(view.findViewById<Toolbar>(R.id.toolbar), view.findViewById<AppCompatTextView>(R.id.toolbar_title),
            person?.completeName ?: person?.name, true)
        view.findViewById<TextView>(R.id.text_name).text = person?.completeName ?: person?.name
        // Missing parts are dropped. Example: entity null and country "France" gives "France";
        // entity "A" and country "France" gives "A, France".
        view.findViewById<TextView>(R.id.text_company).text = listOfNotNull(person?.entityName, person?.country?.countryName).joinToString(", ")
        // The match percentage is written only when criteria are present.
        person?.clientMatchmakingCriterias?.let {
            view.findViewById<TextView>(R.id.txt_match_percent).text = getString(R.string.b2b_match_percent, it.matchmakingCriteriaPercentage)
        }
        imgFavorite = view.findViewById(R.id.img_favorite)
        // A myFavorite of 1 means favourite; any other value shows the empty star.
        updateFavoriteIcon(person?.myFavorite == 1)
        imgFavorite.setOnClickListener {
            // The current flag is sent, or 0 when the person is unknown. The answer comes back
            // through updateFavoriteIcon, which also stores the new flag in person so the next tap
            // sends it.
            presenter?.callFavoriteApi(appToken, editionID, registrationId, person?.myFavorite ?: 0)
        }
        view.findViewById<View>(R.id.btn_schedule_meeting).setOnClickListener {
            // The meeting type is fetched first; the answer continues in proceedToScheduleMeeting.
            presenter?.callGetMeetingTypeApi(appToken, editionID, registrationId)
        }
        view.findViewById<View>(R.id.btn_chat).setOnClickListener { openChat() }
        view.findViewById<View>(R.id.btn_join).setOnClickListener {
            // Does nothing until populateMeeting has found a confirmed meeting.
            confirmedMeeting?.let { presenter?.validateJoinMeeting(appToken, editionID, it.meetingId) }
        }
        val rvMeetings = view.findViewById<RecyclerView>(R.id.rv_meetings)
        ControlUtil.getInstance().setUpLinearRecyclerView(rvMeetings, RecyclerView.VERTICAL, false, true)
        // The adapter gets the selected time zone, primary colour and the user's registration
        // number.
        meetingsAdapter = MeetingWithUserAdapter(selectedTimeZone, requireContext(), this)
        meetingsAdapter.setPrimaryColor(mPrimaryColor)
        meetingsAdapter.setRegistrationNumber(registrationNumber)
        rvMeetings.adapter = meetingsAdapter

        presenter = presenter ?: PeopleDetailPresenter(this)
        presenter?.onViewAttached(this)
        // Cached history is asked for first. Offline, only that cached history is requested.
        presenter?.fetchDataFromRealm(registrationId)
        if (isNetworkConnected) presenter?.getMeetingHistory(appToken, editionID, registrationId)
    }

    override fun showSuccessMessage(message: String) = showCustomMessage(message, true)

    override fun showErrorMessage(message: String?) = showCustomMessage(message, false)

    override fun updateFavoriteIcon(favorite: Boolean) {
        // Keeps person in step with the icon, so the next favourite call sends the new flag.
        person?.myFavorite = if (favorite) 1 else 0
        imgFavorite.setImageResource(if (favorite) R.drawable.ic_star_amber_600 else R.drawable.ic_star_border_grey_600)
        imgFavorite.isSelected = favorite
    }

    override fun proceedToScheduleMeeting(scheduleMeeting: ScheduleMeeting) {
        val bundle = Bundle().apply {
            putInt(ScheduleMeetingActivity.PERSON_ID, registrationId)
            putInt(ScheduleMeetingActivity.TYPE_KEY_, 3)
            putParcelable(ScheduleMeetingActivity.SCHEDULE_MEETING, Parcels.wrap(scheduleMeeting))
        }
        // The result comes back to onActivityResult under SCHEDULE_MEETING_CODE.
        navigateTo(ScheduleMeetingActivity::class.java, bundle, SCHEDULE_MEETING_CODE)
    }

    override fun populateMeeting(list: List<Meeting>) {
        // The "meeting history" header is hidden for an empty list.
        view?.findViewById<View>(R.id.txtMeetingHistory)?.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        meetingsAdapter.addItems(list)
        // Uses the first match in list order; the join button validates this meeting.
        confirmedMeeting = list.firstOrNull { it.meetingStatus == EnumMeetingStatus.CONFIRMED.value }
        view?.findViewById<View>(R.id.btn_join)?.visibility = if (confirmedMeeting == null) View.GONE else View.VISIBLE
    }

    /** A chat with the person, on the user's (or their exhibitor's) channel, as the visitor directory opens one. */
    private fun openChat() {
        // A person whose exhibitorId is zero is chatted with as a user: type "u", registration id
        // and completeName. Anyone else is reached as an exhibitor: type "e", exhibitorId and
        // entityName.
        val isAttendee = person?.exhibitorId.isZero()
        val bundle = Bundle()
        // The user's own channel is their exhibitor id when they have one, otherwise their
        // registrationNumber. The flag is true only for an exhibitor. Example: exhibitorId 0 and
        // registrationNumber 57 gives channel(57, false).
        bundle.putString("channel_name", SocketConstants.getChannelName(if (appPreferenceManager.exhibitorId.isZero()) registrationNumber else appPreferenceManager.exhibitorId, appPreferenceManager.exhibitorId != 0))
        bundle.putString("MSG_RECEIVED_FROM_NAME", if (isAttendee) person?.completeName else person?.entityName)
        bundle.putInt("TO_USER_ID", if (isAttendee) registrationId else person!!.exhibitorId)
        bundle.putString("TYPE", if (isAttendee) "u" else "e")
        navigateTo(SocketChatActivity::class.java, bundle)
    }

    override fun navigateToMeetingScreen(validateJoinMeeting: ValidateJoinMeeting) {
        // Drops an answer that arrives after the fragment has left its activity.
        if (!isAdded) return
        if (validateJoinMeeting.flag) {
            NetworkUtil.openChromeBrowser(requireActivity(), validateJoinMeeting.url, mPrimaryColor, false, baseActivity.appEdition.name)
            // The wait message appears right after the page is opened.
            showCustomMessage(getString(R.string.please_wait), true)
        } else {
            // Shown when the server says the meeting cannot be joined yet.
            showCustomMessage(getString(R.string.meeting_not_started_yet), false)
        }
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        if (obj is Meeting) (requireActivity() as HomePageActivity).showFragment(MeetingDetailFragment.newInstance(obj.meetingId))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val extras = data?.extras
        // Continues only for SCHEDULE_MEETING_CODE with RESULT_OK and extras present.
        if (resultCode != Activity.RESULT_OK || requestCode != SCHEDULE_MEETING_CODE || extras == null) return
        // Built from SELECTED_NAMES, SELECTED_DATE and SELECTED_TIME, where a missing extra
        // becomes "". Example: names N, date D, time T give the "with" text, then N, the "on"
        // text, then "\nD , T\n" and the "created" text.
        val message = getString(R.string.your_meeting_with) + extras.getString("SELECTED_NAMES").orEmpty() + getString(R.string.on) +
                "\n${extras.getString("SELECTED_DATE").orEmpty()} , ${extras.getString("SELECTED_TIME").orEmpty()}\n" +
                getString(R.string.has_been_created)
        // Hands the message and a reload callback to loadMeetingSuccess.
        baseActivity.loadMeetingSuccess(SpannableString(message), object : ReloadMeetingListingApi {
            override fun reloadApi() {
                presenter?.getMeetingHistory(appToken, editionID, registrationId)
            }
        })
    }

    override fun onDestroy() {
        // Cancels pending calls before the presenter releases the view.
        presenter?.cancelApiCall()
        presenter?.onViewDestroy()
        super.onDestroy()
    }

    companion object {
        const val REGISTRATION_ID = "registration_id"
        const val RECOMMENDATION = "recommendation"
        const val FROM_B2B = "from_b2b"
        /**
         * Must match the code checked in onActivityResult.
         */
        private const val SCHEDULE_MEETING_CODE = 111

        @JvmStatic
        @JvmOverloads
        fun newInstance(registrationId: Int, recommendation: Int = 0, fromB2B: Boolean = false) = PeopleDetailActivity().apply {
            arguments = Bundle().apply {
                putInt(REGISTRATION_ID, registrationId)
                putInt(RECOMMENDATION, recommendation)
                putBoolean(FROM_B2B, fromB2B)
            }
        }
    }
}
