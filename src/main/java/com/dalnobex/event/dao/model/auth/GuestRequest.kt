package com.dalnobex.event.dao.model.auth

/** Login of a registered user (email and registration number) or, without an email, of a guest. */
class GuestRequest {
    var appEditionId: Int = 0
    var deviceId: String? = null
    var email: String? = null
    /**
     * Nullable, so no registration number is sent for a guest login.
     */
    var registrationID: Int? = null
}
