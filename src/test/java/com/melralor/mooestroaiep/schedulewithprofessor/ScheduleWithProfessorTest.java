/*
 * Robolectric tests for booking appointments with a professional, reached from the home dashboard
 * tile. ScheduleActivity swaps fragments in main_container: a menu, the search form whose pickers
 * each open a list fragment and come back, a calendar sheet, a confirmation summary and
 * acknowledgement screens, plus the "my agenda" tabs for current and cancelled bookings. Recorded
 * backend replies chain through shared values: the professional-type reply hands out the sessionId
 * and campus, the chosen professional's rut and the chosen date feed the next requests, and every
 * field ends up in the add-agenda request. The helpers settle the main looper before reading the
 * shown fragment, so each step sees the screen its tap produced.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedVO;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleWithProfessorTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private ScheduleActivity activity;
    private ActivityController<ScheduleActivity> controller;

    @Before
    public void signIn() {
        // Stores the signed-in student that the requests use: rut 11111111-1 and name Ana Soto
        // show up in the recorded params.
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", "1").putString("profile", "student")
                .putString("userId", "u1").putString("userNC", "nc1").putString("rut", "11111111-1")
                .putString("name", "Ana Soto").putString("blockStatus", "NO").commit();
        // The singleton models and the static isVisible flags of the list fragments live longer
        // than one test, so they are reset here to keep one test's choices and visibility from
        // reaching the next.
        ScheduleModel.getInstance().removeModel();
        ScheduleSelectedModel.getInstance().removeModel();
        ScheduleSearchListFragment.isVisible = false;
        MiAgendaCurrentListFragment.isVisible = false;
        MiAgendaCancelListFragment.isVisible = false;
    }

    /** Taps the dashboard tile and opens the screen it starts. */
    private void openFromDashboard() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BackendRule.settle(50);
        // Clears what HomeActivity started on its own, so the next started activity is the one the
        // tile tap caused.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.dash_academic_agendamiento_btn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so the rotation test can recreate the same activity.
        controller = Robolectric.buildActivity(ScheduleActivity.class, intent).setup();
        activity = controller.get();
    }

    private Fragment shown() {
        BackendRule.settle(50);
        // Reads main_container after settling, so it reports the fragment a click has just brought
        // in.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Opens a picker list, waits for its answer and picks a row (rows carry their own click listener). */
    private void pick(int picker, int count, int row) {
        // The picker first replaces the form with the list fragment; the wait then covers the
        // backend reply that fills it.
        view(picker).performClick();
        assertTrue(shown() instanceof ScheduleSearchListFragment);
        ListView list = (ListView) view(R.id.scheduleWithProfessorList);
        BackendRule.await(() -> list.getAdapter().getCount() == count);
        // The view from getView is clicked instead of calling the list's item click, because the
        // row itself holds the listener.
        list.getAdapter().getView(row, null, list).performClick();
        // Picking a row must bring the form back, since every later step taps the form's views
        // again.
        assertTrue(shown() instanceof ScheduleSearchFragment);
    }

    /**
     * Day 15 of the current month, so the recorded dates stay valid whenever the tests run; the
     * request and reply form is yyyy-MM-dd, and the form shows dd/MM/yyyy.
     */
    private static String day15(String format) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 15);
        return DateFormat.format(format, c).toString();
    }

    private static String day15() {
        return day15("yyyy-MM-dd");
    }

    /** Taps day 15 on the calendar sheet. */
    private void pickDay15() {
        view(R.id.dateImageView).performClick();
        tapDay15();
    }

    private void tapDay15() {
        // A one-element array carries the found calendar out of the lambda, because a local
        // captured by a lambda must be effectively final.
        View[] found = new View[1];
        BackendRule.await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof
                ScheduleDatePickerFragment && (found[0] = f.getView().findViewById(R.id.calendarPicker)) != null));
        View calendar = found[0];
        // The calendar tags its day cells 1 to 42, six rows of seven; only a visible cell that
        // reads "15" is tapped.
        for (int i = 1; i <= 42; i++) {
            TextView day = calendar.findViewWithTag("dayOfTheMonthText" + i);
            if (day.getVisibility() == View.VISIBLE && day.getText().toString().equals("15")) {
                calendar.findViewWithTag("dayOfTheMonthLayout" + i).performClick();
            }
        }
        // Lets the tap close the sheet and reach the form before the caller goes on.
        BackendRule.settle(50);
    }

    private void recordPickers() throws Exception {
        // sessionId S-9 and sede Santiago in this reply are the values the following three
        // requests must carry.
        backend.record("agendaGetTypeOfProfessionalsListClient", "{\"params\":{\"rutStudent\":\"11111111-1\"},\"response\":"
                + "{\"agendaProfessionalResponse\":{\"status\":\"OK\",\"list\":[{\"typeId\":\"T1\",\"name\":\"Psicólogo\"},"
                + "{\"typeId\":\"T2\",\"name\":\"Tutor\"}],\"mail\":\"ana@correo.cl\",\"phone\":\"-\",\"sede\":\"Santiago\","
                + "\"sessionId\":\"S-9\"}}}");
        backend.record("agendaGetProfessionalsListClient", "{\"params\":{\"sessionId\":\"S-9\",\"professionalType\":\"T1\","
                + "\"sede\":\"Santiago\"},\"response\":{\"agendaProfessionalListResponse\":{\"status\":\"OK\",\"professionalList\":"
                + "[{\"rutProfessional\":\"22222222-2\",\"professionalName\":\"Pedro Díaz\"}],\"reasonList\":[{\"reasonId\":\"R1\","
                + "\"reason\":\"Estrés\"},{\"reasonId\":\"R2\",\"reason\":\"Orientación\"}]}}}");
        // Offering only day 15 as a free date is what lets pickDay15 select it.
        backend.record("agendaGetProfessionalDatesListClient", "{\"params\":{\"sessionId\":\"S-9\",\"rutProfessor\":\"22222222-2\"},"
                + "\"response\":{\"agendaProfessionalDateListResponse\":{\"status\":\"OK\",\"list\":[{\"date\":\"" + day15() + "\"}]}}}");
        // Two free times, so a time pick at row 1 selects 10:30.
        backend.record("agendaGetProfessionalTimesListClient", "{\"params\":{\"sessionId\":\"S-9\",\"rutProfessor\":\"22222222-2\","
                + "\"date\":\"" + day15() + "\"},\"response\":{\"agendaProfessionalTimeListResponse\":{\"status\":\"OK\",\"list\":"
                + "[{\"status\":\"1\",\"time\":\"10:00\"},{\"status\":\"1\",\"time\":\"10:30\"}]}}}");
    }

    @Test
    public void booksAnAppointmentThroughThePickersAndTheCalendarSheet() throws Exception {
        recordPickers();
        // These params follow from the picks below: type T1 at row 0, reason R2 at row 1, time
        // 10:30 at row 1, and the phone and observations typed into the summary.
        backend.record("agendaAddAgendaClient", "{\"params\":{\"sessionId\":\"S-9\",\"rutStudent\":\"11111111-1\","
                + "\"rutProfessor\":\"22222222-2\",\"date\":\"" + day15() + "\",\"professionalTypeId\":\"T1\",\"seat\":\"\","
                + "\"time\":\"10:30\",\"studentName\":\"Ana Soto\",\"phone\":\"987654321\",\"mail\":\"ana@correo.cl\","
                + "\"observations\":\"Necesito apoyo\",\"reason\":\"R2\"},\"response\":{\"addAgendaResponse\":{\"status\":\"OK\","
                + "\"message\":\"Agendada\"}}}");
        openFromDashboard();
        view(R.id.schedule_with_professor_agendar_btn).performClick();
        pick(R.id.typeOfProfessionalSearchImageView, 2, 0);
        // Picking a type saves the sessionId from the type reply into preferences, and the later
        // requests rely on it.
        assertEquals("S-9", BackendRule.prefs().getString("sessionId", null));
        pick(R.id.professionalSearchImageView, 1, 0);
        pick(R.id.reasonSearchImageView, 2, 1);
        pickDay15();
        pick(R.id.timeImageView, 2, 1);
        assertEquals("Orientación", text(R.id.reasonSelectedTextView));
        assertEquals(day15("dd/MM/yyyy"), text(R.id.dateSelectedTextView));
        assertEquals("10:30", text(R.id.timeSelectedTextView));

        view(R.id.submitButton).performClick();
        assertTrue(shown() instanceof ScheduleConfirmationSummary);
        ((EditText) view(R.id.mobileNumberEditText)).setText("987654321");
        ((EditText) view(R.id.commentEditText)).setText("Necesito apoyo");
        view(R.id.finalizeButton).performClick();
        // Finalizing asks for confirmation in a dialog; only its confirm button sends the booking.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        BackendRule.await(() -> shown() instanceof ScheduleAckFragment);
        String html = shadowOf((WebView) view(R.id.confirmationMessageWebView)).getLastLoadDataWithBaseURL().data;
        // The acknowledgement is loaded as HTML into a WebView, so its data is searched for the
        // type and professional names and the time.
        assertTrue(html, html.contains("Psicólogo Pedro Díaz") && html.contains("10:30"));
    }

    /**
     * A current booking and a cancelled one, shaped as entries of the agenda list reply.
     */
    private static final String AGENDA = "{\"agendaId\":\"A1\",\"professorName\":\"Pedro Díaz\",\"professionalType\":"
            + "\"Psicólogo\",\"date\":\"15/03/2030\",\"time\":\"10:30\",\"reasonDesc\":\"Estrés\",\"dateInitial\":\"01/03/2030\"}";
    private static final String CANCELLED = "{\"agendaId\":\"A0\",\"professorName\":\"Marta Gil\",\"date\":\"02/03/2030\","
            + "\"time\":\"09:00\"}";

    /**
     * One call answers both tabs, current in list and cancelled in cancelList; sessionId S-7 is
     * what the cancel request must send.
     */
    private void recordAgenda(String current, String cancelled) throws Exception {
        backend.record("agendaGetAgendaListClient", "{\"params\":{\"rutStudent\":\"11111111-1\"},\"response\":"
                + "{\"agendaListResponse\":{\"status\":\"OK\",\"sessionId\":\"S-7\",\"list\":[" + current + "],"
                + "\"cancelList\":[" + cancelled + "]}}}");
    }

    private static String professor(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.professorNameTextView)).getText().toString();
    }

    private ListView agendaList(int count) {
        // The list is looked up again inside the condition, so a list replaced by a reload or a
        // tab change is still found, and the wait also covers the list not existing yet.
        BackendRule.await(() -> activity.findViewById(R.id.current_list) != null
                && ((ListView) activity.findViewById(R.id.current_list)).getAdapter().getCount() == count);
        return activity.findViewById(R.id.current_list);
    }

    @Test
    public void listsCurrentAppointmentsCancelsOneAndListsTheCancelledOnes() throws Exception {
        recordAgenda(AGENDA, CANCELLED);
        backend.record("agendaCancelAgendaClient", "{\"params\":{\"sessionId\":\"S-7\",\"agendaId\":\"A1\"},"
                + "\"response\":{\"cancelAgendaResponse\":{\"status\":\"OK\",\"message\":\"Cancelada\"}}}");
        openFromDashboard();
        view(R.id.schedule_with_professor_estedo_agendar_btn).performClick();
        assertEquals("Pedro Díaz", professor(agendaList(1), 0));
        // The "never" text would end the subtitle if no load time had been recorded.
        String never = activity.getString(R.string.never);

        // back on the menu and in again: the list is fresh, so the subtitle shows when it was loaded
        activity.onBackPressed();
        view(R.id.schedule_with_professor_estedo_agendar_btn).performClick();
        agendaList(1);
        // Coming back to an agenda that has already loaded must show a load time in the subtitle,
        // not "never".
        assertTrue(!activity.getSupportActionBar().getSubtitle().toString().endsWith(never));

        // Recorded again before cancelling, so the reload after the cancel returns no current
        // bookings and two cancelled ones.
        recordAgenda("", AGENDA + "," + CANCELLED);
        // The list on screen still holds the earlier single booking until the cancel reloads it.
        ListView list = agendaList(1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cancelScheduleImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        BackendRule.await(() -> shown() instanceof MiScheduleAckFragment);
        String html = shadowOf((WebView) view(R.id.confirmationMessageWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Pedro Díaz") && html.contains("cancelada"));

        view(R.id.doneButton).performClick();
        assertTrue(shown() instanceof MiAgendaFragment);
        // After the done button the agenda reloads from the new reply, so the current tab is empty
        // and shows its empty view.
        agendaList(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.current_list_empty_view).getVisibility());
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 holds the cancelled bookings: A1 from the cancel plus the older A0, which is at
        // position 1.
        list = agendaList(2);
        assertEquals("Marta Gil", professor(list, 1));
        // Cancelled rows hide the cancel icon, so a booking cannot be cancelled twice.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.cancelScheduleImageView)
                .getVisibility());
    }

    private ScheduleSelectedVO selected() {
        // The form keeps its choices as the first entry stored under this key, and the picker
        // checks read them from there.
        return ScheduleSelectedModel.getInstance().getScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA").get(0);
    }

    /** Taps pickers that must not open yet: the form stays on screen. */
    private void closed(int... pickers) {
        for (int picker : pickers) {
            view(picker).performClick();
            assertTrue(shown() instanceof ScheduleSearchFragment);
        }
    }

    @Test
    public void eachPickerOpensOnlyAfterThePreviousChoiceAndAnEarlierChoiceResetsTheLaterOnes() throws Exception {
        recordPickers();
        backend.record("agendaAddAgendaClient", "{\"response\":{\"addAgendaResponse\":{\"status\":\"NOK\","
                + "\"message\":\"Hora ya tomada\"}}}");
        openFromDashboard();
        view(R.id.schedule_with_professor_agendar_btn).performClick();
        // With nothing chosen, every picker but the type picker stays shut, and so does submit.
        closed(R.id.professionalSearchImageView, R.id.reasonSearchImageView, R.id.dateImageView, R.id.timeImageView,
                R.id.submitButton);
        pick(R.id.typeOfProfessionalSearchImageView, 2, 0);
        closed(R.id.reasonSearchImageView, R.id.dateImageView, R.id.timeImageView);
        pick(R.id.professionalSearchImageView, 1, 0);
        closed(R.id.dateImageView, R.id.timeImageView);
        pick(R.id.reasonSearchImageView, 2, 0);
        closed(R.id.timeImageView, R.id.submitButton);
        pickDay15();
        // The chosen date is kept as a timestamp; formatting it back has to give the recorded day
        // 15.
        assertEquals(day15(), DateFormat.format("yyyy-MM-dd", selected().getScheduleDate()).toString());
        pick(R.id.timeImageView, 2, 0);
        assertEquals("Estrés", selected().getPurpose().getName());

        // choosing the professional again drops purpose, date and time
        pick(R.id.professionalSearchImageView, 1, 0);
        // Choosing the professional again clears every later choice: purpose null, date 0 and time
        // null.
        assertNull(selected().getPurpose());
        assertEquals(0, selected().getScheduleDate());
        assertNull(selected().getScheduleTime());
        // With the later choices cleared, the date, time and submit steps are locked again until a
        // reason is picked.
        closed(R.id.dateImageView, R.id.timeImageView, R.id.submitButton);
        pick(R.id.reasonSearchImageView, 2, 0);
        pickDay15();
        pick(R.id.timeImageView, 2, 0);

        // the contact data are checked before asking, and a refusal shows the backend's message
        view(R.id.submitButton).performClick();
        EditText mobile = (EditText) view(R.id.mobileNumberEditText);
        // The field does not accept a number starting with 8, so the text stays empty and the next
        // finalize is refused with a toast about the mobile number.
        mobile.setText("812345678");
        assertEquals("", mobile.getText().toString());
        view(R.id.finalizeButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("celular"));
        mobile.setText("912345678");
        ((EditText) view(R.id.commentEditText)).setText("Consulta");
        view(R.id.finalizeButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        // The NOK reply is only shown as its message in a toast, and the summary stays on screen
        // so the student can try again.
        BackendRule.await(() -> ShadowToast.showedToast("Hora ya tomada"));
        assertTrue(shown() instanceof ScheduleConfirmationSummary);
    }

    @Test
    public void aDayWithoutFreeTimesShowsTheEmptyListText() throws Exception {
        recordPickers();
        // Recorded after recordPickers with an empty list, so the times request gets no free
        // slots.
        backend.record("agendaGetProfessionalTimesListClient", "{\"response\":{\"agendaProfessionalTimeListResponse\":"
                + "{\"status\":\"OK\",\"list\":[]}}}");
        openFromDashboard();
        view(R.id.schedule_with_professor_agendar_btn).performClick();
        pick(R.id.typeOfProfessionalSearchImageView, 2, 0);
        pick(R.id.professionalSearchImageView, 1, 0);
        pick(R.id.reasonSearchImageView, 2, 0);
        pickDay15();
        view(R.id.timeImageView).performClick();
        assertTrue(shown() instanceof ScheduleSearchListFragment);
        // An empty reply shows the list fragment's empty text instead of sending the user back to
        // the form.
        BackendRule.await(() -> view(R.id.scheduleWithProfessorListEmptyTextView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theCalendarSheetRestoredAfterRotationClosesOnATap() throws Exception {
        recordPickers();
        openFromDashboard();
        view(R.id.schedule_with_professor_agendar_btn).performClick();
        pick(R.id.typeOfProfessionalSearchImageView, 2, 0);
        pick(R.id.professionalSearchImageView, 1, 0);
        pick(R.id.reasonSearchImageView, 2, 0);
        view(R.id.dateImageView).performClick();
        // The sheet has to be present before the recreate, so the restored copy is the one being
        // tested.
        BackendRule.await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ScheduleDatePickerFragment));
        // recreate() destroys the activity and builds a new one, so activity must point at the new
        // instance before it is used again.
        activity = controller.recreate().get();
        tapDay15();
        // A tap on the restored sheet must still choose a day and close it, which the wait checks
        // by the date picker fragment being gone.
        BackendRule.await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof ScheduleDatePickerFragment));
    }
}
