/*
 * Loads master lists for the profile form. Each public call names a list path and goes through
 * getMasterList, which builds the request for the stored edition and runs it with
 * NetworkController. The answer first reaches a main-looper handler here, which parses msg.obj
 * from JSON into a List of MasterData. It then forwards a new message with the same what and data
 * to the caller's handler.
 */
package com.dalnobex.event.master

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.master.model.MasterData
import com.dalnobex.event.networking.NetworkController
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * Loads the master lists of the profile form through the cached B2B service and hands them to a
 * MyHandlerImpl handler as List<MasterData> in msg.obj.
 */
class MasterDataManager(
    private val dataManager: IDataManager,
    private val cacheInterceptor: NetworkController.CacheInterceptor?,
    private val cacheDir: File?
) {
    fun getEntityTypes(handler: Handler) = getMasterList("entity-types", handler)

    fun getCountryList(handler: Handler) = getMasterList("countries", handler)

    private fun getMasterList(list: String, handler: Handler) {
        // cachedB2BApi uses the cached service only when both the interceptor and the cache
        // directory are given.
        val call = cachedB2BApi(cacheInterceptor, cacheDir).getMasterList(list, dataManager.appPreferenceManager.editionId)
        // Returning true from this handler marks the message as handled.
        NetworkController.getInstance().NetworkCall(call, Handler(Looper.getMainLooper()) { msg ->
            val json = msg.obj as? JsonElement
            // Any msg.obj that is not a JsonElement becomes a null list, which is still forwarded,
            // so the caller can act on what.
            val items: List<MasterData>? = json?.let { NetworkController.getInstance().gson.fromJson(it, LIST_TYPE) }
            // Copies the original bundle so the caller sees the same extras.
            handler.sendMessage(Message.obtain(handler, msg.what, items).apply { data = msg.data })
            true
        })
    }

    private companion object {
        /**
         * The anonymous TypeToken subclass keeps the generic type that erasure would drop, so Gson
         * builds MasterData elements rather than maps.
         */
        val LIST_TYPE = object : TypeToken<List<MasterData>>() {}.type
    }
}

/** The B2B service, cached in cacheDir when both are given. */
internal fun cachedB2BApi(interceptor: NetworkController.CacheInterceptor?, cacheDir: File?) =
    if (interceptor != null && cacheDir != null) NetworkController.getInstance().getCachedB2BApi(interceptor, cacheDir)
    else NetworkController.getInstance().b2BApi
