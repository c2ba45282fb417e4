/*
 * Builds one results tab for each poll subject of the current edition whose status is "Closed".
 * onCreate only finds the views and reads appEditionDetail; the tabs are built in onApplyTheme,
 * which also applies the primary colour to the toolbar and the tab indicator. The public helpers
 * report the tab count and the current index, step to a neighbouring tab, and set a cancelled
 * result.
 */
package com.dalnobex.event.ui.voting.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingSubject
import com.dalnobex.event.ui.base.BaseAnimationActivity
import com.google.android.material.tabs.TabLayout

/** The results of the edition's closed polls, one tab per subject. */
class VotingAnswersActivity : BaseAnimationActivity() {

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private val tabs = ArrayList<VotingAnswersFragment>()
    private val titles = ArrayList<String?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voting_answers)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.view_pager)
        // The value is not used; only the property's getter runs.
        appEditionDetail
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)
        createThemedToolbar(findViewById(R.id.toolbar), findViewById(R.id.toolbar_title), getString(R.string.voting), true, mPrimaryColor)
        // Only the exact status "Closed" qualifies. With no closed subjects, the pager has no
        // pages.
        for (subject in RealmSingleton.fetchRealmResults(RMVotingSubject::class.java, "editionId", editionID).filter { it.status == "Closed" }) {
            tabs.add(VotingAnswersFragment.newInstance(subject.id, subject.batchesCount, subject.status, true))
            titles.add(subject.name)
        }
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches RESUMED; the
        // other pages stay at STARTED.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = tabs[position]
            override fun getCount() = tabs.size
            override fun getPageTitle(position: Int) = titles[position]
        }
        // A tab that is moved to starts at its first question.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // A page that has never been created has no view yet, so there is nothing to
                // reset.
                if (tabs[position].view != null) tabs[position].onActiveIndex(0)
            }
        })
        // The tab labels come from getPageTitle, that is, from the subject names.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setSelectedTabIndicatorColor(mPrimaryColor)
    }

    fun getTotalTabs() = tabs.size

    fun getActiveTabIndex() = viewPager.currentItem

    /**
     * ViewPager clamps the index, so calling this on the last tab leaves the pager where it is.
     */
    fun moveToNextTab() = viewPager.setCurrentItem(viewPager.currentItem + 1, true)

    fun moveToPreviousTab() = viewPager.setCurrentItem(viewPager.currentItem - 1, true)

    /**
     * Sets a cancelled result with an empty intent for whoever started this activity.
     */
    fun setCancelIntent() = setResult(Activity.RESULT_CANCELED, Intent())
}
