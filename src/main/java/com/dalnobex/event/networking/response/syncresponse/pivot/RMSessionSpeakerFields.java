/*
 * Holds string constants that name the fields of a session-speaker record and of the role, session
 * and speaker objects it links to. The top-level constants are bare field names. In each nested
 * class, $ is the link name and the other constants are that name, a dot and a field name, as in
 * "session" and "session.name". The layout mirrors RMLectureSpeakerFields, with a SESSION group in
 * place of LECTURE and SESSION_ID in place of LECTURE_ID. There is nothing to call or initialise,
 * so only the spelling of each string matters.
 */
package com.dalnobex.event.networking.response.syncresponse.pivot;

public final class RMSessionSpeakerFields {

    /**
     * This set matches the top level of RMLectureSpeakerFields except that SESSION_ID replaces
     * LECTURE_ID. Code that addresses both kinds of record by name therefore differs only in that
     * one key.
     */
    public static final String ID = "id";
    public static final String SESSION_ID = "sessionId";
    public static final String SPEAKER_ID = "speakerId";
    public static final String SPEAKER_ROLE_ID = "speakerRoleId";
    public static final String EDITION_ID = "editionId";
    public static final String IS_SYNCED = "isSynced";
    public static final String STATUS = "status";
    public static final String UPDATED_AT = "updatedAt";

    /**
     * These are the same strings as RMLectureSpeakerFields.ROLE, so either class's constant yields
     * the same path under role.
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
     * This group uses the camel-case spellings "endTime" and "startTime". The lecture groups use
     * "endtime" and "starttime", so END_TIME here must not be swapped for the lecture ENDTIME
     * constant.
     */
    public static final class SESSION {
        public static final String $ = "session";
        /**
         * AGENDA_SESSION, ITEMS_LIST, LECTURES_LIST, SESSION_LOCATION, SPEAKERS and
         * SESSION_SPEAKER name links held by the session. RMSessionFields spells out the fields
         * one step beyond each of them, seen from the session's side.
         */
        public static final String AGENDA_SESSION = "session.agendaSession";
        public static final String DESCRIPTION = "session.description";
        public static final String END_TIME = "session.endTime";
        public static final String HEADING = "session.heading";
        public static final String ID = "session.id";
        public static final String IS_CLICKABLE = "session.isClickable";
        public static final String IS_SYNCED = "session.isSynced";
        public static final String IS_VIRTUAL = "session.isVirtual";
        public static final String ITEM_IDS = "session.itemIds";
        public static final String ITEMS_LIST = "session.itemsList";
        public static final String LECTURE_IDS = "session.lectureIds";
        public static final String LECTURES_LIST = "session.lecturesList";
        public static final String NAME = "session.name";
        public static final String SESSION_LOCATION = "session.sessionLocation";
        public static final String SESSION_LOCATION_ID = "session.sessionLocationId";
        /**
         * "speakerIds" is singular here, while the lecture groups use "speakersIds".
         */
        public static final String SPEAKER_IDS = "session.speakerIds";
        public static final String SPEAKERS = "session.speakers";
        public static final String START_TIME = "session.startTime";
        public static final String STATUS = "session.status";
        public static final String URL = "session.url";
        public static final String VIDEO_ON_DEMAND = "session.videoOnDemand";
        public static final String VIDEO_STATUS = "session.videoStatus";
        public static final String VIDEO_ID_LINK = "session.videoIdLink";
        public static final String SESSION_CME_CODE = "session.sessionCmeCode";
        public static final String SESSION_SPEAKER = "session.sessionSpeaker";
        public static final String EDITION_ID = "session.editionId";
        public static final String UPDATED_AT = "session.updatedAt";
    }

    /**
     * These strings are identical to RMLectureSpeakerFields.SPEAKER. A speaker field added or
     * renamed affects both copies, since neither copy refers to the other.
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
        public static final String LECTURE_SPEAKER = "speaker.lectureSpeaker";
        public static final String LECTURES = "speaker.lectures";
        public static final String SESSION_SPEAKER = "speaker.sessionSpeaker";
        public static final String SESSIONS = "speaker.sessions";
        public static final String FAVORITE_SPEAKER = "speaker.favoriteSpeaker";
    }

}
