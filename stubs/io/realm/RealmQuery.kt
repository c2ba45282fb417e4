// Stand-in for Realm Java's io.realm.RealmQuery and io.realm.RealmResults: queries over the
// in-memory store (Store.kt), and live results re-evaluated after each change.
package io.realm

import java.util.Date

class RealmQuery<E> internal constructor(private val source: () -> List<E>) {
    /** The and-ed tests. */
    private val tests = ArrayList<(Any) -> Boolean>()
    private val steps = ArrayList<(List<E>) -> List<E>>()

    internal fun add(test: (Any) -> Boolean) = apply { tests += test }

    /**
     * Field names are resolved only when a row is tested, so an unknown name throws
     * IllegalArgumentException during evaluation and never on an empty table, whereas Realm
     * rejects it when the condition is added.
     */
    private fun on(fieldName: String, test: (Any?) -> Boolean): RealmQuery<E> {
        val path = fieldName.split('.')
        return add { o -> Store.values(o, path).any(test) }
    }

    private fun cmp(fieldName: String, value: Any, ok: (Int) -> Boolean) = on(fieldName) { it != null && ok(Store.compare(it, value)) }

    fun equalTo(fieldName: String, value: String?, casing: Case = Case.SENSITIVE) =
        on(fieldName) { Store.same(it, value, casing == Case.SENSITIVE) }
    fun equalTo(fieldName: String, value: Int) = on(fieldName) { Store.same(it, value) }
    fun equalTo(fieldName: String, value: Long) = on(fieldName) { Store.same(it, value) }
    /** Other and nullable numbers (Int and Long have their own forms so that literals resolve). */
    fun equalTo(fieldName: String, value: Number?) = on(fieldName) { Store.same(it, value) }
    fun equalTo(fieldName: String, value: Boolean?) = on(fieldName) { Store.same(it, value) }
    fun equalTo(fieldName: String, value: Date?) = on(fieldName) { Store.same(it, value) }

    fun notEqualTo(fieldName: String, value: String?, casing: Case = Case.SENSITIVE) =
        on(fieldName) { !Store.same(it, value, casing == Case.SENSITIVE) }
    fun notEqualTo(fieldName: String, value: Int) = on(fieldName) { !Store.same(it, value) }
    fun notEqualTo(fieldName: String, value: Long) = on(fieldName) { !Store.same(it, value) }
    fun notEqualTo(fieldName: String, value: Number?) = on(fieldName) { !Store.same(it, value) }
    fun notEqualTo(fieldName: String, value: Boolean?) = on(fieldName) { !Store.same(it, value) }

    fun `in`(fieldName: String, values: Array<out Int?>) = on(fieldName) { v -> values.any { Store.same(v, it) } }
    fun `in`(fieldName: String, values: Array<out String?>) = on(fieldName) { v -> values.any { Store.same(v, it) } }

    fun greaterThanOrEqualTo(fieldName: String, value: Int) = cmp(fieldName, value) { it >= 0 }
    fun greaterThanOrEqualTo(fieldName: String, value: Long) = cmp(fieldName, value) { it >= 0 }
    fun greaterThanOrEqualTo(fieldName: String, value: Date) = cmp(fieldName, value) { it >= 0 }

    fun contains(fieldName: String, value: String, casing: Case = Case.SENSITIVE) =
        on(fieldName) { it is String && it.contains(value, casing == Case.INSENSITIVE) }

    fun and() = this

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING) = sort(arrayOf(fieldName), arrayOf(sortOrder))
    fun sort(fieldName1: String, sortOrder1: Sort, fieldName2: String, sortOrder2: Sort) =
        sort(arrayOf(fieldName1, fieldName2), arrayOf(sortOrder1, sortOrder2))
    fun sort(fieldNames: Array<out String>, sortOrders: Array<out Sort>) = apply {
        val paths = fieldNames.map { it.split('.') }
        steps += { rows ->
            rows.sortedWith { a, b ->
                paths.indices.asSequence().map { i ->
                    val c = Store.compare(Store.values(a as Any, paths[i]).firstOrNull(), Store.values(b as Any, paths[i]).firstOrNull())
                    if (sortOrders[i] == Sort.DESCENDING) -c else c
                }.firstOrNull { it != 0 } ?: 0
            }
        }
    }

    fun distinct(fieldName: String, vararg remainingFieldNames: String) = apply {
        val paths = (listOf(fieldName) + remainingFieldNames).map { it.split('.') }
        steps += { rows -> rows.distinctBy { o -> paths.map { Store.values(o as Any, it).firstOrNull() } } }
    }

    /**
     * A limit of 0 gives empty results here, while Realm throws IllegalArgumentException for any
     * limit below 1.
     */
    fun limit(limit: Long) = apply { steps += { it.take(limit.toInt()) } }

    internal fun eval(): List<E> = synchronized(Store) {
        var rows = source().filter { o -> o != null && tests.all { it(o) } }
        for (step in steps) rows = step(rows)
        rows
    }

    private fun numbers(fieldName: String): List<Number> {
        val path = fieldName.split('.')
        return eval().flatMap { Store.values(it as Any, path) }.filterIsInstance<Number>()
    }

    fun count(): Long = eval().size.toLong()
    /**
     * Fields of other types are skipped here, where Realm rejects them; with no Double or Float
     * value found the sum is a Long, so a floating-point field with no rows gives 0L where Realm
     * gives a Double.
     */
    fun sum(fieldName: String): Number = numbers(fieldName).let { n ->
        if (n.any { it is Double || it is Float }) n.sumOf { it.toDouble() } else n.sumOf { it.toLong() }
    }
    fun min(fieldName: String): Number? = numbers(fieldName).minWithOrNull(Store::compare)
    fun maximumDate(fieldName: String): Date? =
        fieldName.split('.').let { p -> eval().flatMap { Store.values(it as Any, p) }.filterIsInstance<Date>().maxOrNull() }

    fun findAll() = RealmResults(this, false)
    /** Empty and not loaded until the main looper runs; then its listeners are called once. */
    fun findAllAsync() = RealmResults(this, true)
    fun findFirst(): E? = eval().firstOrNull()
}

class RealmResults<E> internal constructor(private val query: RealmQuery<E>, async: Boolean) : AbstractList<E>() {
    var isLoaded = !async
        private set
    private var rows: List<E> = emptyList()
    private var seen = -1L
    private val listeners = ArrayList<Any>()
    private var reported = 0L

    init {
        if (async) Store.post {
            synchronized(Store) { isLoaded = true }
            reported = Store.fingerprint(rows())
            fire()
        }
    }

    private fun rows(): List<E> = synchronized(Store) {
        if (isLoaded && seen != Store.version) {
            seen = Store.version
            rows = query.eval()
        }
        rows
    }

    override val size: Int get() = rows().size
    override fun get(index: Int): E = rows()[index]
    /** Iterates over the rows as they are now, so deleting while iterating is safe. */
    override fun iterator(): Iterator<E> = rows().iterator()

    /**
     * Fixed at true here; Realm gives false once its Realm is closed.
     */
    val isValid: Boolean get() = true
    val realm: Realm get() = Realm.current()

    fun where() = RealmQuery { rows() }
    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING) = where().sort(fieldName, sortOrder).findAll()
    fun sort(fieldNames: Array<out String>, sortOrders: Array<out Sort>) = where().sort(fieldNames, sortOrders).findAll()

    fun deleteAllFromRealm(): Boolean {
        val all = rows()
        Store.delete(all)
        return all.isNotEmpty()
    }

    // Nullable like the Java API's platform types; a null listener is refused, as in Realm.
    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>?) = listen(listener)
    fun addChangeListener(listener: OrderedRealmCollectionChangeListener<RealmResults<E>>?) = listen(listener)
    fun removeChangeListener(listener: RealmChangeListener<RealmResults<E>>?) = unlisten(listener)
    fun removeChangeListener(listener: OrderedRealmCollectionChangeListener<RealmResults<E>>?) = unlisten(listener)
    fun removeAllChangeListeners() = synchronized(Store) { listeners.toList().forEach(::unlisten) }

    /**
     * No thread check here, while Realm throws IllegalStateException when a listener is added on a
     * thread without a looper.
     */
    private fun listen(listener: Any?) = synchronized(Store) {
        requireNotNull(listener) { "Listener should not be null" }
        if (listeners.isEmpty() && isLoaded) reported = Store.fingerprint(rows())
        listeners += listener
        Store.listen(this, true)
    }

    private fun unlisten(listener: Any?) = synchronized(Store) {
        listeners -= requireNotNull(listener) { "Listener should not be null" }
        if (listeners.isEmpty()) Store.listen(this, false)
    }

    /** After a commit: calls the listeners if the rows or their values changed. */
    internal fun changed() {
        val now = synchronized(Store) { if (isLoaded) Store.fingerprint(rows()) else reported }
        if (now != reported) {
            reported = now
            fire()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun fire() {
        for (l in synchronized(Store) { listeners.toList() }) when (l) {
            is RealmChangeListener<*> -> (l as RealmChangeListener<RealmResults<E>>).onChange(this)
            is OrderedRealmCollectionChangeListener<*> ->
                (l as OrderedRealmCollectionChangeListener<RealmResults<E>>).onChange(this, changeSet)
        }
    }

    private companion object {
        /**
         * Carries no deletion, insertion or change ranges, unlike Realm's change sets.
         */
        val changeSet = object : OrderedCollectionChangeSet {}
    }
}
