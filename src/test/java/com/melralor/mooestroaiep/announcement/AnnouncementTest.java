/*
 * Exercises the announcement screen in the three modes chosen by the content map's type entry.
 * DASH lists the professor's own announcements and opens one. COURSE lists a course's
 * announcements, validates the new-announcement form and refetches after sending. NEW opens
 * straight on the form for a chosen course, shows a server rejection and finishes with result 200
 * on success. open() stores the started activity in the shared field that list() and the
 * assertions read.
 */
package com.melralor.mooestroaiep.announcement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.announcement.model.AnnouncementModel;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * This field is set by open() and read by list(), so each test must call open() before
     * touching the list.
     */
    private AnnouncementActivity activity;

    /**
     * Builds an annListResponse whose entries get ids a0, a1, and so on, with a comma before every
     * entry but the first. Titles are not escaped. Every entry shares the same message, date and
     * code GAS101. For example, ("Cambio de sala", "Prueba") yields two entries, a0 and a1.
     */
    private static String annList(String... titles) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < titles.length; i++) {
            list.append(i == 0 ? "" : ",").append("{\"discussion_id\":\"a").append(i).append("\",\"discussion_title\":\"").append(titles[i])
                    .append("\",\"discussion_message\":\"<p>Detalle</p>\",\"discussion_str_date\":\"03/03/2025\",\"codeToDeploy\":\"GAS101\"}");
        }
        return "{\"annListResponse\":{\"status\":\"OK\",\"list\":[" + list + "]}}";
    }

    /**
     * Type BB and LMS id _12_1 match the params recorded for the course list and for the send
     * call. NC101 matches the send call's courseNC.
     */
    private static CourseVO course() {
        CourseVO course = new CourseVO();
        course.setCourseName("Cocina I");
        course.setCourseCodeDisplay("GAS101");
        course.setCourseNC("NC101");
        course.setCourseIdLMS("_12_1");
        course.setTypeId("BB");
        course.setCourseData("{\"courseIdBB\":\"_12_1\"}");
        return course;
    }

    @Before
    public void setUp() {
        AnnouncementModel.getInstance().removeModel();
        // User p1 matches the userId in the recorded by-user list params.
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "professor").putString("roleId", "2")
                .putString("userId", "p1").putString("userNC", "prof1").commit();
    }

    private void open(HashMap<String, Object> content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        activity = Robolectric.buildActivity(AnnouncementActivity.class, intent).setup().get();
    }

    private ListView list() {
        return activity.findViewById(R.id.ann_list);
    }

    @Test
    public void myAnnouncementsAndReadOne() throws Exception {
        // Source BOTH with two titles gives the two rows awaited below.
        backend.record("annBBGetListByUserClientV5", "{\"params\":{\"userId\":\"p1\",\"source\":\"BOTH\"},\"response\":" + annList("Cambio de sala", "Prueba") + "}");
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", AnnouncementConstants.TYPE.DASH);
        content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashProfessor");
        open(content);
        BackendRule.await(() -> list().getAdapter().getCount() == 2);
        TextView title = list().getAdapter().getView(1, null, list()).findViewById(R.id.ann_title_list_text_view);
        assertEquals("Prueba", title.getText().toString());

        // Clicking row 0 opens "Cambio de sala". settle gives the detail views time to appear
        // before they are read.
        shadowOf(list()).performItemClick(0);
        BackendRule.settle(50);
        assertEquals("Cambio de sala", ((TextView) activity.findViewById(R.id.ann_title_text_view)).getText().toString());
        // The code view shows the entry's codeToDeploy value, GAS101.
        assertEquals("GAS101", ((TextView) activity.findViewById(R.id.ann_code_text_view)).getText().toString());
    }

    @Test
    public void courseAnnouncementsAndCreateOne() throws Exception {
        backend.record("annBBGetListBothSourcesForCourseClientV5", "{\"params\":{\"courseIdLMS\":\"_12_1\",\"annSource\":\"BB\"},\"response\":" + annList("Bienvenida") + "}");
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", AnnouncementConstants.TYPE.COURSE);
        // In COURSE mode the key carries the course's LMS id, while the other modes carry the
        // dashboard name.
        content.put("com.melralor.mooestroaiep.key", "_12_1");
        content.put("course", course());
        open(content);
        BackendRule.await(() -> list().getAdapter().getCount() == 1);

        // The new-announcement menu item opens the form, which shows the course name "Cocina I"
        // from the course in the map.
        shadowOf(activity).clickMenuItem(R.id.menu_ann_new);
        BackendRule.settle(50);
        assertEquals("Cocina I", ((TextView) activity.findViewById(R.id.ann_course_text_view)).getText().toString());
        // Sending with both fields empty shows the ann_error_empty_both alert.
        shadowOf(activity).clickMenuItem(R.id.menu_ann_send);
        assertEquals(activity.getString(R.string.ann_error_empty_both), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The expected params pair the typed subject and description with the course's LMS id, its
        // NC and source BB.
        backend.record("annBBNewClientV5", "{\"params\":{\"subject\":\"Salida a terreno\",\"description\":\"El lunes\",\"courseIdLMS\":\"_12_1\","
                + "\"courseNC\":\"NC101\",\"source\":\"BB\"},\"response\":{\"annResponse\":{\"status\":\"OK\"}}}");
        // A second list reply, with the new announcement first, serves the refetch after a
        // successful send and gives a count of 2.
        backend.record("annBBGetListBothSourcesForCourseClientV5", "{\"response\":" + annList("Salida a terreno", "Bienvenida") + "}");
        ((EditText) activity.findViewById(R.id.ann_new_title_edit_text)).setText("Salida a terreno");
        ((EditText) activity.findViewById(R.id.ann_new_detail_edit_text)).setText("El lunes");
        shadowOf(activity).clickMenuItem(R.id.menu_ann_send);
        // back on the course list, which is fetched again
        BackendRule.await(() -> list() != null && list().getAdapter().getCount() == 2);
    }

    @Test
    public void createOneForACoursePickedFromTheDashboard() throws Exception {
        // A NOK reply carries the message "Curso cerrado", which the screen is expected to show in
        // an alert.
        backend.record("annBBNewClientV5", "{\"response\":{\"annResponse\":{\"status\":\"NOK\",\"message\":\"Curso cerrado\"}}}");
        // what the course picker starts, with the course chosen
        HashMap<String, Object> content = new HashMap<>();
        // NEW mode starts on the form with the course already chosen, so no list reply is
        // recorded.
        content.put("com.melralor.mooestroaiep.type", AnnouncementConstants.TYPE.NEW);
        content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashProfessor");
        content.put("course", course());
        open(content);
        ((EditText) activity.findViewById(R.id.ann_new_title_edit_text)).setText("Aviso");
        ((EditText) activity.findViewById(R.id.ann_new_detail_edit_text)).setText("Texto");
        shadowOf(activity).clickMenuItem(R.id.menu_ann_send);
        // After the rejection the activity stays open, which lets the same form be sent again
        // below.
        BackendRule.await(() -> "Curso cerrado".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        backend.record("annBBNewClientV5", "{\"response\":{\"annResponse\":{\"status\":\"OK\"}}}");
        shadowOf(activity).clickMenuItem(R.id.menu_ann_send);
        BackendRule.await(activity::isFinishing);
        // A successful send in NEW mode finishes the activity with result code 200.
        assertEquals(200, shadowOf(activity).getResultCode());
    }
}
