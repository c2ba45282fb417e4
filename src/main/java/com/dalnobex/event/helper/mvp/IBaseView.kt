package com.dalnobex.event.helper.mvp

import androidx.annotation.StringRes

/** What presenters call on any view; BaseActivity and BaseFragment implement it. */
interface IBaseView : ICredentialCallback {
    val isNetworkConnected: Boolean
    fun showProgressDialog(message: String?)
    fun hideProgressDialog()
    /**
     * Presenters get string resources through the view instead of holding a Context.
     */
    fun getStringRes(@StringRes resId: Int): String
    fun showCustomMessage(message: String?, isSuccess: Boolean)
    fun showToastMessage(message: String?)
    fun showToastMessage(@StringRes resId: Int)
    fun closeActivity()
}
