package com.dalnobex.event.dao.dataclasses

import com.dalnobex.event.networking.response.syncresponse.partners.RMPartner
import com.dalnobex.event.networking.response.syncresponse.sponsors.RMSponsor

/** A sponsor or a partner logo of the e-badge strip, sorted by its name. */
class EBadgeSponsorsAndPartners(
    val name: String?,
    val type: Int,
    var sponsor: RMSponsor? = null,
    var partner: RMPartner? = null
) {
    /**
     * Null when name is null, so any sort by this key has to allow nulls.
     */
    val sortBy: String? get() = name
}
