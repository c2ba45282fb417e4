/*
 * Shows one gallery item, either a still image loaded with Glide or an inline Vimeo player, and
 * reports taps on the image to the click callback passed to newInstance. The detail and the
 * settings (zoomEnabled, scaleType) are set by the caller after newInstance and before the view is
 * created: onCreateView reads zoomEnabled and onViewCreated reads the detail and scaleType. A
 * fullscreen button opens the player in its own activity, and onActivityResult moves the inline
 * player to the same time and play state.
 */
package com.dalnobex.event.helper.gallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView
import com.dalnobex.event.R
import com.dalnobex.event.api.ApiServiceUtil
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMProductImage
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.isValidVimeoId
import com.dalnobex.event.utils.show
import kotlin.math.min

class ImageFragment : BaseFragment(), View.OnTouchListener {

    /**
     * Only an RMProductImage is read; for any other value the path stays null and the item is
     * treated as an image.
     */
    private var imageDetail: Any? = null
    private lateinit var imgView: ImageView
    private lateinit var playIcon: ImageView
    private lateinit var vimeoPlayerView: VimeoPlayerView
   /**
    * Read only in onCreateView, so setting it after the view exists has no effect.
    */
   var zoomEnabled = false
    private var mScaleGestureDetector: ScaleGestureDetector? = null
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
    /**
     * Starting value for ScaleListener, which keeps its own running copy; this field never
     * changes.
     */
    private val mScaleFactor = 1.1f
    /**
     * The callback given to newInstance for this fragment.
     */
    private var listener: OnItemClick? = null

    fun setImageDetail(imageDetail: Any) {
        this.imageDetail = imageDetail
    }

    companion object {
        /**
         * The callback is kept in a field and not in the arguments bundle; only the position goes
         * into the bundle.
         */
        fun newInstance(position: Int, onImageClicked: OnItemClick): ImageFragment {
            val bundle = Bundle()
            val fragment = ImageFragment()
            bundle.putInt("POSITION", position)
            fragment.arguments = bundle
            fragment.listener = onImageClicked
            return fragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result from the fullscreen player started in onViewCreated is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {

            // Get the video play time by using RESULT_STATE_VIDEO_PLAY_AT key.
            // Set seek to the video time
            val playedTime = data!!.getFloatExtra("RESULT_STATE_VIDEO_PLAY_AT", 0f)
            vimeoPlayerView.seekTo(playedTime)

            // Get the video player state by using RESULT_STATE_PLAYER_STATE key.
            // Then play or pause the video
            val playerState = PlayerState.valueOf(data.getStringExtra("RESULT_STATE_PLAYER_STATE") ?: "")
            // A playing or paused state is copied to the inline player; any other state leaves it
            // as it is.
            when (playerState) {
                PlayerState.PLAYING -> vimeoPlayerView.play()
                PlayerState.PAUSED -> vimeoPlayerView.pause()
                else -> Unit
            }

        }


    }
    /**
     * Passed to startActivityForResult and matched in onActivityResult.
     */
    var REQUEST_CODE = 1234
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_image_item_view, container, false)
        imgView = view.findViewById(R.id.img_pic)
        playIcon = view.findViewById(com.dalnobex.derma032019.R.id.img_play_icon)
        vimeoPlayerView = view.findViewById(com.dalnobex.derma032019.R.id.vimeo_player_view)

        // Pinch zoom is set up only if zoomEnabled was true when the view was built.
        if (zoomEnabled) {
            mScaleGestureDetector =
                ScaleGestureDetector(baseActivity, ScaleListener(imgView, mScaleFactor))
            view.setOnTouchListener(this)
        }
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var path:String? = null
        if (imageDetail is RMProductImage) {
           path =  (imageDetail as RMProductImage).path
        }

        imgView.scaleType = scaleType
        // Type 1 is a video whose path is a Vimeo id. With a null path this returns early, so no
        // image load, click listener or visibility change happens.
        if((imageDetail as? RMProductImage)?.type == 1) {
            if (path==null)
                return
            // Registered before the id is checked, so the player follows the fragment lifecycle
            // even when it is never initialized.
            lifecycle.addObserver(vimeoPlayerView)
            // Only a non-empty path that passes the id check is turned into an Int and played.
            if (path.isNotEmpty() && path.isValidVimeoId()) {
                vimeoPlayerView.initialize(true, path.toInt())
                vimeoPlayerView.setTopicColor(mPrimaryColor)
                vimeoPlayerView.setFullscreenVisibility(true)
                vimeoPlayerView.setFullscreenClickListener {
                    startActivityForResult(
                        VimeoPlayerActivity.createIntent(
                            requireContext(),
                            "REQUEST_ORIENTATION_AUTO",vimeoPlayerView
                        ), REQUEST_CODE
                    )
                }
            }
        }else{
            // Every item that is not type 1, including one with a null path, goes through makeUrl.
            path = ApiServiceUtil.makeUrl(appPreferenceManager,path)
        }
            Glide.with(baseActivity).asBitmap()
                .load(path)
                .into(imgView)
        // Falls back to -1 when no position was stored.
        val position = requireArguments().getInt("POSITION", -1)
        imgView.setOnClickListener { v ->
            if (isAdded && listener != null) {
                listener!!.onClick(view = v, position = position)
            }
        }
        var viewType = 0
        if (imageDetail is RMProductImage) {
            viewType = (imageDetail as RMProductImage).type
        }

        // Type 0, and any item that is not an RMProductImage, shows the image; any other type
        // shows the player. The play icon is hidden in both cases.
        if (viewType == 0) {
            playIcon.gone()
            imgView.show()
            vimeoPlayerView.gone()
        } else {
            playIcon.gone()
            vimeoPlayerView.show()
            imgView.gone()
        }

    }


    override fun onTouch(
        view: View,
        motionEvent: MotionEvent
    ): Boolean {
        if (mScaleGestureDetector != null) {
            mScaleGestureDetector!!.onTouchEvent(motionEvent)
        }
        // Returns true for every event, which consumes the whole touch stream on the root view.
        return true
    }

    interface OnItemClick {
        fun onClick(view: View, position: Int)
    }

    private inner class ScaleListener(
        private val mImageView: ImageView,
        private var mScaleFactor: Float
    ) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            mScaleFactor *= scaleGestureDetector.scaleFactor
            // Clamps the running factor to between 1 and 3. For example, 1.1 × 0.5 = 0.55 becomes
            // 1.0, and 2.5 × 1.5 = 3.75 becomes 3.0. Because the tracked value starts at 1.1, the
            // first scale event with factor 1.0 moves the view from 1.0 to 1.1.
            mScaleFactor = 1.0f.coerceAtLeast(min(mScaleFactor.toDouble(), 3.0).toFloat())
            mImageView.scaleX = mScaleFactor
            mImageView.scaleY = mScaleFactor
            return true
        }
    }
}
