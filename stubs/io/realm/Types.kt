// Stand-in for Realm Java (io.realm): the small types of the API (model base types, listeners,
// flags, configuration) on top of the in-memory store in Store.kt.
package io.realm

interface RealmModel

/** Base class of the models; the state lives in the store (see Store.state). */
abstract class RealmObject : RealmModel {
    @Transient @JvmField internal var realmState = UNMANAGED

    /**
     * Only deletion makes this false here; Realm also gives false once the Realm is closed.
     */
    val isValid: Boolean get() = realmState != DELETED
    val isManaged: Boolean get() = realmState != UNMANAGED
    /** The Realm of a managed object; null (despite the type, as in Java) for an unmanaged one. */
    val realm: Realm get() = if (isManaged) Realm.current() else nullOf()

    fun deleteFromRealm() {
        check(realmState == MANAGED) { "Object is not managed by Realm or already deleted" }
        Store.delete(listOf(this))
    }
}

fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}

interface OrderedCollectionChangeSet

fun interface OrderedRealmCollectionChangeListener<T> {
    fun onChange(t: T, changeSet: OrderedCollectionChangeSet)
}

enum class Sort { ASCENDING, DESCENDING }

enum class Case { SENSITIVE, INSENSITIVE }

/** Accepted and ignored: the store writes every value. */
enum class ImportFlag { CHECK_SAME_VALUES_BEFORE_SET }

class RealmConfiguration private constructor(val schemaVersion: Long) {
    class Builder {
        private var version = 0L
        fun schemaVersion(schemaVersion: Long) = apply { version = schemaVersion }
        fun build() = RealmConfiguration(version)
    }
}

internal const val UNMANAGED = 0
internal const val MANAGED = 1
internal const val DELETED = 2

/** A null typed as T: lets Kotlin members return null where the Java API's platform types do. */
@Suppress("UNCHECKED_CAST")
internal fun <T> nullOf(): T = null as T
