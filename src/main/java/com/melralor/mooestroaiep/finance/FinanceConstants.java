/*
 * Holds shared string constants for the finance package: four identifiers ending in ClientV5 and
 * two short uppercase keys. The class has no state or behavior.
 */
package com.melralor.mooestroaiep.finance;

/**
 * Finance Constants
 */
public class FinanceConstants {
	/*General Constants*/
	public static final String GET_FINANCE_LIST_CLIENT	= "feesGetPendingFeesClientV5";
	public static final String GET_FINANCE_VOUCHER_CLIENT	= "feesGetPaymentVoucherClientV5";
	public static final String GET_FINANCE_LOCATION_LIST_CLIENT	= "feesGetPaymentPlacesClientV5";
	public static final String GET_FINANCE_EMAIL	= "feesSendVouchersViaEmailClientV5";
	public static final String FINANCE_VOUCHER = "VOUCHER";
	public static final String FINANCE_TOTAL	= "TOTAL";
	
}
