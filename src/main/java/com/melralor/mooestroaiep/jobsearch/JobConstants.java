/*
 * Holds the bundle key used to pass a job between screens and the names of the remote calls used
 * by the job search screens.
 */
package com.melralor.mooestroaiep.jobsearch;

public class JobConstants {
	public static final String KEY_JOB = "KEY_JOB";
	
	//Servicios Talento
	public static final String JOB_APPLY_CLIENT = "jobOfferApplyClientV4";
	public static final String JOB_GET_DATA_CLIENT = "jobGetDataFilterClientV4";
	public static final String JOB_GET_OFFERS_CLIENT = "jobGetOfferListClientV4";
	public static final String JOB_OFFERS_DETAIL_CLIENT = "jobGetDetailOfferClientV4";
}
