// Stand-in for Realm Java's io.realm.RealmList: a plain list until it belongs to a stored object;
// then changes need a transaction and unmanaged objects added to it are stored (Store.kt).
package io.realm

class RealmList<E>() : AbstractMutableList<E>() {
    private val items = ArrayList<E>()
    internal var managed = false

    constructor(vararg objects: E) : this() {
        items.addAll(objects)
    }

    val isManaged: Boolean get() = managed
    /**
     * Always true here; Realm gives false after close or after the owning object is deleted.
     */
    val isValid: Boolean get() = true
    /** The Realm of a managed list; null (despite the type, as in Java) for an unmanaged one. */
    val realm: Realm get() = if (managed) Realm.current() else nullOf()

    override val size: Int get() = items.size
    override fun get(index: Int): E = items[index]
    override fun set(index: Int, element: E): E = change { items.set(index, store(element)) }
    override fun add(index: Int, element: E) = change { items.add(index, store(element)) }
    override fun removeAt(index: Int): E = change { items.removeAt(index) }

    fun where() = RealmQuery { ArrayList(items) }
    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING) = where().sort(fieldName, sortOrder).findAll()

    private fun <R> change(block: () -> R): R {
        if (!managed) return block()
        Store.touch(this)
        return synchronized(Store) { block() }.also { Store.bump() }
    }

    @Suppress("UNCHECKED_CAST")
    private fun store(element: E): E =
        if (managed && element is RealmModel) Store.put(element, true, java.util.IdentityHashMap(), null) as E else element

    @Suppress("UNCHECKED_CAST")
    internal fun replace(elements: List<Any?>) {
        items.clear()
        items.addAll(elements as List<E>)
    }
}
