package com.dalnobex.event.networking.b2b.exhibitor

import com.dalnobex.event.networking.b2b.allpeople.AllPeople

/** An exhibitor's or partner's brands and team members, and whether visitors may chat with it. */
class BrandsAndParticipants {
    var canChat: Int = 0
    var brands: List<Brands> = emptyList()
    /**
     * Team members as directory people; the list is mutable so it can be changed in place.
     */
    var registrations: MutableList<AllPeople> = mutableListOf()
}
