/*
 * Shows one exhibitor product inside a HomePageActivity host: a swipeable media pager, the name,
 * the first category, an HTML description, an exhibitor card, a favourite star, an edit button, a
 * delete menu item and a business-card drop. newInstance packs the product id and caller flags
 * into arguments. onViewCreated binds the views, then onActivityCreated reads the arguments, and
 * handleIntent starts onApplyThemeAndFetchData, which builds the pager adapter and asks the
 * presenter for the product. The presenter answers through onBindProductDetail, favoriteUpdated
 * and deleteProductSuccess. The cached productDetail is then what the click handlers, the menu and
 * the lead builder read.
 */
package com.dalnobex.event.ui.product.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.duolingo.open.rtlviewpager.RtlViewPager
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.dalnobex.event.R
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.custom.CardInfoViewDetail
import com.dalnobex.event.custom.ExpandableTextView
import com.dalnobex.event.custom.fab.FloatingTextButton
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.enums.EnumMobilePersona
import com.dalnobex.event.helper.gallery.GalleryActivity
import com.dalnobex.event.helper.gallery.GalleryFragment
import com.dalnobex.event.networking.response.appmodules.RMAppModule
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMFavoriteProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMProductImage
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.product.create.AddProductActivity
import com.dalnobex.event.ui.product.list.ProductListActivity
import com.dalnobex.event.utils.TextViewRichDrawable
import com.dalnobex.event.utils.ViewUtils
import com.dalnobex.event.utils.addSingleClickListener
import com.dalnobex.event.utils.forceDateToDubai
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.loadWithPlaceHolder
import com.dalnobex.event.utils.show
import com.rd.PageIndicatorView

import java.util.ArrayList
import java.util.Date

/**
 * Implements the view side of ProductDetailContract. The presenter is created lazily in
 * onApplyThemeAndFetchData and reused on later calls, and the fragment keeps the last product the
 * presenter bound.
 */
class ProductDetailActivity : BaseFragment(), ProductDetailContract.View {

    /**
     * Product id taken from the arguments. A value of 0 means none was passed, and
     * onActivityCreated then stops before loading; -1 makes handleIntent show a failure toast
     * instead of loading.
     */
    private var exProductId: Int = 0

    private lateinit var viewPager: ViewPager
    private lateinit var pageIndicatorView: PageIndicatorView
    private lateinit var btnFav: ImageButton
    private lateinit var fabEdit: FloatingTextButton
    private lateinit var textProdName: TextView
    private lateinit var layoutCategory: CardInfoViewDetail
    private lateinit var textDescription: ExpandableTextView
    private var productPagerAdapter: ProductPagerAdapter? = null
    private var presenter: ProductDetailContract.Presenter? = null
    private var dialogFragment: GalleryFragment? = null
    /**
     * Whether the star is filled. It is set from the favourite status when a product is bound and
     * replaced by the presenter's result in favoriteUpdated; onFavClick reads it to choose between
     * add and remove.
     */
    private var favorite: Boolean = false
    /**
     * True only when the caller's action equals MY_PRODUCT_INTENT_ACTION. It hides the star for a
     * logged-in user and skips the favourite tutorial.
     */
    private var isMyProductIntent: Boolean = false
    /**
     * Copy of the bound product's favourite record, handed back to the presenter on each toggle.
     * It keeps its last value, or null, when the record is not valid.
     */
    private var previousFavoriteReference: RMFavoriteProduct? = null
    /**
     * Last product bound by the presenter. It stays null until then, so handlers that read it
     * either do nothing or bail out before the first bind.
     */
    private var productDetail: RMExhibitorProduct? = null
    private var maxLines: Int = 0
    private var fromProductList: Boolean = false
    private var fromExhibitorDetailActivity: Boolean = false
    private lateinit var textExCaption: TextView
    private lateinit var exhibitorLayout: ViewGroup
    private lateinit var imgExhibitor: AppCompatImageView
    private lateinit var dropBusinessCard: TextViewRichDrawable
    /**
     * Exhibitor id read from easyPreference in onViewCreated. It is compared with the product's
     * exhibitorId to decide whether the edit button and the delete item appear; the star and
     * card-drop checks use appPreferenceManager.exhibitorId instead.
     */
    private var exhibitorId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_product_detail, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called for this fragment, so the delete item
        // would not reach the toolbar.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        createThemedToolbar(
            requireView().findViewById(R.id.toolbar),
            requireView().findViewById(R.id.toolbar_title),
            getString(R.string.product_details),
            true
        )

        // The page listener only forwards the selected index to the indicator dots; scroll events
        // are ignored.
        viewPager = requireView().findViewById<RtlViewPager>(R.id.view_pager).apply {
            addOnPageChangeListener(onPageChangeListener)
        }

        btnFav = requireView().findViewById<AppCompatImageButton>(R.id.btn_fav).apply {
            setOnClickListener { onFavClick() }
        }

        fabEdit = requireView().findViewById<FloatingTextButton>(R.id.fab_edit).apply {
            setOnClickListener { onClickEditProduct() }
        }

        pageIndicatorView = requireView().findViewById(R.id.page_indicator_view)
        textProdName = requireView().findViewById(R.id.text_prod_name)
        layoutCategory = requireView().findViewById(R.id.layout_category)
        textDescription = requireView().findViewById(R.id.text_description)
        textExCaption = requireView().findViewById(R.id.text_ex_caption)
        imgExhibitor = requireView().findViewById(R.id.img_exhibitor)
        dropBusinessCard = requireView().findViewById(R.id.layout_drop_buisness_card)

        layoutCategory.showRightICon()

        exhibitorLayout = requireView().findViewById<ViewGroup>(R.id.exhibitor_layout).apply {
            setOnClickListener { v -> onClickExhibitor(v) }
        }
        // Falls back to 0 when the preference is missing.
        exhibitorId = easyPreference.getInt("exhibitor_id", 0)
    }

    private fun handleIntent(intentAction: String?) {
        // Example: an action equal to MY_PRODUCT_INTENT_ACTION gives true; null, empty or any
        // other action gives false.
        isMyProductIntent = !intentAction.isNullOrEmpty() && intentAction == MY_PRODUCT_INTENT_ACTION
        // -1 is treated as a failed lookup: only a toast is shown and no adapter or presenter is
        // set up, so the screen stays empty.
        if (exProductId == -1) {
            showToastMessage(getString(R.string.failed_to_open_detail))
        } else {
            onApplyThemeAndFetchData()
        }
    }

    private fun onApplyThemeAndFetchData() {
        fabEdit.setCardBackgroundColor(mActionColor)
        pageIndicatorView.setSelectedColor(mPrimaryColor)
        // A fresh adapter is made on every call and bound to childFragmentManager, so the page
        // fragments belong to this fragment. The colour must be set before any page is created,
        // because getItem copies it into each page.
        productPagerAdapter = ProductPagerAdapter(this, childFragmentManager)
        productPagerAdapter?.primaryColor = mPrimaryColor
        viewPager.adapter = productPagerAdapter
        // An existing presenter is reused, and onViewAttached rebinds it to this view before the
        // load request.
        if (presenter == null) {
            presenter = ProductDetailPresenter(this)
        }
        presenter?.onViewAttached(this)
        presenter?.populateProductDetail(editionID, exProductId)

        // The business-card drop is offered only to a logged-in user whose own exhibitor id
        // differs from the product's. An exhibitor cannot drop a card on themselves.
        if (baseActivity.isLoggedIn && appPreferenceManager.exhibitorId != productDetail?.exhibitorId) {
            dropBusinessCard.show()

            // Each click builds a new lead through leadObject and passes it to the presenter with
            // the product's exhibitor id. productDetail must be bound by the time the card is
            // tapped.
            addSingleClickListener(dropBusinessCard) {
                presenter?.saveLead(productDetail!!.exhibitorId, leadObject)
            }
        } else {
            dropBusinessCard.gone()
        }
    }

    private val onPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            pageIndicatorView.onPageSelected(position)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * Called by each page fragment's image-click callback. It reads the media at the pager's
     * current index from the same list given to the adapter. With no media that list is empty and
     * the click does nothing, even though the adapter shows one placeholder page.
     */
    fun onViewPagerItemClick() {
        val product = productDetail ?: return
        val detailTitle = product.name

        product.productImages?.apply {
            if (this.any()) {
                val item = this[viewPager.currentItem]
                // Type 0 opens the gallery with the product title, the current index and the
                // product id in its extras.
                if (item?.type == 0) { // it's image open image gallery
                    val intent = Intent(requireActivity(), GalleryActivity::class.java)

                    val b = Bundle()
                    b.putString("pi_title_key", detailTitle)
                    b.putInt("pi_selected_position", viewPager.currentItem)
                    b.putInt("product_id", product.exhibitorProductId)

                    Log.d(TAG, "onViewPagerItemClick: ${this[viewPager.currentItem]}")

                    intent.putExtras(b)
                    startActivity(intent)
                } else { // it's video

                    // Any other type is treated as video; when its path is null, the load-failure
                    // message is shown.
                    item?.path?.also { videoUrl ->
                        val b = Bundle()
                        b.putString("URL", videoUrl)
                        b.putString("TITLE", detailTitle)
                        b.putBoolean("SHOW_FULL_SCREEN", true)
                    } ?: showCustomMessage(getString(R.string.failed_to_load_video), false)

                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes the held gallery dialog, if any, when the screen pauses.
        dialogFragment?.dismiss()
    }

    /**
     * Pager adapter holding one ProductImageFragment per media item.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
     */
    private class ProductPagerAdapter(var detailActivity: ProductDetailActivity, fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private var productImages: List<RMProductImage?> = ArrayList()
        var primaryColor: Int = 0

        /**
         * Replaces the whole list and notifies the pager so that it re-reads the page count.
         * Callers pass either the product's media list or a one-item placeholder.
         */
        fun addItems(productImages: List<RMProductImage?>) {
            this.productImages = productImages
            notifyDataSetChanged()
        }

        /**
         * Each page gets a new fragment, a click callback that routes back to onViewPagerItemClick
         * on the owning fragment, and the primary colour held at that moment.
         */
        override fun getItem(position: Int): Fragment {
            val imageClicked = object : ProductImageFragment.OnImageClicked {
                override fun onImageClick() {
                    detailActivity.onViewPagerItemClick()
                }
            }

            val fragment = ProductImageFragment.newInstance(productImages[position], imageClicked)
            fragment.setPrimaryColor(primaryColor)

            return fragment
        }

        override fun getCount(): Int {
            return productImages.size
        }
    }

    /**
     * Presenter callback with the loaded product. It caches the product, then sets the favourite
     * state, owner controls, text, category, pager contents and exhibitor card in that order. The
     * tooltips depend on the star's final visibility, so they run only after both star rules.
     */
    override fun onBindProductDetail(productDetail: RMExhibitorProduct) {
        this.productDetail = productDetail

        // Status 1 or 2 counts as a favourite. Example: no record gives false, status 0 gives
        // false, and status 2 gives true.
        favorite = productDetail.favoriteProduct != null && (productDetail.favoriteProduct?.status == 1 || productDetail.favoriteProduct?.status == 2)
        productDetail.favoriteProduct?.apply {
            // Only a valid record is passed to RealmSingleton.copFromRealm; otherwise
            // previousFavoriteReference keeps its earlier value.
            if (isValid) {
                previousFavoriteReference = RealmSingleton.copFromRealm(this)
            }
        }
        // Edit is shown only when the USER_TYPE preference (which defaults to the activity's
        // userType) equals the exhibitor persona string and the product's exhibitorId matches the
        // stored exhibitor_id.
        fabEdit.visibility = if (easyPreference.getString("USER_TYPE", baseActivity.userType) ==
            EnumMobilePersona.EXHIBITOR.string && productDetail.exhibitorId == exhibitorId
        ) View.VISIBLE else View.GONE
        // The star is hidden only for a logged-in user arriving with the my-product action. A
        // guest always sees it, and onFavClick then offers the login prompt.
        btnFav.visibility = if (!baseActivity?.isLoggedIn!! || !isMyProductIntent) View.VISIBLE else View.GONE

        // This runs after the visibility rule above. It always hides the star when the
        // preference-manager exhibitor id equals the product's.
        if (appPreferenceManager.exhibitorId == productDetail.exhibitorId) {
            btnFav.gone()
        }
        invalidateFavorite()

        textProdName.text = productDetail.name

        // Tooltips run only while the fragment is attached, because they use the host activity and
        // string resources, and only when the star survived both visibility rules above.
        if (this@ProductDetailActivity.isAdded) {
            if (btnFav.visibility == View.VISIBLE) {
                initToolTips()
            }
        }

        // Only the first category is shown and used for navigation.
        if (productDetail.exProductsCategoriesList?.isNullOrEmpty() == false) {
            layoutCategory.setTitle(productDetail.exProductsCategoriesList?.first()?.name)
            layoutCategory.setOnClickListener {

                // When this screen was opened from a product list, going back returns there rather
                // than stacking another list. Otherwise the list opens for the first category. Its
                // title is the Exhibitor Products module name, then the category name, then the
                // generic products string, and a missing category id becomes 0.
                if (!fromProductList) {
                    val appModule = RealmSingleton.getModuleIdentifier(
                        RMAppModule::class.java,
                        "Exhibitor Products",
                        selectedAppEditionID()
                    )
                    val productListFragment = ProductListActivity.newInstance(
                        productId = productDetail.exProductsCategoriesList?.first()?.productCategoryId ?: 0,
                        title = appModule?.name ?: productDetail.exProductsCategoriesList?.first()?.name ?: getString(R.string.products),
                        ProductListActivity.TYPE_CATEGORY
                    )
                    (baseActivity as HomePageActivity).showFragment(productListFragment)
                } else {
                    (baseActivity as HomePageActivity).onBackPressed()
                }

            }
        }
        layoutCategory.setIconColor(mPrimaryColor)

        textDescription.text = ViewUtils.fromHtml(productDetail.description)


        productDetail.productImages?.forEach {
            Log.d(TAG, "onBindProductDetailSlider: ${it?.path}")
        }


        val mediaList = productDetail.productImages
        // With no media, the adapter still gets one blank RMProductImage, so the pager shows a
        // single placeholder page while the indicator is given a count of 0. Example: three images
        // give three pages and a count of 3.
        if (mediaList?.isNotEmpty() == true) {
            pageIndicatorView.setCount(mediaList.count())
            productPagerAdapter?.addItems(mediaList)
        } else {
            productPagerAdapter?.addItems(arrayListOf(RMProductImage()))
            pageIndicatorView.setCount(0)
        }

        // Bind exhibitor info
        exhibitorLayout.post {
            productDetail.exhibitorList?.let { exhibitorsList ->
                if (exhibitorsList.isNotEmpty()) {
                    val exhibitor = exhibitorsList.first()
                    view?.findViewById<AppCompatTextView>(R.id.text_ex_name)?.text = exhibitor?.catalogName
                    view?.findViewById<AppCompatTextView>(R.id.text_booth)?.text = getString(R.string.exhibitor)
                    exhibitor?.logo?.let { logo ->
                        baseActivity?.let { context ->
                            loadWithPlaceHolder(
                                context,
                                url = "${baseActivity?.storageUrl()}$logo",
                                into = imgExhibitor,
                                placeHolder = R.drawable.exhibitor_place_holder
                            )
                        }
                    }
                } else {
                    textExCaption.visibility = View.GONE
                    exhibitorLayout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Swaps the star icon to match favorite; it is called after binding and after every presenter
     * update.
     */
    private fun invalidateFavorite() {
        btnFav.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                if (favorite) R.drawable.ic_star_amber_600 else R.drawable.ic_star_border_grey_600
            )
        )
    }

    /**
     * Presenter callback after a toggle; the flag it passes becomes the state that the next star
     * tap reads.
     */
    override fun favoriteUpdated(favorite: Boolean, message: String) {
        this.favorite = favorite
        invalidateFavorite()
    }

    /**
     * Tells listeners for the product-list action to reload, then pops this screen off the host.
     */
    override fun deleteProductSuccess() {
        sendReloadBroadCast(true)
        (baseActivity as HomePageActivity).onBackPressed()
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process for the
     * action "MyProductListActivity" get the reload flag.
     */
    private fun sendReloadBroadCast(isReload: Boolean) {
        val intent = Intent()
        intent.action = "MyProductListActivity"
        intent.putExtra("reload", isReload)
        LocalBroadcastManager.getInstance(MyApp.getMyAppContext()).sendBroadcast(intent)
    }

    /**
     * If no product has been bound yet, the delete item keeps its visibility from the menu
     * resource. Otherwise it appears under the same owner rule as the edit button.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_prod_detail, menu)
        productDetail?.apply {
            val item = menu.findItem(R.id.item_delete)
            item?.isVisible = easyPreference.getString("USER_TYPE", baseActivity.userType) ==
                    EnumMobilePersona.EXHIBITOR.string && this.exhibitorId == this@ProductDetailActivity.exhibitorId
        }
    }


    /**
     * Delete needs confirmation, and the dialog cannot be closed by tapping outside it. The
     * presenter deletes the bound product and reports back through deleteProductSuccess. The
     * result of super is returned for every item, including delete.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.item_delete) {
            val dialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme_Remove)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.product_delete_confirm)
                .setPositiveButton(R.string.delete) { _, _ ->
                    productDetail?.apply {
                        presenter?.deleteProduct(this)
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the product editor in update mode for this product id; the result comes back to
     * onActivityResult under REQ_UPDATE_PROD.
     */
    private fun onClickEditProduct() {
        val bundle = Bundle()
        bundle.putInt("product_id", exProductId)
        val addProductIntent = Intent(requireActivity(), AddProductActivity::class.java)
        addProductIntent.action = AddProductActivity.UPDATE_PRODUCT
        addProductIntent.putExtras(bundle)
        startActivityForResult(addProductIntent, REQ_UPDATE_PROD)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful edit, the returned data intent is copied and started with
        // FLAG_ACTIVITY_SINGLE_TOP. Any exception from copying or starting it is only printed, and
        // the screen stays as it is.
        if (requestCode == REQ_UPDATE_PROD && resultCode == Activity.RESULT_OK) {
            try {
                val intent: Intent = Intent(data)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            } catch (exc: Exception) {
                exc.printStackTrace()
            }
        }
    }

    /**
     * There are three paths. A guest is asked to log in first, a current favourite needs
     * confirmation before removal, and otherwise the product is added at once. Both presenter
     * calls pass the stored favourite reference. Only the removal path falls back to 0 ids; the
     * add path needs productDetail to be bound.
     */
    private fun onFavClick() {
        if (editionPreferences.isGuestUser) {
            val dialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.guest_fav_prompt_msg)
                .setPositiveButton(R.string.str_continue) { _, _ ->
                    LoginActivity.navigate(requireActivity())
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } else if (favorite) {
            val dialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme_Remove)
                .setTitle(getString(R.string.confirmation))
                .setMessage(getString(R.string.remove_from_fav))
                .setPositiveButton(R.string.remove) { _, _ ->
                    presenter?.changeFavorite(
                        previousFavoriteReference,
                        editionID, productDetail?.exhibitorProductId ?: 0,
                        productDetail?.productCategoryId ?: 0,
                        false
                    )

                }
                .setNegativeButton(R.string.cancel, null)
                .create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        } else {
            presenter?.changeFavorite(
                previousFavoriteReference,
                editionID,
                productDetail!!.exhibitorProductId, productDetail!!.productCategoryId,
                true
            )
        }
    }

    /**
     * Inside apply, exhibitorId resolves to the bound product's exhibitor, not to the fragment's
     * field. When this screen was opened from an exhibitor detail, going back returns there
     * instead of opening a second copy. Nothing happens before a product is bound.
     */
    private fun onClickExhibitor(v: View) {
        productDetail?.apply {
            if (fromExhibitorDetailActivity) {
                (baseActivity as HomePageActivity).onBackPressed()
            } else {
                val exhibitorFragment = ExhibitorDetailActivity.newInstance(exhibitorID = exhibitorId)
                (activity as HomePageActivity).showFragment(exhibitorFragment)
            }
        }
    }

    /**
     * Builds at most two tutorial targets. The edit button (id 1) is added when it is visible and
     * its tutorial is unseen; the star (id 2) is added when its tutorial is unseen and this is not
     * the my-product action. The ids link each step back to its preference flag.
     */
    private fun initToolTips() {
        val targetList = arrayListOf<TapTarget>()

        if (!appPreferenceManager.isEditButtonTutorialShown) {
            if (fabEdit.visibility == View.VISIBLE) {
                targetList.add(
                    TapTarget.forView(
                        fabEdit,
                        getString(R.string.edit_product),
                        getString(R.string.tap_edit_product)
                    )
                        .cancelable(false)
                        .drawShadow(false)
                        .titleTextColorInt(Color.WHITE)
                        .descriptionTextColorInt(Color.WHITE)
                        .outerCircleColorInt(mPrimaryColor)
                        .titleTextDimen(R.dimen.text_font_size_sm)
                        .tintTarget(false)
                        .id(1)
                )
            }
        }
        if (!appPreferenceManager.isFavProdTutorialShown && !isMyProductIntent) {
            targetList.add(
                TapTarget.forView(
                    btnFav,
                    getString(R.string.add_favorite),
                    getString(R.string.tap_star_favorite)
                )
                    .cancelable(false)
                    .drawShadow(false)
                    .titleTextColorInt(Color.WHITE)
                    .descriptionTextColorInt(Color.WHITE)
                    .outerCircleColorInt(mPrimaryColor)
                    .titleTextDimen(R.dimen.text_font_size_sm)
                    .tintTarget(false)
                    .id(2)
            )
        }
        // An empty list means both tutorials were seen or do not apply, so no sequence is started.
        if (targetList.size > 0)
            TapTargetSequence(requireActivity())
                .targets(targetList)
                .listener(object : TapTargetSequence.Listener {
                    override fun onSequenceFinish() {
                        Log.d(TAG, "####onSequenceFinish")
                    }

                    // A preference flag is set only when the user tapped the target itself. Each
                    // target is built with cancelable(false), so tapping outside it does not
                    // dismiss the step.
                    override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {
                        when (lastTarget.id()) {
                            1 -> {
                                if (targetClicked) appPreferenceManager.isEditButtonTutorialShown = true
                            }
                            2 -> {
                                if (targetClicked) appPreferenceManager.isFavProdTutorialShown = true
                            }
                        }

                    }

                    override fun onSequenceCanceled(lastTarget: TapTarget) {
                        Log.d(TAG, "####onSequenceCanceled")
                    }
                }).start()
    }

    /**
     * Reads the arguments written by newInstance. ACTION must be present, because the cast to
     * String fails on null. A product id of 0 shows a not-found toast and stops before any
     * loading.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.let {
            exProductId = it.getInt("product_id")
            fromProductList = it.getBoolean(FROM_PRODUCT_LISTING, false)
            fromExhibitorDetailActivity = it.getBoolean(FROM_EXHIBITOR_DETAIL, false)

            val action = it.getString(ACTION) as String

            if (exProductId == 0) {
                showToastMessage(getString(R.string.product_detail_not_found))
                return
            }
            // Handle intent only product id is their
            presenter?.populateProductDetail(editionID, exProductId)
            // handleIntent sets up the adapter and presenter and requests the product. The call
            // just above reaches only a presenter kept from an earlier view; on first creation it
            // is still null.
            handleIntent(action)
        }
    }

    /**
     * Builds a new, unsynced lead on every read from the logged-in user's details. A missing phone
     * becomes an empty string and a missing company becomes "N/A". The lead points back to this
     * product through the source "product", the sourceId and a stub product that carries only the
     * id.
     */
    private val leadObject: RMLead
        get() {
            val lead = RMLead()
            lead.name = baseActivity.loginDetail.firstName + " " + baseActivity.loginDetail.lastName
            lead.email = baseActivity.loginDetail.email
            lead.phone = baseActivity.loginDetail.phone ?: ""
            lead.company = baseActivity.loginDetail.entityName ?: "N/A"
            lead.editionId = editionID
            lead.status = 1
            lead.create = true
            lead.sourceId = exProductId
            lead.source = "product"
            lead.synced = false
            lead.updatedAt = forceDateToDubai(Date())
            lead.leadStatus = "Normal"

            val product = RMExhibitorProduct()
            product.exhibitorProductId = exProductId

            lead.exhibitorProducts.add(product)
            return lead
        }

    companion object {
        private const val TAG = "ProductDetailActivity"
        private const val FROM_PRODUCT_LISTING = "FROM_PRODUCT_LISTING"
        private const val FROM_EXHIBITOR_DETAIL = "FROM_EXHIBITOR_DETAIL"

        private const val REQ_UPDATE_PROD = 10
        private const val ACTION = "ACTION"

        /**
         * Compared with the action argument in handleIntent to detect the my-product entry point.
         */
        const val MY_PRODUCT_INTENT_ACTION = "com.dalnobex.derma032019.MY_PRODUCT_INTENT_ACTION"

        /**
         * All four values go into the fragment's arguments, so they are kept with the fragment and
         * read back in onActivityCreated.
         */
        @JvmStatic
        fun newInstance(
            exProductId: Int,
            action: String,
            fromProductList: Boolean = false,
            fromExhibitorDetailActivity: Boolean = false
        ): ProductDetailActivity {
            val fragment = ProductDetailActivity()
            val args = Bundle()
            args.putInt("product_id", exProductId)
            args.putString(ACTION, action)
            args.putBoolean(FROM_PRODUCT_LISTING, fromProductList)
            args.putBoolean(FROM_EXHIBITOR_DETAIL, fromExhibitorDetailActivity)
            fragment.arguments = args
            return fragment
        }
    }
}
