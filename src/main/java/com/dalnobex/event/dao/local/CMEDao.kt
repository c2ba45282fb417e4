/*
 * Loads CME sessions and CME lectures for one edition and registration number from Realm, sorted
 * on createdAt, and hands each outcome to a caller-supplied handler wrapped in a PassRealmResults.
 * Each get method keeps its live results and a one-shot change listener in fields. Through
 * handleData, the listener reports the data, or a string-resource message when the results are
 * empty. Results reach the handler from inside the listener, not on return, so callers wait for
 * handleData. The remove methods detach the stored listener and check lateinit initialization
 * first, so they can run before any query.
 */
package com.dalnobex.event.dao.local

import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.helper.mvp.IPassRealmResults
import com.dalnobex.event.helper.mvp.PassRealmResults
import com.dalnobex.event.networking.response.syncresponse.cme.RMCmeLecture
import com.dalnobex.event.networking.response.syncresponse.cme.RMCmeSession
import com.dalnobex.event.utils.calculateTimeElapsed
import io.realm.RealmChangeListener
import io.realm.RealmResults

class CMEDao(private val dataManager: IDataManager) {
    private val appPreferences: AppPreferences = dataManager.getAppPreferenceManager()
    /**
     * Listeners and results are kept in fields so the remove methods can reach them later. They
     * stay uninitialized until a query runs with the alphabet sort.
     */
    private lateinit var cmeSessionsChangeListener: RealmChangeListener<RealmResults<RMCmeSession>>
    private lateinit var cmeLecturesChangeListener: RealmChangeListener<RealmResults<RMCmeLecture>>
    private lateinit var cmeSessions: RealmResults<RMCmeSession>
    private lateinit var cmeLectures: RealmResults<RMCmeLecture>
    /**
     * Only R.id.sort_by_alphabet starts a query. With any other sortBy nothing is fetched and the
     * handler is never called. The empty and non-empty outcomes both fill the same
     * PassRealmResults instance.
     */
    fun getCmeSessionWise(editionId: Int, sortBy: Int, registrationNumber: Int, handler: IPassRealmResults<RMCmeSession>) {
        val passRealmResults = PassRealmResults<RMCmeSession>()
        try {
            // The start time is taken before the query, so the elapsed time passed on covers the
            // wait until the listener delivers results.
            val start = System.nanoTime()
            if (sortBy == R.id.sort_by_alphabet) {
                val criteria: MutableMap<String, Any> = HashMap()
                // The map keys are Realm field names. userId is matched against the registration
                // number.
                criteria["editionId"] = editionId
                criteria["userId"] = registrationNumber
                // Calling this again replaces cmeSessions and its listener, so the remove method
                // only reaches the latest query's listener; each listener detaches from its own
                // results.
                cmeSessions = RealmSingleton.fetchRealmResultsDynamicUsingMap(RMCmeSession::class.java, criteria, "createdAt")
                // One-shot listener: detaches itself on the first delivery of results
                cmeSessionsChangeListener = RealmChangeListener { rmCmeSessions: RealmResults<RMCmeSession> ->
                    rmCmeSessions.removeAllChangeListeners()
                    if (!rmCmeSessions.isEmpty()) {
                        passRealmResults.setSuccess(!rmCmeSessions.isEmpty())
                        passRealmResults.setData(rmCmeSessions)
                        handler.handleData(passRealmResults)
                        calculateTimeElapsed("TimeTookCME", System.nanoTime(), start)
                    } else {
                        // For empty results no data is set. A message from
                        // R.string.no_sessions_found is set instead.
                        passRealmResults.setSuccess(rmCmeSessions.isEmpty())
                        val msg = dataManager.getStringRes(R.string.no_sessions_found)
                        passRealmResults.setMessage(msg)
                        handler.handleData(passRealmResults)
                    }
                }
                // The listener is registered after it is stored in its field, so
                // removeSessionsChangeListener detaches this exact instance.
                cmeSessions.addChangeListener(cmeSessionsChangeListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception thrown while building the query or registering the listener reports
            // error code 123 with the exception message. A null message becomes the text "null"
            // through toString().
            passRealmResults.setErrorCode(123)
            passRealmResults.setMessage(e.message.toString())
            handler.handleData(passRealmResults)
        }
    }

    /**
     * Follows the same flow as getCmeSessionWise, but filters with parallel name and value arrays
     * instead of a map. When no lectures match, it reports R.string.no_lectures_found.
     */
    fun getCmeLectureWise(editionId: Int, sortBy: Int, registrationNumber: Int, handler: IPassRealmResults<RMCmeLecture>) {
        val passRealmResults = PassRealmResults<RMCmeLecture>()
        try {
            val start = System.nanoTime()
            if (sortBy == R.id.sort_by_alphabet) {
                // The two arrays pair by index: editionId goes with editionId, and userId goes
                // with registrationNumber.
                val fieldNames = arrayOf("editionId", "userId")
                val fieldValues = arrayOf(editionId, registrationNumber)
                // Calling this again replaces cmeLectures and its listener, so the remove method
                // only reaches the latest query's listener; each listener detaches from its own
                // results.
                cmeLectures = RealmSingleton.fetchRealmResultsDynamic(RMCmeLecture::class.java, fieldNames, fieldValues, "createdAt")
                // One-shot listener: detaches itself on the first delivery of results
                cmeLecturesChangeListener = RealmChangeListener { rmCmeLectures: RealmResults<RMCmeLecture> ->
                    rmCmeLectures.removeAllChangeListeners()
                    if (!rmCmeLectures.isEmpty()) {
                        passRealmResults.setSuccess(!rmCmeLectures.isEmpty())
                        passRealmResults.setData(rmCmeLectures)
                        handler.handleData(passRealmResults)
                        calculateTimeElapsed("TimeTookCME", System.nanoTime(), start)
                    } else {
                        passRealmResults.setSuccess(rmCmeLectures.isEmpty())
                        val msg = dataManager.getStringRes(R.string.no_lectures_found)
                        passRealmResults.setMessage(msg)
                        handler.handleData(passRealmResults)
                    }
                }
                cmeLectures.addChangeListener(cmeLecturesChangeListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            passRealmResults.setErrorCode(123)
            passRealmResults.setMessage(e.message.toString())
            handler.handleData(passRealmResults)
        }
    } //region Remove Realm Listeners

    fun removeSessionsChangeListener() {
        // Both isInitialized checks skip removal when no query or listener has been stored yet,
        // avoiding UninitializedPropertyAccessException.
        if (::cmeSessions.isInitialized) {
            if (::cmeSessionsChangeListener.isInitialized) cmeSessions.removeChangeListener(cmeSessionsChangeListener)
        }
    }

    fun removeLecturesChangeListener() {
        // Uses the same guard as removeSessionsChangeListener, applied to the lecture results and
        // listener fields.
        if (::cmeLectures.isInitialized) {
            if (::cmeLecturesChangeListener.isInitialized) cmeLectures.removeChangeListener(cmeLecturesChangeListener)
        }
    } //endregion

    companion object {
        private val TAG = "CMEDao"
    }
}
