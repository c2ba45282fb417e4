/*
 * Holds string constants that name the fields of a lecture-speaker record and of the lecture, role
 * and speaker objects it links to, so that fields can be referred to by name. The top-level
 * constants are bare field names with no dot. Each nested class covers one linked object: its $
 * constant is the link name alone, and every other constant is that link name, a dot, and a field
 * name, as in "lecture" and "lecture.name". There is no state and there are no methods, so no call
 * order applies. Correctness rests only on each string matching, letter for letter, the field it
 * names.
 */
package com.dalnobex.event.networking.response.syncresponse.pivot;

/**
 * Fields from {@link RMLectureSpeaker}
 */
public final class RMLectureSpeakerFields {
    /**
     * Each bare string is the constant's name turned from upper snake case into lower camel case,
     * so SPEAKER_ROLE_ID becomes "speakerRoleId". The compiler sees only text, so a misspelt
     * string still builds and only fails at the point where the name is looked up.
     */
    public static final String ID = "id";
    public static final String LECTURE_ID = "lectureId";
    public static final String SPEAKER_ID = "speakerId";
    public static final String SPEAKER_ROLE_ID = "speakerRoleId";
    public static final String EDITION_ID = "editionId";
    public static final String IS_SYNCED = "isSynced";
    public static final String STATUS = "status";
    public static final String UPDATED_AT = "updatedAt";
    
    /**
     * Only one link deep is spelled out. A path that goes further, for example from the lecture
     * into its speakers, has no constant in this class.
     */
    public static final class LECTURE {
        public static final String $ = "lecture";
        public static final String ADD_TO_AGENDA = "lecture.addToAgenda";
        public static final String DESCRIPTION = "lecture.description";
        /**
         * ENDTIME and STARTTIME use the all-lowercase "endtime" and "starttime", while the session
         * groups in the sibling classes use "endTime" and "startTime". The two sets are therefore
         * not interchangeable, and neither one should be recased to match the other.
         */
        public static final String ENDTIME = "lecture.endtime";
        public static final String HEADING = "lecture.heading";
        public static final String ID = "lecture.id";
        public static final String LOCATION = "lecture.location";
        public static final String NAME = "lecture.name";
        public static final String SPEAKERS = "lecture.speakers";
        public static final String STARTTIME = "lecture.starttime";
        public static final String TRACK = "lecture.track";
        public static final String SESSION = "lecture.session";
        public static final String SESSION_LOCATION_ID = "lecture.sessionLocationId";
        public static final String URL = "lecture.url";
        public static final String VIDEO_ON_DEMAND = "lecture.videoOnDemand";
        public static final String VIDEO_STATUS = "lecture.videoStatus";
        public static final String VIDEO_ID_LINK = "lecture.videoIdLink";
        public static final String IS_VIRTUAL = "lecture.isVirtual";
        public static final String SESSION_ID = "lecture.sessionId";
        public static final String AGENDA = "lecture.agenda";
        public static final String LECTURE_CME_CODE = "lecture.lectureCmeCode";
        public static final String SESSION_TRACK_ID = "lecture.sessionTrackId";
        public static final String SESSIONS_LINK = "lecture.sessionsLink";
        public static final String LECTURE_SPEAKER = "lecture.lectureSpeaker";
        /**
         * "speakersIds" has an s on speakers, unlike the "speakerIds" used in the session groups.
         */
        public static final String SPEAKERS_IDS = "lecture.speakersIds";
        public static final String EDITION_ID = "lecture.editionId";
        public static final String IS_SYNCED = "lecture.isSynced";
        public static final String STATUS = "lecture.status";
        public static final String UPDATED_AT = "lecture.updatedAt";
    }
    
    /**
     * These are the same strings as the ROLE class in RMSessionSpeakerFields, because both records
     * reach the role through a link named role.
     */
    public static final class ROLE {
        public static final String $ = "role";
        public static final String DESCRIPTION = "role.description";
        public static final String EDITION_ID = "role.editionId";
        public static final String ID = "role.id";
        public static final String IS_SYNCED = "role.isSynced";
        public static final String NAME = "role.name";
        public static final String STATUS = "role.status";
        public static final String UPDATED_AT = "role.updatedAt";
    }
    
    /**
     * These strings are identical to SPEAKER in RMSessionSpeakerFields. They are also the same
     * field names as RMSessionFields.SPEAKERS, but under the singular prefix: here SPEAKER_BIO is
     * "speaker.speakerBio", while there it is "speakers.speakerBio".
     */
    public static final class SPEAKER {
        public static final String $ = "speaker";
        public static final String COUNTRY_ID = "speaker.countryId";
        public static final String EDITION_ID = "speaker.editionId";
        public static final String ENTITY = "speaker.entity";
        public static final String LECTURE_IDS = "speaker.lectureIds";
        public static final String ID = "speaker.id";
        public static final String IS_SYNCED = "speaker.isSynced";
        public static final String REGISTRATION_ID = "speaker.registrationId";
        public static final String SALUTATION_ID = "speaker.salutationId";
        public static final String SESSION_IDS = "speaker.sessionIds";
        public static final String SPEAKER_BIO = "speaker.speakerBio";
        public static final String SPEAKER_EMAIL = "speaker.speakerEmail";
        public static final String SPEAKER_FIRST_NAME = "speaker.speakerFirstName";
        public static final String SPEAKER_IMAGE = "speaker.speakerImage";
        public static final String SPEAKER_LAST_NAME = "speaker.speakerLastName";
        public static final String SPEAKER_MIDDLE_NAME = "speaker.speakerMiddleName";
        public static final String SPEAKER_ROLE_ID = "speaker.speakerRoleId";
        public static final String SPEAKER_TITLE = "speaker.speakerTitle";
        public static final String STATUS = "speaker.status";
        public static final String UPDATED_AT = "speaker.updatedAt";
        public static final String SP_COUNTRY = "speaker.spCountry";
        public static final String SP_SALUTATION = "speaker.spSalutation";
        /**
         * LECTURE_SPEAKER, LECTURES, SESSION_SPEAKER, SESSIONS and FAVORITE_SPEAKER name further
         * links held by the speaker, not plain values. No constant here continues past them.
         */
        public static final String LECTURE_SPEAKER = "speaker.lectureSpeaker";
        public static final String LECTURES = "speaker.lectures";
        public static final String SESSION_SPEAKER = "speaker.sessionSpeaker";
        public static final String SESSIONS = "speaker.sessions";
        public static final String FAVORITE_SPEAKER = "speaker.favoriteSpeaker";
    }
}
