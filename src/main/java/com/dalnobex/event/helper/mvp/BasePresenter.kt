package com.dalnobex.event.helper.mvp

/** Holds the view between onViewAttached and onViewDestroy; callers use both property and getter forms. */
abstract class BasePresenter<V : IBaseView?>(view: V) : IBasePresenter<V> {
    /**
     * The renamed getters keep the JVM signatures apart from getView() and isViewAttached() below.
     */
    @get:JvmName("view")
    var view: V? = view
        private set

    val isViewAttached: Boolean
        @JvmName("viewAttached") get() = view != null

    fun getView(): V? = view

    fun isViewAttached(): Boolean = view != null

    override fun onViewAttached(view: V) {
        this.view = view
    }

    override fun onViewDestroy() {
        view = null
    }
}
