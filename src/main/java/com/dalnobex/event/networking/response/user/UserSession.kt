package com.dalnobex.event.networking.response.user

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** The signed-in (or guest) user of one app edition. */
open class UserSession : RealmObject() {
    /**
     * Keyed by appId, so one row per app holds the current session.
     */
    @PrimaryKey
    var appId: Int = 0
    var editionId: Int = 0
    var eventId: Int = 0
    var accessToken: String? = null
    var userId: Int = 0
    var userType: String? = null
    var profileDetail: String? = null
}
