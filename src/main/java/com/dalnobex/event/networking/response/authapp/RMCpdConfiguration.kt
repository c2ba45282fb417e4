package com.dalnobex.event.networking.response.authapp

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** CPD (CME code) settings of an edition; sessionBased 1 means codes are entered per session. */
open class RMCpdConfiguration : RealmObject() {
    @PrimaryKey
    var editionId: Int = 0
    var sessionBased: Int = 0
}
