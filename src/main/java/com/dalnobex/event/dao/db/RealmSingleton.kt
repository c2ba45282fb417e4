/*
 * Wraps Realm reads and writes in flat helper calls. The private builders all, active, match and
 * top put each query together. Methods then either copy rows out with copyFromRealm, giving
 * detached lists that change without a transaction, return live RealmResults, or start
 * findAllAsync queries whose rows arrive later. Writes queued through write run on the main looper
 * and report back through RealmCallBack. Every call reads realm again, so it works on whatever
 * Realm RealmBackground.singleton holds at that moment.
 */
package com.dalnobex.event.dao.db

import android.os.Handler
import android.os.Looper
import com.dalnobex.event.networking.response.syncresponse.interfaces.SyncRequired
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import java.util.Date

/**
 * Realm helper the screens call. It works on the Realm of [RealmBackground.singleton] and hands
 * the calls that class already has over to it. List queries leave out SyncRequired rows with
 * status 3 (deleted, not yet synced) unless the name says WithOutStatus; single-row lookups keep them.
 */
object RealmSingleton {

    /**
     * Outcome of a queued write: onSuccess after the commit, or onFailed with the exception.
     * onFailed defaults to onError, which does nothing by default, so implementers need only
     * onSuccess.
     */
    interface RealmCallBack {
        fun onSuccess()
        fun onFailed(error: Throwable) = onError(error)
        fun onError(error: Throwable) {}
    }

    interface RealmChangeCallBack<T> {
        fun onChange(t: T)
    }

    /**
     * Gets the listener itself along with the results, so the caller can detach it once it has
     * what it needs.
     */
    interface CallBackWithChangeListener<T> {
        fun onChange(t: T, changeListener: RealmChangeListener<T>)
    }

    /**
     * Looked up on each access and never stored here.
     */
    private val background: RealmBackground get() = RealmBackground.singleton

    /**
     * JvmName gives Java callers realmInstance() for this getter, so the explicit getRealm below
     * does not clash with it on the JVM.
     */
    @get:JvmName("realmInstance")
    val realm: Realm get() = background.realm

    fun getRealm(): Realm = realm

    private fun <T : RealmModel> all(clazz: Class<T>): RealmQuery<T> = realm.where(clazz)

    /**
     * Adds status != 3 only when the class implements SyncRequired, checked on the class object;
     * any other model gets the plain query.
     */
    private fun <T : RealmModel> active(clazz: Class<T>): RealmQuery<T> =
        if (SyncRequired::class.java.isAssignableFrom(clazz)) all(clazz).notEqualTo("status", 3) else all(clazz)

    /**
     * Adds one equalTo per name, pairing names[i] with values[i]. values must be at least as long
     * as names, and each value must be a String or an Int, because anything else fails the Int
     * cast. An empty names array leaves the query unfiltered.
     */
    private fun <T : RealmModel> RealmQuery<T>.match(names: Array<String>, values: Array<out Any>): RealmQuery<T> {
        names.forEachIndexed { i, name ->
            val value = values[i]
            if (value is String) equalTo(name, value) else equalTo(name, value as Int)
        }
        return this
    }

    /**
     * A limit of 0 or less means no limit: top(0) reads all rows, and top(20) reads the first 20
     * after sorting.
     */
    private fun <T : RealmModel> RealmQuery<T>.top(limit: Long): RealmQuery<T> = if (limit > 0) limit(limit) else this

    // region writes: the *Async ones run on the main looper after the call returns, as Realm's own
    // async transactions deliver their callbacks there.
    private fun write(callBack: RealmCallBack, block: (Realm) -> Unit) {
        // Each call makes a Handler on the main looper and only posts the block, so code after the
        // call runs before the write does.
        Handler(Looper.getMainLooper()).post {
            try {
                // executeTransaction commits, or cancels the transaction when the block throws and
                // rethrows into the catch below.
                realm.executeTransaction { block(it) }
            } catch (e: Throwable) {
                callBack.onFailed(e)
                // Leaves only the posted lambda, so onSuccess is skipped.
                return@post
            }
            // Sits outside the try, so an exception thrown by onSuccess itself is not passed to
            // onFailed.
            callBack.onSuccess()
        }
    }

    /**
     * copyToRealmOrUpdate replaces a stored row that has the same primary key, or adds a new one.
     */
    fun <T : RealmModel> insertObjectAsync(model: T, callBack: RealmCallBack) = write(callBack) { it.copyToRealmOrUpdate(model) }

    /**
     * model!! throws inside the transaction when model is null, so the failure reaches
     * callBack.onFailed rather than the caller.
     */
    fun <T : RealmModel> insertObjectASyncT(model: T?, callBack: RealmCallBack) = write(callBack) { it.insertOrUpdate(model!!) }

    /**
     * insertOrUpdate writes the rows without creating managed objects for the caller.
     */
    fun <T : RealmModel> insertListAsyncT(list: List<T>, callBack: RealmCallBack) = write(callBack) { it.insertOrUpdate(list) }

    fun <T : RealmModel> copyListAsyncT(list: List<T>, callBack: RealmCallBack) = write(callBack) { it.copyToRealmOrUpdate(list) }

    fun <T : RealmModel> insertObjectSyncT(model: T) = background.insertObjectSyncT(model)

    fun deleteRealmTable(clazz: Class<out RealmModel>) = background.deleteRealmTable(clazz)

    /**
     * All classes are cleared in one transaction, so if any delete throws, none is applied; unlike
     * write, it runs at once.
     */
    fun deleteFromRealm(classes: List<Class<out RealmModel>>) {
        realm.executeTransaction { r -> classes.forEach { r.delete(it) } }
    }

    /**
     * Null in, null out; otherwise a detached copy whose fields no longer follow later changes to
     * the row.
     */
    fun <T : RealmModel> copFromRealm(model: T?): T? = model?.let { realm.copyFromRealm(it) }
    // endregion

    // region single rows and counts
    fun selectRecordAsRealmModel(clazz: Class<out RealmModel>, columnName: String, columnValue: Int): RealmModel? =
        background.selectRecordAsRealmModel(clazz, columnName, columnValue)

    /**
     * findFirst gives a live managed row tied to this Realm, or null when no row matches.
     */
    fun <T : RealmModel> selectRecordAsJavaModel(clazz: Class<T>, columnName: String, columnValue: Int): T? =
        all(clazz).equalTo(columnName, columnValue).findFirst()

    fun <T : RealmModel> selectRecordAsJavaModel(clazz: Class<T>, columnNames: Array<String>, columnValues: Array<Int>): T? =
        all(clazz).match(columnNames, columnValues).findFirst()

    /**
     * This alias and the next two run the same array lookup as selectRecordAsJavaModel.
     */
    fun <T : RealmModel> selectRecordAsJavaModelForThree(clazz: Class<T>, columnNames: Array<String>, columnValues: Array<Int>): T? =
        selectRecordAsJavaModel(clazz, columnNames, columnValues)

    fun <T : RealmModel> selectRecordWithoutStatus(clazz: Class<T>, columnNames: Array<String>, columnValues: Array<Int>): T? =
        selectRecordAsJavaModel(clazz, columnNames, columnValues)

    fun <T : RealmModel> fetchRealmModelDynamic(clazz: Class<T>, columnNames: Array<String>, columnValues: Array<Int>): T? =
        selectRecordAsJavaModel(clazz, columnNames, columnValues)

    /**
     * The copy can still be used after the Realm changes, because it is unmanaged.
     */
    fun <T : RealmModel> selectRecordAsCopy(clazz: Class<T>, columnName: String, columnValue: Int): T? =
        copFromRealm(selectRecordAsJavaModel(clazz, columnName, columnValue))

    fun <T : RealmModel> selectRecordAsCopy(clazz: Class<T>, columnNames: Array<String>, columnValues: Array<Int>): T? =
        copFromRealm(selectRecordAsJavaModel(clazz, columnNames, columnValues))

    /** The module whose moduleIdentifier is [identifier] in the edition. */
    fun <T : RealmModel> getModuleIdentifier(clazz: Class<T>, identifier: String, editionId: Int): T? =
        all(clazz).equalTo("moduleIdentifier", identifier).equalTo("editionId", editionId).findFirst()

    fun getTableCountAsInt(clazz: Class<out RealmModel>): Int = background.getTableCountAsInt(clazz)

    /**
     * These counts use realm.where directly, so unlike the list queries they include status-3
     * rows.
     */
    fun checkCount(clazz: Class<out RealmModel>, columnName: String, columnValue: Int): Long =
        realm.where(clazz).equalTo(columnName, columnValue).count()

    fun checkValueExist(clazz: Class<out RealmModel>, name1: String, value1: Int, name2: String, value2: Int): Long =
        realm.where(clazz).equalTo(name1, value1).equalTo(name2, value2).count()

    /**
     * Same as checkValueExist, but the second column is matched as a String.
     */
    fun checkContains(clazz: Class<out RealmModel>, name1: String, value1: Int, name2: String, value2: String): Long =
        realm.where(clazz).equalTo(name1, value1).equalTo(name2, value2).count()
    // endregion

    // region lists read at once
    fun <T : RealmModel> fetchAsMutableList(clazz: Class<T>, columnName: String, columnValue: Int): MutableList<T> =
        background.fetchAsMutableList(clazz, columnName, columnValue)

    fun <T : RealmModel> fetchAsMutableList(clazz: Class<T>, name1: String, value1: Int, name2: String, value2: Int): MutableList<T> =
        fetchAsMutableList(clazz, arrayOf(name1, name2), arrayOf(value1, value2))

    /**
     * Live results filtered by active are copied into an ordinary list; changes to that list are
     * not written back.
     */
    fun <T : RealmModel> fetchAsMutableList(clazz: Class<T>, propertyNames: Array<String>, propertyValues: Array<Int>): MutableList<T> =
        realm.copyFromRealm(active(clazz).match(propertyNames, propertyValues).findAll())

    /** Rows whose [columnName] equals [activeValue], e.g. editions with status 1. */
    fun <T : RealmModel> fetchAsMutableListActiveOnly(clazz: Class<T>, columnName: String, activeValue: Int): MutableList<T> =
        realm.copyFromRealm(all(clazz).equalTo(columnName, activeValue).findAll())

    /**
     * This spelling and the next both forward to the same RealmBackground call.
     */
    fun <T : RealmModel> fetchRealmListWithBackLinks(clazz: Class<T>, columnNames: Array<String>, columnValues: Array<Int>): RealmList<T> =
        background.fetchRealmListWithbackLinks(clazz, columnNames, columnValues)

    fun <T : RealmModel> fetchRealmListWithBackLink(clazz: Class<T>, columnNames: Array<String>, columnValues: Array<Int>): RealmList<T> =
        background.fetchRealmListWithbackLinks(clazz, columnNames, columnValues)

    /**
     * Synchronous live results: they hold the rows at once and keep updating as the table changes.
     */
    fun <T : RealmModel> fetchRealmResults(clazz: Class<T>, columnName: String, columnValue: Int): RealmResults<T> =
        active(clazz).equalTo(columnName, columnValue).findAll()

    fun <T : RealmModel> fetchRealmResultsWithBackLinks(clazz: Class<T>, columnName: String, columnValue: Int): RealmResults<T> =
        fetchRealmResults(clazz, columnName, columnValue)

    /**
     * in keeps rows whose column holds any of the values: values [4, 9] with editionId 2 gives the
     * rows 4 and 9 of edition 2, sorted ascending.
     */
    fun <T : RealmModel> inQuery(clazz: Class<T>, columnName: String, values: Array<Int>, editionId: Int, sortField: String): RealmResults<T> =
        active(clazz).`in`(columnName, values).equalTo("editionId", editionId).sort(sortField, Sort.ASCENDING).findAll()

    fun <T : RealmModel> inQueryWithBackLink(clazz: Class<T>, columnName: String, values: Array<Int>, name: String, value: Int): RealmResults<T> =
        active(clazz).`in`(columnName, values).equalTo(name, value).findAll()

    fun <T : RealmModel> inQueryWithBackLinkRealmResults(
        clazz: Class<T>, columnName: String, values: Array<Int>, name1: String, value1: Int, name2: String, value2: Int
    ): RealmResults<T> = active(clazz).`in`(columnName, values).equalTo(name1, value1).equalTo(name2, value2).findAll()
    // endregion

    // region async finds: empty results at first, change listeners fire once the rows are there
    fun <T : RealmModel> fetchRealmResultsDynamic(clazz: Class<T>, fieldNames: Array<String>, fieldValues: Array<Int>, sortField: String): RealmResults<T> =
        active(clazz).match(fieldNames, fieldValues).sort(sortField, Sort.ASCENDING).findAllAsync()

    /**
     * Every map value must be an Int because of the cast. Keys and values are read in the map's
     * own order, so each pair stays together.
     */
    fun <T : RealmModel> fetchRealmResultsDynamicUsingMap(clazz: Class<T>, criteria: Map<String, Any>, sortField: String): RealmResults<T> =
        fetchRealmResultsDynamic(clazz, criteria.keys.toTypedArray(), criteria.values.map { it as Int }.toTypedArray(), sortField)

    /**
     * Sorting comes before the limit, so a limit of 5 gives the first five by sortField.
     */
    fun <T : RealmModel> fetchRealmResultsAsync(clazz: Class<T>, names: Array<String>, values: Array<Int>, sortField: String, limit: Long): RealmResults<T> =
        active(clazz).match(names, values).sort(sortField, Sort.ASCENDING).top(limit).findAllAsync()

    fun <T : RealmModel> fetchRealmResultsAsyncThree(clazz: Class<T>, names: Array<String>, values: Array<Int>, sortField: String, limit: Long): RealmResults<T> =
        fetchRealmResultsAsync(clazz, names, values, sortField, limit)

    fun <T : RealmModel> fetchRealmListWithBackLinksAsync(clazz: Class<T>, columnName: String, columnValue: Int): RealmResults<T> =
        active(clazz).equalTo(columnName, columnValue).findAllAsync()

    /**
     * Every row of the class, status 3 included, unfiltered and unsorted.
     */
    fun <T : RealmModel> fetchRealmResultWithOutStatus(clazz: Class<T>): RealmResults<T> = all(clazz).findAllAsync()

    /**
     * distinct keeps one row per distinctField value, and the limit applies after it.
     */
    fun <T : RealmModel> fetchRealmResultWithOutStatusASync(
        clazz: Class<T>, columnName: String, columnValue: Int, sortField: String, sortOrder: Sort, limit: Long, distinctField: String
    ): RealmResults<T> = all(clazz).equalTo(columnName, columnValue).sort(sortField, sortOrder).distinct(distinctField).top(limit).findAllAsync()

    /** People whose name holds [searchedString] (all when null), sorted by the given fields; a limit of 0 reads all. */
    fun <T : RealmModel> fetchRealmResultWithOutStatusAndSort(
        clazz: Class<T>, searchedString: String?, limit: Long = 0, sortField: Array<String>? = null, sortOrder: Array<Sort>? = null
    ): RealmResults<T> {
        var query = all(clazz)
        // A null or empty search skips the filter. Otherwise completeName is matched by a
        // case-insensitive substring, so "ann" matches "Joanna".
        if (!searchedString.isNullOrEmpty()) query = query.contains("completeName", searchedString, io.realm.Case.INSENSITIVE)
        // Sorting needs both arrays, paired by index; if either is null the results are unsorted.
        if (sortField != null && sortOrder != null) query = query.sort(sortField, sortOrder)
        return query.top(limit).findAllAsync()
    }

    /** Rows whose [flagField] (e.g. myFavorite) is 1, optionally searched by name. */
    fun <T : RealmModel> fetchDataWithOutStatus(clazz: Class<T>, flagField: String, typeId: Int, limit: Long, searchedString: String?): RealmResults<T> {
        // Only rows whose flag is exactly 1 are kept; 0, 2 or any other value is left out.
        var query = all(clazz).equalTo(flagField, 1)
        if (!searchedString.isNullOrEmpty()) query = query.contains("completeName", searchedString, io.realm.Case.INSENSITIVE)
        return query.top(limit).findAllAsync()
    }

    /** Rows of the edition matching [names]/[values] that end at or after [date], soonest start first. */
    fun <T : RealmModel> fetchRealmListWithBackLinkMultiple(
        clazz: Class<T>, names: Array<String>, values: Array<Int>, endField: String, date: Date, startField: String, limit: Long
    ): RealmResults<T> =
        active(clazz).match(names, values).greaterThanOrEqualTo(endField, date).sort(startField, Sort.ASCENDING).top(limit).findAllAsync()

    /**
     * One-column form of the query above.
     */
    fun <T : RealmModel> fetchRealmResultsContains(
        clazz: Class<T>, name: String, value: Int, endField: String, date: Date, startField: String, limit: Long
    ): RealmResults<T> = fetchRealmListWithBackLinkMultiple(clazz, arrayOf(name), arrayOf(value), endField, date, startField, limit)

    fun <T : RealmModel> inQueryAsync(clazz: Class<T>, columnName: String, values: Array<Int>, name: String, value: Int): RealmResults<T> =
        active(clazz).`in`(columnName, values).equalTo(name, value).findAllAsync()

    /**
     * Filters by the in-list and by every names[i] = namesValues[i], then sorts ascending and
     * applies the limit.
     */
    fun <T : RealmModel> inQueryAsync(
        clazz: Class<T>, columnName: String, values: Array<Int>, names: Array<String>, namesValues: Array<Int>, sortField: String, limit: Long
    ): RealmResults<T> = active(clazz).`in`(columnName, values).match(names, namesValues).sort(sortField, Sort.ASCENDING).top(limit).findAllAsync()

    fun <T : RealmModel> inQueryAsync(
        clazz: Class<T>, columnName: String, values: Array<Int>, name: String, value: Int, sortField: String,
        callBack: CallBackWithChangeListener<RealmResults<T>>
    ) {
        // The query runs in the background. The listener fires once the first results load and
        // again on every later change, each time passing itself to the callback.
        val results = active(clazz).`in`(columnName, values).equalTo(name, value).sort(sortField, Sort.ASCENDING).findAllAsync()
        results.addChangeListener(object : RealmChangeListener<RealmResults<T>> {
            override fun onChange(t: RealmResults<T>) = callBack.onChange(t, this)
        })
    }

    /** An empty [values] array means no filter on [columnName] (e.g. all courses). */
    fun <T : RealmModel> inQueryWithBackLinkAsync(
        clazz: Class<T>, columnName: String, values: Array<Int>, name: String, value: Int, sortField: String
    ): RealmResults<T> = inQueryWithBackLinkAsync(clazz, columnName, values, name, value, arrayOf(sortField), arrayOf(Sort.ASCENDING))

    fun <T : RealmModel> inQueryWithBackLinkAsync(
        clazz: Class<T>, columnName: String, values: Array<Int>, name: String, value: Int, sortFields: Array<String>, sortOrders: Array<Sort>
    ): RealmResults<T> {
        // The name = value filter always applies; the in-filter applies only when values has
        // entries, so values [] gives every row with that value.
        var query = active(clazz).equalTo(name, value)
        if (values.isNotEmpty()) query = query.`in`(columnName, values)
        // sortFields and sortOrders pair by index.
        return query.sort(sortFields, sortOrders).findAllAsync()
    }
    // endregion
}
