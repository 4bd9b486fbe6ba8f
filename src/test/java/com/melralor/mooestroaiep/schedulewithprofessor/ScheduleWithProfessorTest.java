package com.melralor.mooestroaiep.schedulewithprofessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleWithProfessorTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private ScheduleActivity activity;

    @Before
    public void signIn() {
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", "1").putString("profile", "student")
                .putString("userId", "u1").putString("userNC", "nc1").putString("rut", "11111111-1")
                .putString("name", "Ana Soto").putString("blockStatus", "NO").commit();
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
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.dash_academic_agendamiento_btn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    private Fragment shown() {
        BackendRule.settle(50);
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
        view(picker).performClick();
        assertTrue(shown() instanceof ScheduleSearchListFragment);
        ListView list = (ListView) view(R.id.scheduleWithProfessorList);
        BackendRule.await(() -> list.getAdapter().getCount() == count);
        list.getAdapter().getView(row, null, list).performClick();
        assertTrue(shown() instanceof ScheduleSearchFragment);
    }

    private static String day15() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 15);
        return DateFormat.format("yyyy-MM-dd", c).toString();
    }

    /** Taps day 15 on the calendar sheet. */
    private void pickDay15() {
        view(R.id.dateImageView).performClick();
        BackendRule.await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ScheduleDatePickerFragment));
        ScheduleDatePickerFragment sheet = (ScheduleDatePickerFragment) activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof ScheduleDatePickerFragment).findFirst().get();
        View calendar = sheet.getView().findViewById(R.id.calendarPicker);
        for (int i = 1; i <= 42; i++) {
            TextView day = calendar.findViewWithTag("dayOfTheMonthText" + i);
            if (day.getVisibility() == View.VISIBLE && day.getText().toString().equals("15")) {
                calendar.findViewWithTag("dayOfTheMonthLayout" + i).performClick();
            }
        }
        BackendRule.settle(50);
    }

    private void recordPickers() throws Exception {
        backend.record("agendaGetTypeOfProfessionalsListClient", "{\"params\":{\"rutStudent\":\"11111111-1\"},\"response\":"
                + "{\"agendaProfessionalResponse\":{\"status\":\"OK\",\"list\":[{\"typeId\":\"T1\",\"name\":\"Psicólogo\"},"
                + "{\"typeId\":\"T2\",\"name\":\"Tutor\"}],\"mail\":\"ana@correo.cl\",\"phone\":\"-\",\"sede\":\"Santiago\","
                + "\"sessionId\":\"S-9\"}}}");
        backend.record("agendaGetProfessionalsListClient", "{\"params\":{\"sessionId\":\"S-9\",\"professionalType\":\"T1\","
                + "\"sede\":\"Santiago\"},\"response\":{\"agendaProfessionalListResponse\":{\"status\":\"OK\",\"professionalList\":"
                + "[{\"rutProfessional\":\"22222222-2\",\"professionalName\":\"Pedro Díaz\"}],\"reasonList\":[{\"reasonId\":\"R1\","
                + "\"reason\":\"Estrés\"},{\"reasonId\":\"R2\",\"reason\":\"Orientación\"}]}}}");
        backend.record("agendaGetProfessionalDatesListClient", "{\"params\":{\"sessionId\":\"S-9\",\"rutProfessor\":\"22222222-2\"},"
                + "\"response\":{\"agendaProfessionalDateListResponse\":{\"status\":\"OK\",\"list\":[{\"date\":\"" + day15() + "\"}]}}}");
        backend.record("agendaGetProfessionalTimesListClient", "{\"params\":{\"sessionId\":\"S-9\",\"rutProfessor\":\"22222222-2\","
                + "\"date\":\"" + day15() + "\"},\"response\":{\"agendaProfessionalTimeListResponse\":{\"status\":\"OK\",\"list\":"
                + "[{\"status\":\"1\",\"time\":\"10:00\"},{\"status\":\"1\",\"time\":\"10:30\"}]}}}");
    }

    @Test
    public void booksAnAppointmentThroughThePickersAndTheCalendarSheet() throws Exception {
        recordPickers();
        backend.record("agendaAddAgendaClient", "{\"params\":{\"sessionId\":\"S-9\",\"rutStudent\":\"11111111-1\","
                + "\"rutProfessor\":\"22222222-2\",\"date\":\"" + day15() + "\",\"professionalTypeId\":\"T1\",\"seat\":\"\","
                + "\"time\":\"10:30\",\"studentName\":\"Ana Soto\",\"phone\":\"987654321\",\"mail\":\"ana@correo.cl\","
                + "\"observations\":\"Necesito apoyo\",\"reason\":\"R2\"},\"response\":{\"addAgendaResponse\":{\"status\":\"OK\","
                + "\"message\":\"Agendada\"}}}");
        openFromDashboard();
        view(R.id.schedule_with_professor_agendar_btn).performClick();
        pick(R.id.typeOfProfessionalSearchImageView, 2, 0);
        assertEquals("S-9", BackendRule.prefs().getString("sessionId", null));
        pick(R.id.professionalSearchImageView, 1, 0);
        pick(R.id.reasonSearchImageView, 2, 1);
        pickDay15();
        pick(R.id.timeImageView, 2, 1);
        assertEquals("Psicólogo", text(R.id.typeOfProfessionalSelectedTextView));
        assertEquals("Pedro Díaz", text(R.id.professionalSelectedTextView));
        assertEquals("Orientación", text(R.id.reasonSelectedTextView));
        assertEquals(day15().substring(8) + "/" + day15().substring(5, 7) + "/" + day15().substring(0, 4),
                text(R.id.dateSelectedTextView));
        assertEquals("10:30", text(R.id.timeSelectedTextView));

        view(R.id.submitButton).performClick();
        assertTrue(shown() instanceof ScheduleConfirmationSummary);
        assertEquals("ana@correo.cl", text(R.id.emailEditText));
        ((EditText) view(R.id.mobileNumberEditText)).setText("987654321");
        ((EditText) view(R.id.commentEditText)).setText("Necesito apoyo");
        view(R.id.finalizeButton).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.messageTextView)).getText().toString().contains("Pedro Díaz"));
        confirm.findViewById(R.id.confirmButton).performClick();
        BackendRule.await(() -> shown() instanceof ScheduleAckFragment);
        String html = shadowOf((WebView) view(R.id.confirmationMessageWebView)).getLastLoadData().data;
        assertTrue(html, html.contains("Psicólogo Pedro Díaz") && html.contains("10:30"));
    }
}
