/*
 * Collects the string constants the auto-enrollment screens share: remote operation names handed
 * to AutoEnrollmentTask, bundle keys for responses, and payment concept codes.
 */
package com.melralor.mooestroaiep.autoenrollment;

public class AutoEnrollmentConstants {

    // Keys for autoenrollment operation name
    public static final String GET_DATA_CLIENT=  "autoEnrollmentGetValidationsClientV5";
    public static final String SEND_DATA_CLIENT = "autoEnrollmentSendDataClientV5";
    public static final String SEND_DATA_WEBPAY_CLIENT = "autoEnrollmentSendWebPayDataClientV43";
    public static final String SEND_DATA_WEBPAY_CLIENT44 = "autoEnrollmentSendWebPayDataClientV44";
    public static final String GET_AUTOENROLLMENT_STATUS_CLIENT = "autoEnrollmentGetStatusClientV4";
    public static final String GET_SUMMARY_CLIENT = "autoEnrollmentGetSummaryClientV4";

    // Auto enrollment bundle keys
    public static final String GET_DATA_RESPONSE = "response";
    public static final String KEY_PAYMENT_OPT_SEL = "paymentOptSel";
    public static final String SEND_DATA_RESPONSE = "response";
    public static final String GET_AUTOENROLLMENT_STATUS_RESPONSE="response";
    public static final String GET_SUMMARY_RESPONSE = "autoEnrollmentGetSummaryClient";
    public static final String KEY_AUTOENROLLMENT="autoenrollment";

    // Payment concept codes
    public static final String TUITION_CONCEPT="1";
    public static final String ENROLLMENT_CONCEPT="0";
}
