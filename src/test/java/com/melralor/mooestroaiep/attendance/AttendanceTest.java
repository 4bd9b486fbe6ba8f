/*
 * End-to-end tests of the attendance screen for both roles. A student opened in STUDENT_DASH mode
 * sees day and module percentages, a chart and, on small screens, a separate sessions fragment; a
 * NOK reply shows its message as a toast. A professor arrives from the course hub's attendance
 * button and sees a sessions tab and a students tab. The professor takes a roll, and back
 * navigation asks whether to keep a draft. Drafts are kept in the session singletons under "sp-P1"
 * and "sp-P1-ses1" until saving sends the roll.
 */
package com.melralor.mooestroaiep.attendance;

import static com.melralor.mooestroaiep.attendance.AcademicFixtures.start;
import static com.melralor.mooestroaiep.attendance.AcademicFixtures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Session;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Session_Detail;
import com.melralor.mooestroaiep.course.CourseFixtures;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The fragment currently in main_container is how each test tells which step of the flow is
     * showing.
     */
    private static Fragment shown(Activity activity) {
        return ((AttendanceActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** AttendanceActivity as the professor's course hub starts it. */
    private AttendanceActivity professorAttendance() throws Exception {
        // This signs in a professor and opens P1's detail. The attendance button then starts
        // AttendanceActivity, which is rebuilt from that started intent.
        Activity hub = AcademicFixtures.professorCourseHub(backend);
        hub.findViewById(R.id.coursedetail_attendance_btn).performClick();
        return start(shadowOf(hub).getNextStartedActivity(), AttendanceActivity.class);
    }

    /**
     * Records a single session, ses1, with 3 students in the course. Only its attended count
     * varies: "2" at first and "1" after the save, which the final await checks.
     */
    private void recordSessions(String attended) throws Exception {
        backend.record("attenGetListCourseSessionsClient", "{\"params\":{\"courseNC\":\"P1\"},\"response\":{"
                + "\"responseAttenProClient\":{\"status\":\"OK\",\"sessions\":[{\"date\":\"10-03-2025\",\"startTime\":\"08:30\","
                + "\"endTime\":\"10:00\",\"attended\":\"" + attended + "\",\"totalCourse\":\"3\",\"editable\":\"true\",\"sessionId\":\"ses1\"}]}}}");
    }

    /**
     * Records the roll of ses1. Ana and Luis are present, and Eva's value is the parameter, so
     * "false" gives a total of 2 / 3.
     */
    private void recordRoll(String thirdAttended) throws Exception {
        backend.record("attenGetListDetailForProfessorClient", "{\"params\":{\"sessionId\":\"ses1\"},\"response\":{"
                + "\"responseAttenProClient\":{\"status\":\"OK\",\"detalle\":["
                + "{\"imageURL\":\"\",\"fullname\":\"Ana Soto\",\"attended\":\"true\",\"studentId\":\"s1\"},"
                + "{\"imageURL\":\"\",\"fullname\":\"Luis Rojas\",\"attended\":\"true\",\"studentId\":\"s2\"},"
                + "{\"imageURL\":\"\",\"fullname\":\"Eva Díaz\",\"attended\":\"" + thirdAttended + "\",\"studentId\":\"s3\"}]}}}");
    }

    @Test
    @Config(qualifiers = "small")
    public void studentSeesTheSummaryChartAndSessionsOfACourseAndTheSmallScreenDetail() throws Exception {
        AcademicFixtures.signIn(true);
        // The params use P1's fixture values: course N1, user u1 and period 2025-1. Two sessions,
        // a module figure of 50% and a day figure of 75% are recorded.
        backend.record("attenGetListStudentClientV4", "{\"params\":{\"courseNC\":\"N1\",\"userId\":\"u1\",\"activePeriodId\":\"2025-1\"},"
                + "\"response\":{\"responseAttenStuClient\":{\"status\":\"OK\",\"sessions\":{\"list\":["
                + "{\"date\":\"03-03-2025\",\"startTime\":\"08:30\",\"endTime\":\"10:00\",\"attended\":\"true\"},"
                + "{\"date\":\"10-03-2025\",\"startTime\":\"08:30\",\"endTime\":\"10:00\",\"attended\":\"false\"}]},"
                + "\"detalle\":{\"porcentaje_asistencia_modulo\":\"50%\",\"porcentaje_asistencia_justificar\":\"-\","
                + "\"porcentaje_asistencia_dia\":\"75%\",\"URL\":\"\"}}}}");
        CourseVO course = CourseFixtures.course("N1", "Álgebra");
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", AttendanceConstants.TYPE.STUDENT_DASH);
        content.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
        content.put("com.melralor.mooestroaiep.tabs", false);
        content.put("course", course);
        // The career entry is present but null.
        content.put("career", null);
        AttendanceActivity activity = start(AttendanceActivity.class, content);

        ListView sessions = activity.findViewById(R.id.att_student_list);
        BackendRule.await(() -> sessions.getAdapter().getCount() == 2);
        assertEquals("Álgebra", text(activity, R.id.course_name));
        assertEquals("50%", text(activity, R.id.att_student_module));
        assertEquals("75%", text(activity, R.id.att_student_uptodate));
        // The justify view stays hidden for this reply, whose justify figure is "-".
        assertEquals(View.GONE, activity.findViewById(R.id.justify).getVisibility());
        String chart = shadowOf((WebView) activity.findViewById(R.id.chartWebview)).getLastLoadData().data;
        // The chart follows the day figure, not the module figure: 75% gives Asistencia 75.0 and
        // 100 − 75 gives Inasistencia 25.0. The chart text is used as the failure message.
        assertTrue(chart, chart.contains("['Asistencia', 75.0],['Inasistencia', 25.0]"));

        // small screens list the sessions on their own screen
        shadowOf(activity).clickMenuItem(R.id.menu_attendance_detail);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof AttendanceStudentDetailFragment);
        // The detail fragment uses the same id for its list, so this lookup finds it with the same
        // two sessions.
        ListView detail = activity.findViewById(R.id.att_student_list);
        assertEquals(2, detail.getAdapter().getCount());
        View row = detail.getAdapter().getView(1, null, detail);
        assertEquals("10-03-2025", ((TextView) row.findViewById(R.id.attenDate)).getText().toString());
    }

    @Test
    public void studentSeesTheServerMessageWhenThereIsNoSummary() throws Exception {
        AcademicFixtures.signIn(true);
        // This NOK reply has no summary, only a message for the screen to show.
        backend.record("attenGetListStudentClientV4", "{\"response\":{\"responseAttenStuClient\":{\"status\":\"NOK\","
                + "\"message\":\"Sin registros de asistencia\"}}}");
        CourseVO course = CourseFixtures.course("N2", "Física");
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", AttendanceConstants.TYPE.STUDENT_DASH);
        content.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
        content.put("com.melralor.mooestroaiep.tabs", false);
        content.put("course", course);
        AttendanceActivity activity = start(AttendanceActivity.class, content);

        BackendRule.await(() -> "Sin registros de asistencia".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.justify).getVisibility());
        // With no summary, the day figure falls back to "-".
        assertEquals("-", text(activity, R.id.att_student_uptodate));
    }

    @Test
    public void professorSeesStudentPercentagesTheCourseChartAndOneStudentsSessions() throws Exception {
        recordSessions("2");
        // The course total of 85% drives the chart, and the two students give the rows counted on
        // the students tab.
        backend.record("attenGetListProfessorClientV4", "{\"params\":{\"courseNC\":\"P1\"},\"response\":{"
                + "\"responseAttenProClient\":{\"status\":\"OK\",\"detalle\":{\"porcentaje_asistencia_total\":\"85%\","
                + "\"listAlumnos\":{\"alumno\":[{\"studentId\":\"s1\",\"porcentaje_asistencia\":\"90%\",\"nombre_alumno\":\"Ana Soto\","
                + "\"imageURL\":\"\"},{\"studentId\":\"s2\",\"porcentaje_asistencia\":\"80%\",\"nombre_alumno\":\"Luis Rojas\"}]}}}}}");
        // This detail reply is for s2, the student in row 1, who is tapped further down.
        backend.record("attenGetListByStudentDetailClient", "{\"params\":{\"studentId\":\"s2\",\"courseNC\":\"P1\"},"
                + "\"response\":{\"attendanceDetResponse\":{\"status\":\"OK\",\"detalle\":["
                + "{\"date\":\"10-03-2025\",\"startTime\":\"08:30\",\"endTime\":\"10:00\",\"attended\":\"false\"}]}}}");
        AttendanceActivity activity = professorAttendance();

        // the sessions tab comes first, then the students tab
        assertTrue(shown(activity) instanceof AttendanceProfessorSessionFragment);
        // Tab 1 is the students tab; idling runs the fragment switch it posts.
        activity.getSupportActionBar().getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof AttendanceProfessorStudentsFragment);
        ListView students = activity.findViewById(R.id.attenProfessorStudentList);
        BackendRule.await(() -> students.getAdapter().getCount() == 2);
        View row = students.getAdapter().getView(1, null, students);
        // Row 1 is Luis Rojas at 80%.
        assertEquals("80%", ((TextView) row.findViewById(R.id.attenProfStudentsPercentage)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_attendance_graph);
        shadowOf(Looper.getMainLooper()).idle();
        // With chart data present, the empty-state view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.att_empty).getVisibility());
        String chart = shadowOf((WebView) activity.findViewById(R.id.chartWebview)).getLastLoadData().data;
        // 85% gives 85.0 attended and 15.0 absent.
        assertTrue(chart, chart.contains("['Asistencia', 85.0]") && chart.contains("['Inasistencia', 15.0]"));

        // Popping the back stack removes the chart and shows the students list again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The list is looked up again after the pop instead of reusing the earlier reference.
        ListView again = activity.findViewById(R.id.attenProfessorStudentList);
        tap(again, 1);
        assertTrue(shown(activity) instanceof AttendanceProfessorStudentsDetailFragment);
        // The detail header joins the student's name and percentage.
        assertEquals("Luis Rojas 80%", text(activity, R.id.attenPercentDigit));
        ListView sessions = activity.findViewById(R.id.attenProfessorList);
        BackendRule.await(() -> sessions.getAdapter().getCount() == 1);
    }

    @Test
    public void professorTakesASessionsAttendanceDiscardsKeepsADraftAndSaves() throws Exception {
        recordSessions("2");
        recordRoll("false");
        AttendanceActivity activity = professorAttendance();
        ListView sessionList = activity.findViewById(R.id.attenProfessorSessionList);
        BackendRule.await(() -> sessionList.getAdapter().getCount() == 1);

        tap(sessionList, 0);
        ListView roll = activity.findViewById(R.id.attenProfessorList);
        BackendRule.await(() -> roll.getAdapter().getCount() == 3);
        // After loading with recordRoll("false"), Ana and Luis are present out of three.
        assertEquals("2 / 3", text(activity, R.id.attendance_total));

        // a tap marks Ana absent; leaving without keeping it leaves the roll as loaded
        tap(roll, 0);
        // One tap marks Ana absent, so the total drops to 1 / 3.
        assertEquals("1 / 3", text(activity, R.id.attendance_total));
        // a second tap, on a freshly drawn row, marks her present again
        tap(roll, 0);
        assertEquals("2 / 3", text(activity, R.id.attendance_total));
        // A third tap leaves Ana absent, so the roll is edited when the back press comes.
        tap(roll, 0);
        // Declining the draft discards the edit, so reopening the session shows the loaded 2 / 3
        // again.
        leave(activity, DialogInterface.BUTTON_NEGATIVE);
        tap((ListView) activity.findViewById(R.id.attenProfessorSessionList), 0);
        assertEquals("2 / 3", text(activity, R.id.attendance_total));

        // kept as a draft: the session is marked, and reopening it shows the draft without asking the server
        tap((ListView) activity.findViewById(R.id.attenProfessorList), 0);
        // Keeping the draft stores Ana absent and marks the session as a draft.
        leave(activity, DialogInterface.BUTTON_POSITIVE);
        assertTrue(sessionIsDraft());
        // The roll draft is stored under the session key sp-P1-ses1, and its first student, Ana,
        // is recorded as absent.
        assertEquals("false", AttendanceModel_Professor_Session_Detail.getInstance().getAttList("sp-P1-ses1").get(0).getStudentAttended());
        AttendanceProfessorSessionFragment list = (AttendanceProfessorSessionFragment) shown(activity);
        // Refreshing the session list must not replace the draft flag with the server's session.
        list.onRefresh();
        BackendRule.settle(300);
        assertTrue("the draft stays over the server's session", sessionIsDraft());

        // The server now reports Eva present as well. Reopening shows 1 / 3, Luis alone present,
        // which is the draft rather than the server roll's 3 / 3.
        recordRoll("true");
        tap((ListView) activity.findViewById(R.id.attenProfessorSessionList), 0);
        BackendRule.settle(300);
        assertEquals("1 / 3", text(activity, R.id.attendance_total));

        // saving sends the roll of the session and ends the draft
        backend.record("attenSaveSessionClient", "{\"params\":{\"sessionId\":\"ses1\",\"courseNC\":\"P1\",\"studentList\":"
                + "\"[{\\\"attended\\\":\\\"false\\\",\\\"studentId\\\":\\\"s1\\\"},{\\\"attended\\\":\\\"true\\\",\\\"studentId\\\":\\\"s2\\\"},"
                + "{\\\"attended\\\":\\\"false\\\",\\\"studentId\\\":\\\"s3\\\"}]\"},"
                + "\"response\":{\"responseAttenProClient\":{\"status\":\"OK\",\"message\":\"Asistencia guardada\"}}}");
        // The refetch after saving reports 1 attended, matching the single present student.
        recordSessions("1");
        shadowOf(activity).clickMenuItem(R.id.menu_attendance_save);
        // String.valueOf keeps the comparison working while the latest alert still has no message.
        BackendRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Asistencia guardada".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Asistencia guardada", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A successful save clears the session's draft flag.
        assertFalse(sessionIsDraft());
        // Confirming the alert returns to the session list, which is fetched again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView refreshed = activity.findViewById(R.id.attenProfessorSessionList);
        BackendRule.await(() -> "1".equals(((AttendanceProfessorSessionAdapter) refreshed.getAdapter()).getItem(0).getAttended()));
    }

    /** Back on an edited roll, answering the draft question with the given button. */
    private static void leave(AttendanceActivity activity, int button) {
        // Resetting first ensures the latest alert is the draft question raised by this back
        // press.
        ShadowAlertDialog.reset();
        // The back key is dispatched to the shown fragment's view rather than through the
        // activity.
        shown(activity).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either answer returns to the session list.
        assertTrue(shown(activity) instanceof AttendanceProfessorSessionFragment);
    }

    /** The draft flag of the stored session of course sp-P1. */
    private static boolean sessionIsDraft() {
        // Reads the first stored session of course sp-P1, which is ses1 in these tests.
        return AttendanceModel_Professor_Session.getInstance().getAttList("sp-P1").get(0).getDraft();
    }
}
