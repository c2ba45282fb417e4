/*
 * Realm-stored announcement with one row per id; read starts false, and title, message and
 * createdAt may be null.
 */
package com.dalnobex.event.networking.response.announcements

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** An announcement of the inbox. */
open class RMNotification : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var title: String? = null
    var message: String? = null
    var createdAt: Date? = null
    var read: Boolean = false
}
