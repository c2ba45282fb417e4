package com.dalnobex.event.utils

import io.realm.Realm

/** Keeps one default Realm open for the app until [closeInstance]. */
object RealmManager {
    private var realm: Realm? = null

    /**
     * Opened on first call and reused until closeInstance. The call after that opens a new one.
     */
    fun getInstance(): Realm = realm ?: Realm.getDefaultInstance().also { realm = it }

    fun closeInstance() {
        realm?.close()
        realm = null
    }
}
