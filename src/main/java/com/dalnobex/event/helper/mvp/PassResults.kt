/*
 * Result holders a DAO fills and hands to a presenter through the matching IPass callback.
 * PassResult carries the success flag, message and error code. The subclasses add one object, a
 * list, Realm results, or Realm results with section headers.
 */
package com.dalnobex.event.helper.mvp

import android.util.SparseArray
import io.realm.RealmResults

/** Result handed from a DAO to a presenter; written both as properties and Java-style setters. */
open class PassResult {
    var success = false
    var message: String? = null
    var errorCode = 0
    val isSuccess: Boolean get() = success

    /**
     * Renamed on the JVM because the property already generates setSuccess, setMessage and
     * setErrorCode with the same signatures; Java callers use putSuccess and the like.
     */
    @JvmName("putSuccess") fun setSuccess(success: Boolean) { this.success = success }
    @JvmName("putMessage") fun setMessage(message: String?) { this.message = message }
    @JvmName("putErrorCode") fun setErrorCode(errorCode: Int) { this.errorCode = errorCode }
}

class PassDataObject<out T> : PassResult() {
    var data: @UnsafeVariance T? = null
}

class PassList<out T> : PassResult() {
    var list: MutableList<@UnsafeVariance T> = ArrayList()
}

class PassRealmResults<out T> : PassResult() {
    var data: RealmResults<@UnsafeVariance T>? = null

    @JvmName("putData") fun setData(data: RealmResults<@UnsafeVariance T>?) { this.data = data }
}

class PassRealmResultsAndSections<out S, out T> : PassResult() {
    /**
     * Section entries keyed by an int, as FilterSectionAdapter.addItems reads them.
     */
    var sections: SparseArray<@UnsafeVariance S> = SparseArray()
    var data: RealmResults<@UnsafeVariance T>? = null
}

/**
 * Contravariant, so a handler declared for a supertype also accepts results of a subtype.
 */
interface IPassData<in T> {
    fun handleData(response: PassDataObject<T>)
}

interface IPassList<in T> {
    fun handleData(response: PassList<T>)
}

interface IPassRealmResults<in T> {
    fun handleData(response: PassRealmResults<T>)
}

interface IPassRealmResultsAndSections<in S, in T> {
    fun handleData(response: PassRealmResultsAndSections<S, T>)
}
