/*
 * Gives named string keys for an item record. The top-level constants are the item's own field
 * names. Two nested classes hold dot-separated paths into fields reached through sessions and
 * sessionIds. Each path is its class's $ prefix, a dot and a leaf name, folded into one constant
 * at compile time, so callers hold the literal text and must be recompiled when a value changes.
 */
package com.dalnobex.event.networking.response.syncresponse.items;

public final class RMItemFields {

    public static final String DESCRIPTION = "description";
    public static final String EDITION_ID = "editionId";
    public static final String END_DATE_TIME = "endDateTime";
    public static final String ID = "id";
    public static final String IS_SYNCED = "isSynced";
    public static final String NAME = "name";
    public static final String START_DATE_TIME = "startDateTime";
    public static final String STATUS = "status";
    public static final String UPDATED_AT = "updatedAt";

    /**
     * These are paths into the sessions field, so SESSIONS.ID is sessions.id while the outer ID is
     * plain id. RMLocationFields.SESSIONS holds the same 27 leaf names under the same prefix, so
     * the two classes yield equal strings. Editing one class leaves the other unchanged.
     */
    public static final class SESSIONS {

        /**
         * $ must stay above the paths that read it, since a forward reference by simple name in a
         * field initializer does not compile.
         */
        public static final String $ = "sessions";
        public static final String AGENDA_SESSION = $ + "." + "agendaSession";
        public static final String DESCRIPTION = $ + "." + "description";
        public static final String EDITION_ID = $ + "." + "editionId";
        public static final String END_TIME = $ + "." + "endTime";
        public static final String HEADING = $ + "." + "heading";
        public static final String ID = $ + "." + "id";
        public static final String IS_CLICKABLE = $ + "." + "isClickable";
        public static final String IS_SYNCED = $ + "." + "isSynced";
        public static final String IS_VIRTUAL = $ + "." + "isVirtual";
        public static final String ITEMS_LIST = $ + "." + "itemsList";
        public static final String LECTURES_LIST = $ + "." + "lecturesList";
        public static final String LECTURE_IDS = $ + "." + "lectureIds";
        public static final String NAME = $ + "." + "name";
        public static final String SESSION_CME_CODE = $ + "." + "sessionCmeCode";
        public static final String SESSION_LOCATION = $ + "." + "sessionLocation";
        public static final String SESSION_LOCATION_ID = $ + "." + "sessionLocationId";
        public static final String SESSION_SPEAKER = $ + "." + "sessionSpeaker";
        public static final String SPEAKERS = $ + "." + "speakers";
        public static final String SPEAKER_IDS = $ + "." + "speakerIds";
        public static final String START_TIME = $ + "." + "startTime";
        public static final String STATUS = $ + "." + "status";
        public static final String UPDATED_AT = $ + "." + "updatedAt";
        public static final String URL = $ + "." + "url";
        public static final String VIDEO_ID_LINK = $ + "." + "videoIdLink";
        public static final String VIDEO_ON_DEMAND = $ + "." + "videoOnDemand";
        public static final String VIDEO_STATUS = $ + "." + "videoStatus";
        public static final String ITEM_IDS = $ + "." + "itemIds";


    }

    /**
     * This class has a single path, sessionIds.value, which names the field value reached through
     * sessionIds.
     */
    public static final class SESSION_IDS {

        public static final String $ = "sessionIds";
        public static final String VALUE = $ + "." + "value";

    }

}
