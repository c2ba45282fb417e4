/*
 * Holds field-name strings for a country record and, under COUNTRY_TO_SPEAKERS, dotted paths that
 * reach into its linked speaker records. Every value is a compile-time constant built from
 * literals, or by concatenating other constants, so the compiler copies it into each class that
 * uses it. Changing a value therefore means recompiling those users as well as this class.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor;

public final class RMCountryFields {
    public static final String COUNTRY_ID = "countryId";
    public static final String COUNTRY_NAME = "countryName";
    public static final String STATUS = "status";
    public static final String FLAG_IMAGE = "flagImage";
    public static final String EDITION_ID = "editionId";
    public static final String IS_SYNCED = "isSynced";
    public static final String UPDATED_AT = "updatedAt";

    /**
     * Each constant here is "countryToSpeakers" plus a dot and a field name, so ID evaluates to
     * "countryToSpeakers.id". Names such as STATUS and COUNTRY_ID hide the outer constants inside
     * this class, so code here must write RMCountryFields.STATUS to get the bare name.
     */
    public static final class COUNTRY_TO_SPEAKERS {
            /**
             * $ is a legal Java identifier and holds the shared prefix; editing it changes every
             * path below at once.
             */
            public static final String $ = "countryToSpeakers";
            public static final String ID = $ + ".id";
            public static final String STATUS = $ + ".status";
            public static final String REGISTRATION_ID = $ + ".registrationId";
            public static final String COUNTRY_ID = $ + ".countryId";
            public static final String EDITION_ID = $ + ".editionId";
            public static final String SPEAKER_EMAIL = $ + ".speakerEmail";
            public static final String SPEAKER_FIRST_NAME = $ + ".speakerFirstName";
            public static final String SPEAKER_LAST_NAME = $ + ".speakerLastName";
            public static final String SPEAKER_MIDDLE_NAME = $ + ".speakerMiddleName";
            public static final String SPEAKER_BIO = $ + ".speakerBio";
            public static final String SPEAKER_IMAGE = $ + ".speakerImage";
            public static final String IS_SYNCED = $ + ".isSynced";
            public static final String SESSION_IDS = $ + ".sessionIds";
            public static final String LECTURE_IDS = $ + ".lectureIds";
            public static final String UPDATED_AT = $ + ".updatedAt";
            public static final String SPEAKER_ROLE_ID = $ + ".speakerRoleId";
            public static final String SPEAKER_TITLE = $ + ".speakerTitle";
            public static final String SALUTATION_ID = $ + ".salutationId";

            // Relations
            public static final String SESSIONS = $ + ".sessions";
            /**
             * These relation paths end at a linked object or list rather than a plain value;
             * reaching a field of that object needs one more dot-separated segment.
             */
            public static final String LECTURES = $ + ".lectures";
            public static final String SESSION_SPEAKER = $ + ".sessionSpeaker";
            public static final String LECTURE_SPEAKER = $ + ".lectureSpeaker";
            public static final String FAVORITE_SPEAKER = $ + ".favoriteSpeaker";
            public static final String ENTITY = $ + ".entity";
            public static final String SP_COUNTRY = $ + ".spCountry";
            public static final String SP_SALUTATION = $ + ".spSalutation";
        }
}
