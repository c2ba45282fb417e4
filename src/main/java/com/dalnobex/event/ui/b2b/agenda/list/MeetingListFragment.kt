/*
 * Lists the user's meetings using two presenters attached to the same fragment as two different
 * views. MeetingListPresenter answers fetchMeetingsFromRealm through populateMeeting or
 * emptyLayoutVisibility. AgendaV2Presenter is asked to fetch from the server with the app token
 * and edition, both on start and after a successful reservation. A tapped meeting opens
 * MeetingDetailFragment inside the HomePageActivity host, and onDestroy cancels and detaches both
 * presenters.
 */
package com.dalnobex.event.ui.b2b.agenda.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.ui.agenda.list.AgendaV2Contract
import com.dalnobex.event.ui.agenda.list.AgendaV2Presenter
import com.dalnobex.event.ui.b2b.agenda.adapter.MeetingListAdapter
import com.dalnobex.event.ui.b2b.agenda.detail.MeetingDetailFragment
import com.dalnobex.event.ui.b2b.schedulemeeting.activities.ReserveMeetingActivity
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.ControlUtil

/** My agenda (B2B): the user's meetings by date, kept in Realm; a time slot can be reserved from here.
 * AgendaV2Presenter fetches and stores the meetings, MeetingListPresenter fills the list from Realm. */
class MeetingListFragment : BaseFragment(), MeetingListContract.View, AgendaV2Contract.View, OnRecyclerViewClickListener {
    /**
     * Talks to this fragment as a MeetingListContract.View.
     */
    private var presenter: MeetingListContract.Presenter? = null
    /**
     * Talks to this fragment as an AgendaV2Contract.View.
     */
    private var agendaPresenter: AgendaV2Contract.Presenter? = null
    private lateinit var adapter: MeetingListAdapter
    private lateinit var emptyView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_b2b_meeting_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createThemedToolbar(view.findViewById<Toolbar>(R.id.toolbar), view.findViewById<AppCompatTextView>(R.id.toolbar_title),
            requireArguments().getString(TITLE), true)
        // populateMeeting and emptyLayoutVisibility toggle this view.
        emptyView = view.findViewById(R.id.text_empty)
        val rvMeetings: RecyclerView = view.findViewById(R.id.rv_meetings)
        ControlUtil.getInstance().setUpLinearRecyclerView(rvMeetings, RecyclerView.VERTICAL, false, true)
        // This fragment receives row clicks through onItemViewClick.
        adapter = MeetingListAdapter(requireContext(), this)
        rvMeetings.adapter = adapter
        view.findViewById<View>(R.id.btn_reserve_time).setOnClickListener {
            navigateTo(ReserveMeetingActivity::class.java, ReserveMeetingActivity.RESERVE_MEETING_CODE)
        }
        presenter = presenter ?: MeetingListPresenter(this)
        presenter?.onViewAttached(this)
        // Cached meetings are asked for before the network fetch, so stored data can show while
        // the fetch runs.
        presenter?.fetchMeetingsFromRealm()
        agendaPresenter = agendaPresenter ?: AgendaV2Presenter(this)
        agendaPresenter?.onViewAttached(this)
        agendaPresenter?.fetchMeetings(appToken, editionID)
    }

    override fun populateMeeting(list: List<Meeting>) {
        // Any delivered list hides the empty text, even an empty one. Only emptyLayoutVisibility
        // shows it.
        emptyView.visibility = View.GONE
        adapter.setMeetings(list)
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        // Hides the progress dialog here; populateMeeting does not.
        hideProgressDialog()
        emptyView.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun showErrorMessage(message: String?) = showCustomMessage(message, false)

    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        // Clicks on anything other than a Meeting are ignored.
        if (obj is Meeting) (requireActivity() as HomePageActivity).showFragment(MeetingDetailFragment.newInstance(obj.meetingId))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is fetched again only for this request code with RESULT_OK; a cancelled
        // reservation leaves the list as it is.
        if (requestCode == ReserveMeetingActivity.RESERVE_MEETING_CODE && resultCode == Activity.RESULT_OK)
            agendaPresenter?.fetchMeetings(appToken, editionID)
    }

    override fun onDestroy() {
        // Both presenters are cancelled and detached, each in the same order.
        presenter?.cancelApiCalls()
        presenter?.onViewDestroy()
        agendaPresenter?.cancelApiCalls()
        agendaPresenter?.onViewDestroy()
        super.onDestroy()
    }

    companion object {
        private const val TITLE = "title"

        /**
         * TITLE is read with requireArguments in onViewCreated for the toolbar.
         */
        @JvmStatic
        fun newInstance(title: String) = MeetingListFragment().apply { arguments = Bundle().apply { putString(TITLE, title) } }
    }
}
