/*
 * Supplies string keys for an agenda entry. The top-level constants name the entry's own fields.
 * The nested class holds dot-separated paths into lecture fields reached through agendaLectures.
 * Each path joins the $ prefix and a leaf name, and the join is folded at compile time, so callers
 * hold the literal text and need recompiling after any change.
 */
package com.dalnobex.event.networking.response.syncresponse.lectures;

public final class RMAgendaFields {

    public static final String CAN_BE_REMOVED = "canBeRemoved";
    public static final String EDITION_ID = "editionId";
    public static final String IS_SYNCED = "isSynced";
    /**
     * LECTURE_ID is the plain key lectureId. The nested ID below is agendaLectures.id, which is a
     * different string.
     */
    public static final String LECTURE_ID = "lectureId";
    public static final String STATUS = "status";
    public static final String UPDATED_AT = "updatedAt";
    public static final String USER_ID = "userId";

    /**
     * The leaf names match RMLocationFields.LECTURES one for one but begin with agendaLectures, so
     * AGENDA_LECTURES.NAME is agendaLectures.name where the other class gives lectures.name.
     * ENDTIME and STARTTIME keep their lower-case t.
     */
    public static final class AGENDA_LECTURES {

        /**
         * Keep $ above the paths that read it, or the class stops compiling.
         */
        public static final String $ = "agendaLectures";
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

}
