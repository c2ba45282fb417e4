package com.dalnobex.event.networking.response.authuser

import android.graphics.Color
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** A registration (visitor, delegate, exhibitor); the logged-in user's one is its login detail. */
open class RMRegistration : RealmObject() {
    @PrimaryKey
    var registrationId: Int = 0
    var editionId: Int = 0
    /**
     * Null when the answer carries no category.
     */
    var registrationCategoryId: Int? = null
    var firstName: String? = null
    var lastName: String? = null
    var userTitle: String? = null
    var entityName: String? = null
    var email: String? = null
    var phone: String? = null
    var timeZone: String? = null
    /** 0 exhibitor, 1 guest, else another persona (see EnumMobilePersona). */
    var mobilePersona: Int = 0
    var exhibitorId: Int? = null
    var exhibitor: RMExhibitor? = null
    var exhibitorAppAccess: Int = 0
    var b2bStatus: Int = 0
    var b2bCompletionProfile: Int = 0
    /** Badge colour of the registration category, "#RRGGBB". */
    var screenColor: String? = null

    /**
     * Joins the names present. For example, "A" and "B" give "A B", "A" and null give "A", and two
     * nulls give "".
     */
    val fullName: String get() = listOfNotNull(firstName, lastName).joinToString(" ")

    /** The badge colour, or null when none (or an unreadable one) is stored. */
    val screenColorInt: Int?
        @JvmName("screenColorIntOrNull") get() = try { Color.parseColor(screenColor) } catch (e: Exception) { null }

    /**
     * The Kotlin property's getter is renamed to screenColorIntOrNull so it does not clash with
     * this method. Java callers get dark grey when no readable colour is stored.
     */
    fun getScreenColorInt(): Int = screenColorInt ?: Color.DKGRAY
}
