package com.dalnobex.event.ui.home.home

import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.enums.EnumMobilePersona
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.appmodules.RMAppModule
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMProductCategory
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorHomeListAdapter
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.home.adapter.ExToolGridAdapter
import com.dalnobex.event.ui.product.create.AddProductActivity
import com.dalnobex.event.ui.product.list.adapter.HomeProductListAdapter
import com.dalnobex.event.ui.product.terms.ProductTermsActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.MultiStateSingleTon
import com.dalnobex.event.utils.MultiStateView
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.setEmptySateWithConstraint
import com.dalnobex.event.utils.show
import io.realm.RealmChangeListener
import io.realm.RealmResults

/**
 * A simple [Fragment] subclass.
 */
class HomeFragment : BaseFragment(),
    OnRecyclerViewClickListener,
    View.OnClickListener,
    HomePageActivity.FragmentInterface ,
    ReloadScreen, ReloadAttendees {




    private lateinit var categrories: RealmResults<RMProductCategory>
    private lateinit var products: RealmResults<RMExhibitorProduct>
    private lateinit var exhibitors: RealmResults<RMExhibitor>

    private lateinit var categoriesChangeListener: RealmChangeListener<RealmResults<RMProductCategory>>
    private lateinit var exhibitorChangeListener: RealmChangeListener<RealmResults<RMExhibitor>>
    private lateinit var productsChangeListener: RealmChangeListener<RealmResults<RMExhibitorProduct>>

    var exhibitorListAdapter: ExhibitorHomeListAdapter? = null
    var productsListAdapter: HomeProductListAdapter? = null

    var exToolGridAdapter: ExToolGridAdapter? = null
    private lateinit var menuTools: RecyclerView
    private lateinit var multiStateView: MultiStateView
    private lateinit var multiStateMyProductsLayout: MultiStateView
    private lateinit var multiStateViewLectures: MultiStateView

    private fun createToolsMenuRecyclerView() {
        // Adapter setup needs requireContext(), which throws when the fragment is detached, so
        // skip instead.
        if (!isAdded)
            return

        ControlUtil.getInstance().setUpLinearRecyclerView(menuTools,
            1, true)
        exToolGridAdapter = ExToolGridAdapter(editionPreferences.isGuestUser,requireContext(), this)
        exToolGridAdapter?.setLoggedIn(baseActivity.isLoggedIn)
        exToolGridAdapter?.setRtl(baseActivity.isRtl())
        exToolGridAdapter?.setType(baseActivity.userType)
        // The adapter is attached before the colour is set and the list is fetched, so those
        // updates go to the adapter already in place.
        menuTools.adapter = exToolGridAdapter
        exToolGridAdapter?.setPrimaryColor(mPrimaryColor)
        menuTools.setHasFixedSize(true)
        fetchToolsMenuList()
        // Nested scrolling is turned off so this list scrolls with its parent and not on its own.
        ViewCompat.setNestedScrollingEnabled(menuTools, false)
    }

    private fun fetchHomeRecyclerList(personaReloadMap :HashMap<String,HashMap<Int,Boolean>> = HashMap()) {
        if (baseActivity.userType == EnumMobilePersona.VISITOR.string)
            createVisitorView()
        else if (baseActivity.userType == EnumMobilePersona.GUEST.string)
            createGuestView()
        else if (baseActivity.userType == EnumMobilePersona.EXHIBITOR.string)
            createExhibitorView()
        else if (baseActivity.userType == EnumMobilePersona.DELEGATE.string)
            // isSessionBase selects the delegate layout. A null edition counts as 0 and falls to
            // the default lectures view, the same as any value other than 1 or 2.
            when (mAppEdition.edition?.isSessionBase() ?: 0) {
                1 -> upcomingSessionsView()
                2 -> upcomingLecturesView(true)
                else ->
                    upcomingLecturesView()
            }
        else  {
            hideAllViews()
            createGuestView()
        }
    }




    private fun createVisitorView() {
        if (!isAdded)
            return
        // Matching is on the exact module name "Exhibitors" for the selected edition.
        val hasExhibitors = RealmSingleton.checkContains(
            RMAppModule::class.java,
            "editionId",
            selectedAppEditionID(),
            "name",
            "Exhibitors"
        )
        // checkContains returns a count. Zero means this edition has no module named "Exhibitors",
        // so visitors get the lectures view instead of recommendations.
        if (hasExhibitors > 0) {
            multiStateView.show()
            multiStateViewLectures.gone()
            multiStateMyProductsLayout.gone()
            createHomeRecyclerView()
            // The loading state is set before the async queries start, so the view does not look
            // empty while results are pending.
            multiStateView.viewState = 3
            MultiStateSingleTon.loadingLoaderTint(multiStateView,mPrimaryColor)
            multiStateView.findViewById<AppCompatTextView>(com.dalnobex.derma032019.R.id.text_ex_tool_title)
                .text = getStringRes(R.string.home_recommended_exhibitor)
            val categrory = ArrayList<Int>()
            // A set, so an exhibitor listed under several interested categories is queried only
            // once.
            val exhibitorIds=HashSet<Int>()
            val categoryArray: List<ProdCategoryResponse.ProductCategoryDetail>? =
                baseActivity.fetchRegistrationDetails().interestedProductCategories
            if (categoryArray != null) {
                for (i in categoryArray) {
                    categrory.add(i.productCategoryId)
                }
            }
                categrories = RealmSingleton.inQueryAsync(
                    RMProductCategory::class.java,
                    "productCategoryId",
                    categrory.toTypedArray<Int>(),
                    "editionId",
                    editionID
                )
            // The listener only acts once the async category query delivers rows. An empty result,
            // whether from no stored interests or no matches, shows the no-recommendations layout.
            categoriesChangeListener = RealmChangeListener { t ->
                if (!this.isAdded)
                    return@RealmChangeListener
                if (t.size > 0) {
                    if (!this.isAdded)
                        return@RealmChangeListener
                    // Detach before doing any work, so later refreshes of the category query never
                    // add a second exhibitor query and listener.
                    categrories.removeChangeListener(categoriesChangeListener)
                    Log.d("TotalProducts",categrories.size.toString())
                    for(product in t){
                        for((index,exhibitorArray) in product.listofProducts.withIndex()){
                            exhibitorIds.add(exhibitorArray.exhibitorId)
                        }
                    }
                    // Exhibitors are limited to this edition and to published ones (publish = 1),
                    // sorted by catalogName. At most 10 rows are taken, so the home list shows a
                    // short preview.
                    exhibitors = RealmSingleton.inQueryAsync(RMExhibitor::class.java,"exhibitorId",exhibitorIds.toTypedArray(),
                        arrayOf("editionId","publish"),
                        arrayOf(baseActivity.editionID,1),
                        "catalogName",10)
                    exhibitorChangeListener = RealmChangeListener { result ->
                        result.removeChangeListener(exhibitorChangeListener)
                        if (result.size > 0 && this.isAdded) {
                            showContent(multiStateView)
                            exhibitorListAdapter?.addRealmResultItems(result)
                            exToolGridAdapter?.notifyDataSetChanged()
                        } else {
                            showEmptyState(getString(R.string.no_exhibitors))
                        }
                    }
                    exhibitors.addChangeListener(exhibitorChangeListener)
                } else {
                    if (!this.isAdded)
                        return@RealmChangeListener
                    showEmptyStateWithCustomLayout(getString(R.string.no_recommendations))
                }
            }
            categrories.addChangeListener(categoriesChangeListener)
        } else {
            upcomingLecturesView()
        }
    }

    private fun createExhibitorView() {
        if (!isAdded)
            return
        multiStateView.gone()
        multiStateViewLectures.gone()
        multiStateMyProductsLayout.show()
        createProductsRecyclerView()
        // Products are limited to the logged-in exhibitor's owned items (owned = 1) in this
        // edition, sorted by name and capped at 10. A missing "exhibitor_id" preference falls back
        // to 0.
        products = RealmSingleton.fetchRealmResultsAsyncThree(RMExhibitorProduct::class.java,
            arrayOf("exhibitorId", "owned", "editionId"),
            arrayOf(
                easyPreference.getInt("exhibitor_id", 0),
                1,
                baseActivity.editionID
            ), "name", 10)
        productsChangeListener = RealmChangeListener { t ->
            products.removeChangeListener(productsChangeListener)
            if (!this.isAdded)
                return@RealmChangeListener

            if (t.size > 0) {
                if (!this.isAdded)
                    return@RealmChangeListener
                multiStateMyProductsLayout.viewState = 0
                applyBottomMargin(multiStateMyProductsLayout)
                productsListAdapter?.addRealmResultItems(t)

            } else {
                multiStateMyProductsLayout.viewState = 2
                multiStateMyProductsLayout.setEmptySateWithConstraint(
                    R.drawable.ic_no_products,
                    mPrimaryColor,
                    null,
                    getString(R.string.no_products),
                    getString(R.string.click_here_to_start_adding)
                )

                // The whole empty-state layout acts as the add button. The terms screen comes
                // first until the user has opted out of seeing it again.
                multiStateMyProductsLayout.setOnClickListener {
                    if (editionPreferences.termsNoShowAgain) {
                        // Without a connection the user gets a toast, but navigation still goes
                        // ahead.
                        if (!isNetworkConnected())
                            showToastMessage(R.string.no_internet)
                        navigateTo(AddProductActivity::class.java, 10)
                    } else {
                        navigateTo(ProductTermsActivity::class.java, 10)
                    }
                    setBottomBarHidden(bottomBarVisibilityState)
                }
            }
        }
        products.addChangeListener(productsChangeListener)
    }






}
