/*
 * Robolectric tests that drive the academic timetable screens against canned backend replies and
 * check what the student sees. One test follows the dashboard's weekly grid into the
 * published-timetable acceptance screen. The other two open ScheduleActivity the way a course hub
 * does, once for a course's class list and once for the professor's attention hours. Each test
 * first signs in through AcademicFixtures and then records the backend reply, which names the
 * service, the params the screen is expected to send and the JSON to answer with, before starting
 * the screen that makes the call.
 */
package com.melralor.mooestroaiep.schedule;

import static com.melralor.mooestroaiep.attendance.AcademicFixtures.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.attendance.AcademicFixtures;
import com.melralor.mooestroaiep.course.CourseFixtures;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.schedule.model.ScheduleModel;
import com.melralor.mooestroaiep.schedule.model.ScheduleVO;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private static final String KEY = "com.melralor.mooestroaiep.dashStudent";

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Reads the text shown at one grid position; row 0 is the day header and column 0 the module
     * label, so real classes start at (1, 1). The casts throw if the child at that spot is not a
     * TableRow or a TextView.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /**
     * Builds one class entry for a scheduleResponse list. The course name is always "Curso "
     * followed by the code, and times and campus are fixed, so only day, module, code and room
     * vary between entries.
     */
    private static String item(String day, String module, String code, String room) {
        return "{\"day\":\"" + day + "\",\"moduleId\":\"" + module + "\",\"courseCode\":\"" + code + "\",\"courseName\":\"Curso "
                + code + "\",\"classroom\":\"" + room + "\",\"startTime\":\"08:30\",\"endTime\":\"10:00\",\"campus\":\"Santiago\"}";
    }

    /** ScheduleActivity as the student's course hub starts it (extras straight on the intent). */
    private static ScheduleActivity courseSchedule(ScheduleConstants.TYPE type, CourseVO course) {
        // Each extra is set by hand because this path skips AcademicFixtures.start and its content
        // map.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.key", course.getCourseNC());
        intent.putExtra("com.melralor.mooestroaiep.type", type);
        intent.putExtra("course", course);
        if (type == ScheduleConstants.TYPE.PROFESSOR_SCHEDULE) {
            intent.putExtra("PROFESSOR_SCHEDULE", true);
        } else {
            // "NOCAREER" has to match the careerId in the recorded scheduleByCourseClientV4
            // params.
            intent.putExtra("careerId", "NOCAREER");
        }
        // setup() runs the activity through create, start and resume, so its request is already
        // sent when this returns.
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    @Test
    public void dashboardShowsTheWeeklyGridAndLeadsToAcceptingThePublishedTimetable() throws Exception {
        AcademicFixtures.signIn(true);
        // confirm "T" is what makes the grid raise the publish dialog later in the test; the two
        // days and two modules give a table of one header row plus two module rows.
        backend.record("scheduleGridClientV4", "{\"params\":{\"careerId\":\"C1\",\"userId\":\"u1\"},\"response\":{\"scheduleResponse\":{"
                + "\"status\":\"OK\",\"confirm\":\"T\",\"confirmAlertTitle\":\"Horario publicado\",\"confirmMessageSchedule\":\"Acepta tu horario 2025\","
                + "\"days\":[{\"cellId\":\"1\",\"name\":\"Lunes\"},{\"cellId\":\"2\",\"name\":\"Martes\"}],"
                + "\"modules\":[{\"cellId\":\"m1\",\"name\":\"08:30\"},{\"cellId\":\"m2\",\"name\":\"10:15\"}],"
                + "\"list\":[" + item("1", "m1", "MAT101", "A-12") + "," + item("2", "m2", "FIS200", "B-3") + "]}}}");
        // the content the student dashboard's timetable tile gives, for a student with one career
        HashMap<String, Object> content = new HashMap<>();
        content.put("careerId", "C1");
        content.put("profile", "student");
        content.put("com.melralor.mooestroaiep.type", ScheduleConstants.TYPE.DASH);
        content.put("com.melralor.mooestroaiep.key", KEY);
        ScheduleGridActivity grid = start(ScheduleGridActivity.class, content);

        TableLayout table = grid.findViewById(R.id.schedule_grid);
        // 3 rows is the header plus one row per module; waiting for that count means the backend
        // answer has been laid out.
        BackendRule.await(() -> table.getChildCount() == 3);
        assertEquals("Lunes", cell(table, 0, 1));
        assertEquals("Martes", cell(table, 0, 2));
        assertEquals("08:30", cell(table, 1, 0));
        assertEquals("MAT101\nA-12", cell(table, 1, 1));
        // Martes has no class in module m1, so that cell stays empty rather than being left out.
        assertEquals("", cell(table, 1, 2));
        assertEquals("FIS200\nB-3", cell(table, 2, 2));
        assertEquals(View.GONE, grid.findViewById(R.id.schedule_empty).getVisibility());

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Horario publicado", shadowOf(alert).getTitle().toString());
        // Pressing the positive button starts the accept screen for a result instead of starting
        // it directly, so the intent is taken from the grid's started-for-result queue after the
        // looper idles.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ScheduleAcceptActivity accept = start(shadowOf(grid).getNextStartedActivityForResult().intent, ScheduleAcceptActivity.class);
        assertEquals("Acepta tu horario 2025", ((TextView) accept.findViewById(R.id.schedule_accept_message)).getText().toString());

        backend.record("scheduleAcceptClientV4", "{\"params\":{\"careerId\":\"C1\",\"userId\":\"u1\"},"
                + "\"response\":{\"responseScheduleAcceptClient\":{\"status\":\"OK\"}}}");
        accept.findViewById(R.id.schedule_accept_btn).performClick();
        BackendRule.await(() -> accept.findViewById(R.id.schedule_accept_info_message) != null);
        assertEquals(accept.getString(R.string.schedule_info_accept_schedule),
                ((TextView) accept.findViewById(R.id.schedule_accept_info_message)).getText().toString());
        // After a successful accept the cached dashboard data under KEY must read "F", so the grid
        // does not ask again.
        assertEquals("F", ScheduleModel.getInstance().getData(KEY).get("confirm"));
        accept.findViewById(R.id.schedule_back_btn).performClick();
        assertEquals(200, shadowOf(accept).getResultCode());
        assertTrue(accept.isFinishing());
    }

    @Test
    public void courseTimetableIsGroupedByDayThenModule() throws Exception {
        AcademicFixtures.signIn(true);
        // Four entries on two days: Lunes has one class in M1 and two in M2, and Martes has one in
        // M2.
        backend.record("scheduleByCourseClientV4", "{\"params\":{\"courseNC\":\"N1\",\"careerId\":\"NOCAREER\"},\"response\":{"
                + "\"scheduleResponse\":{\"status\":\"OK\",\"list\":[" + item("Lunes", "M1", "MAT101", "A-12") + ","
                + item("Lunes", "M2", "MAT101", "A-14") + "," + item("Lunes", "M2", "MAT101", "LAB-1") + ","
                + item("Martes", "M2", "MAT101", "A-12") + "]}}}");
        ScheduleActivity activity = courseSchedule(ScheduleConstants.TYPE.COURSE, CourseFixtures.course("N1", "Álgebra"));

        ListView list = activity.findViewById(R.id.schedule_list);
        // 9 rows come from a header per day, a header per module inside that day and one row per
        // class: Lunes, M1, A-12, M2, A-14, LAB-1, Martes, M2, A-12.
        BackendRule.await(() -> list.getAdapter().getCount() == 9);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ScheduleVO row = (ScheduleVO) list.getAdapter().getItem(i);
            // Each row is labelled by the field that matters at its level: day at 0, module at 1
            // and classroom at 2.
            rows.append(row.getLevel()).append(row.getLevel() == 0 ? row.getDay() : row.getLevel() == 1 ? row.getModuleId() : row.getClassroom()).append(' ');
        }
        assertEquals("0Lunes 1M1 2A-12 1M2 2A-14 2LAB-1 0Martes 1M2 2A-12 ", rows.toString());
        // Position 2 is the first class row, under Lunes and M1.
        View classRow = list.getAdapter().getView(2, null, list);
        assertEquals("Curso MAT101", ((TextView) classRow.findViewById(R.id.schedule_course_name)).getText().toString());
        assertEquals("Horario", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void studentSeesTheProfessorsAttentionHoursOfACourse() throws Exception {
        AcademicFixtures.signIn(true);
        backend.record("attentionScheduleTeacherClientV4", "{\"params\":{\"profCode\":\"PR9\",\"sede\":\"c1\",\"courseType\":\"P\"},"
                + "\"response\":{\"attentionScheduleClient\":{\"status\":\"OK\",\"schedule\":[{\"cellId\":\"day\",\"name\":\"Miércoles\"},"
                + "{\"cellId\":\"item\",\"hora_inicio\":\"15:00\",\"hora_termino\":\"16:30\",\"sede\":\"Santiago\",\"lugar_atencion\":\"Sala 204\"}]}}}");
        CourseVO course = CourseFixtures.course("N1", "Álgebra");
        // The course data JSON supplies professor_code, campus and tipo_curso, which must match
        // profCode, sede and courseType in the recorded params.
        course.setCourseData("{\"courseId\":\"cid-N1\",\"professor_code\":\"PR9\",\"campus\":\"c1\",\"tipo_curso\":\"P\"}");
        Activity activity = courseSchedule(ScheduleConstants.TYPE.PROFESSOR_SCHEDULE, course);

        ListView list = activity.findViewById(R.id.schedule_list);
        // The reply gives one "day" cell and one "item" cell, and each becomes its own list row.
        BackendRule.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Miércoles", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.schedule_day_name)).getText().toString());
        View hours = list.getAdapter().getView(1, null, list);
        assertEquals("15:00", ((TextView) hours.findViewById(R.id.schedule_hour_start)).getText().toString());
        assertEquals("Sala 204", ((TextView) hours.findViewById(R.id.schedule_attention)).getText().toString());
        // The title is checked only after the main looper idles, since it is read after the list
        // has filled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.schedule_student_list_title), ((ScheduleActivity) activity).getSupportActionBar().getTitle().toString());
    }
}
