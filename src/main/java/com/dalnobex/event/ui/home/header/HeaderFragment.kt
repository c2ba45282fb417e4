/*
 * Shows one home-screen header image from an ad and reports taps on it. newInstance packs the ad
 * into the fragment arguments and stores the tap callback. onViewCreated binds the image view and
 * forwards taps to that callback. onActivityCreated then unwraps the ad and loads its image into
 * the view. The order matters because the load needs imgBg, which the view callbacks set first.
 */
package com.dalnobex.event.ui.home.header

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.siyamed.shapeimageview.mask.PorterShapeImageView
import com.dalnobex.event.R
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.syncresponse.ads.RMAds
import com.dalnobex.event.ui.base.BaseImageFragment
import com.dalnobex.event.utils.createLoader
import com.dalnobex.event.utils.loadImageCustomSize

import org.parceler.Parcels

class HeaderFragment : BaseImageFragment() {

    /**
     * Set in onViewCreated, so reading it before then throws because it is lateinit.
     */
    lateinit var imgBg: PorterShapeImageView

    /**
     * Each header keeps the click callback it was created with; after process recreation it is
     * null and clicks do nothing.
     */
    private var listener: OnImageClicked? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_header_item_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imgBg = requireView().findViewById(R.id.img_bg)
        imgBg.setOnClickListener {
            listener?.onImageClick()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val args = arguments
        // With no arguments, no image loads and the view stays empty.
        if (args != null) {
            // The ad was wrapped with Parceler under the IMAGE_URL key, so it is unwrapped and
            // cast back here.
            var ad: RMAds = Parcels.unwrap<Any>(args.getParcelable(IMAGE_URL)) as RMAds
            var headerImage = NetworkController.getInstance().makeUrl(ad.image)
            // Requests the image at 600 by 300, showing an already started loader tinted with
            // mPrimaryColor until it arrives.
            loadImageCustomSize(
                this,
                headerImage,
                600,
                300, imgBg,
                createLoader(requireContext(), mPrimaryColor).apply { start() }
            )
        }
    }

    companion object {
        private const val IMAGE_URL = "image_url"
        private const val POSITION = "position"

        @JvmStatic
        fun newInstance(
            ad: RMAds,
            position: Int,
            onImageClicked: OnImageClicked
        ): HeaderFragment {
            val fragment = HeaderFragment()
            val args = Bundle()
            args.putParcelable(IMAGE_URL, Parcels.wrap(ad))
            args.putInt(POSITION, position)
            fragment.arguments = args
            fragment.listener = onImageClicked
            return fragment
        }
    }

    interface OnImageClicked {
        fun onImageClick()
    }
}
