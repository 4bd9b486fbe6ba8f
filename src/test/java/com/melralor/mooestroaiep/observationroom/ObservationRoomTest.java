/*
 * Tests the classroom observation screens a professor reaches from a course hub. They cover the
 * list of logs fetched for a course section and the detail of a tapped log. They also cover when
 * the list is fetched again, served from cache, or reported as a server error. recordLogs
 * registers a backend answer with one log per given category, and every test opens the screen
 * through the hub's classroom button.
 */
package com.melralor.mooestroaiep.observationroom;

import static com.melralor.mooestroaiep.attendance.AcademicFixtures.start;
import static com.melralor.mooestroaiep.attendance.AcademicFixtures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.attendance.AcademicFixtures;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ObservationRoomTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a comma-separated JSON array with one log per category, all sharing the same time,
     * building, date, room and comment. It records the array as the answer for course cid-P1,
     * section s1 and a maximum of 20 entries. With ("Proyector", "Aseo") the array holds two
     * entries and has no comma before the first.
     */
    private void recordLogs(String... categories) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String category : categories) {
            list.append(list.length() == 0 ? "" : ",").append("{\"categoria\":\"").append(category)
                    .append("\",\"hora\":\"10:15\",\"edificio\":\"B\",\"fecha\":\"12-03-2025\",\"sala\":\"B-204\",\"comentario\":\"-\"}");
        }
        backend.record("classRoomLogsGetListClientV4", "{\"params\":{\"courseId\":\"cid-P1\",\"sectionId\":\"s1\",\"max\":\"20\"},"
                + "\"response\":{\"responseClassRoomLogsClient\":{\"status\":\"OK\",\"classRoomList\":[" + list + "]}}}");
    }

    @Test
    public void professorListsTheClassroomObservationsOfACourseAndOpensOne() throws Exception {
        // The fixture starts a professor's course hub whose course name is expected to head the
        // observation screen.
        Activity hub = AcademicFixtures.professorCourseHub(backend);
        recordLogs("Proyector", "Aseo");
        hub.findViewById(R.id.coursedetail_classroom_btn).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        ObservationRoomActivity activity = start(intent, ObservationRoomActivity.class);

        ListView list = activity.findViewById(R.id.observation_list_view);
        // Logs arrive asynchronously, so the test waits for both rows before reading the header.
        BackendRule.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Cálculo", text(activity, R.id.observation_name_text_view));
        // Row 1 is the second category recorded, so its detail shows Aseo.
        tap(list, 1);
        assertEquals("Aseo", text(activity, R.id.observation_title_list_text_view));
        assertEquals("B-204", text(activity, R.id.observation_list_text_view));
        // The detail line joins date and time with three spaces.
        assertEquals("12-03-2025   10:15", text(activity, R.id.observation_detail_text_view));
    }

    @Test
    public void listIsFetchedOnlyWhenStaleOrPulledAndTheServerMessageOnlyShowsWhenPulled() throws Exception {
        Activity hub = AcademicFixtures.professorCourseHub(backend);
        recordLogs("Proyector");
        hub.findViewById(R.id.coursedetail_classroom_btn).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        // The first opening has no cached list and fetches the single recorded entry.
        ObservationRoomActivity first = start(intent, ObservationRoomActivity.class);
        BackendRule.await(() -> ((ListView) first.findViewById(R.id.observation_list_view)).getAdapter().getCount() == 1);

        // opened again within the refresh time: the cached list, no call
        recordLogs("Proyector", "Aseo");
        ObservationRoomActivity second = start(intent, ObservationRoomActivity.class);
        // This settles long enough for any fetch to land; a count still at 1 shows the new
        // two-entry answer was never requested.
        BackendRule.settle(300);
        assertEquals(1, ((ListView) second.findViewById(R.id.observation_list_view)).getAdapter().getCount());

        // once the refresh time has passed, a new opening asks again
        BackendRule.prefs().edit().putLong("secondsToRefreshList", 0).commit();
        ObservationRoomActivity third = start(intent, ObservationRoomActivity.class);
        BackendRule.await(() -> ((ListView) third.findViewById(R.id.observation_list_view)).getAdapter().getCount() == 2);

        // a NOK answer is only told when the user pulled to refresh
        backend.record("classRoomLogsGetListClientV4", "{\"response\":{\"responseClassRoomLogsClient\":{\"status\":\"NOK\","
                + "\"message\":\"Servicio no disponible\"}}}");
        ShadowToast.reset();
        ObservationRoomActivity fourth = start(intent, ObservationRoomActivity.class);
        BackendRule.settle(300);
        // The automatic fetch on opening gets NOK but shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        ObservationRoomListFragment fragment = (ObservationRoomListFragment) fourth.getSupportFragmentManager()
                .findFragmentById(R.id.main_container);
        // Calling onRefresh stands for a pull-to-refresh, and this time the server message is
        // shown.
        fragment.onRefresh();
        BackendRule.await(() -> "Servicio no disponible".equals(ShadowToast.getTextOfLatestToast()));
        // The NOK answer leaves the two previously cached entries in place.
        assertEquals(2, ((ListView) fourth.findViewById(R.id.observation_list_view)).getAdapter().getCount());
    }
}
