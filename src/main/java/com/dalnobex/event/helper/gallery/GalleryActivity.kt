/*
 * Shows the images of one product in a swipeable pager with a page indicator. onCreate reads the
 * product id, title and start position from the intent extras, loads the matching RMProductImage
 * rows for the current edition, and then requests the app edition. onApplyTheme builds the themed
 * toolbar, fills an ImagePagerAdapter with the loaded list and links the pager to the indicator.
 * The indicator's count equals the list size, and its selection follows onPageSelected.
 */
package com.dalnobex.event.helper.gallery

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.duolingo.open.rtlviewpager.RtlViewPager
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMProductImage
import com.dalnobex.event.ui.base.BaseActivity
import com.rd.PageIndicatorView

class GalleryActivity : BaseActivity() {

    var piTitle: String? = null

    private var productId: Int = 0
    private var mSelectedPosition: Int = 0
    /**
     * Stays empty when the intent has no extras, which gives an adapter and an indicator with zero
     * pages.
     */
    private var mProductImageList: MutableList<RMProductImage> = arrayListOf()

    private lateinit var mPageIndicatorView: PageIndicatorView
    private lateinit var viewPager: ViewPager

    companion object

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageSelected(position: Int) {
            mPageIndicatorView.setSelected(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        viewPager = findViewById<RtlViewPager>(R.id.view_pager)
        mPageIndicatorView = findViewById(R.id.pageIndicatorView)

        intent.extras?.let {
            productId = it.getInt("product_id")

            // Rows must match both productId and the current edition id, so images of the same
            // product from other editions are left out.
            mProductImageList = RealmSingleton.fetchAsMutableList(
                clazz = RMProductImage::class.java,
                propertyNames = arrayOf("productId", "editionId"),
                propertyValues = arrayOf(productId, getEditionID())
            )

            piTitle = it.getString("pi_title_key")
            mSelectedPosition = it.getInt("pi_selected_position", 0)
        }

        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)

        createThemedToolbar(
            findViewById<Toolbar>(R.id.toolbar),
            findViewById<AppCompatTextView>(R.id.toolbar_title),
            piTitle, true, mPrimaryColor
        )

        mPageIndicatorView.selectedColor = primaryColor

        // Each call to onApplyTheme builds a new adapter and adds one more page-change listener to
        // the pager.
        val imageAdapter = ImagePagerAdapter(supportFragmentManager, onItemClick = object : OnItemClick {
            override fun onClick(view: View, position: Int) {
                // Only items of type 1 react to a tap, and their path is taken as a video URL. A
                // null path shows failed_to_load_video instead.
                if (mProductImageList[position].type == 1) {
                    val videoUrl = mProductImageList[position].path
                    if (videoUrl != null) {
                        val bundle = Bundle()
                        bundle.putString("URL", videoUrl)
                        bundle.putString("TITLE", piTitle)
                        bundle.putBoolean("SHOW_FULL_SCREEN", true)
                    } else {
                        showCustomMessage(getString(R.string.failed_to_load_video), false)
                    }
                }
            }
        })
        imageAdapter.setImgScaleType(ImageView.ScaleType.FIT_CENTER)
        imageAdapter.setZoomEnabled(true)
        imageAdapter.addImages(mProductImageList)
        viewPager.adapter = imageAdapter
        mPageIndicatorView.count = mProductImageList.size
        viewPager.addOnPageChangeListener(pageChangeListener)
        // Jumps to the start position without animation. For example, pi_selected_position 2 opens
        // the third image.
        viewPager.setCurrentItem(mSelectedPosition, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar home arrow acts as back, and the item is still passed on to super.
            super.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    interface OnItemClick {
        fun onClick(view: View, position: Int)
    }

}
