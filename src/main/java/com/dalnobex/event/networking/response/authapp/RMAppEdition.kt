/*
 * Realm row for one edition as authApp lists it: its branding colours and images, its login-button
 * settings, its B2B URL segment, and links to the edition's details, its event and its CPD
 * settings.
 */
package com.dalnobex.event.networking.response.authapp

import android.graphics.Color
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RMAppEdition : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var eventId: Int = 0
    var editionId: Int = 0
    var name: String = ""
    var status: Int = 0
    var logo: String? = null
    var splashScreen: String? = null
    /**
     * Read by getPrimaryColorInt, where "#FF5722" gives that colour and null falls back to blue.
     */
    var primaryColor: String? = null
    var actionColor: String? = null
    var homeSlider1: String = ""
    var homeSlider2: String? = null
    var homeSlider3: String? = null
    var b2bUrlSegment: String = ""
    var enableLoginButton: Int = 0
    var enableLoginMessage: Int = 0
    var loginMessage: String? = null
    var edition: RMEdition? = null
    var event: RMEvent? = null
    var cpdConfiguration: RMCpdConfiguration? = null

    /** The edition's primary colour ("#RRGGBB"); a missing or unreadable value gives blue. */
    fun getPrimaryColorInt(): Int =
        try { Color.parseColor(primaryColor) } catch (e: Exception) { Color.parseColor("#1976D2") }
}
