/*
 * Shows a favorites screen as a fragment with a tabbed pager of three lists: exhibitors, products
 * and speakers. When baseActivity reports B2B access, it adds two more lists, people and
 * favorited-me. onCreateView inflates the layout into cachedView. onViewCreated builds the
 * toolbar, restores the saved bottom-bar flag and calls onApplyTheme, which creates a
 * FavoritePagerAdapter, links the tab strip and puts a custom title view on each tab. The
 * bottom-bar flag is written in onSaveInstanceState and read back under the same key, and
 * onDestroyView detaches the view from its parent before teardown.
 */
package com.dalnobex.event.ui.favorite

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.InflateException
import android.view.LayoutInflater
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
import com.dalnobex.event.ui.b2b.favorite.list.FavoriteFragment
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.favorite.exhibitor.FavExListFragment
import com.dalnobex.event.ui.favorite.product.FavProdListFragment
import com.dalnobex.event.ui.speaker.list.FavoriteSpeakerListActivity

class FavoriteActivity : BaseFragment() {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var pagerAdapter: FavoritePagerAdapter
    private var cachedView: View? = null
    /**
     * Set from saved state in restorePreviousStates. toggleBottomBar acts on its own argument, not
     * on this field.
     */
    var isBottomBarHidden = false
    private val TAG = "FavoriteActivity"

    /**
     * Reads tabLayout, so it may only be used after onViewCreated. TabLayout returns -1 when no
     * tab is selected.
     */
    val currentActiveTab: Int
        get() = tabLayout.selectedTabPosition

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This screen adds no items to the options menu.
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Detach the existing view from its parent; fall back to the cached view if inflation fails
        if (view != null) (view?.parent as? ViewGroup)?.removeView(view)
        try {
            // If inflation throws InflateException, cachedView keeps its earlier value, which is
            // null the first time the view is created.
            cachedView = inflater.inflate(R.layout.activity_favorite, container, false)
        } catch (e: InflateException) { }
        return cachedView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If arguments exist, the title is never null, even when "title" is missing. The
        // my_favorite fallback applies only when there are no arguments.
        createThemedToolbar(view.findViewById<Toolbar>(R.id.toolbar),
                view.findViewById<AppCompatTextView>(R.id.toolbar_title),
                arguments?.getString("title", "")
                        ?: view.context.getString(R.string.my_favorite), true)
        viewPager = requireView().findViewById(R.id.view_pager)
        tabLayout = requireView().findViewById(R.id.tab_layout)
        // Only runs when the fragment is recreated with saved state. Otherwise isBottomBarHidden
        // stays false.
        savedInstanceState?.let { restorePreviousStates(savedInstanceState) }
        onApplyTheme()
    }

    fun onApplyTheme() {
        tabLayout.setSelectedTabIndicatorColor(mPrimaryColor)
        // The B2B flag decides the page count: 3 pages without access, 5 with it.
        pagerAdapter = FavoritePagerAdapter(baseActivity.isB2BAccessAllowed, requireContext(), childFragmentManager)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager, true)
        if (baseActivity.isB2BAccessAllowed) {
            // Five tabs switch to scrollable mode. With three, the layout's own tab mode is kept.
            tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        }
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
     * Gives each existing tab a custom view titled from pagerAdapter.titles[i]. Its text color is
     * mPrimaryColor while the tab is selected and grey 400 otherwise. The empty state set comes
     * last so it acts only as the fallback.
     */
    private fun invalidateTabLayout() {
        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val tabsCount = pagerAdapter.count

        if (tabsCount > 0) {
            for (i in 0 until tabsCount) {
                val tabAt = tabLayout.getTabAt(i)
                if (tabAt != null) {
                    val view = inflater.inflate(R.layout.favorite_tab_item_view, tabLayout, false)
                    // This id is taken from the com.dalnobex.derma032019 R class, not
                    // com.dalnobex.event.R.
                    val title_text = view.findViewById<TextView>(com.dalnobex.derma032019.R.id.text_title)
                    title_text.text = pagerAdapter.titles[i]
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

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under AppConstants.BOTTOM_BAR_STATE, the same key restorePreviousStates reads
        // into isBottomBarHidden.
        outState.putBoolean(AppConstants.BOTTOM_BAR_STATE, bottomBarVisibilityState)
    }

    private fun restorePreviousStates(savedInstanceState: Bundle) {
        isBottomBarHidden = savedInstanceState.getBoolean(AppConstants.BOTTOM_BAR_STATE)
    }

    fun toggleBottomBar(isBottomBarHidden: Boolean) {
        // true hides the bottom bar and false shows it.
        if (isBottomBarHidden) hideBottomBar() else showBottomBar()
    }

    override fun onDestroyView() {
        // The view is removed from its parent before super.onDestroyView, the same detach that
        // onCreateView performs on entry.
        if (view != null) (view?.parent as? ViewGroup)?.removeView(view)
        super.onDestroyView()
    }

    /**
     * Not an inner class, so it takes a Context to load its strings. The titles are built before
     * the fragment list so the speaker page can be given titles[2].
     */
    class FavoritePagerAdapter(isB2bAccessAllowed: Boolean, context: Context, fm: FragmentManager)
        : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        val titles = arrayListOf(
                context.getString(R.string.exhibitors),
                context.getString(R.string.products),
                context.getString(R.string.speakers))

        private val mFragmentList: ArrayList<Fragment> = arrayListOf(
                FavExListFragment.newInstance(),
                FavProdListFragment.newInstance(),
                FavoriteSpeakerListActivity.newInstance(titles[2]))

        /**
         * Runs after the property initializers, so titles[3] and titles[4] exist when the two
         * FavoriteFragment pages are created. With B2B access, titles and mFragmentList both grow
         * from 3 to 5 entries: index 3 is people and index 4 is favorited-me.
         */
        init {
            if (isB2bAccessAllowed) {
                titles.add(context.getString(R.string.peoples))
                titles.add(context.getString(R.string.favorited_me))
                mFragmentList.add(FavoriteFragment.newInstance(titles[3], true, 1))
                mFragmentList.add(FavoriteFragment.newInstance(titles[4], false, 1))
            }
        }

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            // titles and mFragmentList grow together in init, so this count (3 or 5) always
            // matches the fragments available to getItem.
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // setupWithViewPager uses this for each tab's default text, which the custom views
            // from invalidateTabLayout then replace.
            return titles[position]
        }

    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.

         * @return A new instance of fragment FavoriteActivity.
         */
        @JvmStatic
        fun newInstance(title: String): FavoriteActivity {
            // The title is stored under "title", the key onViewCreated reads for the toolbar.
            val args = Bundle()
            val fragment = FavoriteActivity()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }

    }
}
