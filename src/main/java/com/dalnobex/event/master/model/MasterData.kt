package com.dalnobex.event.master.model

/** One entry of a B2B master list (entity types, countries). */
class MasterData(val id: Int = 0, val value: String? = null)
