package com.dalnobex.event.networking.b2b.onboarding.request

/** Step 2 of the B2B set-up: company, person and the matchmaking answers. */
class UserInterestAndProfile {
    var token: String? = null
    var editionId: Int = 0
    var entityType: String? = null
    var entityWebsite: String? = null
    var entityMobile: String? = null
    var entityEmail: String? = null
    var entityCountry: String? = null
    var entityAddress: String? = null
    var gender: String? = null
    var bio: String? = null
    var imagePaths: String? = null
    var dynamic: List<Dynamic> = emptyList()
}
