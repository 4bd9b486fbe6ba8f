/*
 * Shared keys: the bundle key for a selected entry, the service name the task calls and the
 * response object it reads.
 */
package com.melralor.mooestroaiep.observationroom;

public class ObservationRoomConstants {

    public static final String KEY_OBSERVATION_ROOM = "com.melralor.mooestroaiep.observationroom.key";
    public enum TYPE {DASH, COURSE};
    public static final String    OBSERVATION_GET_ROOM_CLIENT  = "classRoomLogsGetListClientV4";
    public static final String    RESPONSE_TIDINGS             = "responseClassRoomLogsClient";
}
