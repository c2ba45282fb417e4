package com.dalnobex.event.enums

/** User personas; string is the user type stored in the session ("USER_TYPE"). */
enum class EnumMobilePersona(val string: String) {
    /**
     * Each string must match the stored user type exactly, capitals included.
     */
    EXHIBITOR("Exhibitor"),
    GUEST("Guest"),
    VISITOR("Visitor"),
    DELEGATE("Delegate"),
    ORGANIZER("Organizer")
}
