package com.dalnobex.event.api

import com.dalnobex.event.service.SaveDataService

/**
 * The sync modules downloaded after a login: all of them when the edition has no data yet,
 * else only the user's own ones (registration, agenda, favourites, bag, leads, messages, votes).
 * The download itself is [SaveDataService.sync] with these modules.
 */
object ApiDownloadManager {
    /**
     * The modules a logged-in user owns. They are downloaded after a login even when the edition
     * already has data.
     */
    private val credentialServices = listOf(
        "registration", "agenda", "agendaSessions", "favoriteSpeakers", "favoriteExhibitors",
        "favoriteProducts", "myBag", "leads", "messages", "votingAnswers"
    )

    /**
     * Each call returns a new list, so a caller may edit it without changing MODULES or
     * credentialServices.
     */
    @JvmStatic
    fun getAllApiServices(): ArrayList<String> = ArrayList(SaveDataService.MODULES.keys)

    @JvmStatic
    fun getCredentialApiServices(): ArrayList<String> = ArrayList(credentialServices)
}
