/*
 * Holds the string constants shared by the schedule-with-professor screens, grouped under banners:
 * response field names, keys for persisted selections, web-service parameter names and service
 * client names. Because they are static final String literals, Java inlines them into every class
 * that uses them, so a changed value takes effect only after those callers are recompiled.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

public class ScheduleConstants {
    /** RESPONSE CONSTANTS **/
    public static final String RESPONSE_LIST = "list";
    public static final String RESPONSE_TYPE_OF_PROFESSIONAL = "agendaProfessionalResponse";
    public static final String RESPONSE_PROFESSIONAL = "agendaProfessionalListResponse";
    public static final String RESPONSE_PROFESSIONAL_LIST = "professionalList";
    public static final String RESPONSE_DATE = "agendaProfessionalDateListResponse";
    public static final String RESPONSE_TIME = "agendaProfessionalTimeListResponse";
    public static final String RESPONSE_MI_AGENDA = "agendaListResponse";
    public static final String RESPONSE_CANCEL = "cancelAgendaResponse";
    public static final String RESPONSE_CANCEL_LIST = "cancelList";
    public static final String RESPONSE_SCHEDULE_TIME = "";
    public static final String RESPONSE_SCHEDULE_DATE = "";
    public static final String RESPONSE_FIELD_MESSAGE = "message";
    public static final String RESPONSE_PURPOSE_LIST = "reasonList";
    public static final String RESPONSE_SUMMARY = "addAgendaResponse";

    /** PERSIST CONSTANTS **/
    public static final String KEY_MASTER_SELECTED_DATA = "KEY_MASTER_SELECTED_DATA";
    /**
     * These per-step keys sit next to the master key; the summary and date-picker screens use only
     * KEY_MASTER_SELECTED_DATA, not these.
     */
    public static final String KEY_TYPE_OF_PROFESSIONAL = "KEY_TYPE_OF_PROFESSIONAL";
    public static final String KEY_PROFESSIONAL = "KEY_PROFESSIONAL";
    public static final String KEY_SCHEDULE_DATE = "KEY_SCHEDULE_DATE";
    public static final String KEY_SCHEDULE_TIME = "KEY_SCHEDULE_TIME";
    public static final String KEY_PURPOSE = "KEY_PURPOSE";

    /** WEB SERVICES PARAMETERS CONSTANTS **/
    public static final String PARAMETER_PROFESSIONAL_TYPE_ID = "professionalTypeId";
    public static final String PARAMETER_SEED = "sede";

    /** WEB SERVICES GET PARAMETERS CONSTANTS **/
    public static final String PARAMETER_GET_DATE = "date";
    public static final String PARAMETER_GET_TYPE_OF_PROFESSIONAL_SESSION_ID = "sessionId";
    public static final String PARAMETER_GET_DATE_RUT_PROFESSOR = "rutProfessor";
    public static final String PARAMETER_GET_PROFESSIONAL_TYPE = "professionalType";
    public static final String PARAMETER_TIME = "time";
    public static final String PARAMETER_GET_TYPE_OF_PROFESSIONAL_RUT_STUDENT = "rutStudent";
    public static final String PARAMETER_OBERVATIONS = "observations";
    public static final String PARAMETER_REASON = "reason";
    public static final String PARAMETER_PHONE = "phone";
    public static final String PARAMETER_STUDENT_NAME = "studentName";
    public static final String PARAMETER_SEAT = "seat";
    public static final String PARAMETER_CANCEL_AGENDA_ID = "agendaId";
    public static final String PARAMETER_MAIL = "mail";

    /** WEB SERVICES CLIENT CONSTANTS **/
    public static final String SCHEDULE_WITH_PROFESSOR_AGENDA_LIST_CLIENT = "agendaGetAgendaListClient";
    public static final String SCHEDULE_WITH_PROFESSOR_CANCEL_AGENDA_CLIENT = "agendaCancelAgendaClient";
    public static final String SCHEDULE_WITH_PROFESSOR_ADD_AGENDA_CLIENT = "agendaAddAgendaClient";
    public static final String GET_TYPE_OF_PROFESSIONAL_LIST_CLIENT = "agendaGetTypeOfProfessionalsListClient";
    public static final String GET_PROFESSIONAL_LIST_CLIENT = "agendaGetProfessionalsListClient";
    public static final String GET_DATE_LIST_CLIENT = "agendaGetProfessionalDatesListClient";
    public static final String GET_TIME_LIST_CLIENT = "agendaGetProfessionalTimesListClient";



}
