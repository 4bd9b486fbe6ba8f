/*
 * Collects the string constants used by the attendance screens, grouped by the section comments
 * into general keys, student attendance names, professor attendance names and endpoint names. The
 * TYPE enum is what AttendanceActivity switches on to decide which fragment to show.
 */
package com.melralor.mooestroaiep.attendance;

public class AttendanceConstants {

    public final static String KEY_CONTENT = "com.melralor.mooestroaiep.attendance.content";

    public final static String KEY_SESSION = "session";
    public final static String KEY_STUDENT = "student";
    public final static String KEY_ATTENDANCE = "attendance";

    public final static String CAMPUS_ID = "campusId";
    public final static String ACTIVE_PERIOD_ID = "activePeriodId";
    public final static String SESSION_ID = "sessionId";
    public static final String STUDENT_ID = "studentId";
    public static final String STUDENT_LIST = "studentList";

    // ATTENDANCE CONSTANTS
    public static final String ATTEN_GET_LIST_BY_STUDENT_DETAIL_CLIENT = "attenGetListByStudentDetailClient";
    public static final String ATT_LIST_RESPONSE_STU = "responseAttenStuClient";
    public static final String ATT_LIST = "list";
    public static final String ATT_STUDENT_DATE = "date";
    public static final String ATT_STUDENT_START = "startTime";
    public static final String ATT_STUDENT_END = "endTime";
    public static final String ATT_STUDENT_STATUS = "attended";
    public static final String ATT_STUDENT_LIST = "attendanceList";

    // ATTENDANCE PROF CONSTANTS
    public static final String ATTEN_GET_LIST_BY_PROFESSOR_CLIENT = "attenGetListProfessorClientV4";
    public static final String ATT_LIST_RESPONSE = "responseAttenProClient";
    public static final String ATT_PROF_SESSION_LIST = "sessions";
    /**
     * ACTUAL and PAST are set as the tags of the sessions tab and the students tab in
     * AttendanceActivity. Tab switching there goes by position, not by these tags.
     */
    public static final String ACTUAL = "ACTUAL";
    public static final String PAST = "PAST";

    public static final String  ATT_PROF_STUDENTS_LIST = "listAlumnos";

    //-----------------------------------------new attendance
    public static final String ATT_PROFESSOR_SESSION_LIST = "attendanceResponse";
    public static final String ATT_PROFESSOR_SESSION_SESSIONID = "sessionId";
    public static final String ATT_PROFESSOR_SESSION_DATE = "date";
    public static final String ATT_PROFESSOR_SESSION_START = "startTime";
    public static final String ATT_PROFESSOR_SESSION_END = "endTime";
    public static final String ATT_PROFESSOR_SESSION_TOTALCOURSE = "totalCourse";
    public static final String ATT_PROFESSOR_SESSION_ATTENDED = "attended";
    public static final String ATT_PROFESSOR_SESSION_DRAFT = "draft";
    public static final String ATT_PROFESSOR_SESSION_EDITABLE = "editable";

    public static final String ATT_PROFESSOR_STUDENTS_LIST = "attendanceResponse";
    public static final String ATT_PROFESSOR_STUDENTS_STUDENT_NAME = "fullname";
    public static final String ATT_PROFESSOR_STUDENTS_ATTENDANCE_PERCENTAGE = "attendedPercentage";
    public static final String ATT_PROFESSOR_STUDENTS_IMAGEURL = "imageURL";

    public static final String ATT_PROFESSOR_SESSION_DETAIL_STUDENTID = "studentId";
    public static final String ATT_PROFESSOR_SESSION_DETAIL_FULLNAME = "fullname";
    public static final String ATT_PROFESSOR_SESSION_DETAIL_ATTENDED = "attended";

    public static final String ATT_PROFESSOR_SESSION_DETAIL_IMAGEURL = "imageURL";
    public static final String ATT_PROFESSOR_STUDENTS_DETAIL_LIST = "attendanceDetResponse";

    // ENPOINT CONSTANTS
    public static final String ATTEN_GET_LIST_BY_COURSE_SESSIONS_CLIENT = "attenGetListCourseSessionsClient";
    public static final String ATTEN_GET_LIST_DETAIL_FOR_PROFESSOR_CLIENT = "attenGetListDetailForProfessorClient";
    public static final String ATTEN_GET_LIST_BY_COURSE_CLIENT = "attenGetListStudentClientV4";
    public static final String ATTEN_SAVE_SESSION_CLIENT = "attenSaveSessionClient";
    public static final String ATTENDANCE = "detalle";
    // PROTOCOL CONSTANTS
    public enum TYPE {STUDENT_DASH, PROFESSOR_DASH, SESSION_DETAIL, STUDENT_DETAIL}
}
