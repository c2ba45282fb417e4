/*
 * Feeds a ViewPager one ImageFragment per list item, passing zoom and scale type to each new page
 * and routing image taps to the activity's OnItemClick. Only the page being shown is resumed,
 * because of the behavior flag given to the base class.
 */
package com.dalnobex.event.helper.gallery

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.util.ArrayList

class ImagePagerAdapter(
    fm: FragmentManager,
    var onItemClick: GalleryActivity.OnItemClick? = null
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var images: List<Any> = ArrayList()
    private var zoomEnabled = false
    private var imgScaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP

    /**
     * Both settings are read in getItem, so they apply only to pages created after the call.
     */
    fun setZoomEnabled(enabled: Boolean) { zoomEnabled = enabled }

    fun setImgScaleType(scaleType: ImageView.ScaleType) { imgScaleType = scaleType }

    /**
     * Keeps the caller's list and tells the pager that the data changed.
     */
    fun addImages(images: List<Any>) {
        this.images = images
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {

        // onItemClick is read at tap time, so replacing it later also affects pages that already
        // exist, and null drops the tap.
        val imageFragment = ImageFragment.newInstance(position, object : ImageFragment.OnItemClick {
            override fun onClick(view: View, position: Int) {
                onItemClick?.onClick(view, position)
            }
        })
        imageFragment.scaleType = imgScaleType
        imageFragment.zoomEnabled = zoomEnabled
        // Throws if position is outside the current list, so getCount must match the list passed
        // to addImages.
        imageFragment.setImageDetail(images[position])

        return imageFragment
    }

    override fun getCount(): Int {
        return images.size
    }
}
