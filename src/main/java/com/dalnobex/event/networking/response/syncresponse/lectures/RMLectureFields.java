/*
 * Holds the string keys for fields of lecture-related records. The top-level constants are bare
 * field names. Each nested class joins its own root name, a dot and a field name into a path such
 * as "track.status". Where a field name is shared, the nested constants reuse the top-level ones,
 * so changing a top-level value such as STATUS also changes every nested path built from it. Every
 * value is a compile-time constant expression, so code that reads these fields gets the text
 * inlined when it is compiled and must be recompiled after any value here changes.
 */
package com.dalnobex.event.networking.response.syncresponse.lectures;

public final class RMLectureFields {

    /**
     * Bare names with no prefix. A nested class below appends one of these after its root and a
     * dot when the same field name applies, so these spellings feed many paths at once.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String STATUS = "status";
    public static final String HEADING = "heading";

    public static final String ADD_TO_AGENDA = "addToAgenda";
    public static final String IS_VIRTUAL = "isVirtual";
    public static final String EDITION_ID = "editionId";
    public static final String UPDATED_AT = "updatedAt";
    public static final String IS_SYNCED = "isSynced";
    /**
     * STARTTIME and ENDTIME are all lowercase, "starttime" and "endtime". The nested START_TIME
     * and END_TIME use "startTime" and "endTime", so they are different strings and cannot stand
     * in for each other.
     */
    public static final String STARTTIME = "starttime";
    public static final String ENDTIME = "endtime";
    public static final String VIDEO_ID_LINK = "videoIdLink";
    public static final String VIDEO_STATUS = "videoStatus";
    public static final String VIDEO_ON_DEMAND = "videoOnDemand";
    public static final String URL = "url";
    public static final String SESSION_TRACK_ID = "sessionTrackId";
    public static final String SESSION_ID = "sessionId";
    public static final String SESSION_LOCATION_ID = "sessionLocationId";

    /**
     * $ is the root segment, and every other member is $ plus "." plus a field name. For example,
     * ID resolves to "track.id" and TRACK_NAME to "track.trackName".
     */
    public final static class TRACK {
        public static final String $ = "track";
        public static final String ID = $ + "." + RMLectureFields.ID;
        public static final String TRACK_NAME = $ + "." + "trackName";
        /**
         * Field names that appear in no top-level constant, like "lectures" here, are written
         * inline. Renaming a top-level constant therefore leaves them unchanged.
         */
        public static final String LECTURES = $ + "." + "lectures";
        public static final String STATUS = $ + "." + RMLectureFields.STATUS;
        public static final String EDITION_ID = $ + "." + RMLectureFields.EDITION_ID;
        public static final String UPDATED_AT = $ + "." + RMLectureFields.UPDATED_AT;
        public static final String IS_SYNCED = $ + "." + RMLectureFields.IS_SYNCED;
    }

    /**
     * Paths under the root "lectureCmeCode". For example, LECTURE_ID is "lectureCmeCode.lectureId"
     * and CME_CODE is "lectureCmeCode.cmeCode". The member order here differs from the other
     * classes but has no effect on the values.
     */
    public final static class LECTURE_CME_CODE {
        public static final String $ = "lectureCmeCode";
        public static final String IS_SYNCED = $ + "." + RMLectureFields.IS_SYNCED;
        public static final String ID = $ + "." + RMLectureFields.ID;
        public static final String LECTURE_ID = $ + "." + "lectureId";
        public static final String EDITION_ID = $ + "." + RMLectureFields.EDITION_ID;
        public static final String CME_CODE = $ + "." + "cmeCode";
        public static final String CREATED_AT = $ + "." + "createdAt";
        public static final String UPDATED_AT = $ + "." + RMLectureFields.UPDATED_AT;
        public static final String STATUS = $ + "." + RMLectureFields.STATUS;
        public static final String LECTURE = $ + "." + "lecture";
        public static final String USER_ID = $ + "." + "userId";
    }

    /**
     * CAN_BE_REMOVED resolves to "agenda.canBeRemoved" and AGENDA_LECTURES to
     * "agenda.agendaLectures". Only IS_SYNCED, EDITION_ID, UPDATED_AT and STATUS reuse top-level
     * names; the rest are spelled inline.
     */
    public final static class AGENDA {
        public static final String $ = "agenda";
        public static final String IS_SYNCED = $ + "." + RMLectureFields.IS_SYNCED;
        public static final String EDITION_ID = $ + "." + RMLectureFields.EDITION_ID;
        public static final String CAN_BE_REMOVED = $ + "." + "canBeRemoved";
        public static final String UPDATED_AT = $ + "." + RMLectureFields.UPDATED_AT;
        public static final String STATUS = $ + "." + RMLectureFields.STATUS;
        public static final String USER_ID = $ + "." + "userId";
        public static final String AGENDA_LECTURES = $ + "." + "agendaLectures";
        public static final String LECTURE_ID = $ + "." + "lectureId";
    }


    /**
     * The root is the plural "speakers", and the field part keeps its own speaker prefix. So
     * SPEAKER_FIRST_NAME resolves to "speakers.speakerFirstName", not "speakers.firstName".
     */
    public final static class SPEAKERS {
        public static final String $ = "speakers";
        public static final String IS_SYNCED = $ + "." + RMLectureFields.IS_SYNCED;
        public static final String EDITION_ID = $ + "." + RMLectureFields.EDITION_ID;
        public static final String SPEAKER_ROLE_ID = $ + "." + "speakerRoleId";
        public static final String REGISTRATION_ID = $ + "." + "registrationId";
        public static final String COUNTRY_ID = $ + "." + "countryId";
        public static final String SALUTATION_ID = $ + "." + "salutationId";
        public static final String SPEAKER_FIRST_NAME = $ + "." + "speakerFirstName";
        public static final String SPEAKER_MIDDLE_NAME = $ + "." + "speakerMiddleName";
        public static final String SPEAKER_LAST_NAME = $ + "." + "speakerLastName";
        public static final String SPEAKER_TITLE = $ + "." + "speakerTitle";
        public static final String SPEAKER_EMAIL = $ + "." + "speakerEmail";
        public static final String SPEAKER_IMAGE = $ + "." + "speakerImage";
        public static final String SPEAKER_BIO = $ + "." + "speakerBio";
        public static final String STATUS = $ + "." + RMLectureFields.STATUS;
        public static final String UPDATED_AT = $ + "." + RMLectureFields.UPDATED_AT;
        /**
         * The ID lists and the matching object fields are separate paths, such as
         * "speakers.lectureIds" beside "speakers.lectures" and "speakers.sessionIds" beside
         * "speakers.sessions".
         */
        public static final String LECTURE_IDS = $ + "." + "lectureIds";
        public static final String LECTURES = $ + "." + "lectures";
        public static final String SESSION_IDS = $ + "." + "sessionIds";
        public static final String SESSIONS = $ + "." + "sessions";
        public static final String ID = $ + "." + RMLectureFields.ID;
        public static final String LECTURE_SPEAKER = $ + "." + "lectureSpeaker";
        public static final String SESSION_SPEAKER = $ + "." + "sessionSpeaker";

        /**
         * These four follow the same $ + "." pattern. For example, SP_COUNTRY gives
         * "speakers.spCountry" and FAVORITE_SPEAKER gives "speakers.favoriteSpeaker".
         */
        public static final String SP_COUNTRY = $ + "." + "spCountry";
        public static final String SP_SALUTATION = $ + "." + "spSalutation";
        public static final String ENTITY = $ + "." + "entity";
        public static final String FAVORITE_SPEAKER = $ + "." + "favoriteSpeaker";
    }

    /**
     * This class holds a single path, VALUE, which resolves to "speakersIds.value".
     */
    public final static class SPEAKERS_IDS {
        public static final String $ = "speakersIds";
        public static final String VALUE = $ + "." + "value";
    }

    /**
     * SESSIONS_LINK and SESSION declare the same field suffixes in the same order and differ only
     * in the root. So SESSIONS_LINK.ID is "sessionsLink.id" while SESSION.ID is "session.id".
     * Adding or renaming a field in one class does not change the other.
     */
    public final static class SESSIONS_LINK {
        public static final String $ = "sessionsLink";
        public static final String IS_VIRTUAL = $ + "." + RMLectureFields.IS_VIRTUAL;
        public static final String IS_CLICKABLE = $ + "." + "isClickable";
        public static final String STATUS = $ + "." + RMLectureFields.STATUS;
        public static final String EDITION_ID = $ + "." + RMLectureFields.EDITION_ID;
        public static final String UPDATED_AT = $ + "." + RMLectureFields.UPDATED_AT;
        public static final String IS_SYNCED = $ + "." + RMLectureFields.IS_SYNCED;
        public static final String SESSION_LOCATION_ID = $ + "." + RMLectureFields.SESSION_LOCATION_ID;
        /**
         * END_TIME gives "sessionsLink.endTime" and START_TIME gives "sessionsLink.startTime", in
         * camel case unlike the top-level STARTTIME and ENDTIME.
         */
        public static final String END_TIME = $ + "." + "endTime";
        public static final String START_TIME = $ + "." + "startTime";
        public static final String ID = $ + "." + RMLectureFields.ID;
        public static final String VIDEO_ID_LINK = $ + "." + RMLectureFields.VIDEO_ID_LINK;
        public static final String VIDEO_STATUS = $ + "." + RMLectureFields.VIDEO_STATUS;
        public static final String VIDEO_ON_DEMAND = $ + "." + RMLectureFields.VIDEO_ON_DEMAND;
        public static final String URL = $ + "." + RMLectureFields.URL;
        public static final String NAME = $ + "." + RMLectureFields.NAME;
        public static final String HEADING = $ + "." + RMLectureFields.HEADING;
        public static final String DESCRIPTION = $ + "." + RMLectureFields.DESCRIPTION;
        public static final String SESSION_CME_CODE = $ + "." + "sessionCmeCode";
        public static final String AGENDA_SESSION = $ + "." + "agendaSession";
        public static final String ITEM_IDS = $ + "." + "itemIds";
        public static final String ITEMS_LIST = $ + "." + "itemsList";
        public static final String LECTURE_IDS = $ + "." + "lectureIds";
        public static final String LECTURES_LIST = $ + "." + "lecturesList";
        public static final String SPEAKER_IDS = $ + "." + "speakerIds";
        public static final String SPEAKERS = $ + "." + "speakers";
        public static final String SESSION_SPEAKER = $ + "." + "sessionSpeaker";
        /**
         * SESSION_LOCATION is the object path "sessionsLink.sessionLocation". SESSION_LOCATION_ID
         * above is the separate ID path "sessionsLink.sessionLocationId".
         */
        public static final String SESSION_LOCATION = $ + "." + "sessionLocation";
    }

    /**
     * Same suffixes as SESSIONS_LINK under the root "session". For example, SESSION_CME_CODE
     * resolves to "session.sessionCmeCode" and LECTURES_LIST to "session.lecturesList".
     */
    public final static class SESSION {
        public static final String $ = "session";
        public static final String IS_VIRTUAL = $ + "." + RMLectureFields.IS_VIRTUAL;
        public static final String IS_CLICKABLE = $ + "." + "isClickable";
        public static final String STATUS = $ + "." + RMLectureFields.STATUS;
        public static final String EDITION_ID = $ + "." + RMLectureFields.EDITION_ID;
        public static final String UPDATED_AT = $ + "." + RMLectureFields.UPDATED_AT;
        public static final String IS_SYNCED = $ + "." + RMLectureFields.IS_SYNCED;
        public static final String SESSION_LOCATION_ID = $ + "." + RMLectureFields.SESSION_LOCATION_ID;
        public static final String END_TIME = $ + "." + "endTime";
        public static final String START_TIME = $ + "." + "startTime";
        public static final String ID = $ + "." + RMLectureFields.ID;
        public static final String VIDEO_ID_LINK = $ + "." + RMLectureFields.VIDEO_ID_LINK;
        public static final String VIDEO_STATUS = $ + "." + RMLectureFields.VIDEO_STATUS;
        public static final String VIDEO_ON_DEMAND = $ + "." + RMLectureFields.VIDEO_ON_DEMAND;
        public static final String URL = $ + "." + RMLectureFields.URL;
        public static final String NAME = $ + "." + RMLectureFields.NAME;
        public static final String HEADING = $ + "." + RMLectureFields.HEADING;
        public static final String DESCRIPTION = $ + "." + RMLectureFields.DESCRIPTION;
        public static final String SESSION_CME_CODE = $ + "." + "sessionCmeCode";
        public static final String AGENDA_SESSION = $ + "." + "agendaSession";
        public static final String ITEM_IDS = $ + "." + "itemIds";
        public static final String ITEMS_LIST = $ + "." + "itemsList";
        public static final String LECTURE_IDS = $ + "." + "lectureIds";
        public static final String LECTURES_LIST = $ + "." + "lecturesList";
        public static final String SPEAKER_IDS = $ + "." + "speakerIds";
        public static final String SPEAKERS = $ + "." + "speakers";
        public static final String SESSION_SPEAKER = $ + "." + "sessionSpeaker";
        public static final String SESSION_LOCATION = $ + "." + "sessionLocation";

    }

    /**
     * The root "lectureSpeaker" matches the suffix of SPEAKERS.LECTURE_SPEAKER, but these paths
     * start at the root itself. SPEAKER_ID is "lectureSpeaker.speakerId", not
     * "speakers.lectureSpeaker.speakerId".
     */
    public final static class LECTURE_SPEAKER {
        public static final String $ = "lectureSpeaker";
        public static final String EDITION_ID = $ + "." + RMLectureFields.EDITION_ID;
        public static final String ROLE = $ + "." + "role";
        public static final String SPEAKER_ID = $ + "." + "speakerId";
        public static final String ID = $ + "." + RMLectureFields.ID;
        public static final String SPEAKER_ROLE_ID = $ + "." + "speakerRoleId";
        public static final String IS_SYNCED = $ + "." + RMLectureFields.IS_SYNCED;
        public static final String STATUS = $ + "." + RMLectureFields.STATUS;
        public static final String LECTURE_ID = $ + "." + "lectureId";
        public static final String UPDATED_AT = $ + "." + RMLectureFields.UPDATED_AT;
        /**
         * LECTURE and SPEAKER are object paths, "lectureSpeaker.lecture" and
         * "lectureSpeaker.speaker". They sit beside the ID paths LECTURE_ID and SPEAKER_ID.
         */
        public static final String LECTURE = $ + "." + "lecture";
        public static final String SPEAKER = $ + "." + "speaker";
    }

    /**
     * X_AXIS and Y_AXIS give "location.xAxis" and "location.yAxis". SESSION_LOCATION_ID reuses the
     * top-level name and gives "location.sessionLocationId".
     */
    public final static class LOCATION {
        public static final String $ = "location";
        public static final String EDITION_ID = $ + "." + RMLectureFields.EDITION_ID;
        public static final String X_AXIS = $ + "." + "xAxis";
        public static final String FLOOR_PLAN_ID = $ + "." + "floorPlanId";
        public static final String STATUS = $ + "." + RMLectureFields.STATUS;
        public static final String IS_SYNCED = $ + "." + RMLectureFields.IS_SYNCED;
        public static final String UPDATED_AT = $ + "." + RMLectureFields.UPDATED_AT;
        public static final String SESSION_LOCATION_ID = $ + "." + RMLectureFields.SESSION_LOCATION_ID;
        public static final String Y_AXIS = $ + "." + "yAxis";
        public static final String NAME = $ + "." + RMLectureFields.NAME;
        public static final String SESSIONS = $ + "." + "sessions";
        public static final String LECTURES = $ + "." + "lectures";
    }
}
