/*
 * Robolectric tests drive auto-enrollment from the home dashboard tile, through the step
 * fragments, to sending the data, against a stub backend. Canned mashup bodies come from data()
 * and status() and are registered with the rule's record(); capture() instead installs a handler
 * that keeps each request's params in sent so tests can check what the app posted. A flow starts
 * with dashboard(), which waits for the status task, then start() clicks the tile, takes the
 * started intent and builds AutoEnrollmentActivity from it, and next() and choosePaymentMode()
 * move through the steps. The payment data of AutoEnrollment45Fragment and the enrollment status
 * of AutoEnrollmentTask are static, so setUp clears the payment data and dashboard() waits for the
 * status to change.
 */
package com.melralor.mooestroaiep.autoenrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.additionalagreements.AdditionalAgreementsActivity;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.testing.BackendRule;
import com.melralor.mooestroaiep.utils.MelralorWebView;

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
import java.util.List;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AutoEnrollmentTest {

    /**
     * Stub backend: record() answers a mashup with a fixed body, and server() exposes the HTTP
     * server so capture() can add its own handler.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Filled on the server's handler thread and read by the test thread, so additions are
     * synchronized; tests read entry 0 only after awaiting the screen that follows the send.
     */
    private final List<JSONObject> sent = new ArrayList<>();
    /**
     * Reassigned by every dashboard() call, so it holds only the most recent home screen.
     */
    private HomeActivity home;

    /**
     * webPay fills webPayAvailable and enrollmentNoFormat fills enrollmentAmmountPaymentNoFormat;
     * one test passes "0" to check that enrollment by WebPay is refused. The paymentMethod rows
     * with concept 1 are the tuition plans (10 x 120.000 and 5 x 200.000 with a last fee of
     * 210.000), and concept 0 is the enrollment plan of 2 x 100.000. The acceptant's empty
     * phoneNumber is later expected to be sent as null.
     */
    static String data(String webPay, String enrollmentNoFormat) {
        StringBuilder help = new StringBuilder();
        // Builds five help entries with a comma before every one but the first, pointing to pages
        // 0 to 4; the help menu test expects page 0 to open.
        for (int i = 0; i < 5; i++) {
            help.append(i == 0 ? "" : ",").append("{\"text\":\"https://ayuda.example/").append(i).append("\"}");
        }
        return "{\"response\":{\"response\":{\"status\":\"OK\",\"certification\":\"NOK\",\"sessionId\":\"S-77\","
                + "\"webPayAvailable\":\"" + webPay + "\",\"descuentos_online\":\"OK\",\"enrollmentData\":{"
                + "\"emailMaxLength\":\"60\",\"financial\":{\"administrationAmmount\":\"$50.000\","
                + "\"tuitionAmmount\":\"$1.200.000\",\"discountAmmount\":\"$100.000\",\"differentiatedExpenditure\":\"0\","
                + "\"totalAmmount\":\"$1.350.000\",\"enrollmentAmmountPayment\":\"$200.000\","
                + "\"enrollmentAmmountPaymentNoFormat\":\"" + enrollmentNoFormat + "\",\"totalAmmountAllWebPay\":\"$1.300.000\","
                + "\"totalAmmountAllWebPayNoFormat\":\"1300000\",\"totalAmmountPE\":\"$1.150.000\","
                + "\"tuitionAmmountPayment\":\"$1.100.000\"},"
                + "\"student\":{\"phoneNumber\":\"22223333\",\"email\":\"ana@correo.cl\",\"areaCodeCellphone\":\"9\","
                + "\"areaCodePhone\":\"2\",\"userId\":\"11111111-1\",\"name\":\"Ana\",\"lastname\":\"Rojas\","
                + "\"motherLastname\":\"Soto\",\"cellphoneNumber\":\"87654321\"},"
                + "\"acceptant\":{\"phoneNumber\":\"\",\"email\":\"luis@correo.cl\",\"areaCodeCellphone\":\"9\","
                + "\"areaCodePhone\":\"2\",\"userId\":\"22222222-2\",\"name\":\"Luis\",\"lastname\":\"Rojas\","
                + "\"motherLastname\":\"Pérez\",\"cellphoneNumber\":\"81112222\"},"
                + "\"academic\":{\"sede\":\"Santiago Centro\",\"workingDay\":\"Vespertina\",\"courseName\":\"Informática\"},"
                + "\"areaCodesCellphone\":[{\"areaCode\":\"9\",\"nDigits\":\"8\"}],"
                + "\"areaCodesPhone\":[{\"areaCode\":\"2\",\"nDigits\":\"8\"},{\"areaCode\":\"32\",\"nDigits\":\"7\"}],"
                + "\"discounts\":[{\"discountId\":\"D1\",\"discount\":\"$100.000\",\"description\":\"Beca\"}],"
                + "\"paymentMethod\":["
                + "{\"ammount\":\"$120.000\",\"ammountNotFormat\":\"120000\",\"installments\":\"10\",\"lastFeeAmmount\":\"$120.000\",\"lastFeeAmmountNotFormat\":\"120000\",\"concept\":\"1\"},"
                + "{\"ammount\":\"$200.000\",\"ammountNotFormat\":\"200000\",\"installments\":\"5\",\"lastFeeAmmount\":\"$210.000\",\"lastFeeAmmountNotFormat\":\"210000\",\"concept\":\"1\"},"
                + "{\"ammount\":\"$100.000\",\"ammountNotFormat\":\"100000\",\"installments\":\"2\",\"lastFeeAmmount\":\"$100.000\",\"lastFeeAmmountNotFormat\":\"100000\",\"concept\":\"0\"}],"
                + "\"helpPages\":[" + help + "]}}}}";
    }

    /**
     * The btnMessage text appears later as the step-1 subtitle and inside the finished-screen
     * description.
     */
    static String status(String btnStatus) {
        return "{\"response\":{\"response\":{\"status\":\"OK\",\"btnStatus\":\"" + btnStatus + "\",\"btnMessage\":\"Matrícula 2025\"}}}";
    }

    @Before
    public void setUp() {
        // Signs in a student whose username "ana" is expected back as userName in the sent
        // parameters; commit() writes synchronously, so the values are present before any activity
        // reads them.
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", "1").putString("profile", "student")
                .putString("userId", "11111111-1").putString("userNC", "nc1").putString("userData", "{\"id\":\"7\"}")
                .putString("username", "ana").putString("blockStatus", "NO").commit();
        // Both payment VOs are static, so they are cleared to keep one test's step-4.5 choices out
        // of the next.
        AutoEnrollment45Fragment.tuitionPaymentDataVO = null;
        AutoEnrollment45Fragment.enrollmentPaymentDataVO = null;
    }

    /** Answers one mashup with the given body and keeps the parameters of each call. */
    private void capture(String mashup, String response) {
        // Registers a handler on the server for one mashup path; it stays active for the rest of
        // the test.
        backend.server().httpServer().createContext("/0.9/mashup/" + mashup, exchange -> {
            try {
                // Only the params object of the request body is stored; checked parsing exceptions
                // cannot leave the lambda, hence the rethrow below.
                JSONObject params = new JSONObject(BackendServer.readBody(exchange)).getJSONObject("params");
                synchronized (sent) {
                    sent.add(params);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Every call is answered with status 200 and the given body wrapped in one more
            // response object, whatever the params were.
            BackendServer.send(exchange, 200, "{\"response\":" + response + "}");
        });
    }

    /**
     * Records the status reply before the activity exists, because HomeActivity fetches the status
     * while it is being set up.
     */
    private HomeActivity dashboard(String btnStatus) throws Exception {
        backend.record("autoEnrollmentGetStatusClientV4", status(btnStatus));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The status is a static field, so waiting until it equals the requested value ensures
        // this dashboard's fetch has finished; it would pass at once only if the value were
        // already the same.
        BackendRule.await(() -> btnStatus.equals(AutoEnrollmentTask.enrollmentStatus));
        return home;
    }

    /** Waits for the activity started from `from` towards `target` (other screens it starts are skipped). */
    public static Intent started(Activity from, Class<?> target) {
        // A one-element array lets the lambda hand the matching intent back out.
        final Intent[] found = new Intent[1];
        BackendRule.await(() -> {
            // Pops started intents until the queue is empty, dropping those for other classes;
            // returning false makes await poll again until the target appears.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private Intent clickTile(Activity activity, Class<?> target) {
        // Clears older intents so that only the ones started by this click can match.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.dash_autoenrollment_btn).performClick();
        return started(activity, target);
    }

    /**
     * Each call records the validations body and builds a fresh dashboard in state "1" and a fresh
     * AutoEnrollmentActivity, so one test can start the flow several times with different data.
     */
    private AutoEnrollmentActivity start(String webPay, String enrollmentNoFormat) throws Exception {
        backend.record("autoEnrollmentGetValidationsClientV5", data(webPay, enrollmentNoFormat));
        Intent intent = clickTile(dashboard("1"), AutoEnrollmentActivity.class);
        return Robolectric.buildActivity(AutoEnrollmentActivity.class, intent).setup().get();
    }

    private static Fragment shown(AutoEnrollmentActivity activity) {
        // Lets pending work settle for 50 before reading whichever fragment currently fills
        // main_container.
        BackendRule.settle(50);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void next(AutoEnrollmentActivity activity) {
        shown(activity).getView().findViewById(R.id.autoenrollment_next).performClick();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Rows, as the tests use them: 0 pays everything by WebPay, 1 pays enrollment by WebPay and
     * tuition in installments, 2 pays both in installments. populateItems creates the list's child
     * views so that getChildAt(row) is not null; the choice is then confirmed with btn_select.
     */
    private static void choosePaymentMode(AutoEnrollmentActivity activity, int row) {
        shown(activity).getView().findViewById(R.id.payment_mode_select).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.List);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, row);
        dialog.findViewById(R.id.btn_select).performClick();
    }

    /**
     * With the fixture's student phone of 8 digits and area code 2, which takes 8 digits, steps 1
     * to 3 each pass on a single next.
     */
    private static void toStep4(AutoEnrollmentActivity activity) {
        next(activity);
        next(activity);
        next(activity);
        assertTrue(shown(activity) instanceof AutoEnrollment4Fragment);
    }

    @Test
    public void enrollsInInstallmentsThroughAllStepsAndOpensTheSummaryDocument() throws Exception {
        AutoEnrollmentActivity activity = start("OK", "200000");
        Fragment step1 = shown(activity);
        assertTrue(step1 instanceof AutoEnrollment1Fragment);
        assertEquals("Ana", text(step1, R.id.autoenrollment_nameTV));
        assertEquals("Matrícula 2025", text(step1, R.id.subheader_subtitleTV));

        // area-code picker: code 32 takes 7 digits, so the 8-digit phone is refused
        step1.getView().findViewById(R.id.autoenrollment_phone_acET).performClick();
        // Item 1 is area code 32, which takes 7 digits, so the 8-digit phone 22223333 no longer
        // fits.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        next(activity);
        assertEquals(activity.getString(R.string.autoenrollment_err_invalidPhone), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof AutoEnrollment1Fragment);
        ((EditText) step1.getView().findViewById(R.id.autoenrollment_phoneET)).setText("2223333");
        // The 7-digit number set just above fits code 32, so step 1 now moves on; code 32 is also
        // what gets sent as areaCodePhone.
        next(activity);
        assertTrue(shown(activity) instanceof AutoEnrollment2Fragment);
        assertEquals("Luis", text(shown(activity), R.id.autoenrollment_nameTV));
        next(activity);
        assertEquals("Informática", text(shown(activity), R.id.autoenrollment_careerTV));
        next(activity);
        // Step 4 shows the formatted totalAmmount from the fixture.
        assertEquals("$1.350.000", text(shown(activity), R.id.autoenrollment_total_ammountTV));

        // Row 2 pays both enrollment and tuition in installments.
        choosePaymentMode(activity, 2);
        next(activity);
        Fragment step45 = shown(activity);
        assertTrue(step45 instanceof AutoEnrollment45Fragment);
        // The first tuition plan, 10 installments, is selected by default.
        assertEquals("10", text(step45, R.id.tuition_fee_number_payment));
        step45.getView().findViewById(R.id.tuition_fee_select_cuotes).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // List position 1 is the second tuition plan, so the count becomes 5.
        assertEquals("5", text(step45, R.id.tuition_fee_number_payment));

        // fee schedule: tuition 5 x 200.000 (last 210.000) merged with enrollment 2 x 100.000
        step45.getView().findViewById(R.id.payment_calculation_in_fee).performClick();
        List<String> rows = new ArrayList<>();
        // The summary fragment's items are read from its static list.
        for (com.melralor.mooestroaiep.autoenrollment.model.FeeVO fee : AutoEnrolmentSumaryCalculationFeeFragment.mItems) {
            rows.add(fee.getFee() + "=" + fee.getFinalFee());
        }
        // Row 0 is the header. Fees 1 and 2 add the enrollment fee of 100.000 to the tuition fee
        // of 200.000, giving 300.000, written with a space after the sign. Fees 3 and 4 are
        // tuition only, and fee 5 is the last tuition fee of 210.000.
        assertEquals("[N° cuota=Monto, 1=$ 300.000, 2=$ 300.000, 3=$200.000, 4=$200.000, 5=$210.000]", rows.toString());
        // Returns from the summary to step 4.5 so that its next button is available.
        shown(activity).getView().findViewById(R.id.autoenrollment_back).performClick();

        next(activity);
        // Leaving step 4.5 first shows a confirmation dialog; only its positive button opens step
        // 5.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fragment step5 = shown(activity);
        assertTrue(step5 instanceof AutoEnrollment5Fragment);
        // Two enrollment installments, taken from the concept 0 plan.
        assertEquals("2 CUOTAS", text(step5, R.id.autoenrollment_number_payment1));

        // The handler must be in place before the send is triggered, because the request goes out
        // once the password dialog is accepted.
        capture("autoEnrollmentSendDataClientV5", "{\"response\":{\"status\":\"OK\"}}");
        ((EditText) step5.getView().findViewById(R.id.autoenrollment_passwordET)).setText("secreta");
        next(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send completes asynchronously, so the test polls for the finished screen.
        BackendRule.await(() -> shown(activity) instanceof AutoEnrollmentFinishedFragment);
        // A successful send leaves the static status at "2".
        assertEquals("2", AutoEnrollmentTask.enrollmentStatus);
        JSONObject params = sent.get(0);
        assertEquals("ana", params.getString("userName"));
        assertEquals("secreta", params.getString("password"));
        JSONObject enrollment = new JSONObject(params.getString("enrollmentData"));
        JSONObject payment = enrollment.getJSONObject("paymentMethod");
        // Installment mode is posted as paymentType "2", with 5 tuition and 2 enrollment
        // installments.
        assertEquals("2", payment.getString("paymentType"));
        assertEquals("5", payment.getString("installments"));
        assertEquals("2", payment.getString("enrollmentInstallments"));
        assertEquals("32", enrollment.getJSONObject("student").getString("areaCodePhone"));
        // The acceptant's empty phone from the fixture is posted as null.
        assertTrue(enrollment.getJSONObject("acceptant").isNull("phoneNumber"));
        // In installment mode no totalAmmount is posted; the WebPay test expects it to be present.
        assertFalse(enrollment.has("totalAmmount"));

        backend.record("autoEnrollmentGetSummaryClientV4", "{\"params\":{\"sessionId\":\"S-77\"},\"response\":"
                + "{\"autoEnrollmentGetSummaryClient\":{\"status\":\"OK\",\"fileUrl\":\"docs.example/resumen.pdf\",\"observation\":\"Pagar antes del 5\"}}}");
        shown(activity).getView().findViewById(R.id.autoenrollment_show_documentBtn).performClick();
        BackendRule.await(() -> shown(activity) instanceof AutoEnrollmentDocumentFragment);
        assertEquals("Pagar antes del 5", text(shown(activity), R.id.autoenrollment_document_observationTV));
        shown(activity).getView().findViewById(R.id.autoenrollment_document_downloadIV).performClick();
        assertEquals(Uri.parse("http://docs.example/resumen.pdf"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void paysAllWithWebPayInTheBrowserAndComesBackByTheReturnLink() throws Exception {
        AutoEnrollmentActivity activity = start("OK", "200000");
        // The help menu opens the first help page in the app's web view, passing the URL under
        // melralor.KEY_URL.
        shadowOf(activity).clickMenuItem(R.id.menuitem_help);
        Intent help = started(activity, MelralorWebView.class);
        assertEquals("https://ayuda.example/0", help.getStringExtra("melralor.KEY_URL"));
        toStep4(activity);
        // Row 0 pays everything by WebPay, so step 5 shows totalAmmountAllWebPay.
        choosePaymentMode(activity, 0);
        next(activity);
        Fragment step5 = shown(activity);
        assertTrue(step5 instanceof AutoEnrollment5Fragment);
        assertEquals("$1.300.000", text(step5, R.id.autoenrollment_total_to_pay));

        // This endpoint answers with the payment page address that the app opens in the browser.
        capture("autoEnrollmentSendWebPayDataClientV44",
                "{\"response\":{\"status\":\"OK\",\"redirectURL\":\"https://webpay.example/pagar?t=1\"}}");
        ((EditText) step5.getView().findViewById(R.id.autoenrollment_passwordET)).setText("secreta");
        next(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the send the activity finishes itself, and the browser intent is the next one
        // started.
        BackendRule.await(activity::isFinishing);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://webpay.example/pagar?t=1", browser.getDataString());
        // The sessionId from the validations reply is stored in preferences for use after the
        // browser hands control back.
        assertEquals("S-77", BackendRule.prefs().getString("sessionId", null));
        JSONObject enrollment = new JSONObject(sent.get(0).getString("enrollmentData"));
        assertEquals("0", enrollment.getJSONObject("paymentMethod").getString("paymentType"));
        // For full WebPay payment, totalAmmount is posted as the unformatted total, 1300000.
        assertEquals("1300000", enrollment.getString("totalAmmount"));

        // the payment page sends the browser back to the app through the return link
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("melralor.autoenrollment://webpay?isError=NO"));
        // Checks that the manifest routes the return link to AutoEnrollmentActivity.
        assertEquals(AutoEnrollmentActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(back, 0).activityInfo.name);
        AutoEnrollmentActivity returned = Robolectric.buildActivity(AutoEnrollmentActivity.class, back).setup().get();
        // isError=NO opens the finished screen, whose text includes the btnMessage period name.
        assertTrue(text(shown(returned), R.id.autoenrollment_finished_description).contains("período Matrícula 2025 fue recibida"));
        Intent failed = new Intent(Intent.ACTION_VIEW, Uri.parse("melralor.autoenrollment://webpay?isError=YES"));
        // isError=YES finishes the activity immediately.
        assertTrue(Robolectric.buildActivity(AutoEnrollmentActivity.class, failed).setup().get().isFinishing());
    }

    @Test
    public void paymentOptionsFollowWebPayAvailabilityAndTheEnrollmentAmount() throws Exception {
        // WebPay is marked unavailable.
        AutoEnrollmentActivity activity = start("NOK", "200000");
        toStep4(activity);
        next(activity);
        // Pressing next before choosing a payment mode shows an error toast.
        assertEquals(activity.getString(R.string.autoenrollment_err_pay_option), ShadowToast.getTextOfLatestToast());
        // Row 0 is refused with a toast and leaves selectedPamentMode empty.
        choosePaymentMode(activity, 0);
        assertEquals(activity.getString(R.string.autoenrollment_webpay_no_available), ShadowToast.getTextOfLatestToast());
        assertEquals("", AutoEnrollmentActivity.fragment_4.selectedPamentMode);
        // Row 1 is also refused when WebPay is unavailable, leaving the choice empty.
        choosePaymentMode(activity, 1);
        assertEquals("", AutoEnrollmentActivity.fragment_4.selectedPamentMode);
        choosePaymentMode(activity, 2);
        // Installments need no WebPay, so row 2 is accepted.
        assertEquals("2", AutoEnrollmentActivity.fragment_4.selectedPamentMode);

        // WebPay available but nothing to pay for enrollment: option 1 stays refused, option 1 otherwise
        // shows enrollment by WebPay and tuition in installments
        activity = start("OK", "0");
        // With WebPay available but an enrollment amount of "0", row 1 is refused.
        toStep4(activity);
        choosePaymentMode(activity, 1);
        assertEquals("", AutoEnrollmentActivity.fragment_4.selectedPamentMode);
        // With an enrollment amount of 200000, row 1 is accepted and its title shows the second
        // payment option.
        activity = start("OK", "200000");
        toStep4(activity);
        choosePaymentMode(activity, 1);
        assertEquals(activity.getString(R.string.autoenrollment_payment_option_second),
                text(shown(activity), R.id.payment_mode_title));
        next(activity);
        Fragment step45 = shown(activity);
        // Because enrollment is paid by WebPay, the enrollment installment section is hidden and
        // the payment type reads WEBPAY.
        assertEquals(View.GONE, step45.getView().findViewById(R.id.enrollment_fee_linear_layout).getVisibility());
        assertEquals("WEBPAY", text(step45, R.id.enrollment_fee_type_payment));
    }

    @Test
    public void dashboardButtonFollowsTheEnrollmentStatus() throws Exception {
        // This status reply has no btnStatus, and the test waits for the static status to read
        // "NOK".
        backend.record("autoEnrollmentGetStatusClientV4", "{\"response\":{\"response\":{\"status\":\"NOK\"}}}");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BackendRule.await(() -> "NOK".equals(AutoEnrollmentTask.enrollmentStatus));
        // With status NOK the enrollment tile is kept in the layout but not shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dash_autoenrollment_container).getVisibility());

        activity = dashboard("2");
        // Status "2" shows a check mark badge on the tile.
        assertEquals("\u2713", ((TextView) activity.findViewById(R.id.dash_badge_autoenrollment)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dash_autoenrollment_container).getVisibility());

        activity = dashboard("6");
        // In state "6", clicking the tile shows an alert that the requirements are not met.
        activity.findViewById(R.id.dash_autoenrollment_btn).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.autoenrollment_not_requeriments), shadowOf(alert).getMessage().toString());

        // a refused start shows the backend's message and takes the new button status
        backend.record("autoEnrollmentGetValidationsClientV5",
                "{\"response\":{\"response\":{\"status\":\"NOK\",\"newBtnStatus\":\"6\",\"message\":\"Tienes deuda pendiente\"}}}");
        // A NOK validations reply shows the backend's message, and the status is updated from
        // newBtnStatus.
        activity = dashboard("1");
        activity.findViewById(R.id.dash_autoenrollment_btn).performClick();
        BackendRule.await(() -> "6".equals(AutoEnrollmentTask.enrollmentStatus));
        assertEquals("Tienes deuda pendiente", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // status 5: the signed additional agreement is fetched and shown
        backend.record("additionalAgreementsGetDocumentClient",
                "{\"response\":{\"response\":{\"status\":\"OK\",\"fileUrl\":\"https://docs.example/anexo.pdf\"}}}");
        // In state "5", clicking the tile opens AdditionalAgreementsActivity with a serializable
        // content extra.
        Intent intent = clickTile(dashboard("5"), AdditionalAgreementsActivity.class);
        assertNotNull(intent.getSerializableExtra("com.melralor.mooestroaiep.content"));
    }
}
