/*
 * Robolectric tests drive the event screens against recorded answers of the event calendar
 * service. They cover the student dashboard list and detail, the past-events tab, and a professor
 * creating an event for a course. Each test starts from an emptied EventModel and a student signed
 * in through preferences; the professor test changes the profile and role before opening. open
 * passes the content map as the intent's content extra, and the type and key in that map choose
 * which list is requested. Each record is set before the action that requests it.
 */
package com.melralor.mooestroaiep.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.event.model.EventModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private EventActivity activity;

    /**
     * Builds an OK eventListResponse with one event e1 of course code GAS101, which differs
     * between calls only in its name. Start and end appear both as split date and time fields and
     * as the timestart and str_timeEnd fields in dd-MM-yyyy HH:mm:ss form.
     */
    private static String events(String title) {
        return "{\"eventListResponse\":{\"status\":\"OK\",\"eventList\":[{\"id\":\"e1\",\"codeToDeploy\":\"GAS101\",\"name\":\"" + title + "\","
                + "\"dateStart\":\"15/03/2025\",\"dateEnd\":\"15/03/2025\",\"timeStart\":\"10:00\",\"timeEnd\":\"12:00\",\"description\":\"<p>Sala 3</p>\","
                + "\"timestart\":\"15-03-2025 10:00:00\",\"str_timeEnd\":\"15-03-2025 12:00:00\"}]}}";
    }

    @Before
    public void setUp() {
        // EventModel is a shared cache, so it is emptied first, so that a list left by an earlier
        // test cannot answer in place of the request.
        EventModel.getInstance().removeModel();
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("roleId", "1")
                .putString("userId", "u1").commit();
    }

    private void open(HashMap<String, Object> content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
    }

    private ListView list() {
        return activity.findViewById(R.id.event_list);
    }

    private void openDashboard() {
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.DASH);
        content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
        open(content);
    }

    @Test
    public void upcomingEventsDetailAndAddToCalendar() throws Exception {
        // The dashboard request is expected to ask for TYPE ACTUAL, FROM USER and SOURCE BOTH.
        backend.record("eventBBGetCalendarByUserByDayClientV5", "{\"params\":{\"TYPE\":\"ACTUAL\",\"FROM\":\"USER\",\"SOURCE\":\"BOTH\"},\"response\":" + events("Feria laboral") + "}");
        openDashboard();
        BackendRule.await(() -> list().getAdapter().getCount() == 1);

        // Tapping the row opens the detail, and the short settle lets that screen change finish.
        shadowOf(list()).performItemClick(0);
        BackendRule.settle(50);
        assertEquals("Feria laboral", ((TextView) activity.findViewById(R.id.event_title_text_view)).getText().toString());
        // The start hour shown comes from the timeStart field.
        assertEquals("10:00", ((TextView) activity.findViewById(R.id.event_date_starthour_list_text_view)).getText().toString());

        // The add menu item hands the event to the system calendar as an ACTION_EDIT intent of the
        // calendar event item type.
        shadowOf(activity).clickMenuItem(R.id.menu_event_add);
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        // beginTime and endTime come from timestart and str_timeEnd. They are parsed here with the
        // same pattern so that the millisecond values can be compared.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        assertEquals(format.parse("15-03-2025 10:00:00").getTime(), calendar.getLongExtra("beginTime", 0));
        assertEquals(format.parse("15-03-2025 12:00:00").getTime(), calendar.getLongExtra("endTime", 0));
        assertEquals("Feria laboral", calendar.getStringExtra("title"));
    }

    @Test
    public void pastEventsTab() throws Exception {
        // Two records in one array: the ACTUAL one answers the first tab, and the PAST one with
        // days -10 answers the second.
        backend.record("eventBBGetCalendarByUserByDayClientV5", "[{\"params\":{\"TYPE\":\"ACTUAL\"},\"response\":" + events("Feria laboral") + "},"
                + "{\"params\":{\"TYPE\":\"PAST\",\"days\":\"-10\"},\"response\":" + events("Charla de bienvenida") + "}]");
        openDashboard();
        // Selecting navigation item 1 switches to the past tab, which loads its own list.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        BackendRule.await(() -> list() != null && list().getAdapter().getCount() == 1
                && "Charla de bienvenida".equals(((TextView) list().getAdapter().getView(0, null, list()).findViewById(R.id.event_title)).getText().toString()));
        // Past events are cached under the dashboard key plus the -past suffix.
        assertEquals("Charla de bienvenida", EventModel.getInstance().getEventList("com.melralor.mooestroaiep.dashStudent-past").get(0).getTitle());
    }

    /**
     * Opens the date picker behind the given field, sets the date and confirms it. The settle lets
     * the chosen date reach the form.
     */
    private void pickDate(int field, Calendar date) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendRule.settle(20);
    }

    @Test
    public void professorCreatesAnEventForTheCourse() throws Exception {
        // Professor profile and role 2 replace the student values written in setUp.
        BackendRule.prefs().edit().putString("profile", "professor").putString("roleId", "2").commit();
        // For a course, the calendar is requested FROM COURSE with the course's LMS id _12_1.
        backend.record("eventBBGetCalendarByUserByDayClientV5", "{\"params\":{\"FROM\":\"COURSE\",\"courseIdLMS\":\"_12_1\"},\"response\":" + events("Feria laboral") + "}");
        CourseVO course = new CourseVO();
        course.setCourseName("Cocina I");
        course.setCourseCodeDisplay("GAS101");
        course.setCourseIdLMS("_12_1");
        course.setTypeId("BB");
        course.setCourseData("{\"courseIdBB\":\"_12_1\"}");
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.COURSE);
        content.put("com.melralor.mooestroaiep.key", "_12_1");
        content.put("course", course);
        open(content);
        BackendRule.await(() -> list().getAdapter().getCount() == 1);

        shadowOf(activity).clickMenuItem(R.id.menu_event_new);
        BackendRule.settle(50);
        assertEquals("Cocina I", ((TextView) activity.findViewById(R.id.event_course_text_view)).getText().toString());
        ((EditText) activity.findViewById(R.id.event_new_title_edit_text)).setText("Prueba práctica");
        ((EditText) activity.findViewById(R.id.event_new_detail_edit_text)).setText("Traer uniforme");
        // The start is one year ahead of today.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.YEAR, 1);
        Calendar end = (Calendar) start.clone();
        // The end is one day before the start, so the first send fails the end-before-start check
        // with event_error_date_less.
        end.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(R.id.event_date_start, start);
        pickDate(R.id.event_date_end, end);
        shadowOf(activity).clickMenuItem(R.id.menu_event_send);
        assertEquals(activity.getString(R.string.event_error_date_less), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Adding two days moves the end to one day after the start, which passes.
        end.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(R.id.event_date_end, end);
        // The new event is expected to send the title, the detail as content, the course LMS id
        // and the dd/MM/yyyy HH:mm date format.
        backend.record("eventBBNewEventClientV5", "{\"params\":{\"title\":\"Prueba práctica\",\"content\":\"Traer uniforme\",\"courseIdLMS\":\"_12_1\","
                + "\"dateFormat\":\"dd/MM/yyyy HH:mm\"},\"response\":{\"eventResponse\":{\"status\":\"OK\"}}}");
        // After saving, the course's upcoming events are fetched again, so this answer is what the
        // final wait finds.
        backend.record("eventBBGetCalendarByUserByDayClientV5", "{\"response\":" + events("Prueba práctica") + "}");
        shadowOf(activity).clickMenuItem(R.id.menu_event_send);
        // back on the course's upcoming events, fetched again
        BackendRule.await(() -> list() != null && "Prueba práctica".equals(
                ((TextView) list().getAdapter().getView(0, null, list()).findViewById(R.id.event_title)).getText().toString()));
    }
}
