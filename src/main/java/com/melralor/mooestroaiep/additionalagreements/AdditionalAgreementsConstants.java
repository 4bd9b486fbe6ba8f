/*
 * Holds string keys as public static final constants, so callers pass the same literal values for
 * the additional agreements data, send and document calls and their response.
 */
package com.melralor.mooestroaiep.additionalagreements;

public class AdditionalAgreementsConstants {
    public static final String KEY_ADDITIONAL_AGREEMENTS = "additional";
    public static final String GET_AA_DATA_CLIENT = "additionalAgreementsGetDataClient";
    public static final String SEND_AA_DATA_CLIENT = "additionalAgreementsSendDataClient";
    public static final String GET_AA_DOCUMENT_CLIENT = "additionalAgreementsGetDocumentClient";
    public static final String GET_AA_DATA_RESPONSE = "response";
}
