/*
 * Exercises HistoricalCourseActivity as the student dashboard's history tile opens it for career
 * C1. start packs the career and tile extras into one content map and launches the activity. Each
 * test signs in and records the history response, plus the academic-info response where needed,
 * then waits for the list or the summary views to appear. The first test checks the career header
 * row and the status colours of course rows. The second opens the academic summary from the menu,
 * then removes its recording and reopens it to show the summary comes from a cache.
 */
package com.melralor.mooestroaiep.historicalcourse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.course.CourseFixtures;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HistoricalCourseTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /** The student dashboard's history tile for a student with one career. */
    private HistoricalCourseActivity start() {
        HashMap<String, Object> content = new HashMap<>();
        // Career C1 is sent as the careerId of both recorded requests.
        content.put("career", CourseFixtures.career("C1", "Informática"));
        content.put("com.melralor.mooestroaiep.type", "historical");
        content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
        content.put("class", HistoricalCourseActivity.class);
        content.put("com.melralor.mooestroaiep.style", "historical");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoricalCourseActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        return Robolectric.buildActivity(HistoricalCourseActivity.class, intent).setup().get();
    }

    @Test
    public void academicHistoryShowsCareerHeadersAndColoursTheStatus() throws Exception {
        CourseFixtures.signIn(true);
        // A major cell renders as a career header row and the two course cells follow, so the list
        // holds three rows; the second course has no year_semester_program.
        backend.record("courseGetHistoricalCoursesClientV4", "{\"params\":{\"careerId\":\"C1\",\"lang\":\"es\"},"
                + "\"response\":{\"historicalCoursesListResponse\":{\"status\":\"OK\",\"list\":["
                + "{\"cellId\":\"major\",\"courseName\":\"Ingeniería en Informática\"},"
                + "{\"cellId\":\"course\",\"courseName\":\"Álgebra\",\"courseCode\":\"MAT101\",\"grade\":\"3.2\","
                + "\"status\":\"Reprobado\",\"statusCode\":\"2\",\"semester\":\"1\",\"year_semester_program\":\"2024-1\"},"
                + "{\"cellId\":\"course\",\"courseName\":\"Redes\",\"courseCode\":\"INF201\",\"grade\":\"5.8\","
                + "\"status\":\"Aprobado\",\"statusCode\":\"1\",\"semester\":\"2\"}]}}}");
        HistoricalCourseActivity activity = start();
        ListView list = activity.findViewById(R.id.historical_course_list);
        // Polls because the history arrives asynchronously.
        BackendRule.await(() -> list.getAdapter().getCount() == 3);

        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Ingeniería en Informática",
                ((TextView) header.findViewById(R.id.historical_list_cell_career_textview)).getText());
        TextView failed = list.getAdapter().getView(1, null, list).findViewById(R.id.historical_list_status_textview);
        TextView passed = list.getAdapter().getView(2, null, list).findViewById(R.id.historical_list_status_textview);
        assertEquals("Reprobado", failed.getText());
        // The response carries no colours, so these are fixed by the app: the failed row with
        // statusCode 2 gets one colour and the passed row with statusCode 1 another.
        assertEquals(Color.parseColor("#f62924"), failed.getCurrentTextColor());
        assertEquals(Color.parseColor("#329115"), passed.getCurrentTextColor());
    }

    @Test
    public void academicInfoSummaryOpensAndIsThenServedFromTheCache() throws Exception {
        CourseFixtures.signIn(true);
        // An empty history list, so the screen loads with no rows before the menu is used.
        backend.record("courseGetHistoricalCoursesClientV4", "{\"response\":{\"historicalCoursesListResponse\":"
                + "{\"status\":\"OK\",\"list\":[]}}}");
        // The academic-info request is expected with the session token tok alongside the career
        // and language.
        backend.record("courseGetHistoricalAcademicInfoClientV4", "{\"params\":{\"careerId\":\"C1\",\"lang\":\"es\","
                + "\"userToken\":\"tok\"},\"response\":{\"academicInfoClientResponse\":{\"status\":\"OK\","
                + "\"summaryCarrer\":{\"studentName\":\"Ana Soto\",\"carrer\":\"Informática\",\"city\":\"Santiago\","
                + "\"semester\":\"4\"}}}}");
        HistoricalCourseActivity activity = start();
        // Gives the start-up requests time to finish before the menu item is clicked.
        BackendRule.settle(200);

        shadowOf(activity).clickMenuItem(R.id.menu_historical_detail);
        // The summary views appear asynchronously, so they are polled for.
        BackendRule.await(() -> activity.findViewById(R.id.historical_course_username) != null);
        assertEquals("Ana Soto", ((TextView) activity.findViewById(R.id.historical_course_username)).getText());
        assertEquals("Santiago", ((TextView) activity.findViewById(R.id.historical_course_city)).getText());
        // fields the server leaves out show a dash
        assertEquals("-", ((TextView) activity.findViewById(R.id.historical_course_phone)).getText());

        // Returns from the summary to the list so the menu item can open it anew.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // With the recording file gone the backend has no answer for this service, so the summary
        // shown next has to come from what the first opening stored.
        Files.delete(backend.server().dataFolder().resolve("courseGetHistoricalAcademicInfoClientV4.json"));
        shadowOf(activity).clickMenuItem(R.id.menu_historical_detail);
        // No await here: the cached summary appears after one pass of the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Informática", ((TextView) activity.findViewById(R.id.historical_course_carrer_name)).getText());
    }
}
