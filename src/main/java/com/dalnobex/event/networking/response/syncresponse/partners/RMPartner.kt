/*
 * Stores a partner as a Realm row keyed by partnerId, with links to its exhibitor and partner
 * type.
 */
package com.dalnobex.event.networking.response.syncresponse.partners

import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A partner of the edition; ePoster 1 shows it with the e-badge and e-posters. */
open class RMPartner : RealmObject() {
    @PrimaryKey
    var partnerId: Int = 0
    var editionId: Int = 0
    var partnerTypeId: Int = 0
    var entityId: Int = 0
    var exhibitorId: Int = 0
    @JvmField
    var name: String = ""
    var description: String? = null
    var entityName: String? = null
    var entityPhone: String? = null
    var entityEmail: String? = null
    var entityWebsite: String? = null
    var logoThumbnail: String? = null
    var logoDefinedSize: String? = null
    var ePoster: Int = 0
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    var exhibitor: RMExhibitor? = null
    var linkOfPartnerType: RMPartnerType? = null

    /**
     * It returns name unchanged, giving Java callers the getter a plain property would have.
     */
    fun getName(): String = name
}
