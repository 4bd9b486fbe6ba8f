/*
 * Constants for the agenda: the model key, the server method name and the three tab kinds.
 */
package com.melralor.mooestroaiep.agenda;

public class AgendaConstants {

    public static final String KEY_AGENDA = "agenda";
    public static final String AGENDA_GET_LIST_CLIENT = "academicCalenderListclientV7";

    public enum TYPE_LIST {PAST, TODAY, FUTURE}
}
