package com.dalnobex.event.networking.request.sync

import com.dalnobex.event.dao.db.RealmBackground
import com.dalnobex.event.networking.FailureException
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.service.SaveDataService
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.realm.Realm
import java.util.Date

/**
 * Builds and runs a sync on the calling (worker) thread: per module it sends the newest
 * `updatedAt` stored here and the rows changed here and not yet synced, and stores the rows the
 * backend has changed since.
 */
object CreateSyncRequestUsingAsync {
    /**
     * Shared state of this object: set it before getSyncArray and createSyncParentObject. It stays
     * until changed.
     */
    private var token: String? = null
    private var editionID = 0
    private var cpdFor = -1
    private var loggedIn = false
    private var modules: Collection<String> = SaveDataService.MODULES.keys

    /** Own scalar fields of a row, dates as the backend writes them. */
    private val rowGson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
        .setExclusionStrategies(object : ExclusionStrategy {
            // Fields of any other type are skipped, so linked objects and lists are left out. For
            // example, Int and String fields are kept and RealmList fields are dropped.
            override fun shouldSkipField(f: FieldAttributes): Boolean {
                val type = f.declaredClass
                // java.lang.Boolean is listed because a nullable Boolean is boxed and so is not
                // primitive.
                return !(type.isPrimitive || type == String::class.java || type == Date::class.java ||
                        Number::class.java.isAssignableFrom(type) || type == java.lang.Boolean::class.java)
            }

            // Whole classes are never skipped; only the fields filtered above.
            override fun shouldSkipClass(clazz: Class<*>) = false
        }).create()

    fun setToken(token: String?) {
        this.token = token
    }

    fun setEditionID(editionID: Int) {
        this.editionID = editionID
    }

    fun setCpdFor(cpdFor: Int) {
        this.cpdFor = cpdFor
    }

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    /** The modules to sync; null means all of them. */
    fun setModules(modules: Collection<String>?) {
        // Null resets the selection to every module.
        this.modules = modules ?: SaveDataService.MODULES.keys
    }

    fun getSyncArray(): JsonArray {
        val array = JsonArray()
        // use closes the Realm instance. Rows are copied out with copyFromRealm because Gson reads
        // fields, which are not filled on managed objects.
        Realm.getDefaultInstance().use { realm ->
            for (module in modules) {
                // A module name with no class is skipped.
                val clazz = SaveDataService.MODULES[module] ?: continue
                val unsynced = JsonArray()
                realm.copyFromRealm(realm.where(clazz).findAll())
                    .map { rowGson.toJsonTree(it).asJsonObject }
                    .filter { it.get("isSynced")?.asBoolean == false }
                    .forEach { unsynced.add(it) }
                // Every module gets an entry, even with "data": [], so its timestamp still asks
                // for the backend's changes.
                array.add(JsonObject().apply {
                    addProperty("module", module)
                    addProperty("timestamp", RealmBackground.singleton.getTimeStamp(clazz, "updatedAt"))
                    add("data", unsynced)
                })
            }
        }
        return array
    }

    /**
     * Sends the sync request holding [syncArray] and stores the answer.
     * Returns the modules that got rows; throws [FailureException] when the backend refuses.
     */
    fun createSyncParentObject(syncArray: JsonArray): Set<String> {
        val request = JsonObject().apply {
            addProperty("token", token)
            addProperty("editionId", editionID)
            addProperty("cpdFor", cpdFor)
            addProperty("loggedIn", loggedIn)
            add("sync", syncArray)
        }
        // execute() blocks, so this must run off the main thread.
        val response = NetworkController.getInstance().apiMethods.sync(request).execute()
        // A 2xx answer without data also throws; the message here is the HTTP reason phrase, not
        // the backend's "msg".
        val data = response.body()?.data
            ?: throw FailureException(FailureException.Error(response.code(), response.message()))
        return SaveDataService.save(data)
    }
}
