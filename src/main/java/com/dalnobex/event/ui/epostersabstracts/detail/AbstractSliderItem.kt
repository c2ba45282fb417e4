/*
 * Shows one item of an abstract's content inside a pager, as an image, a PDF placeholder, a Vimeo
 * player or a YouTube player. onCreate loads a copy of the RMAbstractContent record matching the
 * argument id and editionId. onViewCreated then picks the view from the record's type and isVimeo
 * flag: type 1 shows the image, type 2 shows a video player, and any other type leaves every view
 * hidden. Fullscreen video runs in a separate activity started for a result, and onActivityResult
 * restores the position and play state. The click and fullscreen listeners live in the companion
 * object, so all instances share them.
 */
package com.dalnobex.event.ui.epostersabstracts.detail

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.syncresponse.abstracts.RMAbstractContent
import com.dalnobex.event.ui.base.BaseImageFragment
import com.dalnobex.event.utils.YouTubeHelper
import com.dalnobex.event.utils.getVimeoVideoId
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.isNotZero
import com.dalnobex.event.utils.isPdf
import com.dalnobex.event.utils.isValidVimeoId
import com.dalnobex.event.utils.isValidVimeoUrl
import com.dalnobex.event.utils.isValidYoutubeId
import com.dalnobex.event.utils.isValidYoutubeUrl
import com.dalnobex.event.utils.loadImageWithPlaceHolder
import com.dalnobex.event.utils.show
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class AbstractSliderItem : BaseImageFragment() {
    private var primaryColor: Int = 0
    private lateinit var imgProduct: ImageView
    private lateinit var playIcon: ImageView
    /**
     * Pager index read from the arguments and handed back unchanged to the click listener.
     */
    private var position: Int = 0
    private lateinit var vimeoPlayerView: VimeoPlayerView
    private lateinit var youtubeView: YouTubePlayerView
    /**
     * Stays null when the fragment has no arguments; onViewCreated then binds nothing, and every
     * view keeps its layout visibility and has no click handler.
     */
    var data: RMAbstractContent? = null
    /**
     * The two request codes let onActivityResult tell which fullscreen activity returned.
     */
    var REQUEST_CODE = 1234
    var REQUEST_CODE_YOU_TUBE = 5678
    var youtubePLayerListener: YouTubePlayerListener? = null
    /**
     * Captured from onCurrentSecond, so it stays null until the player reports progress; every
     * caller uses it null-safely.
     */
    var youTubePlayer: YouTubePlayer? = null
    var youTubeFullScreenlistener: YouTubePlayerFullScreenListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance sets these arguments, so fragments made any other way never load a record.
        arguments?.let {
            val dataId = it.getInt(ID)
            position = it.getInt(POSITION)
            // The record must match both the id and the editionId, and editionID comes from the
            // base fragment.
            data = RealmSingleton.selectRecordAsCopy(
                RMAbstractContent::class.java,
                arrayOf("id", "editionId"),
                arrayOf(dataId, editionID)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.prod_img_pager_item_view, container, false)
    }

    @SuppressLint("FragmentLiveDataObserve", "SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imgProduct = requireView().findViewById(R.id.img_product)
        playIcon = requireView().findViewById(R.id.img_play_icon)
        vimeoPlayerView = requireView().findViewById(R.id.vimeo_player_view)
        youtubeView = requireView().findViewById(R.id.youtube_player_view)
        data?.let { data ->
            imgProduct.setOnClickListener {
                // Only PDF content forwards clicks, and only while the fragment is attached;
                // clicks on images are ignored.
                if (isAdded && data.content.isPdf()) {
                    listener?.onItemClick(position, data)
                }
            }
            // The Vimeo branch runs only when isVimeo is non-zero and content is a Vimeo URL or
            // id; anything else with type 2 falls through to the YouTube player.
            val isVimeoVideo = data.isVimeo
            val mimeType = data.type
            var videoUrlOrId: String? = data.content

            // Every view is hidden first, so only the branch below that matches the type makes its
            // player visible.
            if (mimeType == 1) {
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

            if (mimeType != 1) {

                // Only type 2 has a branch, so for any type other than 1 or 2 all four views stay
                // hidden.
                when (mimeType) {

                    2 -> {
                        if(isVimeoVideo.isNotZero() && (videoUrlOrId.isValidVimeoUrl() || videoUrlOrId.isValidVimeoId())) {
                            vimeoPlayerView.show()
                            viewLifecycleOwner.lifecycle.addObserver(vimeoPlayerView)

                            // A Vimeo URL is reduced to its id by getVimeoVideoId, and a bare id
                            // is used as it is.
                            var videoId: String = ""
                            if (videoUrlOrId.isValidVimeoUrl()) {
                                videoId = videoUrlOrId.getVimeoVideoId()
                            } else if (videoUrlOrId.isValidVimeoId()) {
                                videoId = videoUrlOrId
                            }

                            // initialize takes the id as an Int, which is why the string is
                            // converted with toInt on the next line.
                            if (videoId.isNotEmpty() == true) {
                                Log.d("VIMEO_PLAYER_ERROR", "onViewCreated: $videoUrlOrId")
                                vimeoPlayerView.initialize(true, videoId.toInt())
                                vimeoPlayerView.setTopicColor(mPrimaryColor)
                                vimeoPlayerView.setFullscreenVisibility(true)
                                // Fullscreen playback runs in the library's own activity; the result is handled in onActivityResult
                                vimeoPlayerView.setFullscreenClickListener {
                                    val intent = VimeoPlayerActivity.createIntent(
                                        requireContext(),
                                        "REQUEST_ORIENTATION_AUTO",
                                        vimeoPlayerView
                                    )
                                    startActivityForResult(intent, REQUEST_CODE)
                                }
                            }

                            // Player errors are only logged, and the view stays visible.
                            vimeoPlayerView.addErrorListener { httpErrorCode, code, message ->
                                Log.d("VIMEO_PLAYER_ERROR", "onViewCreated: $httpErrorCode$code$message")
                            }

                            // The state callbacks do nothing; the position and play state after
                            // fullscreen come from onActivityResult instead.
                            vimeoPlayerView.addStateListener(object : VimeoPlayerStateListener {
                                override fun onPlaying(duration: Float) {
                                }

                                override fun onPaused(seconds: Float) {
                                }

                                override fun onEnded(duration: Float) {
                                }
                            })

                        }else{

                            // This branch also runs when isVimeo is zero, even if the content is a
                            // Vimeo link.
                            youtubeView.show()
                            youtubeView.playerUiController.setDefaultPlayerUiColor(mPrimaryColor)

                            // A YouTube URL is reduced to its id, a valid id is kept, and anything
                            // else becomes null, which hides the player in the else branch below.
                            if(videoUrlOrId.isValidYoutubeUrl()){
                                videoUrlOrId = YouTubeHelper.extractVideoIdFromUrl(videoUrlOrId)
                            }else if(!videoUrlOrId.isValidYoutubeId()){
                                videoUrlOrId = null
                            }

                            if(videoUrlOrId!= null){

                                viewLifecycleOwner.lifecycle.addObserver(youtubeView)

                                // Captured by both listeners: onCurrentSecond updates it, and
                                // entering fullscreen reads it. For example, at 42.5 seconds the
                                // fullscreen activity gets SEEK_TO 42.5 and starts from there.
                                var currentSecond = 0f

                                // Extends YouTubeListener only to record the player and the latest
                                // second.
                                youtubePLayerListener = object : YouTubeListener(videoUrlOrId, this){
                                    override fun onCurrentSecond(
                                        player: YouTubePlayer,
                                        second: Float
                                    ) {
                                        super.onCurrentSecond(player, second)
                                        this@AbstractSliderItem.youTubePlayer = player
                                        currentSecond = second
                                    }
                                }

                                youtubeView.addYouTubePlayerListener(youtubePLayerListener!!)
                                val youtubeVideoId = videoUrlOrId
                                // Writes the companion's shared field, replacing the listener
                                // given to newInstance for every instance; the most recent
                                // fragment whose view was created owns it.
                                fullScreenListener = object : YouTubePlayerFullScreenListener {
                                    override fun onYouTubePlayerEnterFullScreen() {
                                        val intent = Intent(
                                            requireContext(),
                                            YouTubeFullScreenViewActivity::class.java
                                        )

                                        val bundle = Bundle()
                                        bundle.putFloat("SEEK_TO", currentSecond)
                                        bundle.putString("VIDEO_ID", youtubeVideoId)
                                        intent.putExtras(bundle)

                                        // The result arrives in the REQUEST_CODE_YOU_TUBE branch
                                        // of onActivityResult, carrying the second to resume from.
                                        startActivityForResult(intent, REQUEST_CODE_YOU_TUBE)
                                        Log.d(
                                            "FULL_SCREEN",
                                            "onYouTubePlayerExitFullScreen: ENTER_FULL_SCREEN"
                                        )
                                    }

                                    override fun onYouTubePlayerExitFullScreen() {
                                        Log.d(
                                            "FULL_SCREEN",
                                            "onYouTubePlayerExitFullScreen: EXIT_FULL_SCREEN"
                                        )
                                    }
                                }

                                youtubeView.addFullScreenListener(fullScreenListener!!)

                                Log.d("VIDEO_ID", "onViewCreated: $videoUrlOrId")
                            }else{
                                youtubeView.gone()
                            }

                        }
                    }
                    else -> {}
                }

            } else {

                // PDF content gets no URL. Other content is a path appended to abstractBaseUrl;
                // for example, content "img/a.png" loads abstractBaseUrl followed by "img/a.png".
                val imageUrl = if (videoUrlOrId.isPdf())
                    null
                else
                    "${baseActivity.abstractBaseUrl}$videoUrlOrId"

                // The two calls differ only in the last drawable: the product placeholder for
                // images and the PDF icon for PDFs.
                if (imageUrl != null) {
                    loadImageWithPlaceHolder(
                        imageUrl,
                        R.drawable.ic_pdf,
                        imgProduct,
                        R.drawable.product_place_holder
                    )
                } else {
                    loadImageWithPlaceHolder(
                        imageUrl,
                        R.drawable.ic_pdf,
                        imgProduct,
                        R.drawable.ic_pdf
                    )
                }
            }

        }

    }

    /**
     * Stores the color in primaryColor; the tinting in onViewCreated uses mPrimaryColor from the
     * base fragment.
     */
    fun setPrimaryColor(color: Int) {
        primaryColor = color
    }

    companion object {
        private const val PROD_IMAGE_DETAIL = "prod_image_detail"
        private const val POSITION = "position"
        private const val ID = "ID"
        /**
         * Companion fields are static, so every instance shares one click listener and one
         * fullscreen listener, and each newInstance call overwrites both.
         */
        private var listener: ItemClickListener<RMAbstractContent>? = null
        private var fullScreenListener: YouTubePlayerFullScreenListener? = null

        @JvmStatic
        fun newInstance(
            position: Int,
            dataId: Int,
            listener: ItemClickListener<RMAbstractContent>,
            youTubePlayerFullScreenListener: YouTubePlayerFullScreenListener
        ): AbstractSliderItem {
            val fragment = AbstractSliderItem()
            val bundle = Bundle()
            bundle.putInt(POSITION, position)
            bundle.putInt(ID, dataId)
            fragment.arguments = bundle
            // Inside the companion, this refers to the companion, so this assigns the shared
            // static field, not the fragment's own.
            this.listener = listener
            fullScreenListener = youTubePlayerFullScreenListener
            return fragment
        }
    }

    /**
     * Receives the item's pager position and the loaded record when a PDF item is tapped.
     */
    interface ItemClickListener<T> {
        fun onItemClick(position: Int, data: T)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Restore playback position and state after returning from fullscreen
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            // The non-null assertion relies on the Vimeo activity returning an intent whenever it
            // reports RESULT_OK.
            val playerSecond = data!!.getFloatExtra("RESULT_STATE_VIDEO_PLAY_AT", 0F)
            vimeoPlayerView.seekTo(playerSecond)
            // The returned state name is converted with valueOf; only PLAYING and PAUSED change
            // playback, and any other state just keeps the seek.
            val playerState = PlayerState.valueOf(data.getStringExtra("RESULT_STATE_PLAYER_STATE") ?: "")
            when (playerState) {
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
        // For YouTube, the inline view leaves fullscreen mode, then resumes and seeks to the
        // returned second. Nothing plays if no player has been captured yet.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_YOU_TUBE){
            val seekTo = data!!.getFloatExtra("SEEK_TO", 0F)
            youtubeView.exitFullScreen()
            youTubePlayer?.play()
            youTubePlayer?.seekTo(seekTo)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Pauses whichever player is visible, checking Vimeo first, so at most one player is paused.
     */
    private fun handleAutoStop(){
        if (vimeoPlayerView.visibility == View.VISIBLE){
            vimeoPlayerView.pause()
        }else{
            if (youtubeView.visibility == View.VISIBLE){
                youTubePlayer?.pause()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The from argument appears only in the log; visible players are played and hidden ones
     * paused.
     */
    private fun handleAutoPlay(from: String = "RESUME"){
        Log.d("AUTO_PLAY_CHECK", "handleAutoPlay: $from${vimeoPlayerView.visibility == View.VISIBLE}")
        Log.d("AUTO_PLAY_CHECK", "handleAutoPlay: $from${vimeoPlayerView.visibility == View.VISIBLE}")
        if (vimeoPlayerView.visibility == View.VISIBLE){
            vimeoPlayerView.play()
        }else{
            vimeoPlayerView.pause()
            vimeoPlayerView.pause()
        }

        if (youtubeView.visibility == View.VISIBLE){
            youTubePlayer?.play()
        }else{
            youTubePlayer?.pause()
        }
    }

    /**
     * Listeners and lifecycle observers are removed so that the player views do not outlive the
     * fragment's view; the players observe the view's lifecycle, so they have heard its destroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Each listener is removed only if it was set, so items that never showed a YouTube player
        // skip these calls.
        youTubeFullScreenlistener?.let {
            youtubeView.removeFullScreenListener(it)
        }
        youtubePLayerListener?.let {
            youtubeView.removeYouTubePlayerListener(it)
        }
        // Both views are detached from the view lifecycle, whichever of them was registered during
        // onViewCreated.
        viewLifecycleOwner.lifecycle.removeObserver(youtubeView)
        viewLifecycleOwner.lifecycle.removeObserver(vimeoPlayerView)
    }
}
