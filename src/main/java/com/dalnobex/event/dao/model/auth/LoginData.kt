package com.dalnobex.event.dao.model.auth

import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.networking.response.authuser.RMRegistration

/** Answer of a login: the session token and, for a registered user, the registration. */
class LoginData {
    var token: String? = null
    /**
     * Null when the answer holds no registration, as for a guest.
     */
    var registration: RMRegistration? = null
    var profileDetail: ProfileDetail? = null
}
