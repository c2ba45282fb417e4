package com.dalnobex.event.ui.home.home

import android.graphics.Color
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalnobex.event.R
import com.dalnobex.event.custom.AutoScrollViewPager
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.syncresponse.ads.RMAds
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorHomeListAdapter
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.product.list.adapter.HomeProductListAdapter
import com.dalnobex.event.ui.session.list.adapter.HomeLectureListAdapter
import com.dalnobex.event.ui.session.list.adapter.HomeSessionListAdapter
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.applyColorFilterIn
import com.dalnobex.event.utils.createLoader
import com.dalnobex.event.utils.hide
import com.dalnobex.event.utils.loadImageCustomSize
import com.dalnobex.event.utils.show
import com.rd.PageIndicatorView
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(), OnRecyclerViewClickListener,
        View.OnClickListener, HomePageActivity.FragmentInterface, ReloadScreen,
        ReloadAttendees {

    private val TAG = HomeFragment::class.simpleName
    private lateinit var mPageIndicatorView: PageIndicatorView
    private lateinit var viewPager: AutoScrollViewPager
    private lateinit var homeRecyclerView: androidx.recyclerview.widget.RecyclerView
    private var exhibitorListAdapter: ExhibitorHomeListAdapter? = null
    private var sessionListAdapter: HomeSessionListAdapter? = null
    private var lecturesListAdapter: HomeLectureListAdapter? = null
    private var productsListAdapter: HomeProductListAdapter? = null
    private lateinit var homeRecyclerViewLectures: androidx.recyclerview.widget.RecyclerView
    private lateinit var homeRecyclerViewProducts: androidx.recyclerview.widget.RecyclerView
    private lateinit var sliderContainer: View
    private lateinit var homeSliders: ArrayList<RMAds>

    /** ***********************************************************************
     *                  Create HomeSliders View
     */
    private fun createSlider() {
        Log.d(TAG, "createSlider: CREATE_SLIDER_CALLED")
        mPrimaryColor = baseActivity.getPrimaryColor()
        this.mAppEdition = baseActivity.mAppEdition
        sliderContainer.setBackgroundColor(mPrimaryColor)
        val mAppEdition = this.mAppEdition
        if (mAppEdition != null) {
            // Reset on every call so repeated calls do not append the same ads twice.
            homeSliders = ArrayList()
            val appAds = ArrayList<RMAds>()
            // A Realm object that is no longer valid throws on field access, so the slider fields
            // are read only while it is valid.
            if (mAppEdition.isValid) {
                val homeSlider1: String = mAppEdition.homeSlider1
                val homeSlider2: String? = mAppEdition.homeSlider2
                val homeSlider3: String? = mAppEdition.homeSlider3

                // homeSlider1 is typed non-null, while the other two may be null, so only those
                // two need the null check.
                if (homeSlider1.isNotEmpty()) {
                    val ads1 = RMAds()
                    ads1.image = homeSlider1
                    appAds.add(ads1)
                }
                if (homeSlider2 != null && homeSlider2.isNotEmpty()) {
                    val ads2 = RMAds()
                    ads2.image = homeSlider2
                    appAds.add(ads2)
                }
                if (homeSlider3 != null && homeSlider3.isNotEmpty()) {
                    val ads3 = RMAds()
                    ads3.image = homeSlider3
                    appAds.add(ads3)
                }
            }

            // Ads stored for this edition with type 1 take priority; the three edition slider
            // images are used only when this query returns nothing.
            val editionAds: List<RMAds> = RealmSingleton.fetchAsMutableList(RMAds::class.java,
                    arrayOf("editionId", "type"),
                    arrayOf(editionID, 1))

            if (editionAds.isNotEmpty()) {
                placeHolder.hide()
                view_pager.show()
                page_indicator_view.show()
                txtAdLabel.hide()
                // Tints the label background even though the label is hidden in both branches.
                txtAdLabel.background.applyColorFilterIn(ContextCompat.getColor(requireContext(), R.color.md_red_500))
                for (ad in editionAds) {
                    homeSliders.add(ad)
                }
                val headerPagerAdapter = HeaderPagerAdapter(this, childFragmentManager, mAppEdition, homeSliders)
                viewPager.adapter = headerPagerAdapter
                // Keeping every page off-screen-retained means no slide is recreated while
                // auto-scroll cycles; with 3 ads the limit is 3.
                viewPager.offscreenPageLimit = homeSliders.size
                // Each slide stays 5000 ms; the scroll duration factor of 3.0 makes the page
                // change itself three times slower than the default swipe.
                viewPager.setInterval(5000)
                viewPager.scrollDurationFactor = 3.0
                viewPager.startAutoScroll()
                // Always true inside this branch, since editionAds was not empty and every ad was
                // copied into homeSliders.
                if (homeSliders.size > 0) {
                    viewPager.currentItem = 0
                }
                mPageIndicatorView.count = homeSliders.size
                mPageIndicatorView.selectedColor = mPrimaryColor
                mPageIndicatorView.unselectedColor = Color.WHITE
            } else {
                placeHolder.show()
                view_pager.hide()
                page_indicator_view.hide()
                txtAdLabel.hide()
                // With no stored ads, only the first edition slider image is shown as a static 600
                // by 300 placeholder; the others in appAds are never displayed.
                if (appAds.isNotEmpty()) {
                    val imageURL = NetworkController.getInstance().makeUrl(appAds[0].image)
                    val context = requireContext()
                    // The loader is started before the request so it spins in the placeholder
                    // until the image arrives.
                    val loader = context.createLoader(mPrimaryColor)
                    loader.start()
                    this@HomeFragment.loadImageCustomSize(imageURL, 600,
                            300, placeHolder, 6, loader)
                }
            }
        }
    }

    /** ********************************************************************************
     *                  Create Home Recycler View
     */
    private fun createHomeRecyclerView() {
        // requireContext would throw if the fragment is detached, so setup is skipped instead.
        if (!isAdded) return
        ControlUtil.getInstance().setUpLinearRecyclerView(homeRecyclerView,LinearLayoutManager.HORIZONTAL,false,false)
        exhibitorListAdapter = ExhibitorHomeListAdapter(requireContext(), this)
        exhibitorListAdapter?.setHasStableIds(true)
        val baseURL = appPreferenceManager.storageUrl
        // Without a stored base URL the adapter keeps its own default, and image paths are passed
        // through unchanged.
        if (baseURL != null) {
            exhibitorListAdapter?.setBaseStorageURL(baseURL)
        }
        homeRecyclerView.adapter = exhibitorListAdapter
        // set views have fixed size
        homeRecyclerView.setHasFixedSize(true)
    }

    private fun createProductsRecyclerView() {
        if (!isAdded) return
        ControlUtil.getInstance().setUpLinearRecyclerView(homeRecyclerViewProducts,LinearLayoutManager.HORIZONTAL,false,false)
        productsListAdapter = HomeProductListAdapter(requireContext(), this)
        productsListAdapter?.setHasStableIds(true)
        val baseURL = appPreferenceManager.storageUrl
        if (baseURL != null) {
            productsListAdapter?.setBaseStorageURL(baseURL)
        }
        homeRecyclerViewProducts.adapter = productsListAdapter
        // set views have fixed size
        homeRecyclerViewProducts.setHasFixedSize(true)
    }

    private fun createLecturesRecyclerView() {
        if (!isAdded) return
        // Nested scrolling is turned off next so the vertical list scrolls with the enclosing page
        // rather than on its own.
        ControlUtil.getInstance().setUpLinearRecyclerView(homeRecyclerViewLectures,LinearLayoutManager.VERTICAL,true)
        ViewCompat.setNestedScrollingEnabled(homeRecyclerViewLectures, false)
        lecturesListAdapter = HomeLectureListAdapter(requireContext(), this)
        lecturesListAdapter?.setFromHome(true)
        lecturesListAdapter?.setLoggedIn(baseActivity.isLoggedIn)
        lecturesListAdapter?.setPrimaryColor(mPrimaryColor)
        lecturesListAdapter?.setHasStableIds(true)
        val baseURL = appPreferenceManager.storageUrl
        if (baseURL != null) {
            lecturesListAdapter?.setBaseStorageURL(baseURL)
        }
        homeRecyclerViewLectures.adapter = lecturesListAdapter
        // set views have fixed size
        homeRecyclerViewLectures.setHasFixedSize(true)
    }

    // Uses the same RecyclerView as the lectures list, so whichever of the two create methods runs
    // last owns its adapter.
    private fun createSessionsRecyclerView() {
        if (!isAdded) return
        ControlUtil.getInstance().setUpLinearRecyclerView(homeRecyclerViewLectures,LinearLayoutManager.VERTICAL,true)
        ViewCompat.setNestedScrollingEnabled(homeRecyclerViewLectures, false)

        sessionListAdapter = HomeSessionListAdapter(requireContext(), this)
        sessionListAdapter?.setLoggedIn(baseActivity.isLoggedIn)
        sessionListAdapter?.setPrimaryColor(mPrimaryColor)
        sessionListAdapter?.setHasStableIds(true)
        val baseURL = appPreferenceManager.storageUrl
        if (baseURL != null) {
            sessionListAdapter?.setBaseStorageURL(baseURL)
        }
        homeRecyclerViewLectures.adapter = sessionListAdapter
        // set views have fixed size
        homeRecyclerViewLectures.setHasFixedSize(true)
    }

}
