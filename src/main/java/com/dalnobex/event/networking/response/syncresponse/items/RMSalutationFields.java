/*
 * Provides string keys for a salutation record, plus dot-separated paths into the speaker objects
 * reached from its salutaionToSpeakers field. Top-level names address the salutation itself.
 * Nested names join the $ prefix, a dot and a leaf. Every value is a compile-time constant,
 * inlined into the code that reads it.
 */
package com.dalnobex.event.networking.response.syncresponse.items;

public final class RMSalutationFields {

    public static final String EDITION_ID = "editionId";
    public static final String IS_SYNCED = "isSynced";
    public static final String SALUTATION = "salutation";
    /**
     * SALUTATION names the salutation field itself and SALUTATION_ID its id field. The nested
     * class also declares a SALUTATION_ID, which evaluates to salutaionToSpeakers.salutationId
     * instead.
     */
    public static final String SALUTATION_ID = "salutationId";
    public static final String STATUS = "status";
    public static final String UPDATED_AT = "updatedAt";

    /**
     * The class name and prefix are spelled salutaionToSpeakers as written, so every path here
     * begins with that exact text; for example, SPEAKER_EMAIL is salutaionToSpeakers.speakerEmail.
     */
    public static final class SALUTAION_TO_SPEAKERS {

        /**
         * $ must come before the paths below, because a simple-name forward reference in a field
         * initializer does not compile.
         */
        public static final String $ = "salutaionToSpeakers";
        public static final String COUNTRY_ID = $ + "." + "countryId";
        public static final String EDITION_ID = $ + "." + "editionId";
        public static final String ENTITY = $ + "." + "entity";
        public static final String FAVORITE_SPEAKER = $ + "." + "favoriteSpeaker";
        public static final String ID = $ + "." + "id";
        public static final String IS_SYNCED = $ + "." + "isSynced";
        public static final String LECTURES = $ + "." + "lectures";
        public static final String LECTURE_IDS = $ + "." + "lectureIds";
        public static final String LECTURE_SPEAKER = $ + "." + "lectureSpeaker";
        public static final String REGISTRATION_ID = $ + "." + "registrationId";
        public static final String SALUTATION_ID = $ + "." + "salutationId";
        public static final String SESSIONS = $ + "." + "sessions";
        public static final String SESSION_IDS = $ + "." + "sessionIds";
        public static final String SESSION_SPEAKER = $ + "." + "sessionSpeaker";
        public static final String SPEAKER_BIO = $ + "." + "speakerBio";
        public static final String SPEAKER_EMAIL = $ + "." + "speakerEmail";
        public static final String SPEAKER_FIRST_NAME = $ + "." + "speakerFirstName";
        public static final String SPEAKER_IMAGE = $ + "." + "speakerImage";
        public static final String SPEAKER_LAST_NAME = $ + "." + "speakerLastName";
        public static final String SPEAKER_MIDDLE_NAME = $ + "." + "speakerMiddleName";
        public static final String SPEAKER_ROLE_ID = $ + "." + "speakerRoleId";
        public static final String SPEAKER_TITLE = $ + "." + "speakerTitle";
        public static final String SP_COUNTRY = $ + "." + "spCountry";
        public static final String SP_SALUTATION = $ + "." + "spSalutation";
        public static final String STATUS = $ + "." + "status";
        public static final String UPDATED_AT = $ + "." + "updatedAt";

    }

}
