/*
 * Queries Realm synchronously on the calling thread, splits and sorts the modules, and posts them
 * in a Bundle to a main-looper Handler, so the view receives them in a later message.
 */
package com.dalnobex.event.ui.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.response.appmodules.RMAppModule
import com.dalnobex.event.ui.base.AppConstants
import org.parceler.Parcels

/**
 * Reads the edition's active app modules from Realm and hands them to the view through
 * FetchAppModulesHandler: the "Visitor" modules and the other (extra) ones, each by module order.
 */
class HomePagePresenter(view: HomePageContract.View) : BasePresenter<HomePageContract.View>(view), HomePageContract.Presenter {

    /**
     * Messages run on the main looper whatever thread posts them, with FetchAppModulesHandler as
     * the callback.
     */
    private val handler = Handler(Looper.getMainLooper(), FetchAppModulesHandler(this, view))

    override fun fetchAppModules(appEditionId: Int, rtl: Boolean) {
        // Only modules with status 1 for the edition are read; an edition without any gives two
        // empty lists.
        val modules = RealmSingleton.fetchAsMutableList(RMAppModule::class.java, "editionId", appEditionId, "status", 1)
        // Any type other than exactly "Visitor", including null, goes to the extra list. Each half
        // keeps query order until the sort below.
        val (visitor, extra) = modules.partition { it.type == VISITOR }
        val data = Bundle().apply {
            putInt("response_code", 200)
            putBoolean("SUCCESS", true)
            // The rtl flag picks the Arabic title wherever one is set.
            putParcelable(VISITOR, Parcels.wrap(visitor.map { NavigationMenuDetail(it, rtl) }.sortedWith(ModuleOrderComparator()).toMutableList()))
            putParcelable(AppConstants.APP_EXTRA_MODULES, Parcels.wrap(extra.map { NavigationMenuDetail(it, rtl) }.sortedWith(ModuleOrderComparator()).toMutableList()))
        }
        handler.sendMessage(handler.obtainMessage(200).apply { setData(data) })
    }

    companion object {
        private const val VISITOR = "Visitor"
    }
}
