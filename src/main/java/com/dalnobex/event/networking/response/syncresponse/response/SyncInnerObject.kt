package com.dalnobex.event.networking.response.syncresponse.response

import com.google.gson.JsonElement

/** One table of a sync exchange: its name, the time of its newest row, and its rows. */
class SyncInnerObject(
    var name: String = "",
    var updatedAt: String? = null,
    var data: JsonElement? = null
)
