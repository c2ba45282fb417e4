package com.dalnobex.event.ui.home

import com.dalnobex.event.networking.response.appmodules.RMAppModule
import org.parceler.Parcel

/**
 * One app module as the side menu shows it; wrapped with Parceler between the presenter and the
 * view (FetchAppModulesHandler).
 */
@Parcel
class NavigationMenuDetail() {
    /**
     * Parceler needs the empty constructor and public fields.
     */
    @JvmField var name: String = ""
    @JvmField var title: String = ""
    @JvmField var action: String = ""
    @JvmField var moduleOrder: Int = 0
    @JvmField var loginReq: Int = 0

    constructor(module: RMAppModule, rtl: Boolean) : this() {
        name = module.name
        // An Arabic title when RTL and present, else the identifier, else the name.
        title = (if (rtl && !module.moduleIdentifierArabic.isNullOrEmpty()) module.moduleIdentifierArabic else module.moduleIdentifier) ?: module.name
        // A missing action is built from the name. For example, "Visitor Directory" becomes
        // "VISITOR_DIRECTORY" and "E-Posters" becomes "E_POSTERS".
        action = module.action ?: module.name.replace("[\\s-]+".toRegex(), "_").uppercase(java.util.Locale.ENGLISH)
        moduleOrder = module.moduleOrder
        loginReq = module.loginReq
    }
}
