package com.dalnobex.event.networking.b2b.allpeople

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A person of the B2B matchmaking directory (exhibitorId 0: not an exhibitor). myFavorite and
 * favoritedMe are 1 when the user marked the person, or the person marked the user.
 */
open class AllPeople : RealmObject() {
    @PrimaryKey
    var registrationId: Int = 0
    var exhibitorId: Int = 0
    var meetingId: Int = 0
    var name: String? = null
    var firstName: String? = null
    var completeName: String? = null
    var entityName: String? = null
    var profilePicture: String? = null
    var online: Int = 0
    var myFavorite: Int = 0
    var favoritedMe: Int = 0
    /**
     * The country is its own linked row; see AllPeopleCountry.
     */
    var country: AllPeopleCountry? = null
    var clientMatchmakingCriterias: ClientMatchmakingCriterias? = null
}
