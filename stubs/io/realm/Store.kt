// Stand-in for Realm Java's storage engine (io.realm): one process-wide, in-memory store with a
// table of managed instances per model class. Fields are read and written by reflection.
package io.realm

import android.os.Handler
import android.os.Looper
import com.google.gson.annotations.SerializedName
import io.realm.annotations.Ignore
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType
import java.util.Collections
import java.util.Date
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

internal object Store {
    /** A model class: its stored fields (up the class chain), backlink fields and primary key. */
    class Meta(cls: Class<*>) {
        val fields = ArrayList<Field>()
        val backlinks = ArrayList<Field>()
        val byName = HashMap<String, Field>()
        val pk: Field?
        val hasLinks: Boolean

        init {
            var c: Class<*>? = cls
            while (c != null && c != RealmObject::class.java && c != Any::class.java) {
                for (f in c.declaredFields) {
                    val m = f.modifiers
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic ||
                        f.isAnnotationPresent(Ignore::class.java) || byName.containsKey(f.name)) continue
                    f.isAccessible = true
                    if (f.isAnnotationPresent(LinkingObjects::class.java)) backlinks += f else fields += f
                    byName[f.name] = f
                }
                c = c.superclass
            }
            pk = fields.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
            hasLinks = fields.any { RealmModel::class.java.isAssignableFrom(it.type) || List::class.java.isAssignableFrom(it.type) }
        }
    }

    class Table {
        val rows = ArrayList<Any>()
        val byPk = HashMap<Any?, Any>()
    }

    /** A write transaction: what it changed, kept to undo it on cancel. */
    class Tx {
        val tables = IdentityHashMap<Table, Pair<List<Any>, Map<Any?, Any>>>()
        val objects = IdentityHashMap<Any, List<Any?>>()
        val lists = IdentityHashMap<RealmList<*>, List<Any?>>()
    }

    private val metas = ConcurrentHashMap<Class<*>, Meta>()
    private val tables = HashMap<Class<*>, Table>()
    private val states = IdentityHashMap<Any, Int>() // RealmModel objects that are not RealmObjects
    val tx = ThreadLocal<Tx?>()
    val writeLock = ReentrantLock()
    private val listened: MutableSet<RealmResults<*>> = Collections.newSetFromMap(IdentityHashMap())
    private var notifyPending = false
    @Volatile var version = 0L
        private set

    fun meta(c: Class<*>): Meta = metas.getOrPut(c) { Meta(c) }

    fun field(c: Class<*>, name: String): Field =
        meta(c).byName[name] ?: throw IllegalArgumentException("Invalid field name: '$name' in ${c.simpleName}")

    @Synchronized fun bump() { version++ }

    @Synchronized fun reset() {
        tables.clear(); states.clear(); listened.clear(); notifyPending = false; version++
    }

    fun state(o: Any): Int = if (o is RealmObject) o.realmState else synchronized(this) { states[o] ?: UNMANAGED }

    private fun setState(o: Any, s: Int) { if (o is RealmObject) o.realmState = s else states[o] = s }

    private fun table(c: Class<*>) = tables.getOrPut(c) { Table() }

    @Suppress("UNCHECKED_CAST")
    @Synchronized fun <E> rows(c: Class<*>): List<E> = ArrayList(table(c).rows) as List<E>

    fun write(): Tx = tx.get() ?: throw IllegalStateException("Cannot modify managed objects outside of a write transaction.")

    private fun touch(t: Table) { write().tables.getOrPut(t) { ArrayList(t.rows) to HashMap(t.byPk) } }

    private fun touch(o: Any) {
        write().objects.getOrPut(o) { meta(o.javaClass).fields.map { f -> f.get(o).also { if (it is RealmList<*>) touch(it) } } }
    }

    fun touch(l: RealmList<*>) { write().lists.getOrPut(l) { l.toList() } }

    @Synchronized fun rollback(x: Tx) {
        for ((t, saved) in x.tables) {
            t.rows.forEach { setState(it, UNMANAGED) }
            t.rows.clear(); t.rows.addAll(saved.first); t.byPk.clear(); t.byPk.putAll(saved.second)
            t.rows.forEach { setState(it, MANAGED) }
        }
        for ((o, saved) in x.objects) meta(o.javaClass).fields.forEachIndexed { i, f -> f.set(o, saved[i]) }
        for ((l, saved) in x.lists) l.replace(saved)
    }

    /** copyToRealm(OrUpdate) and insert(OrUpdate): stores copies, returns the managed instances. */
    @Suppress("UNCHECKED_CAST")
    fun <E> copyIn(objects: Iterable<E>, update: Boolean): MutableList<E> {
        val done = IdentityHashMap<Any, Any>()
        val out = synchronized(this) { objects.mapTo(ArrayList()) { put(it as Any, update, done, null) as E } }
        bump()
        return out
    }

    /**
     * Stores [src] and, through its links and lists, the objects it refers to. With a primary key
     * and [update], the row with the same key is updated in place (only the fields named in [only],
     * by their JSON names, if given); otherwise a new row is added.
     */
    @Synchronized fun put(src: Any, update: Boolean, done: IdentityHashMap<Any, Any>, only: Set<String>?): Any {
        if (state(src) != UNMANAGED) return src
        done[src]?.let { return it }
        val m = meta(src.javaClass)
        val t = table(src.javaClass)
        val key = m.pk?.get(src)
        var dst = if (m.pk != null) t.byPk[key] else null
        val existing = dst != null
        if (dst != null) {
            require(update) { "Primary key value already exists: $key" }
            touch(dst)
        } else {
            // A private no-argument constructor works here because it is made accessible, while
            // Realm requires a public no-argument constructor in model classes.
            dst = src.javaClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()!!
            touch(t)
            t.rows += dst
            if (m.pk != null) t.byPk[key] = dst
            setState(dst, MANAGED)
            for (f in m.backlinks) f.set(dst, backlinks(dst, f))
        }
        done[src] = dst
        for (f in m.fields) if (!existing || only == null || jsonNames(f).any { it in only }) f.set(dst, stored(f.get(src), f.get(dst), update, done))
        return dst
    }

    private fun jsonNames(f: Field) =
        f.getAnnotation(SerializedName::class.java)?.let { listOf(it.value, *it.alternate) } ?: listOf(f.name)

    @Suppress("UNCHECKED_CAST")
    private fun stored(v: Any?, old: Any?, update: Boolean, done: IdentityHashMap<Any, Any>): Any? = when {
        v is RealmModel -> put(v, update, done, null)
        v is List<*> || (v == null && old is RealmList<*>) -> {
            val items = (v as List<*>?).orEmpty().map { if (it is RealmModel) put(it, update, done, null) else it }
            ((old as? RealmList<Any?>) ?: RealmList()).also { touch(it); it.replace(items); it.managed = true }
        }
        v is Date -> Date(v.time)
        else -> v
    }

    /** The live results behind a @LinkingObjects field of [target]. */
    private fun backlinks(target: Any, f: Field): RealmResults<Any> {
        var type = (f.genericType as ParameterizedType).actualTypeArguments[0]
        if (type is WildcardType) type = type.upperBounds[0]
        val parent = type as Class<*>
        val name = f.getAnnotation(LinkingObjects::class.java).value
        return RealmQuery<Any> { rows(parent) }.add { p ->
            val v = field(p.javaClass, name).get(p)
            v === target || (v is List<*> && v.any { it === target })
        }.findAll()
    }

    /** Deep copy of a stored object (links and lists copied too), detached from the store. */
    fun detach(o: Any, done: IdentityHashMap<Any, Any>): Any {
        done[o]?.let { return it }
        val copy = o.javaClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()!!
        done[o] = copy
        for (f in meta(o.javaClass).fields) f.set(copy, when (val v = f.get(o)) {
            is RealmModel -> detach(v, done)
            is RealmList<*> -> RealmList<Any?>().also { l -> v.forEach { l.add(if (it is RealmModel) detach(it, done) else it) } }
            is Date -> Date(v.time)
            else -> v
        })
        return copy
    }

    /** Removes the objects from their tables and unlinks them from every link and list. */
    fun delete(objects: Collection<Any?>) {
        synchronized(this) {
            val gone: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())
            objects.filterNotNull().filterTo(gone) { state(it) == MANAGED }
            if (gone.isEmpty()) return
            write()
            for (c in gone.map { it.javaClass }.toSet()) {
                val t = table(c)
                touch(t)
                t.rows.removeAll { it in gone }
                t.byPk.values.removeAll { it in gone }
            }
            gone.forEach { setState(it, DELETED) }
            for (t in tables.values) for (o in t.rows) {
                val m = meta(o.javaClass)
                if (m.hasLinks) for (f in m.fields) {
                    val v = f.get(o) ?: continue
                    if (v in gone) { touch(o); f.set(o, null) }
                    else if (v is RealmList<*> && v.any { it in gone }) { touch(o); v.replace(v.filter { it !in gone }) }
                }
            }
        }
        bump()
    }

    /** Values at a field path; a list on the way ("sessions.id") yields one value per element. */
    fun values(o: Any, path: List<String>): List<Any?> {
        var cur = listOf<Any?>(o)
        path.forEachIndexed { i, name ->
            cur = cur.flatMap { x ->
                val v = if (x == null) null else field(x.javaClass, name).get(x)
                if (i < path.size - 1 && v is List<*>) v else listOf(v)
            }
        }
        return cur
    }

    fun same(a: Any?, b: Any?, caseSensitive: Boolean = true): Boolean = when {
        a is Number && b is Number -> compare(a, b) == 0
        a is String && b is String -> a.equals(b, !caseSensitive)
        else -> a == b
    }

    /** Sort order: nulls first, numbers by value, strings case-insensitively first. */
    @Suppress("UNCHECKED_CAST")
    fun compare(a: Any?, b: Any?): Int = when {
        a == null || b == null -> if (a == null) (if (b == null) 0 else -1) else 1
        a is Number && b is Number ->
            if (a is Double || a is Float || b is Double || b is Float) a.toDouble().compareTo(b.toDouble())
            else a.toLong().compareTo(b.toLong())
        a is String && b is String -> a.compareTo(b, true).takeIf { it != 0 } ?: a.compareTo(b)
        a is Comparable<*> -> (a as Comparable<Any>).compareTo(b)
        else -> 0
    }

    /** Changes to [r] are reported to its listeners after each commit. */
    @Synchronized fun listen(r: RealmResults<*>, on: Boolean) { if (on) listened += r else listened -= r }

    fun committed() {
        bump()
        synchronized(this) {
            if (listened.isEmpty() || notifyPending) return
            notifyPending = true
        }
        // Listeners always run on the main looper here, whichever thread added them, while Realm
        // calls them on the looper of the thread that registered them.
        post {
            val all = synchronized(this) { notifyPending = false; listened.toList() }
            all.forEach { it.changed() }
        }
    }

    fun post(r: () -> Unit) { Handler(Looper.getMainLooper()).post(r) }

    /** Stands for the content of a list of objects: which objects, and their direct field values. */
    fun fingerprint(rows: List<*>): Long {
        var h = 1L
        for (o in rows) {
            h = h * 31 + System.identityHashCode(o)
            // Linked objects count only by identity, so a change to a linked object's own fields
            // leaves the value the same and no listener runs, whereas Realm also reports changes
            // to linked objects.
            if (o is RealmModel) for (f in meta(o.javaClass).fields) h = h * 31 + shallowHash(f.get(o))
        }
        return h
    }

    private fun shallowHash(v: Any?): Int = when (v) {
        null -> 0
        is RealmModel -> System.identityHashCode(v)
        is List<*> -> v.fold(7) { h, e -> h * 31 + (if (e is RealmModel) System.identityHashCode(e) else e.hashCode()) }
        else -> v.hashCode()
    }
}
