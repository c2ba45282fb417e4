/*
 * Presenter lifecycle: take a view on attach, drop it on destroy.
 */
package com.dalnobex.event.helper.mvp

interface IBasePresenter<V> {
    fun onViewAttached(view: V)
    fun onViewDestroy()
}
