package com.dalnobex.event.networking.response.appmodules

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** A menu entry of the home screen; the screen it opens is chosen by [action]. */
open class RMAppModule : RealmObject() {
    @PrimaryKey
    var appModuleId: Int = 0
    var editionId: Int = 0
    var name: String = ""
    var type: String? = null
    var moduleIdentifier: String? = null
    var moduleIdentifierArabic: String? = null
    var moduleOrder: Int = 0
    var loginReq: Int = 0
    var status: Int = 0
    var desc: String? = null
    var action: String? = null
    /**
     * A drawable resource id; 0 means none is set, since 0 is never a valid resource id.
     */
    var menuIconDrawable: Int = 0

    /** Modules are the same entry when their actions are (the menu looks entries up by action). */
    override fun equals(other: Any?): Boolean = other is RMAppModule && other.action == action

    /**
     * Matches equals. Two modules whose action is null are equal and both hash to 0.
     */
    override fun hashCode(): Int = action?.hashCode() ?: 0
}
