/*
 * Holds the string constants of the certificate screens and two mutable static grouping settings.
 * GENERATE_CERTIFICATE is the string the generate fragment passes to CertificateTask.executeTask
 * together with Action.ACTION_GENERATE_CERTIFICATE.
 */
package com.melralor.mooestroaiep.certificate;

public class CertificateConstants {
	public final static String CERTIFICATE_LIST = "list";
	public final static String GET_CERTIFICATE_PROGRAM_LIST = "certificateGetProgramListClientV43";
	public final static String GET_CERTIFICATE_LIST_BY_TYPE = "certificateGetTypesClient43";
	public final static String GET_CERTIFICATE_LIST_BY_TYPE_RESPONSE = "certificateGetTypesResponse";
	public final static String GENERATE_CERTIFICATE = "certificateGenerateAndSendCertificateClient43";
	public final static String GET_CERTIFICATE_DATA = "certificateGetDataClient43";
	public final static String GET_CERTIFICATE_INSTITUTION_LIST = "certificateGetInstitutionListClientV43";

    /**
     * Certificados agrupados-> Para agrupar se utiliza estas 2 variables
     */
	public static int TOTAL_GROUPED = 2;
	public static String[] METHOD_TO_GROUP = { "getType" };
	
}
