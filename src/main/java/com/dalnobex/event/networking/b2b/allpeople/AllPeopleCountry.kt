package com.dalnobex.event.networking.b2b.allpeople

import io.realm.RealmObject

/** The country of a person of the directory. */
open class AllPeopleCountry : RealmObject() {
    /**
     * There is no primary key, so each stored copy is a separate row.
     */
    var countryName: String? = null
    var flagImage: String? = null
}
