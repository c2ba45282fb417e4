package com.dalnobex.event.networking.response.messaging

import com.dalnobex.event.networking.response.authuser.RMRegistration
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** The latest message of a visitor to the exhibitor; read is set to 0 once the exhibitor opens it. */
open class RMExhibitorAppMessage : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var visitorId: Int? = null
    var toRegistrationId: Int? = null
    var toType: String? = null
    var visitorInfo: RMRegistration? = null
    var message: String? = null
    var createdAt: Date? = null
    /**
     * Nonzero means unread; a row built without a value starts at 0 and so counts as read.
     */
    var read: Int = 0
}
