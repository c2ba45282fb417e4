/*
 * Shows one exhibitor's detail screen as a fragment: header, description, booth location,
 * brochures, products, brands, organisation members, an embedded Vimeo or YouTube video, and entry
 * points for favourite, bag, lead drop and chat. onCreateView inflates the layout once and reuses
 * it. onViewCreated binds views, restores saved scroll and playback state, creates the presenter
 * and adapters and registers a local broadcast receiver. onActivityCreated then reads the
 * exhibitor id from the arguments and calls applyThemeAndFetchData, which starts the presenter
 * requests. The presenter answers through the ExhibitorDetailContract.View callbacks, which fill
 * the views and keep the favourite and bag state that later clicks send back to the presenter;
 * onDestroyView and onDestroy undo the listeners, observers, receiver and presenter work.
 */
package com.dalnobex.event.ui.exhibitor.detail

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.model.VimeoThumbnail
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalnobex.event.BuildConfig
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardWithButtonInfoView
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.exhibitor.Brands
import com.dalnobex.event.networking.b2b.meeting.ValidateJoinMeeting
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMFavoriteExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead
import com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag.RMExhibitorBrochure
import com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag.RMMyBag
import com.dalnobex.event.networking.response.syncresponse.floor_plan.RMFloorPlan
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.brochure.list.FragmentBrochureList
import com.dalnobex.event.ui.brochure.list.adapter.BrochureListAdapter
import com.dalnobex.event.ui.customWebView.CustomWebViewActivity
import com.dalnobex.event.ui.customWebView.VimeoWebViewActivity
import com.dalnobex.event.ui.directory.chat.ChatActivity
import com.dalnobex.event.ui.epostersabstracts.detail.YouTubeFullScreenViewActivity
import com.dalnobex.event.ui.exhibitor.detail.adapter.DataItem
import com.dalnobex.event.ui.exhibitor.detail.adapter.ExProductListAdapter
import com.dalnobex.event.ui.exhibitor.detail.adapter.ExhibitorBrandsAdapter
import com.dalnobex.event.ui.exhibitor.detail.adapter.GeneralItem
import com.dalnobex.event.ui.exhibitor.detail.adapter.OrganizationMembersAdapter
import com.dalnobex.event.ui.exhibitor.detail.adapter.OrganizationMembersWithOnlineAdapter
import com.dalnobex.event.ui.exhibitor.detail.adapter.SectionItem
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.map.FloorPlanFragment
import com.dalnobex.event.ui.product.detail.ProductDetailActivity
import com.dalnobex.event.ui.virtual.socket.SocketConstants
import com.dalnobex.event.ui.virtual.socket.chat.SocketChatActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.LollipopFixedWebView
import com.dalnobex.event.utils.NestedScrollViewBehaviour
import com.dalnobex.event.utils.NetworkUtil
import com.dalnobex.event.utils.TextViewRichDrawable
import com.dalnobex.event.utils.YouTubeHelper
import com.dalnobex.event.utils.addSingleClickListener
import com.dalnobex.event.utils.forceDateToDubai
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.hide
import com.dalnobex.event.utils.isAllowed
import com.dalnobex.event.utils.isValidServerId
import com.dalnobex.event.utils.isValidVimeoId
import com.dalnobex.event.utils.isValidVimeoUrl
import com.dalnobex.event.utils.isValidYoutubeId
import com.dalnobex.event.utils.isValidYoutubeUrl
import com.dalnobex.event.utils.getVimeoVideoId
import com.dalnobex.event.utils.loadImage
import com.dalnobex.event.utils.onBindImage
import com.dalnobex.event.utils.populateIfNotNullOrEmpty
import com.dalnobex.event.utils.show
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.rd.utils.DensityUtils

import io.realm.RealmList

import java.util.Date

/**
 * Implements the presenter's view contract and is passed as the click listener to every adapter it
 * creates, so onItemViewClick receives rows from products, members and brochures alike and
 * dispatches on view id and item type.
 */
class ExhibitorDetailActivity : BaseFragment(), ExhibitorDetailContract.View, OnRecyclerViewClickListener {
    private var tapTargetView: TapTargetView? = null
    private lateinit var textName: TextView
    private lateinit var textDescription: CardWithButtonInfoView
    private lateinit var layoutDropBuisnessCard: TextViewRichDrawable
    private lateinit var btnFav: ImageButton
    private lateinit var imgBtnBrochures: ImageButton
    private lateinit var textAddToBag: CardWithButtonInfoView
    private lateinit var imgExhibitor: AppCompatImageView
    private lateinit var headerContainer: View
    private lateinit var imgFlag: ImageView
    private lateinit var txtCountryName: AppCompatTextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var textExProdMsg: TextView
    /**
     * True while this exhibitor is the user's favourite; it is set from the bound detail and from
     * favoriteUpdated, and it decides whether a star tap removes after confirmation or adds at
     * once.
     */
    private var favorite: Boolean = false
    /**
     * Exhibitor shown on this screen, read from the "exhibitor_id" argument in onActivityCreated;
     * it is still 0 during onViewCreated, and 0 afterwards means no id was passed.
     */
    private var exhibitorId: Int = 0
    /**
     * Exhibitor id of the signed-in user from onBindUserDetail, 0 when the user has none; compared
     * with exhibitorId to hide chat and to offer adding brochures to the bag.
     */
    private var userExhibitorId: Int = 0
    private var userRegistrationId: Int = 0
    private lateinit var locationLayout: TextViewRichDrawable
    /**
     * Copies of the favourite and bag records from RealmSingleton.copFromRealm, handed back to the
     * presenter with each change request.
     */
    private var previousFavoriteReference: RMFavoriteExhibitor? = null
    private var previousBagReference: RMMyBag? = null
    private lateinit var btnVisitorMessage: TextViewRichDrawable
    private lateinit var viewMessageExhibitor: View
    private var loginDetail: RMRegistration? = null
    private lateinit var productsLayout: RelativeLayout
    private lateinit var textProductCaption: TextView
    private var presenter: ExhibitorDetailContract.Presenter? = null
    private lateinit var nestedScrollView: NestedScrollView
    private var bManager: LocalBroadcastManager? = null
    private var maxLines: Int = 0
    private var exhibitorDetail: RMExhibitor? = null
    private var exhibitorBrandsAdapter: ExhibitorBrandsAdapter? = null
    private var organizationMembersAdapter: OrganizationMembersAdapter? = null
    private var organizationMembersAdapterWithOnline: OrganizationMembersWithOnlineAdapter? = null


    /**
     * Inflated layout kept across view re-creation so onCreateView returns the same tree each
     * time; onDestroyView detaches it from its parent so it can be attached again.
     */
    private var cachedView: View? = null
    private lateinit var layoutBrochureList: RelativeLayout
    private lateinit var brochuresLayout: RelativeLayout
    private lateinit var videoThumbnail: ImageView
    private lateinit var playIcon: ImageView
    private lateinit var cardView: CardView
    private lateinit var btnChat: FloatingActionButton
    private lateinit var layoutProductList: ViewGroup
    private lateinit var layoutViewBrochures: TextViewRichDrawable
    private var exProductListAdapter: ExProductListAdapter? = null
    var brochuresAdapter: BrochureListAdapter? = null
    var youTubePlayer: YouTubePlayer? = null
    var youtubePLayerListener: YouTubePlayerListener? = null
    var youTubeFullScreenlistener: YouTubePlayerFullScreenListener? = null
    /**
     * Last playback second reported by the YouTube player or restored from saved state; used to
     * cue the video, to start full screen at the same point and to save state.
     */
    var youtubeCurrentSecond: Float = 0.0f


    var vimeoReadyPlayerListener: VimeoPlayerReadyListener? = null
    var vimeoCurrentSecond : Float = 0.0f



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        cachedView = if (cachedView != null) {
            cachedView
        } else {
            inflater.inflate(R.layout.activity_exhibitor_detail, container, false)
        }
        return cachedView
    }

    companion object {
        private const val TAG = "ExhibitorDetailActivity"
        @JvmStatic
        fun newInstance( exhibitorID: Int): ExhibitorDetailActivity {
            val bundle = Bundle()
            val detailActivity = ExhibitorDetailActivity()
            bundle.putInt("exhibitor_id", exhibitorID)
            detailActivity.arguments = bundle
            return detailActivity
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the fragment take part in the host's options menu.
        setHasOptionsMenu(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.let {
            exhibitorId = it.getInt("exhibitor_id")
        }
        // A missing argument leaves exhibitorId at 0, which ends setup with a not-found message
        // before any theming or fetch.
        if (exhibitorId == 0) {
            showToastMessage(getString(R.string.exhibitor_detail_not_found))
            return
        }

        // Runs here and not in onViewCreated because exhibitorId is only known once the arguments
        // are read above, while every view it touches was already bound in onViewCreated.
        applyThemeAndFetchData()
    }

    /**
     * Set when the view is rebuilt from saved state; the YouTube setup reads it to tell a restored
     * instance apart from a fresh one.
     */
    var fromSavedState = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        createThemedToolbar(toolbar, requireView().findViewById(R.id.toolbar_title), getString(R.string.exhibitor_details), true)

        nestedScrollView        = requireView().findViewById(R.id.nested_scroll)
        textName                = requireView().findViewById(R.id.text_name)
        hide(requireView().findViewById(R.id.imgFavorite))

        btnFav                     = requireView().findViewById(R.id.imgFavoriteExhibitor)
        imgBtnBrochures            = requireView().findViewById(R.id.imgBrochures)
        imgExhibitor               = requireView().findViewById(R.id.img_exhibitor)
        imgFlag                    = requireView().findViewById(R.id.img_flag)
        txtCountryName             = requireView().findViewById(R.id.txt_flag)
        headerContainer            = requireView().findViewById(R.id.header_container)
        textDescription            = requireView().findViewById(R.id.text_description)
        textAddToBag               = requireView().findViewById(R.id.layoutAddToBag)
        gone(textAddToBag)
        gone(requireView().findViewById(R.id.viewAddToBag))
        locationLayout             = requireView().findViewById(R.id.layout_location)
        recyclerView               = requireView().findViewById(R.id.recycler_view)
        progressBar                = requireView().findViewById(R.id.progress_products)
        textExProdMsg              = requireView().findViewById(R.id.text_error_msg)
        textProductCaption         = requireView().findViewById(R.id.text_product_caption)
        productsLayout             = requireView().findViewById(R.id.products_layout)
        layoutProductList          = requireView().findViewById(R.id.layout_product_list)
        btnVisitorMessage          = requireView().findViewById(R.id.txt_send_message)
        layoutViewBrochures        = requireView().findViewById(R.id.layout_view_brochures)
        brochuresLayout            = requireView().findViewById(R.id.brochures_layout)
        layoutBrochureList         = requireView().findViewById(R.id.layout_brochure_list)
        layoutDropBuisnessCard     = requireView().findViewById(R.id.layout_drop_buisness_card)
        viewMessageExhibitor       = requireView().findViewById(R.id.viewMessage)
        videoThumbnail             = requireView().findViewById(R.id.thumbnailView)
        playIcon                   = requireView().findViewById(R.id.img_play_icon)
        cardView                   = requireView().findViewById(R.id.card_view)
        btnChat                    = requireView().findViewById(R.id.btn_chat)

        // Bottom bar visibility follows the scroll through the onHide and onShow callbacks of
        // NestedScrollViewBehaviour.
        nestedScrollView.setOnScrollChangeListener(object : NestedScrollViewBehaviour(){
            override fun onHide() {
                hideBottomBar()
            }

            override fun onShow() {
                showBottomBar()
            }
        })

        // Marks a restored instance so the saved playback positions are reused.
        if (savedInstanceState != null) {
            fromSavedState = true
            restorePreviousStates(savedInstanceState)
        }



        // For this build flavor the product caption and list are hidden from the start, whatever
        // the presenter later returns.
        if (BuildConfig.FLAVOR == "dihad") {
            requireView().findViewById<AppCompatTextView>(R.id.text_product_caption).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.layout_product_list).visibility = View.GONE
        }
        Log.d(TAG, "onViewCreated: ${appPreferenceManager.exhibitorId}--$exhibitorId")
        btnFav.setColorFilter(Color.WHITE)
        btnFav.setOnClickListener {
            onFavClick()
        }

        btnVisitorMessage.setOnClickListener { onChatClick() }
        // A new product adapter is made on every onViewCreated, including when the cached view is
        // reused, while the other adapters are created once per instance by their init methods.
        exProductListAdapter = ExProductListAdapter(requireActivity(),this)
        appPreferenceManager.storageUrl?. let {
            exProductListAdapter?.setBaseStorageURL(it)
        }
        recyclerView.adapter = exProductListAdapter

        // The presenter outlives view re-creation; onViewAttached hands it the current view each
        // time.
        if (presenter == null) {
            presenter = ExhibitorDetailPresenter(this)
        }
        presenter?.onViewAttached(this)

        btnChat.backgroundTintList = ColorStateList.valueOf(mPrimaryColor)
        // Opens the socket chat with this exhibitor and does nothing until the detail is bound.
        // The channel name is built from the registration number and whether the signed-in user
        // has a non-zero exhibitor id.
        btnChat.setOnClickListener {
           val exhibitor =  exhibitorDetail ?: return@setOnClickListener

            val bundle = Bundle()
            bundle.putString("channel_name",SocketConstants.getChannelName(registrationNumber,appPreferenceManager.exhibitorId != 0))
            bundle.putString("MSG_RECEIVED_FROM_NAME", exhibitor.catalogName)
            bundle.putInt("TO_USER_ID",exhibitor.exhibitorId)
            bundle.putString("TYPE", "e")
            navigateTo(SocketChatActivity::class.java,bundle)
            isBottomBarHidden = bottomBarVisibilityState
        }
        // Each of these init methods returns early once its adapter exists, so a reused view keeps
        // its adapters and the items already added.
        initBrochuresAdapter()
        initBrandsAdapter()
        initMembersAdapterWithOnline()
        // The receiver re-fetches the detail when a product list change is broadcast; it is
        // unregistered again in onDestroyView.
        registerReceiver()
    }

    /**
     * Themes the static views, starts the presenter calls and sets up the video player from
     * exhibitorDetail as it stands at call time.
     */
    private fun applyThemeAndFetchData() {
        // An exhibitor cannot favourite itself, so the star is removed; this also keeps the
        // favourite tooltip away, because onBindExhibitorDetail only schedules it while the star
        // is visible.
        if (appPreferenceManager.exhibitorId == exhibitorId) {
            gone(btnFav)
        }
        // scrollX and scrollY are 0 on a fresh instance and hold the saved offsets after
        // restorePreviousStates.
        nestedScrollView.scrollTo(scrollX, scrollY)
        // Two-column product grid; nested scrolling is off so the outer NestedScrollView moves the
        // grid along with the page.
        recyclerView.layoutManager        = GridLayoutManager(requireContext(), 2)
        recyclerView.isNestedScrollingEnabled = false
        playIcon.setColorFilter(mPrimaryColor)

        headerContainer.setBackgroundColor(mPrimaryColor)
        exProductListAdapter!!.setPrimaryColor(mPrimaryColor)
        btnVisitorMessage.richDrawableHelper.applyDrawableTint(mPrimaryColor)

        locationLayout.richDrawableHelper.applyDrawableTint(mPrimaryColor)

        if (baseActivity.isLoggedIn) {
            presenter?.fetchUserInfo()
        }

         // The detail is always fetched, and the B2B call below runs for a logged-in user with
         // B2B access, a restored instance included, as nothing of it is saved.
         presenter?.fetchExhibitorDetail( getEditionID(),exhibitorId)


        if (baseActivity.isLoggedIn && baseActivity.isB2BAccessAllowed()){

            presenter?.callApi(appToken, getEditionID(), exhibitorId)
        }
        bottomMarginToContent()
        // The result is the shown player view; when nothing is shown the video section is hidden
        exhibitorDetail?.let { exhibitor ->
            exhibitor.video?.let { video ->

                onBindImage(requireView().findViewById(R.id.thumbnailView), "https://api.eventapp.example/video_thumbnail.php?file_path=${video}")
                // The Vimeo id is taken out of a Vimeo URL, or used as it is when the string
                // already passes as a Vimeo id; otherwise it is empty, which rules out the Vimeo
                // branch.
                val vimeoVideoId = if (video.isValidVimeoUrl()){
                    video.getVimeoVideoId()
                } else if (video.isValidVimeoId()){
                    video
                } else ""

                // The Vimeo player is used only for type 1 with an id: it is shown, the YouTube
                // view is hidden, and returning the view from let skips hiding the video section
                // at the end.
                if (vimeoVideoId.isNotEmpty() && exhibitorDetail!!.type == 1){
                    show(requireView().findViewById<View>(R.id.vimeoPlayerView))
                    view?.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?. let { gone(it) }
                    return@let view?.findViewById<VimeoPlayerView>(R.id.vimeoPlayerView)?.apply {
                        lifecycle.addObserver(this)
                        // The id is converted with toInt, so a Vimeo id reaching here must be
                        // numeric or a NumberFormatException is thrown.
                        initialize(true, vimeoVideoId.toInt())
                        setTopicColor(mPrimaryColor)
                        setFullscreenVisibility(true)
                        // Full screen is handed to VimeoPlayerActivity; its result under
                        // REQUEST_CODE restores position and play state in onActivityResult.
                        setFullscreenClickListener{
                            val intent = VimeoPlayerActivity.createIntent(requireContext(), "REQUEST_ORIENTATION_AUTO", this)
                            startActivityForResult(intent, REQUEST_CODE)
                        }
                    }
                }
                // YouTube is used for type 2 with any non-empty video string; any other type, or
                // type 1 without a Vimeo id, falls through to hiding the video section.
                if (video.isNotEmpty()&& exhibitorDetail!!.type == 2){
                    gone(requireView().findViewById<View>(R.id.vimeoPlayerView))
                    view?.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?. let { show(it) }
                    return@let view?.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.also { playerView ->
                        playerView.playerUiController.setDefaultPlayerUiColor(mPrimaryColor)
                        var videoId : String? = null
                        // The id comes from a YouTube URL or from a bare id; when neither check
                        // passes it stays null and no player listeners are added, though the
                        // YouTube view stays shown.
                        if (video.isValidYoutubeUrl()) videoId = YouTubeHelper.extractVideoIdFromUrl(video)
                        else if (video.isValidYoutubeId()) videoId = video
                        Log.d("YOUTUBE_VIDOE", "applyThemeAndFetchData: $videoId")
                        videoId?.let { youtubeVideoId ->
                            lifecycle.addObserver(requireView().findViewById<YouTubePlayerView>(R.id.youtube_player_view))
                            if (youTubePlayer != null && fromSavedState) {
                                youTubePlayer?. let { it1->  resumeYouTubePlayBack(it1) }
                            }
                            // onReady keeps the player for later play and seek calls and cues the
                            // video at youtubeCurrentSecond, so a restored instance starts from
                            // the saved second; onCurrentSecond keeps that value up to date.
                            youtubePLayerListener = object : AbstractYouTubePlayerListener() {
                                override fun onReady(youTubePlayer: YouTubePlayer) {
                                    this@ExhibitorDetailActivity.youTubePlayer = youTubePlayer
                                    youTubePlayer.cueVideo(youtubeVideoId, youtubeCurrentSecond)
                                }

                                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                                    youtubeCurrentSecond = second
                                }
                            }
                            view?.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.addYouTubePlayerListener(youtubePLayerListener!!)
                            // Entering full screen opens YouTubeFullScreenViewActivity at the
                            // current second; the second it reaches comes back under
                            // REQUEST_CODE_YOU_TUBE.
                            youTubeFullScreenlistener = object : YouTubePlayerFullScreenListener {
                                override fun onYouTubePlayerEnterFullScreen() {
                                    val intent = Intent(requireContext(),YouTubeFullScreenViewActivity::class.java)
                                    val bundle = Bundle()
                                    bundle.putFloat("SEEK_TO", youtubeCurrentSecond)
                                    bundle.putString("VIDEO_ID", youtubeVideoId)
                                    intent.putExtras(bundle)
                                    startActivityForResult(intent,REQUEST_CODE_YOU_TUBE)
                                    Log.d("FULL_SCREEN", "onYouTubePlayerExitFullScreen: ENTER_FULL_SCREEN")
                                }

                                override fun onYouTubePlayerExitFullScreen() {
                                    Log.d("FULL_SCREEN", "onYouTubePlayerExitFullScreen: EXIT_FULL_SCREEN")
                                }
                            }
                            requireView().findViewById<YouTubePlayerView>(R.id.youtube_player_view).addFullScreenListener(youTubeFullScreenlistener!!)
                            Log.d("VIDEO_ID", "onViewCreated: $youtubeVideoId")
                        }
                    }
                }
                view?.findViewById<ConstraintLayout>(R.id.exhibitor_video_layout)?. let { gone(it) }
            }
        } ?: view?.findViewById<ConstraintLayout>(R.id.exhibitor_video_layout)?. let{ gone(it) }
     }

    private fun resumeYouTubePlayBack(youTubePlayer: YouTubePlayer) {
    }

    private fun resumeVimeoPlayBack(){
        requireView().findViewById<VimeoPlayerView>(R.id.vimeoPlayerView).reset()
    }


    /**
     * An id that passes isValidServerId opens VimeoWebViewActivity with that id as its URL; any
     * other id is treated as a YouTube id and opened as a watch page in CustomWebViewActivity,
     * without the download option.
     */
    private fun playVimeoVideo(videoId: String) {
        val isVimeo = videoId.isValidServerId()
        if (isVimeo) {
            val bundle = Bundle()
            bundle.putString("URL",videoId)
            bundle.putString("TITLE",exhibitorDetail?.catalogName)
            bundle.putBoolean("SHOW_FULL_SCREEN",true)
            navigateTo(
                VimeoWebViewActivity::class.java,
                bundle
            )
        }else {
            val bundle = Bundle()
            bundle.putString("URL","https://www.youtube.com/watch?v=$videoId")
            bundle.putString("TITLE",exhibitorDetail?.catalogName)
            bundle.putBoolean("SHOW_DOWNLOAD", false)
            navigateTo(CustomWebViewActivity::class.java, bundle)
        }
    }

    /**
     * Bottom bar state captured each time the screen navigates away, or restored from saved state;
     * onResume applies it, hiding the bar when true.
     */
    var isBottomBarHidden : Boolean = false

    /**
     * Opens the one-to-one chat with the visitor's registration id and the exhibitor id, which is
     * 0 before the detail is bound; the button for it is set to gone by both bind methods.
     */
    private fun onChatClick(){
        val intent = Intent(requireContext(), ChatActivity::class.java)
        intent.putExtra("VISITOR_REG_ID", userRegistrationId)
        intent.putExtra("EXHIBITOR_ID", exhibitorDetail?.exhibitorId ?: 0 )
        intent.putExtra("MSG_RECEIVED_FROM_NAME", exhibitorDetail?.catalogName)
        startActivity(intent)
        isBottomBarHidden = bottomBarVisibilityState
    }


    override fun onResume() {
        super.onResume()
        // The presenter is always set here, since onViewCreated creates it before the first
        // resume.
        presenter!!.onViewAttached(this)
        if (isBottomBarHidden) {
            hideBottomBar()
        } else {
            showBottomBar()
        }


     }


    override fun onDestroy() {
        super.onDestroy()
        // Runs after onDestroyView has already unregistered; unRegisterReceiver catches
        // IllegalArgumentException, so a second call only prints the trace.
        unRegisterReceiver()
        presenter?. onViewDestroy()
        // Called after the view contract is detached, so any request still running is cancelled.
        presenter!!.cancelApiCall()
    }


    /**
     * Opens the floor plan focused on this exhibitor only when the detail has a positive
     * floorPlanId and that plan is stored locally for the current edition; otherwise it shows a
     * location-not-available message. The host must be HomePageActivity for the cast.
     */
    private fun onLocationClick(){
        val floorPlanId = exhibitorDetail?.floorPlanId ?:0
        if (floorPlanId <= 0) {
            showCustomMessage(getString(R.string.location_not_available), false)
            return
        }
        val count = RealmSingleton.checkValueExist(RMFloorPlan::class.java, "editionId", getEditionID(), "floorPlanId", floorPlanId)
        if (count > 0) {

            (baseActivity as HomePageActivity).showFragment(FloorPlanFragment.newInstance(floorPlanId, false,exhibitorId,0))
        } else {
            showCustomMessage(getString(R.string.location_not_available), false)
        }

    }
    /**
     * Keeps the user's exhibitor and registration ids for the chat, bag and lead decisions;
     * userExhibitorId falls back to 0 when the user has none.
     */
    override fun onBindUserDetail(loginDetail: RMRegistration) {
        this.loginDetail = loginDetail
        userExhibitorId = loginDetail.exhibitorId ?: 0
        userRegistrationId = loginDetail.registrationId

        btnVisitorMessage.visibility = View.GONE
        viewMessageExhibitor.visibility = View.GONE
    }

    /**
     * Flat list of section headers and member rows for the members adapter, rebuilt on each
     * showMembersLayout call.
     */
    var consolidatedData: MutableList<DataItem> = mutableListOf()




    /**
     * Fills the screen from a bound detail and wires the location, brochure, lead and flag views;
     * it can run more than once, because the broadcast receiver triggers a new fetch.
     */
    override fun onBindExhibitorDetail(exhibitorDetail: RMExhibitor) {
        this.exhibitorDetail = exhibitorDetail

        // Any status other than 3 counts as favourite, so status 3 gives false; with no favourite
        // record the flag keeps its previous value.
        exhibitorDetail.favoriteExhibitor?.let {
            favorite = it.status != 3
        }


        // Copies are taken only of valid managed objects; the bag copy comes from the first
        // brochure's bag entry, and an empty brochure list leaves it unchanged.
        exhibitorDetail.favoriteExhibitor?.takeIf { it.isValid }?. let {
            previousFavoriteReference = RealmSingleton.copFromRealm(it)
        }
        if (exhibitorDetail.exBrochureList.getOrNull(0)?.myBag?.isValid == true) {
            previousBagReference = RealmSingleton.copFromRealm(exhibitorDetail.exBrochureList.getOrNull(0)?.myBag)
        }
        // The tooltip is delayed 500 ms and only offered while the star is visible, which is when
        // this is not the user's own exhibitor.
        if (isAdded) {
            if (btnFav.visibility == View.VISIBLE) {
                Handler().postDelayed({ initToolTip() }, 500)
            }
        }

        // An empty booth number hides the location row just as a null one does.
        exhibitorDetail.boothNumber?.let { boothNumber ->
            if (boothNumber.isNullOrEmpty()) {
                gone(locationLayout)
            } else {
                show(locationLayout)
                locationLayout.setText(boothNumber)
            }
        } ?: run {
            gone(locationLayout)
        }
        var floorPlanId = exhibitorDetail.floorPlanId ?:0
        // A click handler is set only when the floor plan is stored locally; otherwise the end
        // drawable (index 2 in start, top, end, bottom order) is dropped, so the row shows no
        // trailing icon.
        if (RealmSingleton.checkValueExist(RMFloorPlan::class.java, "editionId", getEditionID(), "floorPlanId", floorPlanId) > 0) {
            locationLayout.setOnClickListener  {onLocationClick()}
        } else { locationLayout.setCompoundDrawablesRelative(
                        locationLayout.compoundDrawablesRelative[0],
                        locationLayout.compoundDrawablesRelative[1],
                        null,
                        locationLayout.compoundDrawablesRelative[3]
                )
        }


        textName.text = exhibitorDetail.catalogName


        var profile = exhibitorDetail.profile


        // Newlines and carriage returns are removed before the profile is rendered as HTML; a null
        // profile is passed on unchanged.
        if(profile != null) {
              profile = profile.replace("\n", "")
              profile = profile.replace("\r","")
        }

                textDescription.setSubTitleFromHtml(profile)


        textAddToBag.setTitle(getStringRes(R.string.ex_brochures))
        textAddToBag.setSubTitle(null)
        textAddToBag.setIconColor(mPrimaryColor)
        // The owner sees an add-to-bag label, any other viewer a view-brochures label.
        if (exhibitorId == appPreferenceManager.exhibitorId) {
            textAddToBag.setClickableText(getString(R.string.add_to_my_bag), mPrimaryColor)
        }else {
            textAddToBag.setClickableText(getString(R.string.view_brouchures), mPrimaryColor)
        }
        textAddToBag.showRightIcon()


        val isMyExhibitor = exhibitorId == appPreferenceManager.exhibitorId

        val clickTitle = if(isMyExhibitor) getStringRes(R.string.menu_brochure) else getStringRes(R.string.ex_brochures)
        // With brochures present, the view-brochures link gives way to the inline list. The owner
        // sees every brochure, others only those with approved == 1, and only others get the bag
        // icon; for example, brochures approved 1, 0, 1 give a visitor two rows and the owner
        // three.
        if (!exhibitorDetail.exBrochureList.isEmpty()) {
            gone(requireView().findViewById(R.id.view5))
            gone(layoutViewBrochures)
            show(brochuresLayout)
            show(layoutBrochureList)
            val exBrochures = if (isMyExhibitor) exhibitorDetail.exBrochureList else exhibitorDetail.exBrochureList.filterTo(RealmList()) { it.approved == 1 }
            brochuresAdapter?.showBag = !isMyExhibitor
            brochuresAdapter?.addItems(exBrochures)
        }


        // The brochure button and the view-brochures link both go through callMyBagOrBroucher with
        // the same title.
        imgBtnBrochures.setOnClickListener {
            callMyBagOrBroucher(isMyExhibitor, exhibitorDetail, clickTitle)
        }


        addSingleClickListener(layoutViewBrochures) {
            callMyBagOrBroucher(isMyExhibitor, exhibitorDetail, clickTitle)
        }

        // Dropping a business card is offered only to a logged-in user viewing another exhibitor;
        // each tap builds a new lead from the login detail and passes it to saveLead.
        if (baseActivity.isLoggedIn && appPreferenceManager.exhibitorId != exhibitorId ){
            show(layoutDropBuisnessCard)

            addSingleClickListener(layoutDropBuisnessCard)  {
                presenter?.saveLead(exhibitorId, getLeadObject())
            }

        } else {
            gone(layoutDropBuisnessCard)
        }

        // The flag is loaded from the storage URL plus the flag path, except in two build flavors
        // where the flag view is hidden; with no flag path nothing is done.
        exhibitorDetail.rmCountry?. flagImage?. let {
            if (BuildConfig.FLAVOR != "aeedc" && BuildConfig.FLAVOR != "derma") {
                loadImage(requireContext(), baseActivity.storageUrl()+ it, imgFlag)

            } else {
                hide(imgFlag)
            }
        }


        txtCountryName.text = exhibitorDetail.rmCountry?. countryName
        btnFav.setImageDrawable(ContextCompat.getDrawable(requireContext(), if (favorite) R.drawable.ic_star_amber_600 else R.drawable.ic_star_border_grey_600))
        // The logo URL is the storage URL plus the logo path, sent as file_path to the resize URL;
        // Glide shows the placeholder until the bitmap loads.
        val logoUrl = "${appPreferenceManager.storageUrl}${exhibitorDetail.logo}"

        Glide.with(requireContext()).asBitmap()
                .load("https://media.eventapp.example/resize.php?file_path=$logoUrl")
                .apply((RequestOptions()).placeholder(ContextCompat.getDrawable(requireContext(), R.drawable.exhibitor_place_holder)))
                .into(imgExhibitor)

        gone(btnVisitorMessage)
        gone(viewMessageExhibitor)
    }

    /**
     * A non-owner with exactly one brochure adds it straight to the bag. An owner, or a non-owner
     * with more than one brochure, gets the brochure list fragment, and a non-owner with none gets
     * no action. Example: visitor with 1 brochure goes to onAddToMyBagClick, visitor with 3 goes
     * to FragmentBrochureList.
     */
    private fun callMyBagOrBroucher(isMyExhibitor: Boolean, exhibitorDetail: RMExhibitor, title: String) {
        if (!isMyExhibitor && exhibitorDetail.exBrochureList.size <= 1) {
            if (isMyExhibitor && exhibitorDetail.exBrochureList.size == 0) {
                (requireActivity() as HomePageActivity).showFragment(FragmentBrochureList.newInstance(title, exhibitorId))
            } else if (!isMyExhibitor && exhibitorDetail.exBrochureList.size == 1) {
                Log.d("AddToBag", "Call Add To Bag Function")
                onAddToMyBagClick(exhibitorDetail.exBrochureList.getOrNull(0))
            }
        } else {
            (requireActivity() as HomePageActivity).showFragment(FragmentBrochureList.newInstance(title, exhibitorId))
        }
    }

    /**
     * Shows the favourite-star tutorial once: it returns if the preference says it was shown or
     * the fragment is detached, and each of the three dismissal callbacks records it as shown. It
     * is not cancelable, so the user has to tap the target or the outer circle.
     */
    private fun initToolTip() {
        val shown = appPreferenceManager.isFavExTutorialShown
        Log.d("TOOL_TIP", "initToolTip: $shown")
        if (shown) return
        if (!isAdded) return

        tapTargetView = TapTargetView.showFor(
                requireActivity(),
                TapTarget.forView(btnFav, getString(R.string.add_fav), getString(R.string.tap_star_to_mark_fav_exhibitor))
                        .cancelable(false)
                        .drawShadow(false)
                        .outerCircleColorInt(mPrimaryColor)
                        .titleTextColor(android.R.color.white)
                        .descriptionTextColor(android.R.color.white)
                        .titleTextDimen(R.dimen.text_font_size_sm)
                        .tintTarget(true), // Whether to tint the target view's color
                object : TapTargetView.Listener() {
                    override fun onTargetClick(view: TapTargetView) {
                        super.onTargetClick(view)
                        view.dismiss(true)
                        appPreferenceManager.setFavExTutorialShown(true)
                    }

                    override fun onOuterCircleClick(view: TapTargetView?) {
                        super.onOuterCircleClick(view)
                        view?. dismiss(true)
                        Log.d("ExhibitorDetailActivity", "####onOuterCircleClick :(")
                        appPreferenceManager.setFavExTutorialShown(true)
                    }

                    override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                        Log.d("ExhibitorDetailActivity", "####onTargetDismissed :(")
                        appPreferenceManager.setFavExTutorialShown(true)
                    }
                })
    }

    /**
     * Builds a lead for this exhibitor from the logged-in user: the name is first and last name
     * joined by a space, a missing phone becomes an empty string and a missing company "N/A". It
     * is marked created and unsynced, with the update time from forceDateToDubai.
     */
    private fun getLeadObject(): RMLead {
        val lead = RMLead()
        lead.name = baseActivity.loginDetail.firstName + " " + baseActivity.loginDetail.lastName
        lead.email =baseActivity.loginDetail.email
        lead.phone = baseActivity.loginDetail.phone ?: ""
                lead.company =  baseActivity.loginDetail.entityName ?: "N/A"
                lead.editionId = getEditionID()
                lead.status = 1
                lead.create = true

                lead.sourceId = exhibitorId
                lead.source = "organization"
                lead.synced = false
                lead.updatedAt = Date().forceDateToDubai()
                lead.leadStatus = "Normal"


        return lead
    }



    /**
     * The adapter must already exist, since it is created in onViewCreated before the presenter is
     * attached.
     */
    override fun populateExProductList(productDetails: RealmList<RMExhibitorProduct>){
        exProductListAdapter!!.addItems(productDetails)
    }

    override fun productProgressBarVisibility(visibility: Boolean) {
        progressBar.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * The meeting button is matched by id before the item type, so a tap on it in a member row
     * validates the meeting and does not open the profile.
     */
    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        when (view.id) {
            com.dalnobex.derma032019.R.id.btn_go_to_meeting -> {
                if (obj is GeneralItem<*>) {
                    val item = obj.data as AllPeople
                    presenter?.validateJoinMeeting(appToken, getEditionID(), item.meetingId)
                    isBottomBarHidden = bottomBarVisibilityState
                }
            }
            else -> when (obj) {

                is RMExhibitorProduct -> {
                    (requireActivity() as HomePageActivity).showFragment(ProductDetailActivity.newInstance(obj.exhibitorProductId, "",false,true))
                }

                is GeneralItem<*> -> {

                    val member = obj.data as AllPeople
                    // A member already stored locally opens at once; otherwise the presenter
                    // fetches the member first, with the same recommendation value 2.
                    val count = RealmSingleton.checkCount(AllPeople::class.java, "registrationId", member.registrationId)
                    if (count != 0L) {
                        navigateToDetailScreen(member.registrationId, 2)
                    } else {
                        presenter?.fetchUserDetail( appToken, getEditionID(), member.registrationId, 2)
                    }
                }
                is RMExhibitorBrochure -> {

                    // A tap on the bag icon toggles the bag; a tap anywhere else opens the
                    // brochure file in CustomWebViewActivity, with add-to-bag offered when the
                    // viewer is not this exhibitor's user.
                    if (view.id == R.id.img_bag) return onAddToMyBagClick(obj)
                    val bundle = Bundle()
                    bundle.putInt("ID", obj.id)
                    bundle.putString("URL", NetworkController.getInstance().makeUrl(obj.files))
                    bundle.putString("TITLE",exhibitorDetail?.catalogName)
                    bundle.putBoolean("ADD_TO_BAG",exhibitorId != userExhibitorId)
                    bundle.putBoolean("SHOW_BROCHURE_DETAILS",true)
                    navigateTo(
                        CustomWebViewActivity::class.java,
                        bundle
                    )
                    isBottomBarHidden = bottomBarVisibilityState

                }
            }
        }
    }

    /**
     * Returns early when the fragment is no longer added, so a late presenter callback never calls
     * requireActivity on a detached fragment.
     */
    override fun navigateToDetailScreen(registrationId: Int,recommendation:Int) {
        if (!isAdded) return
        (requireActivity() as HomePageActivity).showFragment(PeopleDetailActivity.newInstance( registrationId,recommendation, true))
    }

    /**
     * Shows the brands section and adds the brands to the adapter; without this call the section
     * keeps its layout default.
     */
    override fun showBrandsLayout(brands: List<Brands>){
        view?.findViewById<RelativeLayout>(R.id.brands_layout)?. let {
            show(it)
        }
        view?.findViewById<RelativeLayout>(R.id.layout_brands_list)?. let {
            show(it)
        }
        exhibitorBrandsAdapter?.addItems(brands)
    }
    /**
     * Groups members into online and offline sections for the members adapter; returns early when
     * the fragment is detached.
     */
    override fun showMembersLayout(members: List<AllPeople>) {
        if (!isAdded) return
        view?.findViewById<RelativeLayout>(R.id.members_layout)?. let {
            gone(it)
        }
        view?.findViewById<RelativeLayout>(R.id.layout_members_list)?. let {
            show(it) }
        // Cleared so a repeated call rebuilds the list and does not append to it.
        if (consolidatedData.isNotEmpty()) {
            consolidatedData.clear()
        }


        // Online means isAllowed is true for a member's online value, and each group is sorted by
        // name. The linked map keeps the online section first and leaves out empty groups; for
        // example A online, C offline, B online gives [Online header, A, B, Offline header, C].
        val (onlineList, offlineList) = members.partition { it.online.isAllowed() }

        val map = linkedMapOf<String, List<AllPeople>>().apply {
            if (onlineList.isNotEmpty()) put("Members of this Organisation (Online)", onlineList.sortedBy { it.name })
            if (offlineList.isNotEmpty()) put("Members of this Organisation (Offline)", offlineList.sortedBy { it.name })
        }

        map.forEach { (section, items) ->
            val sectionItem = SectionItem<String>()
            sectionItem.setSection(section)
            consolidatedData.add(sectionItem)
            items.forEach {
                val generalItem = GeneralItem<AllPeople>()
                generalItem. setData(it)
                consolidatedData.add(generalItem)
            }

        }

        populateIfNotNullOrEmpty(consolidatedData) {
            organizationMembersAdapterWithOnline?. addItems(consolidatedData)
        }

    }

    /**
     * The chat button shows only when canChat is 1, the user is logged in and is not this
     * exhibitor's own user; otherwise it is gone.
     */
    override fun handleChatUi(canChat: Int) {
        Log.d(TAG, "handleChatUi:$userExhibitorId--$exhibitorId")

        if (canChat == 1 && baseActivity.isLoggedIn && userExhibitorId != exhibitorId) {
            btnChat.show()
        } else {
            gone(btnChat)
        }
    }

    override fun loadVimeoThumbnail(vimeoThumbnail: VimeoThumbnail) {
        onBindImage(requireView().findViewById(R.id.thumbnailView), vimeoThumbnail.thumbnailUrl)
    }

    /**
     * Hides the whole product section, caption and list included; the message itself is not
     * displayed.
     */
    override fun setProductErrorMsg(message: String?){
        textExProdMsg.visibility = View.GONE
        gone(productsLayout)

        textProductCaption.visibility = View.GONE
        layoutProductList.visibility = View.GONE
    }

    /**
     * add true means the brochure is now in the bag, so the action switches to a red remove label;
     * either way the brochure list is redrawn so its rows pick up the change.
     */
    override fun localMyBagUpdated(add : Boolean, message: String) {
        if (add) {
            textAddToBag.setClickableText(
                    getString(R.string.remove_from_my_bag),
                    ContextCompat.getColor(requireContext(), R.color.md_red_500)
            )
        } else {
            textAddToBag.setClickableText(getString(R.string.add_to_my_bag), mPrimaryColor)

        }
        brochuresAdapter?.notifyDataSetChanged()
    }

    /**
     * Guests are asked to log in after confirming. Removing a favourite needs confirmation, adding
     * does not. An exception thrown while building the dialogs or starting an add is printed and
     * shown as a toast.
     */
    private fun onFavClick() {
        try {
            if (editionPreferences.isGuestUser) {
                AlertDialog.Builder(requireContext(),R.style.AlertDialogTheme)
                        .setTitle(R.string.confirmation)
                        .setMessage(R.string.guest_fav_prompt_msg)
                        .setPositiveButton(R.string.str_continue) { _:DialogInterface, _:Int  ->
                            LoginActivity.navigate(requireActivity())
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .create().apply {
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                            show()
                        }
                return
            }
            if (favorite) {
                AlertDialog.Builder(requireContext(),R.style.AlertDialogTheme_Remove)
                        .setTitle(R.string.confirmation)
                        .setMessage(R.string.remove_from_fav)
                        .setPositiveButton(R.string.remove) { _, _ ->
                            run { presenter?.changeFavorite(previousFavoriteReference,getEditionID(), exhibitorDetail!!.exhibitorId, false,registrationNumber) }
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .apply {setCanceledOnTouchOutside(false)
                            setCancelable(false)}
                        .show()
            } else {
                presenter?.changeFavorite(previousFavoriteReference,getEditionID(), exhibitorDetail?.exhibitorId ?: 0, true, registrationNumber)

            }
        } catch (e: Exception) {
            e.printStackTrace()
            showToastMessage(e.message ?: "")
        }

    }



    /**
     * Applies the presenter's result: stores the new state and swaps the star icon to match it.
     */
    override fun favoriteUpdated(favorite: Boolean, message: String) {
        this.favorite = favorite
        Log.d("MarkFav", favorite.toString())
        btnFav.setImageDrawable(ContextCompat.getDrawable(requireContext(), if (this.favorite) R.drawable.ic_star_amber_600 else R.drawable.ic_star_border_grey_600))
    }

    /**
     * The two request codes only need to differ so onActivityResult can tell the Vimeo and YouTube
     * returns apart.
     */
    var REQUEST_CODE          = 1234
    var REQUEST_CODE_YOU_TUBE = 5678
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Vimeo full screen returns the second it reached and the player state; the inline player
        // seeks there and then plays or pauses to match, and any other state leaves it as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            val startAt = data!!.getFloatExtra("RESULT_STATE_VIDEO_PLAY_AT", 0f)
            view?.findViewById<VimeoPlayerView>(R.id.vimeoPlayerView)?. seekTo(startAt)
            val playerStates = "RESULT_STATE_PLAYER_STATE"
            val playerState = PlayerState.valueOf(data.getStringExtra(playerStates) ?: "")
            when (playerState) {
                PlayerState.PLAYING -> {
                    view?.findViewById<VimeoPlayerView>(R.id.vimeoPlayerView)?.play()
                }
                PlayerState.PAUSED -> {
                    view?.findViewById<VimeoPlayerView>(R.id.vimeoPlayerView)?.pause()
                }
                else -> {}
            }
        }
        // YouTube full screen returns the second it reached; the inline player leaves full screen,
        // plays and seeks to that second.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_YOU_TUBE) {
            val seekBackTime  =  data!!.getFloatExtra("SEEK_TO",0f)
            view?.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.exitFullScreen()
            youTubePlayer?.play()
            youTubePlayer?.seekTo(seekBackTime)

        }

    }


    private fun loadIFrame(url :String){
        view?.findViewById<LollipopFixedWebView>(R.id.iframWebView)?.let{
            it.settings.setAppCacheEnabled(true)
            it.settings.setJavaScriptEnabled(true)
            it.webViewClient = WebViewClient()
            it.loadUrl(url)
            val src = "https://player.vimeo.com/video/${url}"
            it.loadData("<iframe src=\"$src\"" +
                    " frameborder=\"0\" height=\"100%\" width=\"100%\"></iframe>", "text/html", "UTF-8")
        }
    }


    /**
     * The action "MyProductListActivity" has to match the string checked in bReceiver.
     */
    private fun registerReceiver() {
        bManager = LocalBroadcastManager.getInstance(requireActivity())
        val intentFilter = IntentFilter()
        intentFilter. addAction("MyProductListActivity")
        bManager!!.registerReceiver(bReceiver, intentFilter)
    }

    private fun unRegisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(bReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

    }


    /**
     * Re-fetches the exhibitor detail when the product list action arrives, so the presenter binds
     * fresh data through onBindExhibitorDetail.
     */
    private val bReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val receivedAction = intent.action
            if ("MyProductListActivity".equals(receivedAction, ignoreCase = false)) {
                presenter?.fetchExhibitorDetail( getEditionID(),exhibitorId)
            }
        }
    }

    /**
     * With flag true the meeting URL opens in the browser together with a wait message; otherwise
     * the meeting is reported as not started yet.
     */
    override fun navigateToMeetingScreen(validateJoinMeeting: ValidateJoinMeeting){
        if (!isAdded) return
        if(validateJoinMeeting.flag)
            {
            NetworkUtil.openChromeBrowser(requireActivity(), validateJoinMeeting.url, mPrimaryColor,false,baseActivity.appEdition.name)
            showCustomMessage(getString(R.string.please_wait),true)
        }else{
            showCustomMessage(getString(R.string.meeting_not_started_yet),false)
        }
    }
    override fun onStop() {
        super.onStop()
        // Dismisses a tooltip that is still showing when the fragment stops.
        if (tapTargetView?.isVisible == true) {
            tapTargetView?.dismiss(true)
        }
    }

    /**
     * The cached view is detached from its parent here so the next onCreateView can return it into
     * a new container, because a View that already has a parent cannot be added again.
     */
    override fun onDestroyView() {
        // The receiver's re-fetch binds the view, so it stops with the view.
        unRegisterReceiver()
        (view?.parent as ViewGroup?)?.removeView(view)
        // Listeners and lifecycle observers are removed because applyThemeAndFetchData adds them
        // again to the same reused player views each time the view is rebuilt.
        view?.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.let {
            youTubeFullScreenlistener?.let { it1 -> it.removeFullScreenListener(it1) }
            youtubePLayerListener?. let{
                it1 -> it.removeYouTubePlayerListener(it1)
            }
            lifecycle.removeObserver(it)
        }
        view?.findViewById<VimeoPlayerView>(R.id.vimeoPlayerView)?.let {
            lifecycle.removeObserver(it)

        }
        super.onDestroyView()
    }

    /**
     * Adds 72 dp, converted to pixels, as the bottom margin of the scroll content; layout params
     * of any other type are left as they are.
     */
    private fun bottomMarginToContent() {
        val layoutParams = requireView().findViewById<LinearLayout>(R.id.nested_scroll_layout).layoutParams
        if (layoutParams is FrameLayout.LayoutParams) {
            layoutParams.bottomMargin = DensityUtils.dpToPx(72)
        }
    }

    /**
     * Guests get the login prompt. A brochure counts as in the bag only when its myBag is non-null
     * and has the brochure's id; removing it then needs confirmation, while adding does not. A
     * null brochure goes to addToMyBag as an add.
     */
    private fun onAddToMyBagClick(broucherModel: RMExhibitorBrochure?) {
        try {
            if (editionPreferences.isGuestUser) {
                AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.guest_fav_prompt_msg)
                    .setPositiveButton(R.string.str_continue) { _: DialogInterface, _: Int ->
                        LoginActivity.navigate(requireActivity())
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create().apply {
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                        show()
                    }
                return
            }

            val myBagObjectPresent = broucherModel?. myBag?. let {
                broucherModel.id == it.id
            } ?: false

            if (myBagObjectPresent) {
                AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme_Remove)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.remove_from_fav)
                    .setPositiveButton(R.string.remove) { _, _ ->
                        run {
                            presenter?.addToMyBag(
                                previousBagReference,
                                getEditionID(),
                                false,
                                broucherModel
                            )
                        }
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .apply {
                        setCanceledOnTouchOutside(false)
                        setCancelable(false)
                    }
                    .show()
            } else {
                presenter?.addToMyBag(previousBagReference,getEditionID(), true,broucherModel)

            }
        } catch (e: Exception) {
            e.printStackTrace()
            showToastMessage(e.message ?: "")
        }

    }
    /**
     * Scroll is saved as 0 when the scroll view was never bound; the Vimeo position is read from
     * the player, the YouTube position from the last reported second.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState. putBoolean(AppConstants.BOTTOM_BAR_STATE, bottomBarVisibilityState)
        outState. putInt(AppConstants.SCROLL_X, if (::nestedScrollView.isInitialized) nestedScrollView.scrollX else 0)
        outState. putInt(AppConstants.SCROLL_Y, if (::nestedScrollView.isInitialized) nestedScrollView.scrollY else 0)
        outState. putFloat("you_tube_player_seek_position",youtubeCurrentSecond)
        outState. putFloat("vimeo_player_seek_position", view?.findViewById<VimeoPlayerView>(R.id.vimeoPlayerView)?.currentTimeSeconds ?: 0f)
    }
    /**
     * Reverse of onSaveInstanceState with the same keys; called from onViewCreated, before
     * applyThemeAndFetchData reads scrollX, scrollY and youtubeCurrentSecond.
     */
    private fun restorePreviousStates(savedInstanceState: Bundle){
        isBottomBarHidden         = savedInstanceState.getBoolean(AppConstants.BOTTOM_BAR_STATE)
        scrollX = savedInstanceState. getInt(AppConstants.SCROLL_X)
        scrollY = savedInstanceState.getInt(AppConstants.SCROLL_Y)
        youtubeCurrentSecond = savedInstanceState.getFloat("you_tube_player_seek_position",0f)
        vimeoCurrentSecond = savedInstanceState.getFloat("vimeo_player_seek_position",0f)
    }

    private fun initMembersAdapter() {
        if (organizationMembersAdapter != null) return
        organizationMembersAdapter = OrganizationMembersAdapter(requireContext(), this)
        organizationMembersAdapter?.setHasStableIds(true)
        appPreferenceManager.storageUrl?.let {
            organizationMembersAdapter?.setBaseStorageURL(it)
        }
        organizationMembersAdapter?.setPrimaryColor(mPrimaryColor)
        view?.findViewById<RecyclerView>(R.id.recycler_view_members)?.setHasFixedSize(true)
        view?.findViewById<RecyclerView>(R.id.recycler_view_members)?.adapter = organizationMembersAdapter
        ControlUtil.getInstance().setUpRecyclerViewDivider(view?.findViewById<RecyclerView>(R.id.recycler_view_members), 1)
        requireView().findViewById<RecyclerView>(R.id.recycler_view_members).isNestedScrollingEnabled = false
    }

    /**
     * Runs once per instance. The earlier lookups go through view and tolerate a missing members
     * list, but the last line uses requireView and needs both the view and the list to exist.
     */
    private fun initMembersAdapterWithOnline() {
        if (organizationMembersAdapterWithOnline != null) return
        organizationMembersAdapterWithOnline = OrganizationMembersWithOnlineAdapter(requireContext(), this)
        organizationMembersAdapterWithOnline?.setHasStableIds(true)
        appPreferenceManager.storageUrl?.let {
            organizationMembersAdapterWithOnline?.setBaseStorageURL(it)
        }
        organizationMembersAdapterWithOnline?.setPrimaryColor(mPrimaryColor)
        organizationMembersAdapterWithOnline?.setActionColor(mActionColor)
        view?.findViewById<RecyclerView>(R.id.recycler_view_members)?.setHasFixedSize(true)
        view?.findViewById<RecyclerView>(R.id.recycler_view_members)?.adapter = organizationMembersAdapterWithOnline
        ControlUtil.getInstance().setUpRecyclerViewDividerOnlyItems(view?.findViewById<RecyclerView>(R.id.recycler_view_members), 1)
        requireView().findViewById<RecyclerView>(R.id.recycler_view_members).isNestedScrollingEnabled = false
    }

    /**
     * Runs once per instance; with no brands RecyclerView in the layout the adapter is still
     * created but attached to nothing.
     */
    private fun initBrandsAdapter() {
        if (exhibitorBrandsAdapter != null) return
        exhibitorBrandsAdapter = ExhibitorBrandsAdapter(requireContext(), this)
        exhibitorBrandsAdapter?.setHasStableIds(true)
        appPreferenceManager.storageUrl?.let {
            exhibitorBrandsAdapter?.setBaseStorageURL(it)
        }
        exhibitorBrandsAdapter?.setPrimaryColor(mPrimaryColor)
        view?.findViewById<RecyclerView>(R.id.recycler_view_brands)?.setHasFixedSize(true)
        view?.findViewById<RecyclerView>(R.id.recycler_view_brands)?.adapter = exhibitorBrandsAdapter
    }

    private fun initBrochuresAdapter() {
        // Creates the adapter only when the brochures RecyclerView exists; otherwise
        // brochuresAdapter stays null and onBindExhibitorDetail adds no brochure items.
        if (brochuresAdapter == null) {
            if (view?.findViewById<RecyclerView>(R.id.recycler_view_brochures) != null) {
                ControlUtil.getInstance().setUpLinearRecyclerView(view?.findViewById<RecyclerView>(R.id.recycler_view_brochures), 1, false, true)
                brochuresAdapter = BrochureListAdapter(requireContext(), this)
                brochuresAdapter?.setBaseStorageURL(baseActivity?.storageUrl() ?: "")
                brochuresAdapter?.setPrimaryColor(mPrimaryColor)
                // Marks the list as the owner's brochures when this exhibitor is the signed-in
                // user's own; exhibitorId is not read from the arguments yet at this point.
                brochuresAdapter?.setMyBroucher(requireArguments().getInt("exhibitor_id") == appPreferenceManager.exhibitorId)
                requireView().findViewById<RecyclerView>(R.id.recycler_view_brochures).adapter = brochuresAdapter
            }
        }
    }

    private fun callApi() {}

    /**
     * Scroll offsets restored from saved state and applied by applyThemeAndFetchData; both are 0
     * on a fresh instance.
     */
    var    scrollX = 0
    var    scrollY = 0
}
