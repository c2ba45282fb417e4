/*
 * Tests the local data access objects against the app's Realm singleton under Robolectric. Rows
 * are written synchronously through RealmBackground and a DAO query is started. The main looper is
 * then idled so the async result reaches a listener that records every delivery. Counting
 * deliveries shows whether a query answers exactly once, even when repeated before its result
 * lands. It also shows that later writes do not call the listener again.
 */
package com.dalnobex.event.dao.local

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmBackground
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.helper.mvp.IPassRealmResults
import com.dalnobex.event.helper.mvp.IPassRealmResultsAndSections
import com.dalnobex.event.helper.mvp.PassRealmResults
import com.dalnobex.event.helper.mvp.PassRealmResultsAndSections
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.syncresponse.cme.RMCmeLecture
import com.dalnobex.event.networking.response.syncresponse.cme.RMCmeSession
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMCountry
import com.dalnobex.event.networking.response.syncresponse.speakers.RMFavoriteSpeaker
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSection
import com.dalnobex.event.utils.EasyPreference
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import io.realm.Realm
import io.realm.RealmModel
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DaoTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Gives the DAOs preferences, strings and an in-memory SQLite database. The database is closed
     * after each test.
     */
    private val dataManager = object : IDataManager {
        override val appPreferenceManager = AppPreferences(app)
        override val sqLiteDatabase: SQLiteDatabase = SQLiteDatabase.create(null)
        override fun getStringRes(resId: Int) = app.getString(resId)
    }
    /**
     * A getter, so the current singleton is read on every use.
     */
    private val db get() = RealmBackground.singleton

    @After
    fun closeDb() = dataManager.sqLiteDatabase.close()

    /**
     * Async Realm results are handed over on the main looper, so nothing arrives until its queue
     * runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Appends every delivery, so the list size is the number of times the DAO answered.
     */
    private fun <T : RealmModel> collect(list: MutableList<PassRealmResults<T>>) = object : IPassRealmResults<T> {
        override fun handleData(response: PassRealmResults<T>) { list += response }
    }

    /**
     * Each session belongs to edition 7, and time becomes createdAt in milliseconds.
     */
    private fun cme(id: String, user: Int, time: Long, status: Int = 1) = RMCmeSession().also {
        it.id = id; it.userId = user; it.editionId = 7; it.status = status; it.createdAt = Date(time)
    }

    @Test
    fun cmeSessionsOfTheUserArriveOnceThroughTheAsyncFind() {
        // Only "a" and "b" match user 5 with status 1: "other" has user 6 and "removed" has status
        // 3.
        db.copyListSyncT(listOf(cme("b", 5, 2), cme("a", 5, 1), cme("other", 6, 1), cme("removed", 5, 1, status = 3)))
        val got = mutableListOf<PassRealmResults<RMCmeSession>>()
        CMEDao(dataManager).getCmeSessionWise(7, R.id.sort_by_alphabet, 5, collect(got))
        // The query answers asynchronously, so nothing is delivered before the looper runs.
        assertEquals(0, got.size)
        idle()
        assertEquals(listOf("a", "b"), got.single().data!!.map { it.id })
        // A matching row written afterwards must not bring a second delivery.
        db.copyObjectSyncT(cme("c", 5, 3))
        idle()
        assertEquals(1, got.size)

        val lectures = mutableListOf<PassRealmResults<RMCmeLecture>>()
        // With no lectures stored, the single answer carries the no_lectures_found message.
        CMEDao(dataManager).getCmeLectureWise(7, R.id.sort_by_alphabet, 5, collect(lectures))
        idle()
        assertEquals(app.getString(R.string.no_lectures_found), lectures.single().message)
    }

    @Test
    fun aQueryRepeatedBeforeItsResultsArriveIsAnsweredBothTimesAndOnce() {
        db.copyListSyncT(listOf(cme("a", 5, 1)))
        val sessions = mutableListOf<PassRealmResults<RMCmeSession>>()
        val lectures = mutableListOf<PassRealmResults<RMCmeLecture>>()
        val speakers = mutableListOf<PassRealmResultsAndSections<SpeakerSection, RMSpeaker>>()
        val speakerDao = SpeakerDao(dataManager)
        // Each query is started twice before idling, and both calls must be answered once each.
        CMEDao(dataManager).apply { repeat(2) { getCmeSessionWise(7, R.id.sort_by_alphabet, 5, collect(sessions)) } }
        CMEDao(dataManager).apply { repeat(2) { getCmeLectureWise(7, R.id.sort_by_alphabet, 5, collect(lectures)) } }
        // Two speaker queries that differ only in sort order each get their own answer.
        listOf(R.id.sort_by_alphabet, R.id.sort_by_country).forEach { sortBy ->
            speakerDao.getSpeakerList(R.id.sort_by_course, 7, sortBy, false, object : IPassRealmResultsAndSections<SpeakerSection, RMSpeaker> {
                override fun handleData(response: PassRealmResultsAndSections<SpeakerSection, RMSpeaker>) { speakers += response }
            })
        }
        idle()
        assertEquals(listOf(2, 2, 2), listOf(sessions.size, lectures.size, speakers.size))
        db.copyObjectSyncT(cme("c", 5, 3))
        idle()
        assertEquals(2, sessions.size)
        // The call must close every Realm instance it opens, so the global count is unchanged
        // afterwards.
        val instances = Realm.getGlobalInstanceCount(db.realm.configuration)
        db.closeableRealmListWithLinkingObjects<RMExhibitorProduct>(arrayOf("exhibitorId", "editionId"), arrayOf(1, 7))
        assertEquals(instances, Realm.getGlobalInstanceCount(db.realm.configuration))
    }

    @Test
    fun editionsAreReplacedByPrimaryKeyAndOnlyActiveOnesAreListed() {
        // Ids 1 to 3 are stored as active, then id 2 again with status 0. That row replaces the
        // stored one, so the count stays 3 and the active-only fetch lists 1 and 3.
        db.copyListSyncT((1..3).map { n -> RMAppEdition().also { it.id = n; it.status = 1 } })
        db.copyObjectSyncT(RMAppEdition().also { it.id = 2; it.status = 0 })
        assertEquals(3, db.getTableCountAsInt(RMAppEdition::class.java))
        assertEquals(listOf(1, 3), RealmSingleton.fetchAsMutableListActiveOnly(RMAppEdition::class.java, "status", 1).map { it.id })
    }

    private fun speaker(id: Int, name: String, country: Int = 0) = RMSpeaker().also {
        it.id = id; it.editionId = 7; it.speakerFirstName = name
        // Country n is named "C" plus n, and 0 leaves the speaker without a country.
        if (country > 0) it.spCountry = RMCountry().also { c -> c.countryId = country; c.countryName = "C$country"; c.flagImage = "f$country" }
    }

    private fun sections(sortBy: Int): List<Triple<Int, String, Int>> {
        db.copyListSyncT(listOf(speaker(1, "Bob", 2), speaker(2, "Adam", 1), speaker(3, "Anna"), speaker(4, "Alex", 2)))
        var got: PassRealmResultsAndSections<SpeakerSection, RMSpeaker>? = null
        SpeakerDao(dataManager).getSpeakerList(R.id.sort_by_course, 7, sortBy, false,
            object : IPassRealmResultsAndSections<SpeakerSection, RMSpeaker> {
                override fun handleData(response: PassRealmResultsAndSections<SpeakerSection, RMSpeaker>) { got = response }
            })
        idle()
        val s = got!!.sections
        // Each section becomes its key, title and row count. Keys are positions in a list where
        // each header is followed by its rows.
        return (0 until s.size()).map { Triple(s.keyAt(it), s.valueAt(it).title, s.valueAt(it).count) }
    }

    @Test
    fun speakersAreGroupedByFirstLetter() {
        // Speakers 2, 4 and 3 fall under "A", with its header at 0 and rows at 1–3, so "B" starts
        // at 4.
        assertEquals(listOf(Triple(0, "A", 3), Triple(4, "B", 1)), sections(R.id.sort_by_alphabet))
    }

    @Test
    fun speakersAreGroupedByCountryWithOtherForNone() {
        // Speaker 3 has no country and falls under "Other" at 0. C1 starts at 2 and C2, with two
        // rows, at 4.
        assertEquals(listOf(Triple(0, "Other", 1), Triple(2, "C1", 1), Triple(4, "C2", 2)), sections(R.id.sort_by_country))
    }

    @Test
    fun favouriteSpeakersAreTheUsersMarkedOnes() {
        // Makes 5 the current user, whose favourites are queried.
        EasyPreference.with(app).addInt("reg_no", 5).save()
        val speakers = listOf(speaker(1, "Bob"), speaker(2, "Adam"), speaker(3, "Anna"))
        // Every speaker is marked by user 5, but the third has status 3 and must be left out.
        speakers.forEachIndexed { i, sp ->
            sp.favoriteSpeaker = RMFavoriteSpeaker().also { it.speakerId = sp.id; it.editionId = 7; it.userId = 5; it.status = if (i == 2) 3 else 1 }
        }
        db.copyListSyncT(speakers)
        val got = mutableListOf<PassRealmResults<RMSpeaker>>()
        SpeakerDao(dataManager).getSpeakerList(7, collect(got))
        // Compared as a set, since only membership is checked.
        assertEquals(setOf(1, 2), got.single().data!!.map { it.id }.toSet())
    }
}
