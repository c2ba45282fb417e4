package com.dalnobex.event.dao.model.auth

import com.dalnobex.event.BuildConfig

/** Asks the backend for this app, its editions and their events. */
data class AuthAppRequest(
    val appIdentifier: String = BuildConfig.APPLICATION_ID,
    val platform: String = "android",
    val version: String = BuildConfig.VERSION_NAME
)
