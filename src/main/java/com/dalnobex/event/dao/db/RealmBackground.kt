/*
 * Wraps one Realm instance, taken from RealmManager, behind a lazily created shared object and
 * offers write helpers, queries, counts and list conversions for any RealmModel class. Many reads
 * also filter on editionId using the mutable editionID field, so callers set that field before
 * querying. Write helpers whose names lack a trailing T call Realm directly and must run inside a
 * write transaction the caller has opened; the T-suffixed ones open their own with
 * executeTransaction. For classes implementing SyncRequired, several fetches leave out rows whose
 * status is 3. destroy drops the shared reference, while destroyAndCloseRealm also closes the
 * Realm through RealmManager.
 */
package com.dalnobex.event.dao.db

import android.util.Log
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.interfaces.SyncRequired
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.RealmManager
import com.dalnobex.event.utils.getString
import io.realm.ImportFlag
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.RealmResults
import java.util.ArrayList

/**
 * Each query runs against the single realm captured at construction, so results and managed
 * objects returned here stay valid only while that instance is open.
 */
class RealmBackground {

    /**
     * Realm instances are confined to the thread that opened them, so this object's methods belong
     * on the thread that first built the singleton.
     */
    var realm: Realm = RealmManager.getInstance()
    /**
     * While this stays -1, every query that adds equalTo("editionId", editionID) matches only rows
     * whose editionId is -1.
     */
    var editionID = -1
    private val asyncResults = ArrayList<RealmResults<*>>()

    /**
     * Leaves the Realm open; the next singleton access builds a new object that calls
     * RealmManager.getInstance again.
     */
    fun destroy() {
        ourInstance = null
    }

    /**
     * Closes before clearing the reference, so the next singleton access starts from a fresh
     * RealmManager instance.
     */
    fun destroyAndCloseRealm() {
        closeRealm()
        ourInstance = null
    }


    /**
     * Any failure while closing is printed and swallowed, so destroyAndCloseRealm still clears the
     * shared reference.
     */
    private fun closeRealm() {
        try {
            RealmManager.closeInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * CHECK_SAME_VALUES_BEFORE_SET writes only fields whose values differ, so unchanged fields
     * raise no change notifications; the returned object is the managed copy, and the call needs
     * an open transaction.
     */
    fun <T : RealmModel> copyObjectSync(response: T): T {
        return realm.copyToRealmOrUpdate(response, ImportFlag.CHECK_SAME_VALUES_BEFORE_SET)
    }

    fun <T : RealmModel> copyObjectSyncWithCheck(response: T): T {
        return realm.copyToRealmOrUpdate(response, ImportFlag.CHECK_SAME_VALUES_BEFORE_SET)
    }

    /**
     * Same write as copyObjectSyncWithCheck, but the managed copy is discarded.
     */
    fun <T : RealmModel> copyObjectWithCheck(response: T) {
        realm.copyToRealmOrUpdate(response, ImportFlag.CHECK_SAME_VALUES_BEFORE_SET)
    }

    /**
     * Without an import flag every field is set, even when its value is unchanged.
     */
    fun <T : RealmModel> copyObjectSyncT(response: T) {
        realm.executeTransaction { realm -> realm.copyToRealmOrUpdate(response) }
    }

    /**
     * insertOrUpdate builds no managed proxy and returns nothing, which makes it cheaper than a
     * copy when the result is not needed.
     */
    fun <T : RealmModel> insertObjectSyncT(response: T) {
        realm.executeTransaction { realm -> realm.insertOrUpdate(response) }
    }

    fun <T : RealmModel> insertObjectSync(response: T) {
        realm.insertOrUpdate(response)
    }

    fun <T : RealmModel> copyListSyncT(response: Iterable<T>){
        realm.executeTransaction { realm -> realm.copyToRealmOrUpdate(response) }
    }

    fun <T : RealmModel> copyListSync(response: Iterable<T>) {
        realm.copyToRealmOrUpdate(response)
    }

    fun <T : RealmModel> copyMutableListSyncT(response: MutableList<T>) {
        realm.executeTransaction { realm -> realm.copyToRealmOrUpdate(response) }
    }

    fun <T : RealmModel> insertListSyncT(response: MutableList<T>) {
        realm.executeTransaction { realm -> realm.insertOrUpdate(response) }
    }

    fun <T : RealmModel> insertListSync(response: MutableList<T>) {
        realm.insertOrUpdate(response)
    }

    /**
     * A MutableList argument resolves to this more specific overload rather than the Iterable one,
     * so lists passed here get the same-value check.
     */
    fun <T : RealmModel> copyListSync(response: MutableList<T>) {
        realm.copyToRealmOrUpdate(response, ImportFlag.CHECK_SAME_VALUES_BEFORE_SET)
    }

    /**
     * The list is serialized to a JSON string by getString and then parsed back by Realm; clazz
     * must match the element type, and the caller must hold a transaction.
     */
    fun <T : RealmModel> createObjectFromJson(clazz: Class<T>, response: MutableList<T>) {
        realm.createOrUpdateAllFromJson(clazz, getString(response))
    }

    /**
     * Deletes every row that matches; when no row matches, the transaction commits with no change.
     */
    fun deleteRowFromTable(aClass: Class<out RealmModel>, columnName: String, columnValue: Int) {
        realm.executeTransaction { realm -> realm.where(aClass).equalTo(columnName, columnValue).findAll().deleteAllFromRealm() }
    }

    fun deleteRealmTable(aClass: Class<out RealmModel>) {
        realm.executeTransaction { realm -> realm.where(aClass).findAll().deleteAllFromRealm() }
    }

    /**
     * Here columnValue is used as the editionId, not the editionID field. findAllAsync returns at
     * once with unloaded results and needs a Looper thread; the listener fires once loading
     * finishes and again after each later change.
     */
    fun <T : RealmModel> fetchRealmResults(aClass: Class<T>, columnValue: Int, dataUpdated: RealmSingleton.RealmChangeCallBack<RealmResults<T>>) {
        val asyncRealmResults: RealmResults<T>
        Log.d("ChangeCalled", "123")

        // SyncRequired entities leave out rows with status 3
        if (SyncRequired::class.java.isAssignableFrom(aClass)) {
            asyncRealmResults = realm.where(aClass).notEqualTo("status", 3).and().equalTo("editionId", columnValue).findAllAsync()
        } else {
            asyncRealmResults = realm.where(aClass).equalTo("editionId", columnValue).findAllAsync()
        }


        // The change set is ignored, so the callback always receives the whole result set.
        val changeListener = OrderedRealmCollectionChangeListener<RealmResults<T>> { results, changeSet ->
            Log.d("ChangeCalled", results.toString())
            dataUpdated.onChange(results)
        }

        // The listener is never removed and the results are kept by this class, as Realm holds
        // them only weakly, so notifications continue for as long as this instance lives.
        asyncResults.add(asyncRealmResults)
        asyncRealmResults.addChangeListener(changeListener)
    }


    /**
     * RealmModel converstions
     * as object
     * or as Copy
     * as Mutable List
     * or as Realm List
     */
    fun selectRecordAsRealmModel(aClass: Class<out RealmModel>, columnName: String, columnValue: Int): RealmModel? {
        // Unlike selectRecordAsJavaModel, neither overload adds the editionId filter.
        return realm.where(aClass).equalTo(columnName, columnValue).findFirst()
    }

    fun selectRecordAsRealmModel(aClass: Class<out RealmModel>): RealmModel? {
        return realm.where(aClass).findFirst()
    }

    /**
     * Returns a live managed object that reflects later writes and becomes invalid once realm is
     * closed.
     */
    fun <T : RealmModel> selectRecordAsJavaModel(clazz: Class<T>, columnName: String, columnValue: Int): T? {
        Log.d("TEST_ABCD", "selectRecordAsJavaModel: "+editionID)

        return realm.where(clazz).equalTo(columnName, columnValue).equalTo("editionId", editionID).findFirst()
    }

    fun <T : RealmModel> selectRecordAsJavaModel(clazz: Class<T>, columnName: String, columnValue: String): T? {
        return realm.where(clazz).equalTo(columnName, columnValue).equalTo("editionId", editionID).findFirst()
    }

    /**
     * Only the first two names and values are read; shorter arrays throw
     * ArrayIndexOutOfBoundsException, and any further entries are ignored.
     */
    fun <T : RealmModel> selectRecordAsJavaModel(clazz: Class<T>, columnNames: Array<String>, columnValues: Array<Int>): T? {
        return realm.where(clazz).equalTo(columnNames[0], columnValues[0]).and().equalTo(columnNames[1], columnValues[1]).equalTo("editionId", editionID).findFirst()
    }

    fun <T : RealmModel> selectRecordAsCopy(clazz: Class<T>, columnName: String, columnValue: Int): T? {
        val model = realm.where(clazz).equalTo(columnName, columnValue).equalTo("editionId", editionID).findFirst()
        // copyFromRealm returns a detached object, so later edits to it are not written back.
        return if (model != null) {
            realm.copyFromRealm(model)
        } else {
            null
        }
    }

    /**
     * String-valued counterpart of the Int lookup above, with the same editionId filter and
     * detached copy.
     */
    fun <T : RealmModel> selectRecordAsCopy(clazz: Class<T>, columnName: String, columnValue: String): T? {
        val model = realm.where(clazz).equalTo(columnName, columnValue).equalTo("editionId", editionID).findFirst()
        return if (model != null) {
            realm.copyFromRealm(model)
        } else {
            null
        }
    }

    /**
     * Returns the first row of the current edition, in whatever order Realm yields it.
     */
    fun <T : RealmModel> selectRecordAsJavaModel(clazz: Class<T>): T? {
        return realm.where(clazz).equalTo("editionId", editionID).findFirst()
    }

    //RealmResults<T>
    fun <T : RealmModel> fetchRealmResult(aClass: Class<T>, columnName: String, columnValue: Int): RealmResults<T> {
        return realm.where(aClass).equalTo(columnName, columnValue).equalTo("editionId", editionID).findAll()
    }

    /**
     * Returns the whole table with no editionId filter.
     */
    fun fetchRealmResult(aClass: Class<out RealmModel>): RealmResults<out RealmModel> {
        return realm.where(aClass).findAll()
    }

    fun <T : RealmModel> fetchRealmResults(aClass: Class<T>, columnName: String, columnValue: Int): RealmResults<T> {
        return realm.where(aClass).equalTo(columnName, columnValue).equalTo("editionId", editionID).findAll()
    }

    /**
     * For example, columnName "status" with columnValue 3 yields the current edition's rows whose
     * status is anything but 3.
     */
    fun <T : RealmModel> fetchActiveRealmResults(aClass: Class<T>, columnName: String, columnValue: Int): RealmResults<T> {
        return realm.where(aClass).notEqualTo(columnName, columnValue).equalTo("editionId", editionID).findAll()
    }

    fun <T : RealmModel> fetchRealmResults(aClass: Class<T>): RealmResults<T> {
        return realm.where(aClass).findAll()
    }

    /**
     * Realm table counts
     */

    fun getTableCountAsLong(aClass: Class<out RealmModel>): Long {
        return realm.where(aClass).count()
    }

    /**
     * The Long count is narrowed with toInt, so counts above Int.MAX_VALUE would wrap.
     */
    fun getTableCountAsInt(aClass: Class<out RealmModel>): Int {
        return realm.where(aClass).count().toInt()
    }

    /**
     * Reads only the first two entries of each array and adds no editionId filter.
     */
    fun getTableCountAsInt(aClass: Class<out RealmModel>, columnNames: Array<String>, columnValues: Array<Int>): Int {
        return realm.where(aClass).equalTo(columnNames[0], columnValues[0]).equalTo(columnNames[1], columnValues[1]).count().toInt()
    }

    fun getRealmInstanceCount() {
        Log.d("RealmInstanceCount", "BackGroundMethod" + Realm.getGlobalInstanceCount(realm.configuration))
    }

    /**
     * Copies the entire table into unmanaged objects held in memory at once.
     */
    fun <T : RealmModel> fetchAsMutableList(clazz: Class<T>): MutableList<T> {
        val results = realm.where(clazz).findAll()
        val mutableList = ArrayList<T>()
        results?.let {
            mutableList.addAll(realm.copyFromRealm(it))
        }

        return mutableList
    }

    /**
     * No editionId filter is applied; the result is a detached copy.
     */
    fun <T : RealmModel> fetchAsMutableList(aClass: Class<T>, columnName: String, columnValue: Int): MutableList<T> {
        var mutableList = mutableListOf<T>()
        val results: RealmResults<T>?

        // SyncRequired entities leave out rows with status 3
        results = if (SyncRequired::class.java.isAssignableFrom(aClass)) {
            realm.where(aClass).equalTo(columnName, columnValue).notEqualTo("status", 3).findAll()
        } else {
            realm.where(aClass).equalTo(columnName, columnValue).findAll()
        }

        results?.let {
            mutableList = realm.copyFromRealm(it)
        }

        return mutableList
    }

    fun <T : RealmModel> getMutableList(results: RealmList<T>): MutableList<T> {
        var finalList = mutableListOf<T>()
       // Opens a separate default Realm and closes it when use ends; the copies are unmanaged, so
       // they remain usable after that instance closes.
       Realm.getDefaultInstance().use {
           it.executeTransaction {
               finalList = it.copyFromRealm(results)
           }
       }
        return finalList
    }

    /**
     * The RealmList is unmanaged and holds detached copies, so edits to it never reach the
     * database.
     */
    fun <T : RealmModel> fetchAsRealmList(aClass: Class<T>, columnName: String, columnValue: Int): RealmList<T> {
        val results = realm.where(aClass).equalTo(columnName, columnValue).findAll()
        val list = RealmList<T>()
        results?.let{
            list.addAll(realm.copyFromRealm(results))
        }
        return list
    }

    fun <T : RealmModel> fetchAsRealmList(aClass: Class<T>): RealmList<T> {
        // SyncRequired entities leave out rows with status 3
     val  results =if (SyncRequired::class.java.isAssignableFrom(aClass)) {
            realm.where(aClass).notEqualTo("status", 3).findAll()
        } else {
            realm.where(aClass).findAll()
        }
        val list = RealmList<T>()
        results?.let{
            list.addAll(realm.copyFromRealm(results))
        }
        return list
    }

    /**
     * Unlike fetchAsRealmList, this adds the managed objects themselves, so the list's elements
     * stay live and tied to realm.
     */
    fun <T : RealmModel> fetchRealmListWithbackLinks(aClass: Class<T>, columnName: String, columnValue: Int): RealmList<T> {
        val focusedResults:RealmResults<T>
        focusedResults = if (SyncRequired::class.java.isAssignableFrom(aClass)) {
            realm.where(aClass).equalTo(columnName, columnValue).notEqualTo("status", 3).notEqualTo("status", 3).findAll()
        } else {
            realm.where(aClass).equalTo(columnName, columnValue).findAll()
        }

        val list = RealmList<T>()
        // subList(0, size) spans every row, so the whole result set is moved into the list.
        list.addAll(focusedResults.subList(0, focusedResults.size))
        return list
    }

    fun <T : RealmModel> inQueryWithBackLinks(aClass: Class<T>, columnName: String, columnValues: Array<Int>): RealmList<T> {
        // Filters only on membership in columnValues, with no editionId or status filter; the list
        // holds managed objects.
        val focusedResults = realm.where(aClass).`in`(columnName, columnValues).findAll()
        val list = RealmList<T>()
        list.addAll(focusedResults.subList(0, focusedResults.size))
        return list
    }

    fun <T : RealmModel> inQuery(aClass: Class<T>, columnName: String, columnValues: Array<Int>): RealmResults<T> {
        return realm.where(aClass).`in`(columnName, columnValues).equalTo("editionId", editionID).findAll()
    }

    /**
     * For example, andColumnValue 5 with columnValues [1, 2] returns rows of the current edition
     * where andColumnName is 5 and columnName is 1 or 2.
     */
    fun <T : RealmModel> inQuery(aClass: Class<T>,andColumnName:String,andColumnValue:Int, columnName: String, columnValues: Array<Int>): RealmResults<T> {
        return realm.where(aClass).equalTo(andColumnName, andColumnValue).`in`(columnName, columnValues).equalTo("editionId", editionID).findAll()
    }

    fun <T : RealmModel> inRealm(aClass: Class<T>, columnName: String, columnValues: Array<Int>): RealmList<T> {
        val focusedResults = realm.where(aClass).`in`(columnName, columnValues).findAll()
        val list = RealmList<T>()
        list.addAll(focusedResults.subList(0, focusedResults.size))
        return list
    }

    /**
     * Both column conditions must hold; the first two array entries are used, as in the other
     * two-column lookups.
     */
    fun <T : RealmModel> fetchRealmListWithbackLinks(aClass: Class<T>, columnNames: Array<String>, columnValues: Array<Int>): RealmList<T> {
        // SyncRequired entities leave out rows with status 3
        val focusedResults = if (SyncRequired::class.java.isAssignableFrom(aClass)) {
            realm.where(aClass).equalTo(columnNames[0], columnValues[0]).and().equalTo(columnNames[1], columnValues[1]).notEqualTo("status", 3).findAll()
        } else {
            realm.where(aClass).equalTo(columnNames[0], columnValues[0]).and().equalTo(columnNames[1], columnValues[1]).findAll()
        }

        val list = RealmList<T>()
        list.addAll(focusedResults.subList(0, focusedResults.size))
        return list
    }

    fun <T : RealmModel> fetchRealmListWithbackLinks(aClass: Class<T>): RealmList<T> {
        // SyncRequired entities leave out rows with status 3
        val focusedResults = if (SyncRequired::class.java.isAssignableFrom(aClass)) {
            realm.where(aClass).notEqualTo("status", 3).findAll()
        } else {
            realm.where(aClass).findAll()
        }
        val list = RealmList<T>()
        list.addAll(focusedResults.subList(0, focusedResults.size))
        return list
    }

    /**
     * Always queries RMExhibitorProduct on two columns, leaves out status 3 and returns live
     * results.
     */
    fun <T : RealmModel> closeableRealmListWithLinkingObjects(columnNames: Array<String>, columnValues: Array<Int>): RealmResults<RMExhibitorProduct> {
        return realm.where(RMExhibitorProduct::class.java)
                .equalTo(columnNames[0], columnValues[0])
                .and()
                .equalTo(columnNames[1], columnValues[1])
                .notEqualTo("status", 3).findAll()

    }

    /**
     * The default string is returned when the table is empty, when every value in the column is
     * null, or when maximumDate throws, for example because the column does not hold dates.
     */
    fun getTimeStamp(aClass: Class<out RealmModel>, columnName: String): String {
        var timestamp = "0000-00-00 00:00:00"
        try {
            val maxDate = realm.where(aClass).maximumDate(columnName)
           DateTimeUtil.getFormattedString(maxDate)
            if (maxDate != null) {
                timestamp = DateTimeUtil.getFormattedString(maxDate)
            }
        } catch (e: Exception) {
        }

        return timestamp
    }

    /**
     * ourInstance is created on the first singleton access and reset to null by destroy and
     * destroyAndCloseRealm.
     */
    companion object {
        private var ourInstance: RealmBackground? = null

        val singleton: RealmBackground
            get() {
                if (ourInstance == null) {
                    ourInstance = RealmBackground()
                }
                return ourInstance!!
            }
    }

    var userRegistrationId=0

}
