/*
 * Names the two service call identifiers for historical course data and the student and professor
 * course kinds.
 */
package com.melralor.mooestroaiep.historicalcourse;

/**
 * Constants for the historical course module
 */
public class HistoricalCourseConstants {

	public static final String COURSE_GET_HISTORICAL_COURSE_CLIENT = "courseGetHistoricalCoursesClientV4";
	public static final String COURSE_GET_HISTORICAL_COURSE_INFO = "courseGetHistoricalAcademicInfoClientV4";

	public enum TYPE {
		STUDENT_COURSE, PROFESSOR_COURSE
	}
}
