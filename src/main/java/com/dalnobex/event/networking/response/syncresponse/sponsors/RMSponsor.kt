package com.dalnobex.event.networking.response.syncresponse.sponsors

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** A sponsor of the edition; ePoster 1 shows it with the e-badge. */
open class RMSponsor : RealmObject() {
    @PrimaryKey
    var sponsorId: Int = 0
    var editionId: Int = 0
    @JvmField
    var name: String = ""
    var logoThumbnail: String? = null
    var ePoster: Int = 0
    var status: Int = 0

    fun getName(): String = name
}
