/*
 * Keys that name the cached filter list and the server call that fetches it.
 */
package com.melralor.mooestroaiep.filter;

public class FilterConstants {
	public static final String FILTER_LIST = "filterList";
	public static final String BENEFIT_LIST = "benefitsGetBenefitsListClientV7";
}
