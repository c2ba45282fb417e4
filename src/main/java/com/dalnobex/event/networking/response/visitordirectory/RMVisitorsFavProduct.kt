package com.dalnobex.event.networking.response.visitordirectory

import com.dalnobex.event.networking.response.authuser.RMRegistration
import io.realm.RealmObject

/** A visitor who made one of the user's products a favourite. */
open class RMVisitorsFavProduct : RealmObject() {
    var registrationId: Int = 0
    /**
     * Nullable, unlike RMVisitorsFavExhibitor.exhibitorId, so a missing value stays null instead
     * of 0.
     */
    var exhibitorId: Int? = null
    var registration: RMRegistration? = null
}
