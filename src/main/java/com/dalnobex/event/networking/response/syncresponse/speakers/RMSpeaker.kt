/*
 * Realm row for one speaker as the sync stores it. The ids arrive in the JSON, and
 * SaveDataService.link fills spCountry, spSalutation and favoriteSpeaker from countryId,
 * salutationId and id. sessions, lectures, sessionSpeaker and lectureSpeaker are Realm backlinks,
 * computed from the rows that point at this speaker and never written directly.
 */
package com.dalnobex.event.networking.response.syncresponse.speakers

import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMCountry
import com.dalnobex.event.networking.response.syncresponse.items.RMSalutation
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.pivot.RMLectureSpeaker
import com.dalnobex.event.networking.response.syncresponse.pivot.RMSessionSpeaker
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A speaker; registrationId is the speaker's own registration, entity the organisation. */
open class RMSpeaker : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var registrationId: Int = 0
    var speakerRoleId: Int = 0
    var countryId: Int = 0
    var salutationId: Int = 0
    var speakerFirstName: String? = null
    var speakerMiddleName: String? = null
    var speakerLastName: String? = null
    var speakerTitle: String? = null
    var speakerEmail: String? = null
    var speakerImage: String? = null
    var speakerBio: String? = null
    var entity: String? = null
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    var spCountry: RMCountry? = null
    var spSalutation: RMSalutation? = null
    var favoriteSpeaker: RMFavoriteSpeaker? = null
    var sessionIds: RealmList<Int> = RealmList()
    var lectureIds: RealmList<Int> = RealmList()
    @LinkingObjects("speakers")
    val sessions: RealmResults<RMSession>? = null
    @LinkingObjects("speakers")
    val lectures: RealmResults<RMLecture>? = null
    @LinkingObjects("speaker")
    val sessionSpeaker: RealmResults<RMSessionSpeaker>? = null
    @LinkingObjects("speaker")
    val lectureSpeaker: RealmResults<RMLectureSpeaker>? = null

    /**
     * Null and blank parts are dropped before joining, so the parts "A", " " and "B" give "A B",
     * and a speaker with no usable part gets an empty string.
     */
    val fullName: String
        get() = listOf(speakerFirstName, speakerMiddleName, speakerLastName).filter { !it.isNullOrBlank() }.joinToString(" ")
    /**
     * A missing or blank salutation is left out, but fullName is always added even when empty, so
     * salutation "Dr" with no name parts gives "Dr" followed by a space.
     */
    val fullNameWithSalutation: String
        get() = listOfNotNull(spSalutation?.salutation?.takeIf { it.isNotBlank() }, fullName).joinToString(" ")
}
