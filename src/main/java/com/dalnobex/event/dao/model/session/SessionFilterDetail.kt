package com.dalnobex.event.dao.model.session

/** A filter entry of the session and speaker lists: a category and how many rows it holds. */
class SessionFilterDetail {
    var id: Int = 0
    /**
     * name starts as an empty string, never null.
     */
    var name: String = ""
    var dataCount: Int = 0
}
