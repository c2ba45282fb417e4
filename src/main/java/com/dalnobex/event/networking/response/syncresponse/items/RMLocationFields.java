/*
 * Names the string keys of a session-location record and of two sets of nested paths reached from
 * it, through its lectures and sessions fields. The top-level constants are the record's own
 * fields. Each nested class prefixes its leaf names with its $ value and a dot. All values are
 * compile-time constants inlined into callers, so an edit only takes effect in code compiled after
 * it.
 */
package com.dalnobex.event.networking.response.syncresponse.items;

public final class RMLocationFields {

    /**
     * These unprefixed names address the location's own fields. For example, SESSION_LOCATION_ID
     * here is sessionLocationId, while the nested classes give lectures.sessionLocationId and
     * sessions.sessionLocationId for the same simple name.
     */
    public static final String EDITION_ID = "editionId";
    public static final String FLOOR_PLAN_ID = "floorPlanId";
    public static final String IS_SYNCED = "isSynced";
    public static final String NAME = "name";
    public static final String SESSION_LOCATION_ID = "sessionLocationId";
    public static final String STATUS = "status";
    public static final String UPDATED_AT = "updatedAt";
    public static final String X_AXIS = "xAxis";
    public static final String Y_AXIS = "yAxis";

    /**
     * These are paths through lectures. The leaves use lower-case endtime and starttime, unlike
     * endTime and startTime in SESSIONS below. So a lecture time path differs from a session time
     * path in case as well as prefix: lectures.endtime versus sessions.endTime.
     * RMAgendaFields.AGENDA_LECTURES uses the same 28 leaf names under a different prefix.
     */
    public static final class LECTURES {

        /**
         * Every initializer below reads $, so it has to stay first in the class. Java refuses a
         * simple-name forward reference inside a field initializer.
         */
        public static final String $ = "lectures";
        public static final String ADD_TO_AGENDA = $ + "." + "addToAgenda";
        public static final String AGENDA = $ + "." + "agenda";
        public static final String DESCRIPTION = $ + "." + "description";
        public static final String EDITION_ID = $ + "." + "editionId";
        public static final String ENDTIME = $ + "." + "endtime";
        public static final String HEADING = $ + "." + "heading";
        public static final String ID = $ + "." + "id";
        public static final String IS_SYNCED = $ + "." + "isSynced";
        public static final String IS_VIRTUAL = $ + "." + "isVirtual";
        public static final String LECTURE_CME_CODE = $ + "." + "lectureCmeCode";
        public static final String LECTURE_SPEAKER = $ + "." + "lectureSpeaker";
        public static final String LOCATION = $ + "." + "location";
        public static final String NAME = $ + "." + "name";
        public static final String SESSION = $ + "." + "session";
        public static final String SESSIONS_LINK = $ + "." + "sessionsLink";
        public static final String SESSION_ID = $ + "." + "sessionId";
        public static final String SESSION_LOCATION_ID = $ + "." + "sessionLocationId";
        public static final String SESSION_TRACK_ID = $ + "." + "sessionTrackId";
        public static final String SPEAKERS = $ + "." + "speakers";
        public static final String SPEAKERS_IDS = $ + "." + "speakersIds";
        public static final String STARTTIME = $ + "." + "starttime";
        public static final String STATUS = $ + "." + "status";
        public static final String TRACK = $ + "." + "track";
        public static final String UPDATED_AT = $ + "." + "updatedAt";
        public static final String URL = $ + "." + "url";
        public static final String VIDEO_ID_LINK = $ + "." + "videoIdLink";
        public static final String VIDEO_ON_DEMAND = $ + "." + "videoOnDemand";
        public static final String VIDEO_STATUS = $ + "." + "videoStatus";

    }

    /**
     * These are paths through sessions. The 27 values equal those of RMItemFields.SESSIONS, only
     * listed in a different order, so either class produces the same strings. Changing one class
     * does not change the other.
     */
    public static final class SESSIONS {

        /**
         * This prefix has the same text as RMItemFields.SESSIONS.$. Keep it above the paths built
         * from it.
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
        public static final String ITEM_IDS = $ + "." + "itemIds";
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

    }

}
