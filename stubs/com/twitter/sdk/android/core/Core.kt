// Stand-in for Twitter Kit (com.twitter.sdk.android.core, discontinued, not served): the callback,
// result and error types the app uses.
package com.twitter.sdk.android.core

abstract class Callback<T> {
    abstract fun success(result: Result<T>)
    abstract fun failure(exception: TwitterException)
}

class Result<T>(@JvmField val data: T, @JvmField val response: Any?)

open class TwitterException(message: String?) : RuntimeException(message)

class TwitterAuthException(message: String?) : TwitterException(message)
