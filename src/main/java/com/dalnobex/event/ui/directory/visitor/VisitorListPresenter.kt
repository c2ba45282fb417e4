/*
 * Fetches the favourited-by data in one network call and uses Gson to split its JSON data object
 * into a product list and an exhibitor list. Success and error both end in bind. bind clears the
 * loading indicators, hands both lists to the view and shows the empty state only when both lists
 * are empty. bind reads view again and returns if it is null, so nothing is bound after the view
 * is gone.
 */
package com.dalnobex.event.ui.directory.visitor

import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.visitordirectory.RMVisitorsFavExhibitor
import com.dalnobex.event.networking.response.visitordirectory.RMVisitorsFavProduct
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/** Loads the visitors who favourited the user's products or exhibitor; a failure shows none. */
class VisitorListPresenter(view: VisitorContract.View) : BasePresenter<VisitorContract.View>(view), VisitorContract.Presenter {

    override fun fetchFavoriteBy(refresh: Boolean) {
        val v = view ?: return
        // The swipe indicator and the progress dialog are used as alternatives. bind hides both,
        // whichever one was shown.
        if (refresh) v.setSwipeRefreshing(true) else v.showProgressDialog(null)
        val network = NetworkController.getInstance()
        val prefs = v.appPreferenceManager
        network.NetworkCall(network.apiMethods.getFavouritedBy(prefs.getString("token"), prefs.editionId), object : IApiResponse<BaseResponse<JsonObject>> {
            override fun onSuccess(response: BaseResponse<JsonObject>) {
                val data = response.data
                // Each key is parsed with a TypeToken so that Gson returns lists of the model
                // types instead of generic maps.
                bind(network.gson.fromJson(data.get("products"), object : TypeToken<List<RMVisitorsFavProduct>>() {}.type),
                    network.gson.fromJson(data.get("exhibitors"), object : TypeToken<List<RMVisitorsFavExhibitor>>() {}.type))
            }

            override fun onError(throwable: Throwable) {
                view?.showToastMessage(throwable.message)
                bind(emptyList(), emptyList())
            }
        })
    }

    private fun bind(products: List<RMVisitorsFavProduct>, exhibitors: List<RMVisitorsFavExhibitor>) {
        val v = view ?: return
        v.hideProgressDialog()
        v.setSwipeRefreshing(false)
        v.onBindFavoriteByList(products)
        v.onBindExhibitorFavoriteByList(exhibitors)
        v.emptyStateVisibility(products.isEmpty() && exhibitors.isEmpty())
    }
}
