/*
 * Shared setup for the tests of the academic screens. signIn writes a student or professor session
 * to the preferences and clears ten singleton models. courseJson and course build the same course
 * as reply JSON or as a value object. In both, the identifiers come from the course number with
 * the same sp-, COD-, SH-, bb- and cid- prefixes, so a course built one way matches the same
 * course delivered the other way. career builds a career with only an id and a name.
 */
package com.melralor.mooestroaiep.course;

import com.melralor.mooestroaiep.academiccalendar.model.AcademicCalendarModel;
import com.melralor.mooestroaiep.advancecourse.model.AdvanceCourseModel;
import com.melralor.mooestroaiep.career.model.CareerModel;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.course.model.CourseModel;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.grades.model.GradesModel;
import com.melralor.mooestroaiep.grades.model.GradesProfessorActivitiesModel;
import com.melralor.mooestroaiep.grades.model.GradesProfessorGradesByActivityModel;
import com.melralor.mooestroaiep.grades.model.GradesProfessorGradesByStudentModel;
import com.melralor.mooestroaiep.grades.model.GradesProfessorStudentsModel;
import com.melralor.mooestroaiep.historicalcourse.model.HistoricalCourseModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import java.util.ArrayList;
import java.util.HashMap;

/** Signed-in user, course records and a clean cache for the tests of the academic screens. */
public final class CourseFixtures {

    /**
     * Only static helpers, so instances are not allowed.
     */
    private CourseFixtures() {
    }

    /** Signs in a student ("1"/"student") or a professor ("2"/"professor") and empties the screens' caches. */
    public static void signIn(boolean student) {
        // One timestamp stamps all three sync times.
        long now = System.currentTimeMillis();
        BackendRule.prefs().edit()
                .putBoolean("login", true)
                .putString("roleId", student ? "1" : "2")
                .putString("profile", student ? "student" : "professor")
                .putString("userId", "u1").putString("userNC", "nc1").putString("username", "ana")
                .putString("userData", "{\"bbId\":\"b1\"}").putString("userToken", "tok")
                // the app-wide syncs of every screen start have just run
                .putLong("timeToGetStatusCAE", now).putLong("timeToSyncDeviceConfig", now)
                .putLong("dateSyncNotifications", now)
                .commit();
        // Cached data in these singletons would survive between tests, so every model a screen
        // reads is cleared.
        CourseModel.getInstance().removeModel();
        CareerModel.getInstance().removeModel();
        GradesModel.getInstance().removeModel();
        GradesProfessorActivitiesModel.getInstance().removeModel();
        GradesProfessorStudentsModel.getInstance().removeModel();
        GradesProfessorGradesByActivityModel.getInstance().removeModel();
        GradesProfessorGradesByStudentModel.getInstance().removeModel();
        HistoricalCourseModel.getInstance().removeModel();
        AcademicCalendarModel.getInstance().removeModel();
        AdvanceCourseModel.getInstance().removeModel();
    }

    /** One course of a courseListResponse. */
    public static String courseJson(String nc, String name, String period) {
        // With nc "101" this gives courseIdLMS "sp-101", courseCodeDisplay "COD-101" and
        // courseIdBB "bb-101". The JSON also carries one professor, campus and course type, and
        // showPresentialIcons as the string "true".
        return "{\"courseNC\":\"" + nc + "\",\"courseIdLMS\":\"sp-" + nc + "\",\"courseName\":\"" + name + "\","
                + "\"courseCodeDisplay\":\"COD-" + nc + "\",\"courseShortName\":\"SH-" + nc + "\",\"typeId\":\"BB\","
                + "\"type\":\"Blackboard\",\"professorList\":[{\"professorEmail\":\"prof@aiep.cl\","
                + "\"professorName\":\"Rosa Pérez\"}],\"courseData\":{\"courseIdBB\":\"bb-" + nc + "\","
                + "\"courseId\":\"cid-" + nc + "\",\"section\":\"s1\",\"campus\":\"c1\",\"tipo_curso\":\"P\"},"
                + "\"activePeriodId\":\"" + period + "\",\"showPresentialIcons\":\"true\"}";
    }

    /** A course as the course list hands it on. */
    public static CourseVO course(String nc, String name) {
        // Unlike courseJson, the value object has an empty professor list and course data with
        // only courseIdBB, courseId and section.
        CourseVO course = new CourseVO();
        course.setCourseNC(nc);
        course.setCourseIdLMS("sp-" + nc);
        course.setCourseName(name);
        course.setCourseCodeDisplay("COD-" + nc);
        course.setCourseShortName("SH-" + nc);
        course.setTypeId("BB");
        course.setType("Blackboard");
        course.setProfessorList(new ArrayList<HashMap<String, String>>());
        course.setCourseData("{\"courseIdBB\":\"bb-" + nc + "\",\"courseId\":\"cid-" + nc + "\",\"section\":\"s1\"}");
        // Level is one below TOTAL_GROUPED, and the active period is fixed to one value whatever
        // nc is given.
        course.setLevel(CourseConstants.TOTAL_GROUPED - 1);
        course.setActivePeriodId("2025-1");
        course.setShowPresentialIcons(true);
        return course;
    }

    public static CareerVO career(String id, String name) {
        CareerVO career = new CareerVO();
        career.setCareerId(id);
        career.setCareerName(name);
        return career;
    }
}
