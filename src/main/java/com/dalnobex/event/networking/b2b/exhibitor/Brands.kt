package com.dalnobex.event.networking.b2b.exhibitor

/** A brand an exhibitor shows. */
class Brands {
    /**
     * name and logo stay null when the answer omits them.
     */
    var id: Int = 0
    var name: String? = null
    var logo: String? = null
}
