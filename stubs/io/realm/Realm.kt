// Stand-in for Realm Java (io.realm.Realm): a per-thread, reference-counted handle on the one
// process-wide in-memory store (Store.kt). Writes need a transaction, as in Realm.
package io.realm

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.Closeable
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * No method checks the calling thread here, whereas Realm throws IllegalStateException when an
 * instance is used from a thread other than its own.
 */
class Realm private constructor(val configuration: RealmConfiguration) : Closeable {
    private var count = 0

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    val isClosed: Boolean get() = count == 0
    val isInTransaction: Boolean get() = Store.tx.get() != null

    override fun close() {
        if (count == 0) return
        global.decrementAndGet()
        if (--count == 0) {
            if (isInTransaction) cancelTransaction()
            if (local.get() === this) local.remove()
        }
    }

    fun beginTransaction() {
        check(!isInTransaction) { "The Realm is already in a write transaction" }
        Store.writeLock.lock()
        Store.tx.set(Store.Tx())
        Store.bump()
    }

    fun commitTransaction() {
        checkNotNull(Store.tx.get()) { "Not in a write transaction" }
        Store.tx.remove()
        Store.writeLock.unlock()
        Store.committed()
    }

    fun cancelTransaction() {
        val tx = checkNotNull(Store.tx.get()) { "Not in a write transaction" }
        Store.rollback(tx)
        Store.tx.remove()
        Store.writeLock.unlock()
        Store.bump()
    }

    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
            commitTransaction()
        } catch (e: Throwable) {
            if (isInTransaction) cancelTransaction()
            throw e
        }
    }

    /**
     * Does nothing here; in Realm it moves the instance to the newest version and delivers pending
     * change notifications.
     */
    fun refresh() {}

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery { Store.rows(clazz) }

    fun <E : RealmModel> copyToRealmOrUpdate(obj: E, vararg flags: ImportFlag): E = Store.copyIn(listOf(obj), true)[0]
    fun <E : RealmModel> copyToRealmOrUpdate(objects: Iterable<E>, vararg flags: ImportFlag): MutableList<E> =
        Store.copyIn(objects, true)

    fun insert(obj: RealmModel) { Store.copyIn(listOf(obj), false) }
    fun insert(objects: Collection<RealmModel>) { Store.copyIn(objects, false) }
    fun insertOrUpdate(obj: RealmModel) { Store.copyIn(listOf(obj), true) }
    fun insertOrUpdate(objects: Collection<RealmModel>) { Store.copyIn(objects, true) }

    /** Deep, detached copy of a managed object. */
    fun <E : RealmModel> copyFromRealm(realmObject: E): E = copyFromRealm(listOf(realmObject))[0]

    fun <E : RealmModel> copyFromRealm(realmObjects: Iterable<E>): MutableList<E> {
        val done = IdentityHashMap<Any, Any>()
        return synchronized(Store) {
            realmObjects.mapTo(ArrayList()) {
                require(Store.state(it) == MANAGED) { "Only valid managed objects can be copied from Realm." }
                @Suppress("UNCHECKED_CAST")
                Store.detach(it, done) as E
            }
        }
    }

    fun <E : RealmModel> createOrUpdateAllFromJson(clazz: Class<E>, json: String) = fromJson(clazz, json, true)

    /** Each array element becomes an object; an update only sets the fields whose key the JSON has. */
    private fun <E : RealmModel> fromJson(clazz: Class<E>, json: String, update: Boolean) {
        val gson = Gson()
        val done = IdentityHashMap<Any, Any>()
        synchronized(Store) {
            for (element in JsonParser.parseString(json).asJsonArray) {
                Store.put(gson.fromJson(element, clazz), update, done, element.asJsonObject.keySet())
            }
        }
        Store.bump()
    }

    fun delete(clazz: Class<out RealmModel>) = Store.delete(Store.rows(clazz))

    companion object {
        private val local = ThreadLocal<Realm>()
        private val global = AtomicInteger()
        private var defaultConfig: RealmConfiguration? = null

        /** Starts an empty store, as a fresh app data directory would. */
        @JvmStatic
        fun init(context: Context) {
            Store.reset()
            defaultConfig = RealmConfiguration.Builder().build()
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfig = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm =
            getInstance(checkNotNull(defaultConfig) { "Call `Realm.init(Context)` before calling this method." })

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration): Realm {
            // A thread's open instance is reused whatever its configuration; Realm keeps a
            // separate instance per configuration on each thread.
            val realm = local.get()?.takeUnless { it.isClosed } ?: Realm(configuration).also { local.set(it) }
            realm.count++
            global.incrementAndGet()
            return realm
        }

        // The configuration is ignored: this counts open instances of every configuration, while
        // Realm counts only those of the given one.
        @JvmStatic
        fun getGlobalInstanceCount(configuration: RealmConfiguration): Int = global.get()

        /** The Realm that managed objects, lists and results of this thread report. */
        internal fun current(): Realm =
            local.get() ?: Realm(defaultConfig ?: RealmConfiguration.Builder().build())
    }
}
