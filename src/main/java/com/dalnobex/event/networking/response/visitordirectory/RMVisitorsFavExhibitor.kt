package com.dalnobex.event.networking.response.visitordirectory

import com.dalnobex.event.networking.response.authuser.RMRegistration
import io.realm.RealmObject

/** A visitor who made the user's exhibitor a favourite (exhibitorId 0: the visitor is no exhibitor). */
open class RMVisitorsFavExhibitor : RealmObject() {
    /**
     * There is no primary key, so these rows cannot be updated in place by registrationId.
     */
    var registrationId: Int = 0
    var exhibitorId: Int = 0
    var registration: RMRegistration? = null
}
