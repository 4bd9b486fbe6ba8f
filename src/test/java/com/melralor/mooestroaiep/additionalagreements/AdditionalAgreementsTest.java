/*
 * Drives the additional agreement flow from the student dashboard against a local backend. With
 * enrollment status "4" the user fills steps 1 to 3 and signs; with status "5" the signed document
 * is shown at once; a "RET" answer closes the screen with a message for the dashboard. A capturing
 * handler records each send call's params for checking, and the last test checks step 4's
 * instalment picker. Every fragment lookup settles pending work first, because the steps replace
 * each other in the main container.
 */
package com.melralor.mooestroaiep.additionalagreements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentTask;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentTest;
import com.melralor.mooestroaiep.autoenrollment.model.AutoEnrollmentVO;
import com.melralor.mooestroaiep.autoenrollment.model.PaymentDataVO;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AdditionalAgreementsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Holds the params of each captured send request in arrival order. The server's handler writes
     * to it, hence the lock.
     */
    private final List<JSONObject> sent = new ArrayList<>();

    @Before
    public void setUp() {
        // Signs in as a student (roleId "1", profile "student") before each test. commit writes
        // synchronously, so the activities built later read these values.
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", "1").putString("profile", "student")
                .putString("userId", "11111111-1").putString("userNC", "nc1").putString("userData", "{\"id\":\"7\"}")
                .putString("username", "ana").putString("blockStatus", "NO").commit();
    }

    private void capture(String mashup, String response) {
        // Registers a handler on the mashup's path. It takes the "params" object from the request
        // body, stores it, and answers 200 with the given response wrapped under a "response" key.
        backend.server().httpServer().createContext("/0.9/mashup/" + mashup, exchange -> {
            try {
                JSONObject params = new JSONObject(BackendServer.readBody(exchange)).getJSONObject("params");
                synchronized (sent) {
                    sent.add(params);
                }
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so reading or parsing failures are
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
            BackendServer.send(exchange, 200, "{\"response\":" + response + "}");
        });
    }

    /** Student dashboard with the given enrollment status; its tile's click opens the started activity. */
    private AdditionalAgreementsActivity fromDashboard(String btnStatus) throws Exception {
        // Records the status call's answer. btnStatus decides where the tile leads: "4" to step 1
        // and "5" to the finished screen, as the tests below show.
        backend.record("autoEnrollmentGetStatusClientV4", "{\"response\":{\"response\":{\"status\":\"OK\",\"btnStatus\":\""
                + btnStatus + "\",\"btnMessage\":\"Anexo 2025\"}}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until the status task has stored the recorded btnStatus in its static field, so
        // the tile click acts on it.
        BackendRule.await(() -> btnStatus.equals(AutoEnrollmentTask.enrollmentStatus));
        // Drops activities started while the dashboard loaded, so only the one the tile opens is
        // left to find.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.dash_autoenrollment_btn).performClick();
        Intent intent = AutoEnrollmentTest.started(home, AdditionalAgreementsActivity.class);
        // The started intent is replayed into a new activity, since Robolectric does not launch
        // it.
        return Robolectric.buildActivity(AdditionalAgreementsActivity.class, intent).setup().get();
    }

    private AdditionalAgreementsActivity toStep3() throws Exception {
        // The step 1 data holds the student's detail, session "AA-1" and one cellphone area code
        // "9" with 8 digits.
        backend.record("additionalAgreementsGetDataClient", "{\"response\":{\"response\":{\"status\":\"OK\","
                + "\"certification\":\"OK\",\"sessionId\":\"AA-1\",\"additionalAgreementsData\":{\"messageInfo\":\"Firmarás el anexo\","
                + "\"detail\":{\"name\":\"Ana Rojas\",\"rut\":\"11111111-1\",\"address\":\"Av. Matta 1\",\"city\":\"Santiago\","
                + "\"campus\":\"Santiago Centro\",\"careerName\":\"Informática\",\"careerType\":\"Técnica\",\"typeClass\":\"Online\","
                + "\"enrollmentId\":\"M-55\"},\"areaCodesCellphone\":[{\"areaCode\":\"9\",\"nDigits\":\"8\"}]}}}}");
        AdditionalAgreementsActivity activity = fromDashboard("4");
        Fragment step1 = shown(activity);
        assertEquals("Ana Rojas", text(step1, R.id.aa_student_name_tv));
        // no area code picked yet: the cellphone length is not known, so the number is refused
        ((EditText) step1.getView().findViewById(R.id.autoenrollment_cellphoneET)).setText("87654321");
        next(activity);
        assertEquals(activity.getString(R.string.autoenrollment_err_invalidCellphone), ShadowToast.getTextOfLatestToast());
        // Opening the area code field shows a list dialog. Picking item 0 selects code "9", which
        // gives the 8-digit number a known length.
        step1.getView().findViewById(R.id.autoenrollment_cellphone_acET).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("9", text(step1, R.id.autoenrollment_cellphone_acET));
        // With "87654321" and code "9", step 1 passes to step 2, which shows the career.
        next(activity);
        assertEquals("Informática", text(shown(activity), R.id.aa_aca_career_tv));
        next(activity);
        assertEquals("Firmarás el anexo", text(shown(activity), R.id.additional_resume_tv));
        return activity;
    }

    private static Fragment shown(AdditionalAgreementsActivity activity) {
        // Lets pending work run first, so a step just swapped in by a click is the one found.
        BackendRule.settle(50);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void next(AdditionalAgreementsActivity activity) {
        // Each step has its own next button under the same id, so the click goes to whichever step
        // is shown.
        shown(activity).getView().findViewById(R.id.autoenrollment_next).performClick();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void signsTheAgreementWithTheIdCardSerialAndOpensTheDocument() throws Exception {
        AdditionalAgreementsActivity activity = toStep3();
        EditText serial = shown(activity).getView().findViewById(R.id.autoenrollment_nro_serieET);
        serial.setText("A1234567");
        // The 8-character serial "A1234567" is refused with the invalid serial toast. The
        // capturing handler is registered only after this, and the later 10-character "A123456789"
        // is accepted.
        next(activity);
        assertEquals(activity.getString(R.string.autoenrollment_err_invalidSerieRutNumber), ShadowToast.getTextOfLatestToast());

        // The send call answers OK with a document URL and the message the finished screen shows.
        capture("additionalAgreementsSendDataClient", "{\"response\":{\"status\":\"OK\","
                + "\"fileUrl\":\"https://docs.example/anexo.pdf\",\"message\":\"Anexo firmado\"}}");
        serial.setText("A123456789");
        next(activity);
        // A successful send replaces step 3 with the finished fragment and moves the stored status
        // to "5", the status the already-signed test starts from.
        BackendRule.await(() -> shown(activity) instanceof AdditionalAgreementsFinishedFragment);
        assertEquals("5", AutoEnrollmentTask.enrollmentStatus);
        assertEquals("Anexo firmado", text(shown(activity), R.id.autoenrollment_finished_description));
        // The first captured request carries the serial, the phone number and area code typed in
        // step 1, and the session id from step 1's data, so those values survive across all steps.
        JSONObject params = sent.get(0);
        assertEquals("A123456789", params.getString("serieRut"));
        assertEquals("87654321", params.getString("cellphone"));
        assertEquals("9", params.getString("codeCellphone"));
        assertEquals("AA-1", params.getString("sessionId"));
        // The document button starts an intent whose data is the returned file URL.
        shown(activity).getView().findViewById(R.id.autoenrollment_show_documentBtn).performClick();
        assertEquals("https://docs.example/anexo.pdf", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRetryAnswerReturnsItsMessageToTheDashboard() throws Exception {
        AdditionalAgreementsActivity activity = toStep3();
        // A "RET" answer ends the flow instead of showing the finished screen.
        capture("additionalAgreementsSendDataClient", "{\"response\":{\"status\":\"RET\",\"message\":\"Inténtalo más tarde\"}}");
        ((EditText) shown(activity).getView().findViewById(R.id.autoenrollment_nro_serieET)).setText("A123456789");
        next(activity);
        BackendRule.await(activity::isFinishing);
        // The activity finishes with result code 300 and hands the server's message back in the
        // "message" extra.
        assertEquals(300, shadowOf(activity).getResultCode());
        assertEquals("Inténtalo más tarde", shadowOf(activity).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void showsTheSignedDocumentWhenAlreadySigned() throws Exception {
        // With status "5", the screen asks for the existing document instead of step 1 data.
        backend.record("additionalAgreementsGetDocumentClient", "{\"response\":{\"response\":{\"status\":\"OK\","
                + "\"fileUrl\":\"https://docs.example/anexo.pdf\",\"message\":\"Ya firmaste tu anexo\"}}}");
        AdditionalAgreementsActivity activity = fromDashboard("5");
        assertTrue(shown(activity) instanceof AdditionalAgreementsFinishedFragment);
        assertEquals("Ya firmaste tu anexo", text(shown(activity), R.id.autoenrollment_finished_description));
        shown(activity).getView().findViewById(R.id.autoenrollment_show_documentBtn).performClick();
        assertEquals("https://docs.example/anexo.pdf", shadowOf(activity).getNextStartedActivity().getDataString());
        // On the finished screen, the next button closes the activity.
        shown(activity).getView().findViewById(R.id.autoenrollment_next).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a payment plan from a concept, the number of instalments, the amount per instalment
     * and the amount of the last one.
     */
    private static PaymentDataVO plan(String concept, String installments, String amount, String lastAmount) {
        PaymentDataVO plan = new PaymentDataVO();
        plan.setConcept(concept);
        plan.setInstallments(installments);
        plan.setAmmount(amount);
        plan.setAmmountLastInstallment(lastAmount);
        return plan;
    }

    @Test
    public void theInstallmentPickerOffersTheTuitionPlansOfTheEnrollmentData() throws Exception {
        // no screen of the flow leads to step 4, so the test shows it with the enrollment data as arguments
        AutoEnrollmentVO enrollment = new AutoEnrollmentVO();
        // There are two plans, concept "0" with 2 instalments and concept "1" with 5; only the
        // second is expected in the picker.
        enrollment.setPaymentDataVOList(Arrays.asList(plan("0", "2", "$100.000", "$100.000"),
                plan("1", "5", "$200.000", "$210.000")));
        HashMap<String, Object> content = new HashMap<>();
        content.put("autoenrollment", enrollment);
        // The enrollment goes in the content map under "autoenrollment", the same extras step 4
        // receives as its arguments.
        Intent intent = new Intent().putExtra("com.melralor.mooestroaiep.content", content);
        AdditionalAgreementsActivity activity =
                Robolectric.buildActivity(AdditionalAgreementsActivity.class, intent).setup().get();
        // Step 4 is a static instance held by the activity, reused here rather than newly created.
        AdditionalAgreements4Fragment step4 = AdditionalAgreementsActivity.fragment_4;
        step4.setArguments(intent.getExtras());
        // commitNow attaches step 4 at once, so its view exists for the click below.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, step4).commitNow();

        step4.getView().findViewById(R.id.tuition_fee_select_cuotes).performClick();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker != null && picker.isShowing());
        // row 0 is the "select" placeholder; the only tuition plan (concept "1") follows it
        assertEquals(2, picker.getListView().getAdapter().getCount());
        // Clicks position 1, the tuition plan. The three text fields then show its 5 instalments,
        // $200.000 per instalment and $210.000 for the last one.
        picker.getListView().performItemClick(null, 1, 1);
        assertEquals("5", text(step4, R.id.tuition_fee_number_payment));
        assertEquals("$200.000", text(step4, R.id.tuition_value_fee_payment));
        assertEquals("$210.000", text(step4, R.id.tuition_last_fee_payment));
    }
}
