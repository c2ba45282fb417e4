/*
 * Links HomePageActivity and HomePagePresenter: the view calls fetchAppModules, and the modules
 * come back split into visitor and extra lists through onBindExploreList.
 */
package com.dalnobex.event.ui.home

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface HomePageContract {
    interface View : IBaseView {
        fun onBindExploreList(visitor: MutableList<NavigationMenuDetail?>, modules: MutableList<NavigationMenuDetail>)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchAppModules(appEditionId: Int, rtl: Boolean)
    }
}
