/*
 * Robolectric tests drive the course module against a recorded backend. They start activities with
 * a content map in the intent, tap list rows and buttons, and then check the next started intent
 * and the course lists held in the CourseModel singleton. Each test signs a student or a professor
 * in through CourseFixtures. It then records the courseGetListClientV5 answer with recordCourses
 * before any activity starts, because the list is requested during setup. List loads are
 * asynchronous, so the tests wait with BackendRule.await before reading the adapter.
 */
package com.melralor.mooestroaiep.course;

import static com.melralor.mooestroaiep.course.CourseFixtures.career;
import static com.melralor.mooestroaiep.course.CourseFixtures.courseJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.advancecourse.AdvanceCourseActivity;
import com.melralor.mooestroaiep.career.CareerActivity;
import com.melralor.mooestroaiep.career.model.CareerModel;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.course.model.CourseModel;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.grades.GradesActivity;
import com.melralor.mooestroaiep.grades.GradesConstants;
import com.melralor.mooestroaiep.schedule.ScheduleActivity;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /**
     * Dashboard key of the student flow. It is also the prefix of the CourseModel cache keys
     * checked below, such as STUDENT_KEY + "-C2" for career C2.
     */
    private static final String STUDENT_KEY = "com.melralor.mooestroaiep.dashStudent";

    /**
     * Holds the recorded backend answers and the shared preferences. A record must be in place
     * before the screen that asks for it starts.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Records one courseGetListClientV5 answer whose courseList is the given JSON objects joined
     * by commas. With a careerId, the entry names that careerId under params; with null, no params
     * key is written.
     */
    private void recordCourses(String careerId, String... courses) throws Exception {
        // For careerId C2 this gives "params":{"careerId":"C2"}, with a trailing comma so that it
        // sits before the response key. For null it is empty, and the object starts with
        // "response".
        String params = careerId == null ? "" : "\"params\":{\"careerId\":\"" + careerId + "\"},";
        // The entry is wrapped in a one-element JSON array, giving
        // [{...,"response":{"courseListResponse":{"status":"OK","courseList":[...]}}}].
        backend.record("courseGetListClientV5", "[{" + params + "\"response\":{\"courseListResponse\":"
                + "{\"status\":\"OK\",\"courseList\":[" + String.join(",", courses) + "]}}}]");
    }

    /** The content the student dashboard's courses tile puts in its intent. */
    private static HashMap<String, Object> dashCourses(String key, CareerVO career) {
        HashMap<String, Object> content = new HashMap<>();
        // The dashboard key is stored twice, as the flow entry and as the key entry.
        content.put("com.melralor.mooestroaiep.flow", key);
        content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.DASH);
        content.put("com.melralor.mooestroaiep.key", key);
        content.put("com.melralor.mooestroaiep.style", "course");
        // A null career leaves the career entry out of the map instead of storing null.
        if (career != null) {
            content.put("career", career);
        }
        return content;
    }

    /**
     * Puts the content map as the single serializable extra under the content key. It then runs
     * the activity through setup (create, start, resume) and returns the live instance.
     */
    private static <T extends Activity> T start(Class<T> type, HashMap<String, Object> content) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Builds a fresh row view for the position and clicks it, with the position passed as both
     * position and id. It then idles the main looper so that work posted by the click runs before
     * the caller asserts, such as a fragment change or a started activity.
     */
    private static void tap(ListView listView, int position) {
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns whichever fragment currently sits in main_container. The cast means it works only on
     * a CourseActivity.
     */
    private static Fragment shown(Activity activity) {
        return ((CourseActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void studentPicksCareerAndSeesItsCoursesGroupedByPeriod() throws Exception {
        // signIn(true) is used by the student tests, and the professor tests pass false.
        CourseFixtures.signIn(true);
        // Two careers are cached for u1. The tap at position 1 below picks C2, which is why the
        // course record names C2.
        CareerModel.getInstance().setCareerList("u1", Arrays.asList(career("C1", "Diseño"), career("C2", "Informática")));
        recordCourses("C2", courseJson("N2", "Redes", "2025-1"), courseJson("N1", "Álgebra", "2024-2"),
                courseJson("N3", "Bases de datos", "2025-1"));

        // The student courses tile is opened with no career in the content, so the flow goes
        // through the career list first.
        CareerActivity careers = start(CareerActivity.class, dashCourses(STUDENT_KEY, null));
        ListView careerList = list(careers, R.id.career_list);
        assertEquals(2, careerList.getAdapter().getCount());
        tap(careerList, 1);
        // Tapping a career starts CourseActivity. The test builds that activity itself from the
        // captured intent.
        Intent next = shadowOf(careers).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), next.getComponent().getClassName());

        Activity courses = Robolectric.buildActivity(CourseActivity.class, next).setup().get();
        // The static tag flag is true in this student flow; the professor test expects it false.
        assertTrue(CourseActivity.tag);
        ListView courseList = list(courses, R.id.course_list);
        // Three courses in two periods give five rows: one header per distinct period plus one row
        // per course.
        BackendRule.await(() -> courseList.getAdapter().getCount() == 5);
        // sorted by period, one header row per period
        String[] rows = new String[5];
        // Header rows have no course_list_name view, so they are read from course_list_section and
        // wrapped in brackets.
        for (int i = 0; i < 5; i++) {
            View row = courseList.getAdapter().getView(i, null, courseList);
            TextView name = row.findViewById(R.id.course_list_name);
            rows[i] = name != null ? name.getText().toString()
                    : "[" + ((TextView) row.findViewById(R.id.course_list_section)).getText() + "]";
        }
        // Periods come out ascending, 2024-2 before 2025-1. Redes stays ahead of Bases de datos,
        // so courses inside a period are not sorted by name.
        assertEquals("[[2024-2], Álgebra, [2025-1], Redes, Bases de datos]", Arrays.toString(rows));
        // Header rows are disabled so they cannot be tapped; course rows are enabled.
        assertTrue(!courseList.getAdapter().isEnabled(0) && courseList.getAdapter().isEnabled(1));
        // The list is cached under the dashboard key, a hyphen and the career id. It holds the
        // three courses only, not the headers.
        assertEquals(3, CourseModel.getInstance().getCourseList(STUDENT_KEY + "-C2").size());
    }

    @Test
    public void studentCourseHubOpensGradesBibliographyAndScheduleWithoutCareer() throws Exception {
        CourseFixtures.signIn(true);
        // A null careerId means the record has no params, matching a student without a career.
        recordCourses(null, courseJson("N1", "Álgebra", "2025-1"));
        // The test expects the bibliography request for course N1 to send courseId cid-N1.
        backend.record("courseGetBibliographyClient", "{\"params\":{\"courseId\":\"cid-N1\"},\"response\":"
                + "{\"responseUrlBibliographyClient\":{\"status\":\"OK\",\"url\":\"https://biblio.example/N1\"}}}");

        Activity courses = start(CourseActivity.class, dashCourses(STUDENT_KEY, null));
        ListView courseList = list(courses, R.id.course_list);
        // One course gives two rows, its period header and itself, so the course sits at position
        // 1.
        BackendRule.await(() -> courseList.getAdapter().getCount() == 2);
        tap(courseList, 1);

        // For a student, a tap replaces the list with the detail fragment inside the same
        // activity.
        assertTrue(shown(courses) instanceof CourseDetailStudentFragment);
        assertEquals("Álgebra", ((TextView) courses.findViewById(R.id.coursedetail_coursename)).getText());
        assertEquals("Rosa Pérez", ((TextView) courses.findViewById(R.id.coursedetail_professor_name)).getText());

        ShadowActivity shadow = shadowOf(courses);
        courses.findViewById(R.id.coursedetail_grades_btn).performClick();
        Intent grades = shadow.getNextStartedActivity();
        assertEquals(GradesActivity.class.getName(), grades.getComponent().getClassName());
        // The grades screen receives the course code as key, the CourseVO itself and the
        // STUDENT_COURSE type in its content map.
        HashMap<?, ?> content = (HashMap<?, ?>) grades.getSerializableExtra("com.melralor.mooestroaiep.content");
        assertEquals("N1", content.get("com.melralor.mooestroaiep.key"));
        assertEquals("Álgebra", ((CourseVO) content.get("course")).getCourseName());
        assertEquals(GradesConstants.TYPE.STUDENT_COURSE, content.get("com.melralor.mooestroaiep.type"));

        // a student with no career still gets the course timetable
        courses.findViewById(R.id.coursedetail_schedule_btn).performClick();
        Intent schedule = shadow.getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        // With no career, the schedule intent carries the literal NOCAREER as careerId.
        assertEquals("NOCAREER", schedule.getStringExtra("careerId"));

        courses.findViewById(R.id.coursedetail_bibliography_btn).performClick();
        // The bibliography button first asks the backend for the URL, so the test waits for the
        // started activity instead of reading it right after the click.
        BackendRule.await(() -> shadow.peekNextStartedActivity() != null);
        Intent browser = shadow.getNextStartedActivity();
        // The returned URL is opened through a plain ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://biblio.example/N1"), browser.getData());
    }

    @Test
    public void professorCourseHubOpensGradeTabsAndClassProgress() throws Exception {
        CourseFixtures.signIn(false);
        recordCourses(null, courseJson("P1", "Cálculo", "2025-1"));
        // Unlike dashCourses, the professor content has no flow entry.
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.DASH);
        content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashProfessor");
        content.put("com.melralor.mooestroaiep.style", "course");

        Activity courses = start(CourseActivity.class, content);
        assertTrue(!CourseActivity.tag);
        ListView courseList = list(courses, R.id.course_list);
        BackendRule.await(() -> courseList.getAdapter().getCount() == 2);
        // Professor lists are cached under the dashboard key alone, with no career suffix.
        assertEquals(1, CourseModel.getInstance().getCourseList("com.melralor.mooestroaiep.dashProfessor").size());
        tap(courseList, 1);
        assertTrue(shown(courses) instanceof CourseDetailProfessorFragment);

        courses.findViewById(R.id.coursedetail_grades_btn).performClick();
        HashMap<?, ?> grades = (HashMap<?, ?>) shadowOf(courses).getNextStartedActivity()
                .getSerializableExtra("com.melralor.mooestroaiep.content");
        assertEquals(GradesConstants.TYPE.PROFESSOR_COURSE, grades.get("com.melralor.mooestroaiep.type"));
        // Professor grades open with the tabs entry set to true.
        assertEquals(true, grades.get("com.melralor.mooestroaiep.tabs"));

        courses.findViewById(R.id.coursedetail_progress_btn).performClick();
        Intent progress = shadowOf(courses).getNextStartedActivity();
        // The progress button starts AdvanceCourseActivity, with the course code as key.
        assertEquals(AdvanceCourseActivity.class.getName(), progress.getComponent().getClassName());
        HashMap<?, ?> progressContent = (HashMap<?, ?>) progress.getSerializableExtra("com.melralor.mooestroaiep.content");
        assertEquals("P1", progressContent.get("com.melralor.mooestroaiep.key"));
    }

    @Test
    public void pickingACourseHandsItToTheCallingModuleAndReturnsItsResult() throws Exception {
        CourseFixtures.signIn(true);
        recordCourses(null, courseJson("N1", "Álgebra", "2025-1"));
        // the student dashboard's grades tile, for a student with no career
        HashMap<String, Object> gradesContent = new HashMap<>();
        gradesContent.put("com.melralor.mooestroaiep.type", GradesConstants.TYPE.STUDENT_COURSE);
        gradesContent.put("com.melralor.mooestroaiep.noKey", true);
        gradesContent.put("com.melralor.mooestroaiep.tabs", false);
        HashMap<String, Object> content = new HashMap<>();
        // NO_DASH together with a class entry turns the list into a picker. A tap starts that
        // class for a result instead of showing a detail fragment.
        content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
        content.put("com.melralor.mooestroaiep.key", STUDENT_KEY);
        content.put("class", GradesActivity.class);
        content.put("com.melralor.mooestroaiep.style", "grd");
        // The nested map is what the started module receives, with the picked course added to it.
        content.put("com.melralor.mooestroaiep.content", gradesContent);

        Activity courses = start(CourseActivity.class, content);
        ListView courseList = list(courses, R.id.course_list);
        BackendRule.await(() -> courseList.getAdapter().getCount() == 2);
        // A student without a career is cached under STUDENT_KEY + "- NOCAREER", with a space
        // after the hyphen, unlike the "-C2" form in the career test.
        assertEquals(1, CourseModel.getInstance().getCourseList(STUDENT_KEY + "- NOCAREER").size());
        tap(courseList, 1);

        ShadowActivity.IntentForResult picked = shadowOf(courses).getNextStartedActivityForResult();
        assertEquals(GradesActivity.class.getName(), picked.intent.getComponent().getClassName());
        HashMap<?, ?> handed = (HashMap<?, ?>) picked.intent.getSerializableExtra("com.melralor.mooestroaiep.content");
        // The handed map carries N1 as key and the CourseVO, and has no career entry.
        assertEquals("N1", handed.get("com.melralor.mooestroaiep.key"));
        assertEquals("N1", ((CourseVO) handed.get("course")).getCourseNC());
        assertNull(handed.get("career"));

        // A result from the module, here code 200, finishes the course list and passes the same
        // code back to its own caller.
        shadowOf(courses).receiveResult(picked.intent, 200, new Intent());
        assertTrue(courses.isFinishing());
        assertEquals(200, shadowOf(courses).getResultCode());
    }

    @Test
    public void listRefreshesOnlyWhenStaleOrPulledAndShowsTheServerMessageOnlyWhenPulled() throws Exception {
        CourseFixtures.signIn(false);
        recordCourses(null, courseJson("P1", "Cálculo", "2025-1"));
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.DASH);
        content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashProfessor");
        content.put("com.melralor.mooestroaiep.style", "course");
        Activity first = start(CourseActivity.class, content);
        ListView firstList = list(first, R.id.course_list);
        BackendRule.await(() -> firstList.getAdapter().getCount() == 2);

        // within the refresh time the cache answers: the new record is not asked for
        recordCourses(null, courseJson("P1", "Cálculo", "2025-1"), courseJson("P2", "Física", "2025-1"));
        // The second activity gets the cached list. The new record would give three rows (header,
        // P1, P2), so two rows show that no request was made.
        Activity second = start(CourseActivity.class, content);
        // There is no change to await here, so the test settles for a fixed time before checking
        // that the count stayed at two.
        BackendRule.settle(300);
        assertEquals(2, list(second, R.id.course_list).getAdapter().getCount());

        // once the cache is older than the refresh time the list is asked again
        BackendRule.prefs().edit().putLong("secondsToRefreshList", 0).commit();
        Activity third = start(CourseActivity.class, content);
        ListView thirdList = list(third, R.id.course_list);
        BackendRule.await(() -> thirdList.getAdapter().getCount() == 3);

        // a NOK answer: silent on the automatic load, its message on a pull to refresh
        backend.record("courseGetListClientV5", "{\"response\":{\"courseListResponse\":{\"status\":\"NOK\","
                + "\"message\":\"Servicio en mantención\",\"courseList\":[]}}}");
        // Resetting first means a toast from an earlier screen cannot spoil the null check below.
        ShadowToast.reset();
        Activity fourth = start(CourseActivity.class, content);
        // The test takes getLastRefresh turning false for this key as the sign that the automatic
        // load has been handled.
        BackendRule.await(() -> !CourseModel.getInstance().getLastRefresh("com.melralor.mooestroaiep.dashProfessor"));
        assertNull(ShadowToast.getTextOfLatestToast());
        ((CourseListFragment) ((CourseActivity) fourth).getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).onRefresh();
        // onRefresh is the pull-to-refresh path, and there the server's NOK message is shown as a
        // toast.
        BackendRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Servicio en mantención", ShadowToast.getTextOfLatestToast());
    }
}
