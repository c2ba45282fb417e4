/*
 * Fragment that shows one abstract, looked up in Realm by the ABSTRACT_ID argument and the current
 * edition. onViewCreated builds the whole screen in one pass: toolbar and texts, a ViewPager of
 * AbstractSliderItem pages for the abstract's contents, and one inflated row per author. Author
 * taps go to AbstractDetailPresenter, which answers through navigateToDetailScreen or
 * navigateToMeetingScreen. Slider clicks come back through onItemClick. The presenter is created
 * at the start of onViewCreated, and its calls are cancelled in onDestroyView.
 */
package com.dalnobex.event.ui.epostersabstracts.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.response.syncresponse.abstracts.RMAbstract
import com.dalnobex.event.networking.response.syncresponse.abstracts.RMAbstractContent
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.customWebView.CustomWebViewActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.NetworkUtil
import com.dalnobex.event.utils.addSingleClickListener
import com.dalnobex.event.utils.show
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener

/**
 * One abstract: its contents (image, PDF or video) in a slider, its description and its authors;
 * an author with a B2B profile opens it.
 */
class AbstractDetailActivity : BaseFragment(), AbstractDetailContract.View,
    AbstractSliderItem.ItemClickListener<RMAbstractContent> {
    private lateinit var presenter: AbstractDetailContract.Presenter

    companion object {
        private const val ABSTRACT_ID = "ABSTRACT_ID"

        fun newInstance(abstractId: Int) = AbstractDetailActivity().apply {
            arguments = Bundle().apply { putInt(ABSTRACT_ID, abstractId) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_abstract_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is created before the lookup, so onDestroyView can still use it when the
        // abstract is missing and the screen closes early.
        presenter = AbstractDetailPresenter(this)
        // The abstract is matched on both id and editionId. If no match is found, closeActivity
        // runs and nothing else on the screen is built.
        val item = RealmSingleton.selectRecordAsCopy(
            RMAbstract::class.java, arrayOf("id", "editionId"), arrayOf(requireArguments().getInt(ABSTRACT_ID), editionID)
        ) ?: return closeActivity()
        createThemedToolbar(view.findViewById<Toolbar>(R.id.toolbar), view.findViewById<TextView>(R.id.toolbar_title), item.title, true)
        view.findViewById<TextView>(R.id.text_title).text = item.title
        view.findViewById<TextView>(R.id.text_description).text = item.description
        // The pager adapter below captures this list, so getCount and getItem always read the same
        // contents.
        val contents = RealmSingleton.fetchAsMutableList(RMAbstractContent::class.java, "abstractId", item.id, "editionId", editionID)
        view.findViewById<ViewPager>(R.id.view_pager).adapter =
            object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = contents.size

                override fun getItem(position: Int): Fragment =
                    AbstractSliderItem.newInstance(position, contents[position].id, this@AbstractDetailActivity, noFullScreen)
            }
        val authorsLayout = view.findViewById<LinearLayout>(R.id.layout_authors)
        item.authors.forEach { author ->
            val row = layoutInflater.inflate(R.layout.abstract_author_item_view, authorsLayout, false)
            val name = row.findViewById<TextView>(R.id.text_name)
            name.text = author.name
            // Only authors with a positive registrationId, and only users with B2B access, get a
            // coloured, tappable name. Other authors show plain text.
            if (author.registrationId > 0 && baseActivity.isB2BAccessAllowed) {
                name.setTextColor(mPrimaryColor)
                name.setOnClickListener { presenter.fetchUserDetail(appToken, editionID, author.registrationId, 0) }
                // An author with a meeting offers to join it: the presenter validates the join.
                if (author.meetingId > 0) row.findViewById<View>(R.id.btn_go_to_meeting).apply {
                    show()
                    addSingleClickListener { presenter.validateJoinMeeting(appToken, editionID, author.meetingId) }
                }
            }
            authorsLayout.addView(row)
        }
    }

    /**
     * Both callbacks are empty, so a slider page entering or leaving full screen triggers nothing
     * in this fragment.
     */
    private val noFullScreen = object : YouTubePlayerFullScreenListener {
        override fun onYouTubePlayerEnterFullScreen() {}
        override fun onYouTubePlayerExitFullScreen() {}
    }

    /** A PDF content opens in the web view. */
    override fun onItemClick(position: Int, data: RMAbstractContent) {
        navigateTo(CustomWebViewActivity::class.java, Bundle().apply {
            // The URL is abstractBaseUrl joined directly to the content path, with no separator
            // added.
            putString("URL", baseActivity.abstractBaseUrl + data.content)
            // The title is read back from the text view, so it is null once the fragment's view is
            // gone.
            putString("TITLE", view?.findViewById<TextView>(R.id.text_title)?.text?.toString())
        })
    }

    override fun navigateToDetailScreen(registrationId: Int, recommendation: Int) {
        (baseActivity as HomePageActivity).showFragment(PeopleDetailActivity.newInstance(registrationId, recommendation))
    }

    override fun navigateToMeetingScreen(validateJoinMeeting: ValidateJoinMeeting) {
        // When flag is false only a message is shown and no browser opens.
        if (validateJoinMeeting.flag) {
            NetworkUtil.openChromeBrowser(requireActivity(), validateJoinMeeting.url, mPrimaryColor, false, baseActivity.appEdition.name)
            showCustomMessage(getString(R.string.please_wait), true)
        } else showCustomMessage(getString(R.string.meeting_not_started_yet), false)
    }

    override fun onDestroyView() {
        // Calls are cancelled before the presenter's onViewDestroy runs and before super tears
        // down the view.
        presenter.cancelApiCalls()
        presenter.onViewDestroy()
        super.onDestroyView()
    }
}
