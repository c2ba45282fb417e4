/*
 * Lists an edition's products inside HomePageActivity. onViewCreated sets up the shared list with
 * a HomeProductListAdapter. Every onResume reloads the products from Realm, filters and sorts
 * them, then applies the adapter's filter value again. A tap opens the product's detail fragment
 * in the same activity. The bundle built by newInstance sets the title and decides whether the
 * list is narrowed to one category.
 */
package com.dalnobex.event.ui.product.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.exhibitor.list.filterBy
import com.dalnobex.event.ui.exhibitor.list.setUpItemList
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.product.detail.ProductDetailActivity
import com.dalnobex.event.ui.product.list.adapter.HomeProductListAdapter

/**
 * The edition's approved, active products by name, searchable: those of one category
 * ([TYPE_CATEGORY], the category id as "product_id") or all of them.
 */
class ProductListActivity : BaseFragment(), OnRecyclerViewClickListener {
    /**
     * Set in onViewCreated. onResume and the click handler both read it, and both run after
     * onViewCreated.
     */
    private lateinit var adapter: HomeProductListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_item_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = HomeProductListAdapter(requireContext(), this)
        // With no "title" argument the generic products string is the title. The lambda passes
        // each product's name to the list helper.
        setUpItemList(view, arguments?.getString("title") ?: getString(R.string.products), adapter, 2) { it.name }
    }

    override fun onResume() {
        super.onResume()
        val args = requireArguments()
        // Any type other than TYPE_CATEGORY shows every fetched product. With TYPE_CATEGORY only
        // products whose productCategoryId equals the "product_id" argument stay: product_id 12
        // keeps category 12 and drops the rest.
        val byCategory = args.getInt("type") == TYPE_CATEGORY
        // Reloaded on every resume, so products stored while the screen was away appear. Only rows
        // of this edition with approved 1 and status 1 are fetched. Sorting on the lowercased name
        // puts products without a name first.
        adapter.addItems(RealmSingleton.fetchAsMutableList(RMExhibitorProduct::class.java,
            arrayOf("editionId", "approved", "status"), arrayOf(editionID, 1, 1))
            .filter { !byCategory || it.productCategoryId == args.getInt("product_id") }
            .sortedBy { it.name?.lowercase() })
        // When the adapter holds a filter value, the fresh list is narrowed by it again on name,
        // so a search survives the reload.
        adapter.filter?.let { keyword -> adapter.filterBy(keyword) { it.name } }
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        // The host must be a HomePageActivity, or the cast throws.
        val product = obj as RMExhibitorProduct
        (baseActivity as HomePageActivity).showFragment(ProductDetailActivity.newInstance(product.exhibitorProductId, "", true))
    }

    companion object {
        const val TYPE_CATEGORY = 1

        @JvmStatic
        fun newInstance(productId: Int, title: String?, type: Int) = ProductListActivity().apply {
            arguments = Bundle().apply {
                putInt("product_id", productId)
                putString("title", title)
                putInt("type", type)
            }
        }
    }
}
