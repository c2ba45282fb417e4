package com.dalnobex.event.dao.remote.exception

/** A web service call that could not be made or answered. */
class WebServiceException(message: String?, cause: Throwable? = null) : Exception(message, cause)
