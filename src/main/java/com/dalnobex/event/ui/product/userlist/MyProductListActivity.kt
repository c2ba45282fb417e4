/*
 * Shows the signed-in exhibitor's products through a presenter. onViewCreated wires the grid, the
 * pull-down refresh, the add button and a local broadcast receiver, then asks the presenter for
 * the user's exhibitor. The first load, a pull-down and a broadcast all end in
 * onBindMyExhibitorDetail, which fills the header and queries the products from Realm. The
 * presenter is attached in onViewCreated and released in onDestroy, while the receiver lives only
 * from onViewCreated to onDestroyView.
 */
package com.dalnobex.event.ui.product.userlist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.product.create.AddProductActivity
import com.dalnobex.event.ui.product.detail.ProductDetailActivity
import com.dalnobex.event.ui.product.list.adapter.HomeProductListAdapter
import com.dalnobex.event.ui.product.terms.ProductTermsActivity
import com.dalnobex.event.utils.loadWithPlaceHolder

/**
 * An exhibitor's own products ("My Products"): its name and logo, its products, and the button
 * that adds one (through the terms until the user opts out of them). Pulling down syncs them.
 */
class MyProductListActivity : BaseFragment(), MyProductListContract.View, OnRecyclerViewClickListener {
    /**
     * Built together with the fragment, so it exists before onViewCreated attaches the view to it.
     */
    private val presenter: MyProductListContract.Presenter = MyProductListPresenter(this)
    private lateinit var adapter: HomeProductListAdapter
    private lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * Any local broadcast with the action "MyProductListActivity" re-reads the exhibitor, and so
     * the list.
     */
    private val reload = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = presenter.fetchMyExhibitorDetail(selectedAppEditionID())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_my_products, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onViewAttached(this)
        createThemedToolbar(view.findViewById(R.id.toolbar), view.findViewById(R.id.toolbar_title),
            arguments?.getString("title") ?: getString(R.string.my_products_label), true)
        // Product images use the same storage base URL that prefixes the exhibitor logo below.
        adapter = HomeProductListAdapter(requireContext(), this).apply { setBaseStorageURL(appPreferenceManager.storageUrl) }
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            // Two columns of product cards.
            layoutManager = GridLayoutManager(context, 2)
            adapter = this@MyProductListActivity.adapter
        }
        swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            setColorSchemeColors(mPrimaryColor)
            // A pull-down syncs through the presenter. The spinner stops when
            // onBindMyExhibitorDetail runs.
            setOnRefreshListener { presenter.refreshMyProducts(selectedAppEditionID()) }
        }
        // Both routes use request code 10. If the user opted out of the terms, the add screen
        // opens at once, and offline it still opens after a toast. Otherwise the terms screen
        // comes first.
        view.findViewById<View>(R.id.fab_add).setOnClickListener {
            if (editionPreferences.termsNoShowAgain) {
                if (!isNetworkConnected) showToastMessage(R.string.no_internet)
                navigateTo(AddProductActivity::class.java, 10)
            } else {
                navigateTo(ProductTermsActivity::class.java, 10)
            }
        }
        // Registered once per view; onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(reload, IntentFilter("MyProductListActivity"))
        // The first load takes the same path as the broadcast reload.
        presenter.fetchMyExhibitorDetail(selectedAppEditionID())
    }

    override fun onBindMyExhibitorDetail(registration: RMRegistration) {
        // Stopped before the view check, so the spinner ends even when the view is gone and
        // nothing else is bound.
        swipeRefreshing(false)
        val view = view ?: return
        view.findViewById<TextView>(R.id.text_name).text = registration.exhibitor?.catalogName
        requireContext().loadWithPlaceHolder(appPreferenceManager.storageUrl + registration.exhibitor?.logo,
            view.findViewById<ImageView>(R.id.img_exhibitor), R.drawable.exhibitor_place_holder)
        // Takes this exhibitor's products in the current edition with any status but 3, sorted by
        // name. Unlike the public list, approval is not required. A missing exhibitorId queries id
        // 0.
        adapter.addItems(RealmSingleton.realm.where(RMExhibitorProduct::class.java).equalTo("exhibitorId", registration.exhibitorId ?: 0)
            .equalTo("editionId", editionID).notEqualTo("status", 3).sort("name").findAll())
        // The empty text follows the fresh item count: 0 products shows it, 1 or more hides it.
        productEmptyVisibility(adapter.itemCount == 0)
    }

    override fun productEmptyVisibility(visibility: Boolean) {
        view?.findViewById<View>(R.id.text_empty)?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        // Ignored while onViewCreated has not yet set the layout.
        if (::swipeRefresh.isInitialized) swipeRefresh.isRefreshing = refreshing
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        // Opens the detail in the own-product mode, unlike the public list.
        val product = obj as RMExhibitorProduct
        (baseActivity as HomePageActivity).showFragment(
            ProductDetailActivity.newInstance(product.exhibitorProductId, ProductDetailActivity.MY_PRODUCT_INTENT_ACTION))
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(reload)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Releases the presenter only when the fragment itself ends, matching the presenter's
        // creation with the fragment.
        presenter.onViewDestroy()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String?) = MyProductListActivity().apply { arguments = Bundle().apply { putString("title", title) } }
    }
}
