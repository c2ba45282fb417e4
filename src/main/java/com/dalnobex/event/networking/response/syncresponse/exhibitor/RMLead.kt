package com.dalnobex.event.networking.response.syncresponse.exhibitor

import com.dalnobex.event.networking.response.syncresponse.interfaces.SyncRequired
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A business card left with an exhibitor, from its page (source "organization") or a product's. */
open class RMLead : RealmObject(), SyncRequired {
    @PrimaryKey
    var exhibitorLeadId: Int = 0
    var registrationId: Int = 0
    var editionId: Int = 0
    var name: String? = null
    var phone: String? = null
    var email: String? = null
    var company: String? = null
    var note: String? = null
    var status: Int = 0
    var leadStatus: String? = null
    var createdByName: String? = null
    var createdAt: Date? = null
    var updatedAt: Date? = null
    /** True for a lead made on this device and not yet sent. */
    var create: Boolean = false
    var source: String? = null
    var sourceId: Int = 0
    @JvmField
    var isSynced: Boolean = false
    var exhibitorProducts: RealmList<RMExhibitorProduct> = RealmList()
    /**
     * RMLeadProduct rows, each with its own status, kept apart from the plain exhibitorProducts
     * list.
     */
    var products: RealmList<RMLeadProduct> = RealmList()

    var synced: Boolean
        get() = isSynced
        set(value) { isSynced = value }
    /**
     * A read-only alias of create that holds no state of its own.
     */
    val isCreate: Boolean get() = create
}
