/*
 * Stores a country of the edition as a Realm row keyed by countryId, from which Realm can list the
 * speakers that link to it.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor

import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

open class RMCountry : RealmObject() {
    @PrimaryKey
    var countryId: Int = 0
    var editionId: Int = 0
    var countryName: String? = null
    var flagImage: String? = null
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    /**
     * Realm fills this from RMSpeaker.spCountry; it stays null on an unmanaged copy.
     */
    @LinkingObjects("spCountry")
    val countryToSpeakers: RealmResults<RMSpeaker>? = null
}
