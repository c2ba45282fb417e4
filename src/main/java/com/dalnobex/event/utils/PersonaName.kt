package com.dalnobex.event.utils

import com.dalnobex.event.enums.EnumMobilePersona

/** The user type shown for a registration's persona code (as at login); "" for an unknown code. */
fun getPersonaName(mobilePersona: Int): String = when (mobilePersona) {
    // Codes 0 to 4 map in this order. Any other code, negative ones included, gives "".
    0 -> EnumMobilePersona.EXHIBITOR
    1 -> EnumMobilePersona.GUEST
    2 -> EnumMobilePersona.VISITOR
    3 -> EnumMobilePersona.DELEGATE
    4 -> EnumMobilePersona.ORGANIZER
    else -> null
}?.string ?: ""
