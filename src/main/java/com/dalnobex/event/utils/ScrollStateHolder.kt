/*
 * Keeps scroll states by key in a map that is read from, and written back to, one nested Bundle
 * under a fixed key across recreation.
 */
package com.dalnobex.event.utils

import android.os.Bundle
import android.os.Parcelable

/** Keeps list scroll states by key across recreation. */
class ScrollStateHolder(savedInstanceState: Bundle?) {

    private val states = HashMap<String, Parcelable?>()

    init {
        // A missing saved state or nested bundle leaves the map empty.
        savedInstanceState?.getBundle(KEY)?.let { bundle ->
            bundle.keySet().forEach { states[it] = bundle.getParcelable(it) }
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        // Null states are written as well, so their keys survive the round trip.
        outState.putBundle(KEY, Bundle().apply { states.forEach { (k, v) -> putParcelable(k, v) } })
    }

    private companion object {
        const val KEY = "scroll_state_bundle"
    }
}
