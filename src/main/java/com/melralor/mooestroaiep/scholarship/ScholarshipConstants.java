/*
 * Holds string keys shared by the scholarship screens: a style key, two display flags and the
 * client names passed as the second argument of ScholarshipTask.executeTask.
 */
package com.melralor.mooestroaiep.scholarship;

public class ScholarshipConstants {
	public static final String KEY_STYLE = "scholarship";
	public static final String SHOW_CAE_AMMOUNT = "showCAEAmmount";
	public static final String SHOW_PRE_INTERVIEW = "showPreInteriew";
	public static final String SCHOLARSHIP_GET_CAE_AMMOUNT_CLIENT = "scholarshipGetCAEAmmountClientV4";
	public static final String SCHOLARSHIP_SAVE_CAE_AMMOUNT_CLIENT = "scholarshipSaveCAEAmmountClientV4";
	public static final String SCHOLARSHIP_GET_SUMMARY_CLIENT = "scholarshipGetSummaryClientV4";
	public static final String SCHOLARSHIP_GET_STATUS_CLIENT = "scholarshipGetStatusClientV4";
}
