/*
 * Full-screen dialog that shows a swipeable pager of ProductImage items with a page indicator and
 * a title header. newInstance packs the title, start position and image list into the arguments,
 * and onCreate unpacks them. onCreateDialog builds a dialog window that cannot be cancelled.
 * onViewCreated wires up the inflated layout through initView, and onStart stretches the window to
 * match the parent in both directions. Touches outside and the back key are disabled, so only the
 * back image closes the dialog.
 */
package com.dalnobex.event.helper.gallery

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import com.duolingo.open.rtlviewpager.RtlViewPager
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.product.ProductImage
import com.dalnobex.event.ui.base.BaseDialogFragment
import com.rd.PageIndicatorView
import kotlin.jvm.JvmStatic

class GalleryFragment : BaseDialogFragment() {

    private lateinit var layoutHeader: ViewGroup

    private lateinit var imgBack: AppCompatImageView
    private lateinit var textTitle: TextView

    private var mTitle: String? = null
    private var mSelectedPosition: Int = 0
    private var mProductImageList: List<ProductImage> = listOf()

    private lateinit var mPageIndicatorView: PageIndicatorView
    private lateinit var viewPager: ViewPager

    companion object {

        const val PRODUCT_ID = "product_id"
        const val PRODUCT_IMAGES_KEY = "product_images_key"
        /**
         * These two keys use the same strings that GalleryActivity reads from its intent extras.
         */
        const val TITLE_KEY = "pi_title_key"
        const val PI_SELECTED_POSITION_KEY = "pi_selected_position"

        @JvmStatic
        fun newInstance(title: String?, pictures: List<ProductImage>, selectedPosition: Int = 0
        ): GalleryFragment {

            val dialogFragment = GalleryFragment()
            val bundle = Bundle()
            bundle.putString(TITLE_KEY, title)
            bundle.putInt(PI_SELECTED_POSITION_KEY, selectedPosition)
            // pictures must be an ArrayList at runtime, or this cast throws ClassCastException.
            // The selected position defaults to 0.
            bundle.putParcelableArrayList(PRODUCT_IMAGES_KEY, pictures as ArrayList<out Parcelable>?)
            dialogFragment.arguments = bundle

            return dialogFragment
        }
    }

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

        arguments?.let {
            // A missing image list becomes an empty list, so the pager and indicator get zero
            // pages.
            mProductImageList = it.getParcelableArrayList(PRODUCT_IMAGES_KEY) ?: emptyList()
            mTitle = it.getString(TITLE_KEY)
            mSelectedPosition = it.getInt(PI_SELECTED_POSITION_KEY, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_photo_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the full-screen dialog style, with the hosting base activity as the context.
        val dialog = Dialog(baseActivity, R.style.MyDialogFragment_FullScreen)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val window = dialog.window
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // requestFeature must run before any content is set on the dialog, which is why it is
            // called here while the dialog is still being built.
            window.requestFeature(Window.FEATURE_NO_TITLE)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }
        }
        return dialog
    }

    private fun initView(view: View) {
        imgBack = view.findViewById(R.id.img_back)
        textTitle = view.findViewById(R.id.text_brand_name)
        viewPager = view.findViewById<RtlViewPager>(R.id.view_pager)
        layoutHeader = view.findViewById<LinearLayout>(R.id.layout_header)
        mPageIndicatorView = view.findViewById(R.id.pageIndicatorView)

        // The indicator takes the host activity's primary color. There is no toolbar, so the title
        // goes into the header text view.
        mPageIndicatorView.selectedColor = baseActivity.primaryColor
        textTitle.text = mTitle

        // The child fragment manager ties the pager's pages to this fragment rather than to the
        // activity.
        val imageAdapter = ImagePagerAdapter(childFragmentManager)
        imageAdapter.setImgScaleType(ImageView.ScaleType.FIT_CENTER)
        imageAdapter.setZoomEnabled(true)
        imageAdapter.addImages(mProductImageList)
        viewPager.adapter = imageAdapter
        mPageIndicatorView.count = mProductImageList.size
        viewPager.addOnPageChangeListener(pageChangeListener)
        // Opens at the requested position without a page animation. For example, position 3 shows
        // the fourth picture.
        viewPager.setCurrentItem(mSelectedPosition, false)

        // The back image is the only control in this class that dismisses the dialog.
        imgBack.setOnClickListener { dialog?.dismiss() }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            // Runs on every start and assumes the dialog already has a window. It resizes that
            // window to fill the parent in both directions.
            it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

}
