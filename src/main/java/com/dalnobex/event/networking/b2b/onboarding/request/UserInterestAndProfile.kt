package com.dalnobex.event.networking.b2b.onboarding.request

import com.dalnobex.event.dao.model.product.ProdCategoryResponse.ProductCategoryDetail

/** Step 2 of the B2B set-up and the profile's edits: company, person, the matchmaking answers and the interests. */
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
    /**
     * Sent as [] when there are no answers, never null.
     */
    var dynamic: List<Dynamic> = emptyList()
    /**
     * With NetworkController's Gson, a null here is left out of the request JSON, because Gson
     * drops nulls by default.
     */
    var interestedProductCategories: List<ProductCategoryDetail>? = null
}
