package com.dalnobex.event.networking

/**
 * An answer the backend refused (HTTP status not 2xx); [error] holds its status and message.
 */
class FailureException(val error: Error) : Exception(error.message) {
    /**
     * code is the HTTP status; message may be empty when none could be read.
     */
    class Error(val code: Int, val message: String)
}
