/*
 * Shared string names for the benefits screens: action names, service command and response names,
 * and bundle keys for category, subcategory and benefit id.
 */
package com.melralor.mooestroaiep.benefits;

public class BenefitsConstants {

	public static final String ACTION_SUBSCRIBE_TO_EVENT = "ACTION_SUBSCRIBE_TO_EVENT";

	public static final String ACTION_GET_NEWS = "ACTION_GET_NEWS";

	public final static String RESPONSE_GET_BENEFITS = "benefitsSubGetBenefitsListResponse";

	public final static String GET_BENEFITS_ALL = "benefitGetAllListClientV7";
	public final static String GET_SUB_BENEFITS = "benefitsGetSubBenefitsListClientV7";

	/**
	 * The same command name that BenefitsDetailFragment passes as a literal when it requests a
	 * benefit's details.
	 */
	public final static String GET_SUB_BENEFITS_DETAILS = "benefitsGetBenefitsDetailClientV7";

	public final static String NEWS_SUBSCRIBE = "newsSuscribeEvent";
	public final static String EVENT_LIST_RESPONSE = "eventsPortalResponse";

	/**
	 * Also the module name under which BenefitsActivity reads and writes its filter list.
	 */
	public static final String KEY_BENEFITS = "benefits";
	public static final String KEY_BENEFITS_CATEGORY = "categoryName";
	public static final String KEY_BENEFITS_SUB_CATEGORY = "subCategoryName";
	/**
	 * Matches the "benefitsID" argument key that BenefitsDetailFragment reads.
	 */
	public static final String KEY_BENEFITS_ID = "benefitsID";
	public static final String BENEFITS_LIST = "benefitsList";
	public static final String LIST = "list";

}
