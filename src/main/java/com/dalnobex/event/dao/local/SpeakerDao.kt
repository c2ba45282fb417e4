/*
 * Reads speaker records for one event edition from the Realm store and hands them to presenter
 * callbacks wrapped in pass-data objects. The sectioned list path can first narrow the speaker ids
 * to one course item. It then starts an async Realm query sorted by first name, or by country and
 * then first name. It waits for the first change-listener callback, which builds header sections
 * and calls the handler. The favorites list and the single-speaker detail are queried
 * synchronously and delivered before the call returns.
 */
package com.dalnobex.event.dao.local

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.util.SparseArray
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.helper.mvp.IPassData
import com.dalnobex.event.helper.mvp.IPassRealmResults
import com.dalnobex.event.helper.mvp.IPassRealmResultsAndSections
import com.dalnobex.event.helper.mvp.PassDataObject
import com.dalnobex.event.helper.mvp.PassRealmResults
import com.dalnobex.event.helper.mvp.PassRealmResultsAndSections
import com.dalnobex.event.networking.response.syncresponse.items.RMItem
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.networking.response.syncresponse.speakers.RMFavoriteSpeaker
import com.dalnobex.event.networking.response.syncresponse.speakers.RMItemBased
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSection
import com.dalnobex.event.utils.calculateTimeElapsed
import io.realm.RealmChangeListener
import io.realm.RealmList
import io.realm.RealmResults
import io.realm.Sort
import java.util.HashSet
import java.util.Locale

class SpeakerDao(val dataManager: IDataManager) {
    private val db: SQLiteDatabase = dataManager.sqLiteDatabase
    private val appPreferences: AppPreferences = dataManager.appPreferenceManager

    /**
     * Assigned only by the sectioned getSpeakerList when sortBy is the alphabet or country id. The
     * field keeps the async results and their listener referenced until the first delivery.
     */
    private lateinit var speakers: RealmResults<RMSpeaker>
    private lateinit var speakersChangeListener: RealmChangeListener<RealmResults<RMSpeaker>>
    private var sessionsForTrackRealmResults: RealmResults<RMSession>? = null
    private var sessionsForTrackChangeListener: RealmChangeListener<RealmResults<RMSession>>? = null
    private var lecturesRealmResults: RealmResults<RMLecture>? = null
    private var lecturesChangeListener: RealmChangeListener<RealmResults<RMLecture>>? = null

    /**
     * Delivers the current user's favorite speakers for the edition. success is true only for a
     * non-empty list. An empty list is reported with success false, and a thrown exception with
     * errorCode 123 and the exception message.
     */
    fun getSpeakerList(
        editionId: Int,
        handler: IPassRealmResults<RMSpeaker>
    ) {
        val passData = PassRealmResults<RMSpeaker>()
        try {
            val list: RealmResults<RMSpeaker> = getFavoriteSpeakers(editionId)

            if (list.isNotEmpty()) {
                passData.success = true
                passData.message = "Speaker Detail Received successful"
                passData.data = list
                handler.handleData(passData)
            } else {
                passData.success = false
                passData.message = "No Speakers Found"
                handler.handleData(passData)
            }
        } catch (e: Exception) {
            passData.errorCode = 123
            passData.message = e.message.toString()
            handler.handleData(passData)
        }
    }

    /**
     * When courseId equals R.id.sort_by_course, the id set stays empty and no course filter lookup
     * is made. Only the alphabet and country sortBy ids start a query; for any other value the
     * handler is never called.
     */
    fun getSpeakerList(
        courseId: Int,
        editionId: Int,
        sortBy: Int,
        isRefresh: Boolean,
        handler: IPassRealmResultsAndSections<SpeakerSection, RMSpeaker>
    ) {
        val passData = PassRealmResultsAndSections<SpeakerSection, RMSpeaker>()
        try {
            var idsList = HashSet<Int>()
            if (courseId != R.id.sort_by_course)
                idsList = getSpeakerIdsOnly(courseId, editionId)

            // Start time for the elapsed-time log, which measures from here until the async
            // results are handed over.
            val timeStartInNanos = System.nanoTime()
            if (sortBy == R.id.sort_by_alphabet) {
                speakers = RealmSingleton.inQueryWithBackLinkAsync(
                    RMSpeaker::class.java,
                    "id",
                    idsList.toTypedArray(),
                    "editionId",
                    editionId,
                    "speakerFirstName"
                )

                // Removing every listener first makes this callback run once, for the first
                // delivery of the query. Later changes to the speaker table do not call the
                // handler again.
                speakersChangeListener = RealmChangeListener { speakersObj ->
                    speakersObj.removeAllChangeListeners()

                    if (speakersObj.isNotEmpty()) {
                        val array: SparseArray<SpeakerSection> =
                            if (sortBy == R.id.sort_by_alphabet) createSectionByAlphabet(speakersObj)
                            else SparseArray()

                        passData.success = true
                        passData.message = ""
                        passData.sections = array
                        passData.data = speakersObj
                        handler.handleData(passData)
                        calculateTimeElapsed(
                            "SpeakerInTimeTook",
                            System.nanoTime(),
                            timeStartInNanos
                        )
                    } else {
                        passData.success = false
                        passData.message = dataManager.getStringRes(R.string.no_speakers_found)
                        handler.handleData(passData)
                    }
                }

                // The handler is called from this listener when Realm delivers the async results,
                // not from within getSpeakerList itself.
                speakers.addChangeListener(speakersChangeListener)
            } else if (sortBy == R.id.sort_by_country) {
                // Sorting by country name first keeps each country's speakers contiguous, and
                // createSectionByCountry relies on that to build one section per country.
                speakers = RealmSingleton.inQueryWithBackLinkAsync(
                    RMSpeaker::class.java,
                    "id",
                    idsList.toTypedArray(),
                    "editionId",
                    editionId,
                    arrayOf("spCountry.countryName", "speakerFirstName"),
                    arrayOf(Sort.ASCENDING, Sort.ASCENDING)
                )
                speakersChangeListener = RealmChangeListener { speakersObj ->
                    speakersObj.removeAllChangeListeners()
                    if (speakersObj.isNotEmpty()) {
                        val array: SparseArray<SpeakerSection> =
                            if (sortBy == R.id.sort_by_country) createSectionByCountry(speakersObj)
                            else SparseArray()
                        passData.success = true
                        passData.message = ""
                        passData.sections = array
                        passData.data = speakersObj
                        handler.handleData(passData)
                        calculateTimeElapsed(
                            "SpeakerInTimeTook",
                            System.nanoTime(),
                            timeStartInNanos
                        )
                    } else {
                        passData.success = false
                        passData.message = dataManager.getStringRes(R.string.no_speakers_found)
                        handler.handleData(passData)
                    }
                }
                speakers.addChangeListener(speakersChangeListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            passData.errorCode = 123
            passData.message = e.message.toString()
            handler.handleData(passData)
        }

    }

    /**
     * Looks up the RMItemBased row matching the course id and edition, and unions its session and
     * lecture speaker ids. For example, session ids [3, 5] and lecture ids [5, 9] give {3, 5, 9}.
     * When no row matches, the set is empty.
     */
    private fun getSpeakerIdsOnly(courseId: Int, appEditionId: Int): HashSet<Int> {
        Log.d("Speakers", courseId.toString())
        val timeStartInNanos = System.nanoTime()
        val itemBasedSpeakerProjections: RMItemBased? =
            RealmSingleton.selectRecordWithoutStatus(
                RMItemBased::class.java,
                arrayOf("id", "editionId"),
                arrayOf(courseId, appEditionId)
            )
        val filteredSpeakers = HashSet<Int>()
        if (itemBasedSpeakerProjections != null) {
            itemBasedSpeakerProjections.sessionSpeakerIds.let { filteredSpeakers.addAll(it) }
            itemBasedSpeakerProjections.lectureSpeakerIds.let { filteredSpeakers.addAll(it) }
        }

        Log.d("SpeakerIdsList", filteredSpeakers.toString())
        calculateTimeElapsed("SpeakerIdsTimeTook", System.nanoTime(), timeStartInNanos)
        Log.d("SpeakerIdsList", filteredSpeakers.toString())
        return filteredSpeakers
    }

    fun getSetSpeakersIdsFromTable(): HashSet<Int> {
        return setSpeakersIdsFromTable
    }

    /**
     * The getter returns this instance itself, so callers share it and any change they make to it.
     */
    private val setSpeakersIdsFromTable = hashSetOf<Int>()

    /**
     * Fetches the RMItem rows for the course and edition and gathers speaker ids from their
     * sessions. It then queries the speakers with those ids in the edition, synchronously.
     */
    private fun getSpeakers(courseId: Int, appEditionId: Int): List<RMSpeaker> {
        Log.d("Speakers", courseId.toString())
        val items: RealmList<RMItem> =
            RealmSingleton.fetchRealmListWithBackLinks(
                RMItem::class.java,
                arrayOf("id", "editionId"),
                arrayOf(courseId, appEditionId)
            )

        Log.d(
            "ItemSessions1",
            items.where().notEqualTo("sessions.id", 0).findAll().size.toString()
        )
        val speakerIdsList = HashSet<Int>()
        items.forEach { item ->
            if (speakerIdsList.size > 0)
                speakerIdsList.clear()

            Log.d("ItemSessions2", item.sessions.size.toString())
            item.sessions.forEach { session ->
                session.speakers.forEach {
                    speakerIdsList.add(it.id)
                }
            }
        }
        Log.d("SpeakerIdsList", speakerIdsList.toString())
        return RealmSingleton.inQueryWithBackLink(
            RMSpeaker::class.java,
            "id",
            speakerIdsList.toTypedArray(),
            "editionId",
            appEditionId
        )
    }

    /**
     * Takes the speakerId of every favorite row in the edition. It then keeps speakers whose id is
     * in that list, whose favoriteSpeaker.userId equals the stored registration number, and whose
     * editionId matches.
     */
    private fun getFavoriteSpeakers(appEditionId: Int): RealmResults<RMSpeaker> {
        val favSpeakerList = RealmSingleton.fetchAsMutableList(
            RMFavoriteSpeaker::class.java,
            "editionId",
            appEditionId
        ).map { it.speakerId }

        return RealmSingleton.inQueryWithBackLinkRealmResults(
            RMSpeaker::class.java, "id", favSpeakerList.toTypedArray(),
            "favoriteSpeaker.userId", dataManager.appPreferenceManager.registrationNumber,
            "editionId", appEditionId
        )
    }

    /**
     * Expects the results sorted by first name, so equal initials are contiguous. The set detects
     * the first speaker of each new initial, and i counts the speakers of the current section. For
     * Anna, Alex, Ben: A starts at 0 with sectionedPosition 0 and count 2. B starts at index 2
     * with sectionedPosition 2+1=3, leaving room for the A header.
     */
    private fun createSectionByAlphabet(speakerDetails: RealmResults<RMSpeaker>): SparseArray<SpeakerSection> {
        return try {
            val allSections = SparseArray<SpeakerSection>()
            var i = 0
            var sectionCount = 0
            val set = HashSet<String>()
            var speakerSection: SpeakerSection? = null
            for (idx in 0 until speakerDetails.size) {
                // The key is the upper-cased first character of the first name, or "Other" when
                // the speaker or name is null. An empty first name makes substring throw, and the
                // catch then returns no sections at all.
                val section: String =
                    speakerDetails[idx]?.speakerFirstName?.substring(0, 1)?.uppercase(
                        Locale.ENGLISH
                    )
                        ?: "Other"

                if (set.add(section)) {
                    speakerSection = SpeakerSection(idx, section, 1)
                    // Adding the number of earlier headers shifts each header past the rows and
                    // headers before it, giving its index in the combined list.
                    speakerSection.sectionedPosition =
                        speakerSection.firstPosition + sectionCount++
                    allSections.append(speakerSection.sectionedPosition, speakerSection)
                    i = 1
                } else {
                    i++
                    speakerSection?.count = i
                }
            }

            allSections
        } catch (e: Exception) {
            SparseArray<SpeakerSection>()
        }
    }

    /**
     * Builds the same header layout as createSectionByAlphabet, keyed by country name, with
     * "Other" when the speaker or country is missing. Each section's flag comes from its first
     * speaker.
     */
    private fun createSectionByCountry(speakers: RealmResults<RMSpeaker>): SparseArray<SpeakerSection> {
        return try {
            val allSections = SparseArray<SpeakerSection>()
            var i = 0
            var sectionCount = 0
            val set = HashSet<String>()
            var speakerSection: SpeakerSection? = null
            for (idx in 0 until speakers.size) {
                val speaker = speakers[idx]
                val section: String = speaker?.spCountry?.countryName ?: "Other"

                if (set.add(section)) {
                    speakerSection = SpeakerSection(idx, section)
                    speakerSection.flagUrl = speaker?.spCountry?.flagImage
                    speakerSection.count = 1
                    speakerSection.sectionedPosition =
                        speakerSection.firstPosition + sectionCount++
                    allSections.append(speakerSection.sectionedPosition, speakerSection)
                    i = 1
                } else {
                    i++
                    speakerSection?.count = i
                }
            }

            allSections
        } catch (e: Exception) {
            SparseArray<SpeakerSection>()
        }
    }

    /**
     * Wraps the speaker in a pass-data object and calls the handler at once. The data is null when
     * no record matches, and success and message are not set here.
     */
    fun getSpeakerDetail(
        speakerId: Int,
        iData: IPassData<RMSpeaker>
    ) {
        val passData = PassDataObject<RMSpeaker>()
        passData.data = getSpeakerDetail(speakerId)
        iData.handleData(passData)
    }

    /**
     * Matches on id alone, without filtering by edition.
     */
    private fun getSpeakerDetail(speakerId: Int): RMSpeaker? {
        return RealmSingleton.selectRecordAsJavaModel<RMSpeaker>(
            RMSpeaker::class.java,
            "id",
            speakerId
        )
    }

    companion object {

        private const val TAG = "SpeakerDao"
    }
}
