/*
 * Holds shared strings for the academic calendar: the tab tags, the name of the grouping method
 * and the service name used to fetch the list.
 */
package com.melralor.mooestroaiep.academiccalendar;

public class AcademicCalendarConstants {
    public static String[] METHOD_TO_GROUP = {"getMonthName"};
    public static final String ACTUAL = "ACTUAL";
    public static final String PAST = "PAST";
    public static final String ACADEMIC_GET_LIST_CLIENT = "academicCalendarGetListClientV4";
}
