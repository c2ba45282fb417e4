/*
 * Names the fields of an agenda-session record, which holds values such as sessionId, userId and
 * canBeRemoved. Through AGENDA_SESSIONS it also names the session fields reached by the plural
 * link agendaSessions. As in the sibling classes, $ is the link name, and every other nested
 * constant is that name, a dot and a field name.
 */
package com.dalnobex.event.networking.response.syncresponse.sessions;

public final class RMAgendaSessionFields {
    /**
     * Unlike the other record classes here, there is no ID constant at the top level.
     * CAN_BE_REMOVED occurs only in this set and in RMSessionFields.AGENDA_SESSION.
     */
    public static final String EDITION_ID = "editionId";
    public static final String SESSION_ID = "sessionId";
    public static final String USER_ID = "userId";
    public static final String UPDATED_AT = "updatedAt";
    public static final String STATUS = "status";
    public static final String IS_SYNCED = "isSynced";
    public static final String CAN_BE_REMOVED = "canBeRemoved";



    /**
     * These are the same field names as the top level and link names of RMSessionFields, under the
     * prefix "agendaSessions". For example, NAME is "agendaSessions.name".
     */
    public static final class AGENDA_SESSIONS {
        public static final String $ = "agendaSessions";
        public static final String ID = "agendaSessions.id";
        public static final String SESSION_LOCATION_ID = "agendaSessions.sessionLocationId";
        public static final String IS_CLICKABLE = "agendaSessions.isClickable";
        public static final String NAME = "agendaSessions.name";
        public static final String START_TIME = "agendaSessions.startTime";
        public static final String STATUS = "agendaSessions.status";
        public static final String DESCRIPTION = "agendaSessions.description";
        /**
         * "agendaSessions.agendaSession" leads from the linked session into its own agendaSession
         * link. The fields of that link, per RMSessionFields.AGENDA_SESSION, are the same set as
         * this class's top level, so paths can circle back.
         */
        public static final String AGENDA_SESSION = "agendaSessions.agendaSession";
        public static final String END_TIME = "agendaSessions.endTime";
        public static final String URL = "agendaSessions.url";
        public static final String IS_VIRTUAL = "agendaSessions.isVirtual";
        public static final String VIDEO_ON_DEMAND = "agendaSessions.videoOnDemand";
        public static final String VIDEO_STATUS = "agendaSessions.videoStatus";
        public static final String VIDEO_ID_LINK = "agendaSessions.videoIdLink";
        public static final String LECTURE_IDS = "agendaSessions.lectureIds";
        public static final String HEADING = "agendaSessions.heading";
        public static final String ITEM_IDS = "agendaSessions.itemIds";
        public static final String SPEAKERS = "agendaSessions.speakers";
        public static final String SESSION_CME_CODE = "agendaSessions.sessionCmeCode";
        public static final String EDITION_ID = "agendaSessions.editionId";
        public static final String UPDATED_AT = "agendaSessions.updatedAt";
        public static final String LECTURES_LIST = "agendaSessions.lecturesList";
        public static final String SESSION_LOCATION = "agendaSessions.sessionLocation";
        public static final String SPEAKER_IDS = "agendaSessions.speakerIds";
        public static final String ITEMS_LIST = "agendaSessions.itemsList";
        public static final String SESSION_SPEAKER = "agendaSessions.sessionSpeaker";
        public static final String IS_SYNCED = "agendaSessions.isSynced";
    }
}
