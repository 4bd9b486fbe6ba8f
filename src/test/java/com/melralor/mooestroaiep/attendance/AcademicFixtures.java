/*
 * Shared setup for the academic-screen tests. signIn signs a user in through CourseFixtures and
 * empties every cached model singleton these screens use. start builds an activity either from a
 * content map or from an intent another screen started, after checking its target. courseHub
 * records a one-course list, opens CourseActivity in dashboard mode and taps course P1 so its
 * detail is showing. tap clicks a row and idles the main looper.
 */
package com.melralor.mooestroaiep.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Session;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Session_Detail;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Students;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Students_Detail;
import com.melralor.mooestroaiep.course.CourseActivity;
import com.melralor.mooestroaiep.course.CourseConstants;
import com.melralor.mooestroaiep.course.CourseFixtures;
import com.melralor.mooestroaiep.observationroom.model.ObservationRoomModel;
import com.melralor.mooestroaiep.participant.model.ParticipantModel;
import com.melralor.mooestroaiep.schedule.model.ScheduleModel;
import com.melralor.mooestroaiep.schedule.model.ScheduleStudentModel;
import com.melralor.mooestroaiep.teachersnotice.model.TeachersNoticeModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.HashMap;

/** Signed-in user with empty caches, and the professor's course hub, for the tests of H4's academic screens. */
public final class AcademicFixtures {

    /**
     * There is no instance state, so the constructor is private and only the static helpers are
     * used.
     */
    private AcademicFixtures() {
    }

    /**
     * Each removeModel call empties one singleton cache. This makes list counts in a test depend
     * only on the replies it records.
     */
    public static void signIn(boolean student) {
        CourseFixtures.signIn(student);
        AttendanceModel.getInstance().removeModel();
        AttendanceModel_Professor_Session.getInstance().removeModel();
        AttendanceModel_Professor_Session_Detail.getInstance().removeModel();
        AttendanceModel_Professor_Students.getInstance().removeModel();
        AttendanceModel_Professor_Students_Detail.getInstance().removeModel();
        ScheduleModel.getInstance().removeModel();
        ScheduleStudentModel.getInstance().removeModel();
        ObservationRoomModel.getInstance().removeModel();
        TeachersNoticeModel.getInstance().removeModel();
        ParticipantModel.getInstance().removeModel();
    }

    /** Starts an activity with the content map its caller puts under "com.melralor.mooestroaiep.content". */
    public static <T extends Activity> T start(Class<T> type, Serializable content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        // setup() drives the activity through its start-up lifecycle before the instance is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Intent intent, Class<T> type) {
        // This check ensures an intent captured from another screen really targets the expected
        // activity before that activity is built from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A signed-in professor's course hub (dashboard courses tile) showing the detail of course P1. */
    public static Activity professorCourseHub(BackendRule backend) throws Exception {
        return courseHub(backend, false);
    }

    /** A signed-in student's or professor's course hub (dashboard courses tile) showing the detail of course P1. */
    public static Activity courseHub(BackendRule backend, boolean student) throws Exception {
        signIn(student);
        // The reply holds one course, P1 "Cálculo" in period 2025-1. The adapter reports two rows
        // for it, and position 1 is the row tapped to open P1's detail.
        backend.record("courseGetListClientV5", "{\"response\":{\"courseListResponse\":{\"status\":\"OK\",\"courseList\":["
                + CourseFixtures.courseJson("P1", "Cálculo", "2025-1") + "]}}}");
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.DASH);
        // The key tells the hub which dashboard started it, student or professor, matching the
        // signed-in role.
        content.put("com.melralor.mooestroaiep.key", student ? "com.melralor.mooestroaiep.dashStudent" : "com.melralor.mooestroaiep.dashProfessor");
        content.put("com.melralor.mooestroaiep.style", "course");
        Activity courses = start(CourseActivity.class, content);
        ListView list = courses.findViewById(R.id.course_list);
        BackendRule.await(() -> list.getAdapter().getCount() == 2);
        tap(list, 1);
        return courses;
    }

    public static void tap(ListView list, int position) {
        // The position doubles as the row id, and a freshly drawn row stands in for the clicked
        // view. Idling afterwards runs the work the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
