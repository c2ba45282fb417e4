package com.dalnobex.event.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The type List<T> for a given element class, so that Gson can read a stored list back.
 */
class ListOf<T>(private val wrapped: Class<T>) : ParameterizedType {

    /**
     * The single type argument is the element class, so List<T> is read with elements of
     * [wrapped].
     */
    override fun getActualTypeArguments(): Array<Type> = arrayOf(wrapped)

    /**
     * Raw type java.util.List, for which Gson builds an ArrayList.
     */
    override fun getRawType(): Type = List::class.java

    override fun getOwnerType(): Type? = null
}
