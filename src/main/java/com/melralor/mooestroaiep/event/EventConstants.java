/*
 * String constants shared by the event screens: service method names, keys of the event response
 * and its fields, and bundle keys. The TYPE enum lists four screen contexts.
 */
package com.melralor.mooestroaiep.event;

public class EventConstants {
    public static final String EVENT_GET_LIST_CLIENT = "eventBBGetCalendarByUserByDayClientV5";
    public static final String EVENT_NEW_CLIENT = "eventBBNewEventClientV5";

    public static final String FROM = "FROM";
    public static final String TYPE1 = "TYPE";

    public static final String USER = "USER";
    public static final String COURSE = "COURSE";
    public static final String ACTUAL = "ACTUAL";
    public static final String PAST = "PAST";

    public static final String EVENT_LIST_RESPONSE = "eventListResponse";
    public static final String EVENT_RESPONSE = "eventResponse";
    public static final String EVENT_LIST = "eventList";


    public static final String EVENT_ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    /**
     * The key string is "codeToDeploy", not what the constant's name says; the string value is
     * what gets matched.
     */
    public static final String CODE_TO_DISPLAY = "codeToDeploy";
    public static final String DATE_START = "dateStart";
    public static final String DATE_END = "dateEnd";
    public static final String TIME_START = "timeStart";
    public static final String TIME_END = "timeEnd";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String TIMESTART = "timestart";
    /**
     * The value "str_timeEnd" does not follow the constant name either, so look up keys by value.
     */
    public static final String TIMEEND = "str_timeEnd";


    /**
     * EventDetailFragment reads the selected EventVO from its arguments under this key.
     */
    public static final String KEY_EVENT = "event";
    public static final String KEY_EVENT_NEW = "-new";
    public static final String KEY_EVENT_OLD = "-old";

    public enum TYPE {
        DASH,
        COURSE,
        NEW,
        DETAIL

    }

}
