/*
 * Drives GradesActivity under Robolectric against canned backend responses: a student's course
 * grades, the pending and blocked evaluation flags, and a professor's activities and students
 * tabs. Each test signs in through CourseFixtures, records the service responses with BackendRule,
 * and launches the activity through start, which packs every extra into one content map. Tests
 * then poll the relevant ListView adapter with BackendRule.await, because the list fills
 * asynchronously. Assertions read rendered rows, the GradesModel singleton and shared preferences,
 * while tap clicks a row and drains the main looper so the next screen has been set up.
 */
package com.melralor.mooestroaiep.grades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.course.CourseFixtures;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.grades.model.GradesByActivityVO;
import com.melralor.mooestroaiep.grades.model.GradesModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GradesTest {

    /**
     * A fresh rule per test; record stores what a named backend service answers for the listed
     * params, and the same class supplies the await, settle and prefs helpers used below.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    private final CourseVO course = CourseFixtures.course("N1", "Álgebra");

    /** GradesActivity as the course hub starts it. */
    private GradesActivity start(GradesConstants.TYPE type, boolean tabs) {
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", type);
        content.put("com.melralor.mooestroaiep.key", course.getCourseNC());
        content.put("com.melralor.mooestroaiep.tabs", tabs);
        content.put("course", course);
        // A null career is the student-without-career case; the recorded student request
        // accordingly expects an empty careerId.
        content.put("career", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GradesActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        // setup() takes the activity through create, start, resume and visible before get returns
        // it.
        return Robolectric.buildActivity(GradesActivity.class, intent).setup().get();
    }

    /**
     * The flags text is spliced straight after the OK status, so it must be empty or begin with a
     * comma; a pending flag, for example, turns the status object into status OK plus
     * pendingEvaluation t. The list always holds one section cell and two grade cells, which is
     * why callers wait for an adapter count of 3.
     */
    private void recordStudentGrades(String flags) throws Exception {
        backend.record("gradesGetGradesByCourseClientV4", "{\"params\":{\"courseId\":\"SH-N1\",\"careerId\":\"\","
                + "\"studentId\":\"u1\"},\"response\":{\"gradeListByCourseResponse\":{\"status\":\"OK\"" + flags
                + ",\"list\":[{\"cellId\":\"section\",\"gradeName\":\"Unidad 1\"},{\"cellId\":\"grade\","
                + "\"gradeName\":\"Prueba 1\",\"grade\":\"3.5\",\"gradeColor\":\"#FF0000\",\"courseId\":\"N1\"},"
                + "{\"cellId\":\"grade\",\"gradeName\":\"Prueba 2\",\"grade\":\"6.0\",\"gradeColor\":\"#0000FF\","
                + "\"courseId\":\"N1\"}]}}}");
    }

    private static void tap(ListView listView, int position) {
        // getView with a null convert view inflates a fresh row to pass as the clicked view; the
        // position doubles as the item id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        // Running the main looper's queued work lets the click's effects, such as a screen change,
        // happen before the caller looks for the next view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void studentWithNoCareerSeesTheGradesOfACourse() throws Exception {
        CourseFixtures.signIn(true);
        recordStudentGrades("");
        GradesActivity activity = start(GradesConstants.TYPE.STUDENT_COURSE, false);
        ListView list = activity.findViewById(R.id.grades_list_listview);
        // Three rows: the Unidad 1 section plus the two grades.
        BackendRule.await(() -> list.getAdapter().getCount() == 3);

        assertEquals("Álgebra", ((TextView) activity.findViewById(R.id.grades_course_name_text_view)).getText());
        View section = list.getAdapter().getView(0, null, list);
        assertEquals("Unidad 1", ((TextView) section.findViewById(R.id.grades_section_name)).getText());
        TextView failed = list.getAdapter().getView(1, null, list).findViewById(R.id.grades_grade);
        assertEquals("3.5", failed.getText());
        // The #FF0000 gradeColor of Prueba 1 reaches the grade text as Color.RED, so row colours
        // come from the response.
        assertEquals(Color.RED, failed.getCurrentTextColor());
        // The model keeps all three cells, section included, keyed by the course code.
        assertEquals(3, GradesModel.getInstance().getGradesList("N1").size());
        // With a default of true, this passes only if the activity wrote false, not if the key is
        // absent.
        assertFalse(BackendRule.prefs().getBoolean("blockEvaluation", true));
    }

    @Test
    public void pendingEvaluationWarnsAndBlockedEvaluationHidesGradesAndCloses() throws Exception {
        CourseFixtures.signIn(true);
        recordStudentGrades(",\"pendingEvaluation\":\"t\"");
        GradesActivity pending = start(GradesConstants.TYPE.STUDENT_COURSE, false);
        ListView pendingList = pending.findViewById(R.id.grades_list_listview);
        BackendRule.await(() -> pendingList.getAdapter().getCount() == 3);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(pending.getString(R.string.pending_grades_message_from_grades),
                shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(warning.isShowing());
        // Accepting the pending warning only dismisses it; the activity stays open, unlike the
        // blocked case below.
        assertFalse(pending.isFinishing());

        // Preferences persist across both launches in this test, so the refresh interval is set to
        // zero and the pending flag cleared before the blocked launch.
        BackendRule.prefs().edit().putLong("secondsToRefreshList", 0).putBoolean("pendingEvaluation", false).commit();
        recordStudentGrades(",\"blockEvaluation\":\"t\"");
        GradesActivity blocked = start(GradesConstants.TYPE.STUDENT_COURSE, false);
        // Waits both for the stored block flag (default false, so an absent key keeps waiting) and
        // for a dialog other than the dismissed warning.
        BackendRule.await(() -> BackendRule.prefs().getBoolean("blockEvaluation", false)
                && ShadowAlertDialog.getLatestAlertDialog() != warning);
        ListView blockedList = blocked.findViewById(R.id.grades_list_listview);
        // A blocked evaluation shows no grades: the adapter is empty and the empty-list message
        // shows, although the response still carried three cells.
        assertEquals(0, blockedList.getAdapter().getCount());
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.grades_empty_list_textview).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the pending warning, accepting the block dialog finishes the activity.
        assertTrue(blocked.isFinishing());
    }

    @Test
    public void professorSeesActivitiesAndEditsTheGradesOfOneLocally() throws Exception {
        CourseFixtures.signIn(false);
        // Two activity cells, a section header and activity A1, hence the count of 2 and the tap
        // on position 1.
        backend.record("gradesGetActivitiesClientV4", "{\"params\":{\"courseId\":\"SH-N1\"},\"response\":"
                + "{\"gradesActivityListResponse\":{\"status\":\"OK\",\"list\":[{\"cellId\":\"section\","
                + "\"activityName\":\"Evaluaciones\"},{\"activityId\":\"A1\",\"activityName\":\"Prueba 1\"}]}}}");
        // The grades of A1: one student whose grade 4.0 is edited below.
        backend.record("gradesGetGradeListByActivityClientV4", "{\"params\":{\"activityId\":\"A1\",\"courseId\":\"SH-N1\"},"
                + "\"response\":{\"gradeListByActivityResponse\":{\"status\":\"OK\",\"list\":[{\"studentFullName\":"
                + "\"Ana Soto\",\"grade\":\"4.0\",\"gradeColor\":\"\",\"imageURLSmall\":\"\"}]}}}");
        GradesActivity activity = start(GradesConstants.TYPE.PROFESSOR_COURSE, true);
        ListView activities = activity.findViewById(R.id.grades_professor_activities_listview);
        BackendRule.await(() -> activities.getAdapter().getCount() == 2);
        assertEquals(2, activity.getSupportActionBar().getTabCount());

        tap(activities, 1);
        ListView grades = activity.findViewById(R.id.grades_professor_grd_by_act_listview);
        BackendRule.await(() -> grades.getAdapter().getCount() == 1);
        assertEquals("Prueba 1", ((TextView) activity.findViewById(R.id.grades_professor_grd_by_act_activity_text_view)).getText());
        // Measuring and laying out at a fixed 480 by 800 makes the ListView create child views,
        // which getChildAt below needs; without it the list has no children.
        grades.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grades.layout(0, 0, 480, 800);

        // Rebuilds the options menu for the grades screen now shown, so the edit item exists when
        // clicked.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_grades_edit));
        View row = grades.getChildAt(0);
        EditText edit = row.findViewById(R.id.grade_edit_grade);
        TextView shown = row.findViewById(R.id.grades_grd_by_act_grade_list_textview);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("4.0", edit.getText().toString());
        edit.setText("6.5");
        // Calls the focus listener with hasFocus false to mimic leaving the field, which is what
        // saves the typed grade into the item and shows the send toast.
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
        assertEquals(activity.getString(R.string.grades_send_message), ShadowToast.getTextOfLatestToast());
        // The edited grade is already in the adapter item before send is pressed.
        assertEquals("6.5", ((GradesByActivityVO) grades.getAdapter().getItem(0)).getGrade());

        // After send, the row shows the read-only grade text again, now with the new value.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_grades_send));
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("6.5", shown.getText());
    }

    @Test
    public void professorSeesTheStudentsOfACourseAndTheGradesOfOne() throws Exception {
        CourseFixtures.signIn(false);
        backend.record("gradesGetActivitiesClientV4", "{\"response\":{\"gradesActivityListResponse\":"
                + "{\"status\":\"OK\",\"list\":[]}}}");
        // One student, s9, whose careerId C7 is carried into the grades request below.
        backend.record("gradesGetStudentListClientV4", "{\"params\":{\"courseId\":\"SH-N1\",\"courseNC\":\"N1\"},"
                + "\"response\":{\"gradesStudentListResponse\":{\"status\":\"OK\",\"list\":[{\"studentId\":\"s9\","
                + "\"userFullName\":\"Luis Rojas\",\"imageURLSmall\":\"\",\"careerId\":\"C7\"}]}}}");
        // Expects the studentId s9 and careerId C7 taken from the tapped student row.
        backend.record("gradesGetGradesByCourseClientV4", "{\"params\":{\"studentId\":\"s9\",\"careerId\":\"C7\","
                + "\"courseId\":\"SH-N1\"},\"response\":{\"gradeListByCourseResponse\":{\"status\":\"OK\",\"list\":"
                + "[{\"cellId\":\"grade\",\"gradeName\":\"Prueba 1\",\"grade\":\"5.2\",\"gradeColor\":\"#0000FF\"}]}}}");
        GradesActivity activity = start(GradesConstants.TYPE.PROFESSOR_COURSE, true);
        // Tab 1 is the students tab; idling lets its screen load before the list is looked up.
        activity.getSupportActionBar().getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        ListView students = activity.findViewById(R.id.grades_professor_students_listview);
        BackendRule.await(() -> students.getAdapter().getCount() == 1);
        tap(students, 0);
        ListView grades = activity.findViewById(R.id.grades_professor_grd_by_stu_list_listview);
        BackendRule.await(() -> grades.getAdapter().getCount() == 1);
        assertEquals("Luis Rojas", ((TextView) activity.findViewById(R.id.grades_professor_grd_by_stu_student_textview)).getText());
        // Row 0 is the grade itself here, since this response has no section cell.
        assertEquals("5.2", ((TextView) grades.getAdapter().getView(0, null, grades).findViewById(R.id.grades_grade)).getText());
    }
}
