package com.dalnobex.event.dao.model.message

/** A visitor found by the visitor search. */
class VisitorInfo {
    /**
     * Every field is nullable and stays null when the search result leaves it out.
     */
    var registrationId: Int? = null
    var fullName: String? = null
    var entityName: String? = null
    var userTitle: String? = null
}
