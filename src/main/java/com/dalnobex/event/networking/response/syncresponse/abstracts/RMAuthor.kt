/*
 * Holds one abstract author as a Realm row keyed by id, reached through RMAbstract.authors.
 */
package com.dalnobex.event.networking.response.syncresponse.abstracts

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RMAuthor : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var name: String? = null
    var registrationId: Int = 0
    var meetingId: Int = 0
}
