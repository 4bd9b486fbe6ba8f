/*
 * Service names and parameter keys for the schedule screens, plus grouping settings; the week and
 * grid entries name the same service.
 */
package com.melralor.mooestroaiep.schedule;

public class ScheduleConstants {
	
	public static final String SCHEDULE_GET_WEEK_CLIENT = "scheduleGridClientV4";
	public static final String SCHEDULE_GET_COURSE_CLIENT = "scheduleByCourseClientV4";
	public static final String SCHEDULE_GET_GRID_CLIENT = "scheduleGridClientV4";
	public static final String SCHEDULE_ACCEPT = "scheduleAcceptClientV4";
	public static final String ATTENTION_SCHEDULE_TEACHER_CLIENT = "attentionScheduleTeacherClientV4";
	
	public static final String PROFESSOR_CODE = "profCode";
	
	public enum TYPE {
		
		DASH,
		COURSE,
		GRID,
		PROFESSOR_SCHEDULE
	}
	
	/**
	 * Grouping by day and then by module gives two heading levels plus the course rows, hence a
	 * TOTAL_GROUPED of 3, which ScheduleAdapter uses as its view type count.
	 */
	public static String[] METHOD_TO_GROUP = { "getDay", "getModuleId" };
	public static int TOTAL_GROUPED = 3;
}
