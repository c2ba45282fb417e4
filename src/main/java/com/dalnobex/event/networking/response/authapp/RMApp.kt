/*
 * Realm row for the app itself, keyed by id; editionRealmList links its stored editions and starts
 * as an empty list.
 */
package com.dalnobex.event.networking.response.authapp

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RMApp : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var androidVersion: String = ""
    var status: Int = 0
    var showOfflineImage: Int = 0
    var offlineImage: String? = null
    var editionRealmList: RealmList<RMAppEdition> = RealmList()
}
