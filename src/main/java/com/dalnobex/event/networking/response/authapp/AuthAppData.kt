package com.dalnobex.event.networking.response.authapp

import io.realm.RealmList

/** The authApp answer: the app, its editions and the base URLs of the backend. */
class AuthAppData {
    var app: RMApp = RMApp()
    var appEditions: RealmList<RMAppEdition> = RealmList()
    /**
     * These URLs stay "", not null, when the answer omits them.
     */
    var storageUrl: String = ""
    var b2bBaseUrl: String = ""
    var abstractBaseUrl: String = ""
}
