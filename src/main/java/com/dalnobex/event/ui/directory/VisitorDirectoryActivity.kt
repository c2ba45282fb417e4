/*
 * Shows a two-page tabbed screen of visitors and messages inside a fragment that has its own
 * toolbar and search menu. onViewCreated builds the toolbar and finds the pager and tab strip.
 * onApplyThemeAndFetchData then attaches a SectionsPagerAdapter, links the tabs to it and gives
 * every tab a custom title view colored by selection state. The search item opens
 * SearchVisitorActivity for a result, and an accepted result's extras are handed on unchanged to
 * start ChatActivity. newInstance passes the toolbar title in the "title" argument.
 */
package com.dalnobex.event.ui.directory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.dalnobex.event.R
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.directory.chat.ChatActivity
import com.dalnobex.event.ui.directory.search.SearchVisitorActivity
import com.dalnobex.event.ui.directory.visitor.VisitorFragment
import com.dalnobex.event.ui.directory.message.ExMessagingFragment
import com.dalnobex.event.utils.changeOverFlowIcon

class VisitorDirectoryActivity : BaseFragment() {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    /**
     * Created in onApplyThemeAndFetchData. invalidateTabLayout reads its count and titles, so it
     * must only run after this is assigned.
     */
    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_visitor_directory, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, and the search item never appears.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getString with a default returns "" when arguments exist but lack "title", so the
        // messaging_label fallback is used only when the fragment has no arguments at all.
        createThemedToolbar(view.findViewById<Toolbar>(R.id.toolbar),
                view.findViewById<AppCompatTextView>(R.id.toolbar_title),
                true,
                arguments?.getString("title", "") ?: requireView().context.getString(R.string.messaging_label))
        changeOverFlowIcon(view.findViewById(R.id.toolbar), ContextCompat.getColor(requireContext(),R.color.white))
        viewPager = requireView().findViewById(R.id.view_pager)
        tabLayout = requireView().findViewById(R.id.tab_layout)
        onApplyThemeAndFetchData()
    }

    private fun onApplyThemeAndFetchData() {
        tabLayout.setSelectedTabIndicatorColor(mPrimaryColor)
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        // childFragmentManager nests the page fragments in this fragment's lifecycle rather than
        // the activity's.
        mSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
        viewPager.adapter = mSectionsPagerAdapter
        // setupWithViewPager creates the tabs from the adapter, so the custom tab views must be
        // set after this call, which is why invalidateTabLayout runs last.
        tabLayout.setupWithViewPager(viewPager, true)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

        })
        invalidateTabLayout()
    }

    /**
     * For each tab index from 0 to count-1, it inflates favorite_tab_item_view, sets the text from
     * the adapter's titles at the same index and sets that view as the tab's customView. With two
     * pages, tab 0 gets the visitors label and tab 1 the messages label.
     */
    private fun invalidateTabLayout() {
        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val tabsCount = mSectionsPagerAdapter.count

        if (tabsCount > 0) {
            for (i in 0 until tabsCount) {
                val tabAt: TabLayout.Tab? = tabLayout.getTabAt(i)
                if (tabAt != null) {
                    val view = inflater.inflate(R.layout.favorite_tab_item_view, tabLayout, false)
                    // This id is taken from the com.dalnobex.derma032019 R class, not
                    // com.dalnobex.event.R.
                    val title_text = view.findViewById<TextView>(com.dalnobex.derma032019.R.id.text_title)
                    title_text.text = mSectionsPagerAdapter.titles[i]
                    // The first state set that matches wins, and the empty set matches every
                    // state, so it must come last: selected tabs use mPrimaryColor and all others
                    // use grey 400.
                    title_text.setTextColor(ColorStateList(
                            arrayOf(
                                    intArrayOf(android.R.attr.state_selected),
                                    intArrayOf()
                            ),
                            intArrayOf(
                                    mPrimaryColor,
                                    ContextCompat.getColor(requireContext(), R.color.md_grey_400)
                            )
                    ))
                    tabAt.customView = view
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_visitor_directory, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The request code REQUEST_VISITOR is what onActivityResult checks for. super is still
        // called for every item.
        if (item.itemId == R.id.item_search_visitor) startActivityForResult(Intent(requireContext(), SearchVisitorActivity::class.java), REQUEST_VISITOR)
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked visitor's id and name are the extras ChatActivity reads.
        if (requestCode == REQUEST_VISITOR && resultCode == Activity.RESULT_OK && data != null)
            startActivity(Intent(requireContext(), ChatActivity::class.java).putExtras(data))
    }

    /**
     * Declared inner so it can call the fragment's getString. The page fragments are built once
     * with the adapter, and getItem returns those same instances. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed state.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        val titles = arrayOf(
                getString(R.string.visitors_label),
                getString(R.string.messages_label))

        /**
         * The order must match titles: index 0 is the visitor list and index 1 the messaging list.
         */
        private val fragments: ArrayList<BaseFragment> = arrayListOf(
                VisitorFragment.newInstance(),
                ExMessagingFragment.newInstance())

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            // The count comes from titles, so titles and fragments must stay the same length, or
            // getItem fails with an index error.
            return titles.size
        }

        /**
         * Calls refreshPage on both held page fragments, including the one not on screen.
         */
        fun refreshAllPage() {
            fragments.forEach { it.refreshPage() }
        }

    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.

         * @return A new instance of fragment VisitorDirectoryActivity.
         */
        @JvmStatic
        fun newInstance(title: String): VisitorDirectoryActivity {
            // The title is stored under "title", the key that onViewCreated reads back.
            val args = Bundle()
            val fragment = VisitorDirectoryActivity()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }

        /**
         * The request code shared by startActivityForResult and onActivityResult.
         */
        const val REQUEST_VISITOR = 10

    }
}
