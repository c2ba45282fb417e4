/*
 * Realm row for an event, keyed by id, holding its edition, full name and website.
 */
package com.dalnobex.event.networking.response.authapp

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RMEvent : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var fullName: String? = null
    var website: String? = null
}
