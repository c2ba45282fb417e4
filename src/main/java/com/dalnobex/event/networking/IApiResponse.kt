package com.dalnobex.event.networking

/**
 * Result callback of [NetworkController.NetworkCall], called on the main thread.
 */
interface IApiResponse<T> {
    fun onSuccess(response: T)
    /**
     * Gets a FailureException for a refused or empty answer, and otherwise the transport error.
     */
    fun onError(throwable: Throwable)
}
