package com.dalnobex.event.utils

import java.util.UUID

/** Ids for rows made on the device before the server gives them its own. */
object GuidGenerator {
    /**
     * Each read makes a new random UUID, so keep the value if the same id is needed twice.
     */
    val guid: String
        get() = UUID.randomUUID().toString()
}
