/*
 * Lists the current edition's products whose favourite record has status 1 or 2, sorted by name. A
 * tap pushes the product's detail screen onto the home host's back stack. The overrides hand
 * FavoriteListFragment its adapter and query results, and taps return through onItemViewClick.
 */
package com.dalnobex.event.ui.favorite.product

import android.view.View
import android.view.ViewGroup
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.ui.favorite.FavoriteListFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.product.detail.ProductDetailActivity
import com.dalnobex.event.ui.product.list.adapter.HomeProductListAdapter

/** The products the user marked (favourite status 1 or 2, as the product screen reads it). */
class FavProdListFragment : FavoriteListFragment<RMExhibitorProduct>() {

    override fun createAdapter() = HomeProductListAdapter(requireContext(), this)

    override fun favorites(): List<RMExhibitorProduct> = RealmSingleton.realm.where(RMExhibitorProduct::class.java)
        .equalTo("editionId", editionID).`in`("favoriteProduct.status", arrayOf(1, 2)).sort("name").findAll()

    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        // The rows come from favorites(), so obj is an RMExhibitorProduct here; another type would
        // throw ClassCastException, as would a host other than HomePageActivity in the next line.
        val product = obj as RMExhibitorProduct
        (baseActivity as HomePageActivity).showFragment(ProductDetailActivity.newInstance(product.exhibitorProductId, ""))
    }

    companion object {
        @JvmStatic
        fun newInstance() = FavProdListFragment()
    }
}
