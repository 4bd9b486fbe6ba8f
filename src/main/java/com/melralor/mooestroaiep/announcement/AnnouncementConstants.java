/*
 * Holds shared string keys for announcement JSON fields and service names, plus the TYPE enum that
 * decides which screen AnnouncementActivity opens.
 */
package com.melralor.mooestroaiep.announcement;

public class AnnouncementConstants
{
	/*
	 * Tags for JSONs
	 */
	public static final String	ANN_LIST						= "list";
	public static final String	ANN_RESPONSE					= "annResponse";
	public static final String	ANN_LIST_RESPONSE				= "annListResponse";
	public static final String	ANN_SOURCE						= "annSource";

	public static final String	KEY_ANNOUNCEMENT				= "announcement";

	public static final String	COURSE_NAME						= "course_name";
	public static final String	SUBJECT							= "subject";
	public static final String	DESCRIPTION						= "description";
	public static final String	CODE_TO_DISPLAY					= "codeToDeploy";

	// Discussion details
	public static final String	DISCUSSION_ID					= "discussion_id";
	public static final String	DISCUSSION_TITLE				= "discussion_title";
	public static final String	DISCUSSION_MESSAGE			= "discussion_message";
	public static final String	DISCUSSION_DATE				= "discussion_str_date";

	/*
	 * Services values
	 */
	public static final String	ANN_GET_LIST_BOTH_SOURCES_FOR_CLIENT	= "annBBGetListBothSourcesForCourseClientV5";
	public static final String	ANN_GET_LIST_BY_USER_CLIENT			= "annBBGetListByUserClientV5";
	public static final String	ANN_NEW_CLIENT							= "annBBNewClientV5";

	/*
	 * Types of announcements
	 */
	public static enum TYPE
	{
		/**
		 * AnnouncementActivity has cases for DASH, COURSE and NEW only, so a DETAIL type reaching
		 * it shows no fragment.
		 */
		DASH, COURSE, NEW, DETAIL;
	};
}
