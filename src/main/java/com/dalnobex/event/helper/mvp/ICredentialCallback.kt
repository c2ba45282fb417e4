package com.dalnobex.event.helper.mvp

/** Session-level reactions MyHandlerImpl asks of a view (503: log out, 205: pick an edition again). */
interface ICredentialCallback {
    /**
     * Every IBaseView must implement both, as IBaseView extends this interface.
     */
    fun forceLogOut(message: String)
    fun navigateToExSelectionAffinity()
}
