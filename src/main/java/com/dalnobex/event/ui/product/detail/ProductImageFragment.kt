/*
 * Shows one product media item on a pager page: a still image, an inline Vimeo player or an inline
 * YouTube player, chosen by the item's numeric type. The item comes in through newInstance as a
 * Parceler-wrapped argument and is unwrapped in onCreate. onViewCreated then binds the views,
 * hides every one that does not fit the type and sets up the matching player. Either player goes
 * full screen by starting a separate activity for a result, and onActivityResult feeds the
 * returned position, plus the play state for Vimeo, back into the inline player. onDestroyView
 * removes the listeners and lifecycle observers that onViewCreated added.
 */
package com.dalnobex.event.ui.product.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView
import com.dalnobex.event.R
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMProductImage
import com.dalnobex.event.ui.base.BaseImageFragment
import com.dalnobex.event.ui.epostersabstracts.detail.YouTubeFullScreenViewActivity
import com.dalnobex.event.utils.YouTubeHelper
import com.dalnobex.event.utils.getVimeoVideoId
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.isValidVimeoId
import com.dalnobex.event.utils.isValidVimeoUrl
import com.dalnobex.event.utils.isValidYoutubeId
import com.dalnobex.event.utils.isValidYoutubeUrl
import com.dalnobex.event.utils.loadWithPlaceHolderAndSize
import com.dalnobex.event.utils.show
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import org.parceler.Parcels

class ProductImageFragment : BaseImageFragment() {

    private lateinit var imgProduct: ImageView
    private lateinit var playIcon: ImageView
    private lateinit var vimeoPlayerView: VimeoPlayerView
    private lateinit var youtubeView: YouTubePlayerView
    /**
     * Stays null until the YouTube onReady callback stores it, so the ?. calls made before that do
     * nothing.
     */
    var youTubePlayer: YouTubePlayer? = null
    /**
     * Both listeners are kept in fields so that onDestroyView can remove the same instances it
     * added.
     */
    var youtubePLayerListener: YouTubePlayerListener? = null;
    var youTubeFullScreenlistener: YouTubePlayerFullScreenListener? = null;
    var productImage: RMProductImage? = null
    private var listener: OnImageClicked? = null
    private var primaryColor: Int = 0

    interface OnImageClicked {
        fun onImageClick()
    }

    /**
     * These two codes tell the two full-screen activities apart in onActivityResult, so their
     * values must differ.
     */
    var REQUEST_CODE_YOU_TUBE = 5678
    var REQUEST_CODE = 1234


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, productImage stays null and onViewCreated sets up no media, leaving
        // the layout's default visibilities.
        arguments?.let {
            productImage = Parcels.unwrap(it.getParcelable(PROD_IMAGE_DETAIL))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.prod_img_pager_item_view, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imgProduct = requireView().findViewById(R.id.img_product)
        playIcon = requireView().findViewById(R.id.img_play_icon)
        vimeoPlayerView =
            requireView().findViewById(R.id.vimeo_player_view)
        youtubeView = requireView().findViewById(R.id.youtube_player_view)

        // The isAdded check sends the callback only while the fragment is attached, and the
        // listener is null unless newInstance set it.
        imgProduct.setOnClickListener {
            if (isAdded) {
                listener?.onImageClick()
            }
        }

        productImage?.run {
            var linkPath = path
            // Type 0 shows only the image. Every other type hides all four views first, so each
            // later branch must show its own player.
            if (type == 0) {
                playIcon.gone()
                vimeoPlayerView.gone()
                youtubeView.gone()
                imgProduct.show()
            } else {
                playIcon.gone()
                vimeoPlayerView.gone()
                youtubeView.gone()
                imgProduct.gone()
            }
            playIcon.setColorFilter(mPrimaryColor)
            // With a null path, the visibilities set above stay as they are, so a type 0 item
            // shows the image view with nothing loaded.
            if (linkPath != null) {
                if (this.type == 0) {
                    // The stored path is relative and gets the activity's storage URL put in front
                    // of it. The placeholder drawable shows until the image loads.
                    this@ProductImageFragment.loadWithPlaceHolderAndSize(
                        baseActivity.storageUrl() + linkPath,
                        imgProduct,
                        R.drawable.product_place_holder,
                        600
                    )
                } else if (this.type == 1) {
                    vimeoPlayerView.show()
                    youtubeView.gone()
                    // The observer is added before the id is checked, so the Vimeo view is visible
                    // and observed even when no valid id is found.
                    viewLifecycleOwner.lifecycle.addObserver(vimeoPlayerView);

                    // A link that passes isValidVimeoUrl is cut down to its id by getVimeoVideoId,
                    // a bare valid id is kept as it is, and anything else becomes "" so the player
                    // is never initialised.
                    linkPath =
                        if (linkPath?.isValidVimeoUrl() == true) linkPath!!.getVimeoVideoId() else if (linkPath?.isValidVimeoId() == true) linkPath else ""
                    if (linkPath.length > 0) {
                        // parseInt requires the id to be decimal digits within Int range, and it
                        // throws otherwise.
                        vimeoPlayerView.initialize(true, Integer.parseInt(linkPath));
                        vimeoPlayerView.setTopicColor(mPrimaryColor)
                        vimeoPlayerView.setFullscreenVisibility(true)
                        // The player view itself is passed to createIntent, and the result comes
                        // back under REQUEST_CODE.
                        vimeoPlayerView.setFullscreenClickListener {
                            startActivityForResult(
                                VimeoPlayerActivity.createIntent(
                                    requireContext(),
                                    "REQUEST_ORIENTATION_AUTO",
                                    vimeoPlayerView
                                ), REQUEST_CODE
                            )
                        }
                    }
                } else if (this.type == 2) {
                    vimeoPlayerView.gone()
                    youtubeView.show()
                    youtubeView.getPlayerUiController().setDefaultPlayerUiColor(mPrimaryColor)
                    // A YouTube URL is reduced to the id returned by extractVideoIdFromUrl, which
                    // may be null, and a bare valid id is kept. Any other path gives null, so no
                    // listeners are attached and the shown view stays empty.
                    linkPath =
                        if (linkPath?.isValidYoutubeUrl() == true) linkPath?.let { YouTubeHelper.extractVideoIdFromUrl(it) } else if (linkPath.isValidYoutubeId()) linkPath else null
                    if (linkPath != null) {
                        // This local is captured by both listeners below. It starts at 0 and
                        // follows playback through onCurrentSecond.
                        var currentSecond = 0f
                        viewLifecycleOwner.lifecycle.addObserver(youtubeView);
                        val videoId: String = linkPath
                        // Keeps the player reference and tracks the playback position for full screen hand-off
                        youtubePLayerListener = object : AbstractYouTubePlayerListener() {
                            override fun onReady(youTubePlayer: YouTubePlayer) {
                                this@ProductImageFragment.youTubePlayer = youTubePlayer
                                // cueVideo loads the video at the last known second without
                                // starting it. On the first ready call that second is 0.
                                youTubePlayer.cueVideo(videoId, currentSecond)
                            }

                            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                                currentSecond = second
                            }
                        }
                        youtubePLayerListener?.let {
                            youtubeView.addYouTubePlayerListener(it)
                        }
                        youTubeFullScreenlistener = object : YouTubePlayerFullScreenListener {
                            override fun onYouTubePlayerEnterFullScreen() {
                                // The full-screen activity gets the current position and the video
                                // id. Its result comes back under REQUEST_CODE_YOU_TUBE.
                                val intent = Intent(
                                    requireContext(),
                                    YouTubeFullScreenViewActivity::class.java
                                )

                                intent.putExtras(Bundle().apply {
                                    putFloat("SEEK_TO", currentSecond)
                                    putString("VIDEO_ID",videoId)
                                })
                                startActivityForResult(intent, REQUEST_CODE_YOU_TUBE)
                                Log.d("FULL_SCREEN", "onYouTubePlayerExitFullScreen: ENTER_FULL_SCREEN")
                            }

                            override fun onYouTubePlayerExitFullScreen() {
                                Log.d("FULL_SCREEN", "onYouTubePlayerExitFullScreen: EXIT_FULL_SCREEN")
                            }

                        }
                        youTubeFullScreenlistener?.let {
                            youtubeView.addFullScreenListener(it)
                        }
                        Log.d("VIDEO_ID", "onViewCreated: $linkPath")

                    }
                } else {
                    vimeoPlayerView.gone()
                    youtubeView.gone()
                }


            }

        }
    }

    fun setPrimaryColor(primaryColor: Int) {
        this.primaryColor = primaryColor
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each request code is handled on its own, and results that are not RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // Expects non-null data. valueOf below requires the state extra to name a PlayerState
            // constant.
            val seekPosition = data!!.getFloatExtra("RESULT_STATE_VIDEO_PLAY_AT", 0f)
            vimeoPlayerView.seekTo(seekPosition)
            // Only PLAYING and PAUSED change playback. Any other state leaves the player at the
            // new position as it was.
            when (PlayerState.valueOf(data.getStringExtra("RESULT_STATE_PLAYER_STATE") ?: "")) {
                PlayerState.PLAYING -> {
                    vimeoPlayerView.play()
                }
                PlayerState.PAUSED -> {
                    vimeoPlayerView.pause()
                }
                else -> {
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_YOU_TUBE) {
            val seekPosition = data!!.getFloatExtra("SEEK_TO", 0f)
            // Leaves the inline full-screen state that was entered before the activity started,
            // then resumes and moves to the position the activity returned.
            youtubeView.exitFullScreen()
            youTubePlayer?.play()
            youTubePlayer?.seekTo(seekPosition);
        }

    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Pauses whichever player is visible. Vimeo is checked first, so at most one player is paused.
     */
    private fun handleAutoStop() {
        if (vimeoPlayerView.visibility == View.VISIBLE) {
            vimeoPlayerView.pause()
        } else if (youtubeView.visibility == View.VISIBLE) {
            youTubePlayer?.pause();

        }
    }

    override fun onResume() {
        super.onResume()
        getFragments()
    }

    /**
     * Unlike handleAutoStop, this checks both players separately, playing each visible one and
     * pausing each hidden one.
     */
    private fun handleAutoPlay(from: String = "RESUME") {
        Log.d("AUTO_PLAY_CHECK", "handleAutoPlay: $from${vimeoPlayerView.visibility == View.VISIBLE}");
        Log.d("AUTO_PLAY_CHECK", "handleAutoPlay: $from${vimeoPlayerView.visibility == View.VISIBLE}");
        if (vimeoPlayerView.visibility == View.VISIBLE) {
            vimeoPlayerView.play()
        } else {
            vimeoPlayerView.pause()
            vimeoPlayerView.pause()

        }
        if (youtubeView.visibility == View.VISIBLE) {
            youTubePlayer?.play();
        } else {
            youTubePlayer?.pause();
        }
    }

    /**
     * Requires the parent fragment to be a ProductDetailActivity and each of its child fragments
     * to be a ProductImageFragment, or a cast throws. It only logs each sibling and whether that
     * sibling is visible.
     */
    private fun getFragments() {
        val productDetailActivity = parentFragment as ProductDetailActivity
        val fragmentList = productDetailActivity.childFragmentManager.fragments
        fragmentList.forEach { fragment ->
            (fragment as ProductImageFragment).apply {
                Log.d("ABCD_EFGH", "${this}//${this.isVisible}");

            }
        }
    }

    override fun onDestroyView() {
        // Removes the exact listener instances added in onViewCreated. If no YouTube setup ran,
        // the ?.let calls skip the removal.
        super.onDestroyView()
        youTubeFullScreenlistener?.let { youtubeView.removeFullScreenListener(it) }
        youtubePLayerListener?.let {
            youtubeView.removeYouTubePlayerListener(
                it
            )
        }
        // The players observe the view's lifecycle, so they have heard its destroy by now.
        viewLifecycleOwner.lifecycle.removeObserver(youtubeView);
        viewLifecycleOwner.lifecycle.removeObserver(vimeoPlayerView);
    }

    companion object {
        private const val PROD_IMAGE_DETAIL = "prod_image_detail"

        /**
         * The listener is set on the instance, not stored in the bundle. A fragment that the
         * framework re-creates from its arguments therefore has no listener, and image clicks do
         * nothing.
         */
        @JvmStatic
        fun newInstance(
            exProductImageDetail: RMProductImage?,
            onImageClicked: OnImageClicked
        ): ProductImageFragment {
            val bundle = Bundle()
            // The item is wrapped with Parceler so onCreate can unwrap it under the same key.
            bundle.putParcelable(PROD_IMAGE_DETAIL, Parcels.wrap(exProductImageDetail))
            val pfragment = ProductImageFragment()
            pfragment.arguments = bundle
            pfragment.listener = onImageClicked
            return pfragment
        }

    }
}
