/*
 * Shared string keys for the block feature: ids of home tiles and action cards, plus the JSON keys
 * that BlockTask reads from the block service response. Several constant names use Spanish words
 * while their string values are English, and the values are the literal strings that get stored
 * and compared.
 */
package com.melralor.mooestroaiep.bloque;

public class BlockConstants {

    public static final String BLOCK_KEY = "block";

    // Tile IDs

    public static final String BLOCK_NOTICIAS = "news";

    public static final String BLOCK_VIRTUAL_CLASSROOMS = "virtual_classrooms";

    public static final String BLOCK_GRADES = "grades";

    public static final String BLOCK_SCHEDULE = "schedule";

    public static final String BLOCK_JOB_PORTAL = "job_portal";

    public static final String BLOCK_BIBLIOTECA = "library";

    public static final String BLOCK_CREDENTIAL = "credential";

    public static final String BLOCK_CERTIFICATE = "certificate";

    public static final String BLOCK_COMMUNICATION = "communication";

    public static final String BLOCK_NOTIFICACIONES = "notifications";

    public static final String BLOCK_AJUSTES = "settings";

    public static final String BLOCK_ENCUESTAS = "surveys";

    public static final String BLOCK_ALERTA_ESTUDIANTES = "student_alert";

    public static final String BLOCK_CORREO = "email";

    public static final String BLOCK_FINANCE = "finance";

    public static final String BLOCK_AIEP_RADIO = "aiep_radio";

    public static final String BLOCK_ACADEMIC_SERVICES = "academic_services";

    /**
     * The sub-ids of the academic services tile share its "academic_services" prefix.
     */
    public static final String BLOCK_ACADEMIC_SERVICES_BOLETIN = "academic_services_bulletin";

    public static final String BLOCK_ACADEMIC_SERVICES_ATENCION_PROFESIONALES = "academic_services_professional_attention";

    public static final String BLOCK_ACADEMIC_SERVICES_MODULOS = "academic_services_modules";

    public static final String BLOCK_ACADEMIC_SERVICES_CALENDER = "academic_services_academic_calendar";

    // Action Card Ids

    public static final String BLOCK_COMMUNICATION_ANNOUNCEMENTS = "communication_advertisements";

    public static final String BLOCK_COMMUNICATION_MESSAGES = "communication_messages";

    public static final String BLOCK_COMMUNICATION_EVENTS = "communication_dates";

    public static final String BLOCK_COMMUNICATION_SOCIAL_MEDIA = "communication_social_media";

    /**
     * The finance action card ids use the prefix "financial_services_", not the tile id "finance".
     */
    public static final String BLOCK_FINANCE_MI_CUENTA_FINANCIERA = "financial_services_my_financial_account";

    public static final String BLOCK_FINANCE_MIS_BENEFICIOS_ESTATALES = "financial_services_my_state_benefits";

    public static final String BLOCK_FINANCE_REPACTACION = "financial_services_renegotiation";

    /**
     * An array inside the service response. BlockTask reads only its first element, whose
     * "blocked" array lists the blocked features.
     */
    public static final String BLOCK_ARRAY_LIST = "blockedAppList";

    /**
     * The key of the error text that BlockTask shows for a "NOK" status.
     */
    public static final String MESSAGE = "message";

    public static final String INFORMATION = "information";

    /**
     * The top-level object of the block service response. It carries "status" and the keys below.
     */
    public static final String BLOQUE_SERVICE_RESPONSE = "bloqueServiceResponse";

    /**
     * An object holding the two message strings, keyed by the next two constants.
     */
    public static final String BLOQUE_MESSAGES = "messages";

    /**
     * BlockTask stores this text as the payment dues message.
     */
    public static final String GENERAL_BLOQUE_MESSAGES = "general_blocked_msg";

    /**
     * BlockTask stores this text as the blocked feature message.
     */
    public static final String BLOCKED_OPTION_MESSAGES = "blocked_option_msg";

    public static final String BLOCK_MASHUP = "bloqueMashup";

}
