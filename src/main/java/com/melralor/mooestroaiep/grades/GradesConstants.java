/*
 * Shared string keys for the grades screens: names of service clients, field names read from their
 * responses, and keys for the bundles and maps passed between screens. It also holds the TYPE enum
 * that GradesActivity switches on.
 */
package com.melralor.mooestroaiep.grades;

/**
 * Constants for the grades view 
 *
 */
public class GradesConstants {

	/**
	 * GradesActivity builds a fragment only for STUDENT_COURSE and PROFESSOR_COURSE; the other
	 * values reach its switch and show nothing there.
	 */
	public static enum TYPE { 
		STUDENT_COURSE, PROFESSOR_COURSE, PROFESSOR_ACTIVITIES, PROFESSOR_STUDENTS, ACTIVITY_DETAIL, STUDENT_DETAIL 
	};
	
	public static final String GRADES_GRD_BY_COURSE_CLIENT = "gradesGetGradesByCourseClientV4";
	public static final String GRADES_LIST_BY_COURSE_RESP = "gradeListByCourseResponse";
	/**
	 * Several constants share a value, such as "text", "list", "studentId" and "activityId". They
	 * are interchangeable at runtime and collide if used as keys in the same map.
	 */
	public static final String GRADES_LIST_BY_COURSE_RESP_INFO = "text";
	public static final String GRADES_LIST_BY_COURSE_RESP_LIST = "list";
	public static final String SUBJECT_ID = "subjectId";
	
	public static final String GRADES_ACTIVITIES_CLIENT = "gradesGetActivitiesClientV4";
	public static final String GRADES_ACTIVITIES_LIST_RESP = "gradesActivityListResponse";
	public static final String GRADES_ACTIVITIES_LIST_RESP_LIST = "gradesActivityList";
	public static final String STUDENT_ID = "studentId";

	public static final String GRADES_LIST_BY_ACT_RESP = "gradeListByActivityResponse";
	public static final String GRADES_LIST_BY_ACT_RESP_LIST = "list";
	public static final String TEXT = "text";

	public static final String GRADES_GRD_BY_ACT_CLIENT = "gradesGetGradeListByActivityClientV4";

	public static final String GRADES_STUDENTS_CLIENT = "gradesGetStudentListClientV4";
	public static final String GRADES_STUDENTS_LIST_RESP = "gradesStudentListResponse";
	public static final String GRADES_STUDENTS_LIST_RESP_LIST = "list";

	public static final String LEVEL = "level";
	public static final String CAMPUS_ID = "campusId";
	
	public static final String ACTIVITY_NAME = "activityName";
	public static final String ACTIVITY_ID = "activityId";

	public static final String KEY_STUDENTS = "students";
	public static final String KEY_STUDENT = "student";
	public static final String KEY_STU_ID = "studentId";
	public static final String KEY_ACTIVITIES = "activities";
	public static final String KEY_ACTIVITY = "activity";
	public static final String KEY_GRADES = "grades";
	public static final String KEY_ACT_ID = "activityId";
	public static final String KEY_GRADES_BY_ACT = "gradesByAct";

	/**
	 * Set as action bar tab tags and compared with equals in GradesActivity.onTabSelected, so any
	 * other tag value falls through to the students list.
	 */
	public static final String TAB_ACTIVITIES = "ACTIVITIES";
	public static final String TAB_STUDENT = "STUDENT";

	public static final String STUDENT_FULLNAME = "studentFullName";
	public static final String USER_FULLNAME = "userFullName";
	public static final String STUDENT_NAME = "studentName";
	public static final String VIGENCY = "vigency";
	public static final String USER_ID = "userId";

	/**
	 * These keys are matched character for character, so the "leyend" spelling must stay as
	 * written.
	 */
	public static final String LEGEND_ONE = "leyend1";
	public static final String LEGEND_TWO = "leyend2";

	public static final String IMAGE_URL_SMALL = "imageURLSmall";
	public static final String URL = "url";

	public static final String GRADE_COLOR = "gradeColor";
	public static final String GRADE = "grade";

}
