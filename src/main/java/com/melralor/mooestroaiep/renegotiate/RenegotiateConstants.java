/*
 * Names the back-end operations of the renegotiation flow, one string per step. The steps run from
 * validating credentials or serie and calculating new quotas, through starting and updating the
 * transaction, to polling status and generating documents.
 */
package com.melralor.mooestroaiep.renegotiate;

public class RenegotiateConstants {
	
    public static final String RENEGOTIATION_VALIDATE = "renegotiationValidateCredentialsOrSerieClientV42";
    public static final String RENEGOTIATION_CALCULATE_NEW_QUOTAS = "renegotiationCalculateNewQuotasClientV42";
    public static final String RENEGOTIATION_VALIDATE_START_TRANSACTION = 
            "renegotiationValidateAndStartTransactionClientV42";
    public static final String RENEGOTIATION_START_UPDATE = 
            "renegotiationStartAndUpdateTransactionClientV42";
    public static final String RENEGOTIATION_GET_STATUS = "renegotiationGetStatusClientV42";
    public static final String RENEGOTIATION_GENERATE_DOCUMENT = 
            "renegotiationGenerateAndGetDocumentsClientV42";


}
