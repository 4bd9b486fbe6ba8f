/*
 * Walks the debt-renegotiation wizard opened from its dashboard tile. Page 1 shows the debt and
 * the phone number. Page 2 takes a minimum payment and a number of fees and calculates a schedule.
 * Page 3A asks for a password or 3B for an ID serial, depending on certificationSystem. Page 4
 * confirms, and payment opens in the browser. The last test follows the payment return link
 * through SplashScreen and HomeActivity to the generated documents. recordStatus records the
 * status answer and the fee calculation, which matches only 12 fees with 50000 as the minimum
 * payment, so tests reach a schedule only with those inputs. setUp resets static flags on the 3A
 * and 3B fragments because static fields survive between tests.
 */
package com.melralor.mooestroaiep.renegotiate;

import static com.melralor.mooestroaiep.finance.FinanceFixtures.accept;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.alert;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.menu;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.message;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.next;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.open;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.shown;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.tap;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.tapTile;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.SplashScreen;
import com.melralor.mooestroaiep.finance.FinanceFixtures;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RenegotiateTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private RenegotiateActivity activity;

    /**
     * Uses a status that includes a help address.
     */
    private void recordStatus(String certification) throws Exception {
        recordStatus(certification, "\"helpURL\":\"https://ayuda.example\",");
    }

    /**
     * help is placed as the first member of confirmationTexts, so it must be empty or end in a
     * comma. The status sets a minimum payment of 20000, a maximum of 300000, 8 digits for area
     * code 9 and session S-1, which the later steps check against or send back.
     */
    private void recordStatus(String certification, String help) throws Exception {
        backend.record("renegotiationGetStatusClientV42", "{\"params\":{\"roleId\":\"student\"},\"response\":"
                + "{\"renegotiationGetStatusResponse\":{\"status\":\"OK\",\"detail\":{\"certificationSystem\":\"" + certification
                + "\",\"sessionId\":\"S-1\"},\"detailData\":{\"detail\":{\"areaCodeList\":[{\"areaCode\":\"9\",\"numberOfDigits\":\"8\"},"
                + "{\"areaCode\":\"2\",\"numberOfDigits\":\"8\"}],\"studentInfo\":{\"areaCode\":\"9\",\"mobile\":\"87654321\","
                + "\"studentFullName\":\"Ana Soto\",\"studentId\":\"11111111-1\"},\"checkingAccountInfo\":{\"lastEnrollment\":\"2024\","
                + "\"totalPrincipalAmountDisplay\":\"$900.000\",\"totalPrincipalDueDisplay\":\"$300.000\",\"totalBillingExpenses\":\"1000\","
                + "\"totalInterest\":\"2000\",\"amountAdministration\":\"0\",\"debtAmountsByAccount\":\"[]\",\"totalPrincipalDue\":\"300000\","
                + "\"maxAmountToPay\":\"300000\",\"checkingAccountDetailArray\":[{\"documentNumberFee\":\"D-7\",\"dueDateDisplay\":\"05-01-2024\","
                + "\"principalAmountDisplay\":\"$100.000\",\"spendingBillingDisplay\":\"$1.000\",\"interestDisplay\":\"$2.000\","
                + "\"totalFeeDisplay\":\"$103.000\"}]},\"renegotiationInfo\":{\"availableNewFeesArray\":[{\"title\":\"6 cuotas\","
                + "\"feeNumber\":\"6\"},{\"title\":\"12 cuotas\",\"feeNumber\":\"12\"}],\"minimunPaymentHintText\":\"Paga al menos $20.000\","
                + "\"minimumPaymentAmount\":\"20000\"},\"confirmationTexts\":{" + help
                + "\"emptyCalculationListMessage\":\"Calcula tus cuotas\",\"questionText\":\"¿Confirmas la renegociación?\","
                + "\"explanationText\":\"Pagarás en Webpay\"}}}}}}");
        backend.record("renegotiationCalculateNewQuotasClientV42", "{\"params\":{\"selectedQuotasNumber\":\"12\","
                + "\"minimumPaymentAmountSelected\":\"50000\",\"sessionId\":\"S-1\",\"userFullId\":\"11111111-1\"},\"response\":"
                + "{\"renegotiationCalculateNewQuotasResponse\":{\"status\":\"OK\",\"detail\":{\"feesArray\":[{\"feeNumber\":\"1\","
                + "\"feeDueDate\":\"05-03-2025\",\"feeValueDisplay\":\"$21.000\"},{\"feeNumber\":\"2\",\"feeDueDate\":\"05-04-2025\","
                + "\"feeValueDisplay\":\"$21.000\"}]}}}}");
    }

    /**
     * The view of the fragment currently shown, so field lookups follow the wizard from page to
     * page.
     */
    private View page() {
        return shown(activity).getView();
    }

    private void type(int field, String value) {
        ((EditText) page().findViewById(field)).setText(value);
    }

    /**
     * Waits after each click because several buttons start requests or fragment changes.
     */
    private void click(int id) {
        page().findViewById(id).performClick();
        BackendRule.settle(50);
    }

    /** Opens renegotiation from the dashboard and goes to the fees page. */
    private void toFees(String certification) throws Exception {
        // Next is pressed without typing a phone, so the mobile filled in from studentInfo (area
        // 9, 8 digits) must pass page 1's check.
        recordStatus(certification);
        activity = open(RenegotiateActivity.class, tapTile(R.id.dash_renegotiate_btn));
        click(R.id.renegotiate_next);
    }

    private void pickTwelveFees() {
        // The selector opens a list dialog; item 1 is "12 cuotas", the second entry of
        // availableNewFeesArray and the one the calculation record expects.
        click(R.id.selector_image_focus);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }

    /** Calculates 12 fees for $50.000 and goes on to the identity step. */
    private void toIdentity(String certification) throws Exception {
        toFees(certification);
        type(R.id.renegotiate_f2_payment_fee, "50000");
        pickTwelveFees();
        click(R.id.renegotiate_f2_fees_calculate);
        // The adapter is static on Renegotiate2Fragment, so the test can wait on it without
        // finding the list view; 2 is the number of entries in feesArray.
        BackendRule.await(() -> Renegotiate2Fragment.mAdapter.getCount() == 2);
        click(R.id.renegotiate_next);
    }

    @Before
    public void setUp() {
        FinanceFixtures.signIn();
        // Left true by an earlier test, these flags would be stale state when the next activity
        // starts.
        Renegotiate3AFragment.isVisible = false;
        Renegotiate3BFragment.isVisible = false;
    }

    @Test
    public void updatesPhoneCalculatesFeesConfirmsWithPasswordAndPaysInTheBrowser() throws Exception {
        // The validation record expects password "secret" with isCertificationSystemEnabled
        // "FALSE", which a certificationSystem of "NO" must produce.
        backend.record("renegotiationValidateCredentialsOrSerieClientV42", "{\"params\":{\"password\":\"secret\","
                + "\"isCertificationSystemEnabled\":\"FALSE\"},\"response\":{\"renegotiationValidationResponse\":{\"status\":\"OK\"}}}");
        backend.record("renegotiationStartAndUpdateTransactionClientV42", "{\"params\":{\"password\":\"secret\",\"sessionId\":\"S-1\"},"
                + "\"response\":{\"renegotiationStartAndUpdateTransactionResponse\":{\"status\":\"OK\","
                + "\"redirectURL\":\"https://webpay.example/pay?token=t1\"}}}");
        recordStatus("NO");
        activity = open(RenegotiateActivity.class, tapTile(R.id.dash_renegotiate_btn));
        assertEquals("Ana Soto", text(page(), R.id.renegotiate_name_page1));
        // Page 1 shows totalPrincipalDueDisplay unchanged.
        assertEquals("$300.000", text(page(), R.id.renegotiate_total_principal_due_amount));
        click(R.id.renegotiate_detail_btn);
        ListView dues = page().findViewById(R.id.renegotiate_detail_list);
        assertEquals("$103.000", text(dues.getAdapter().getView(0, null, dues), R.id.renegotiate_detail_total));
        // The detail list is on the back stack, so popping it returns to page 1.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // "1234" has 4 digits, fewer than the 8 that area code 9 needs, so an invalid-cellphone
        // toast shows and page 1 stays.
        type(R.id.renegotiate_cellphone, "1234");
        click(R.id.renegotiate_next);
        assertEquals(activity.getString(R.string.autoenrollment_err_invalidCellphone), ShadowToast.getTextOfLatestToast());
        type(R.id.renegotiate_cellphone, "91234567");
        click(R.id.renegotiate_next);
        assertTrue(shown(activity) instanceof Renegotiate2Fragment);
        assertEquals("Paga al menos $20.000", text(page(), R.id.renegotiate_f2_payment_description));

        type(R.id.renegotiate_f2_payment_fee, "50000");
        // The amount field formats as it is typed: 50000 shows as "$50.000".
        assertEquals("$50.000", text(page(), R.id.renegotiate_f2_payment_fee));
        pickTwelveFees();
        assertEquals("12 cuotas", text(page(), R.id.renegotiate_f2_payment_fees_selector));
        click(R.id.renegotiate_f2_fees_calculate);
        ListView fees = page().findViewById(R.id.renegotiate_fee_list_view);
        // The calculation is asynchronous; two rows come from feesArray.
        BackendRule.await(() -> fees.getCount() == 2);
        assertEquals("$21.000", text(fees.getAdapter().getView(1, null, fees), R.id.renegotiate_cell_item_fee_amount));
        // With a schedule in place, next goes to the identity page, which is 3A because
        // certificationSystem is "NO".
        click(R.id.renegotiate_next);

        assertTrue(shown(activity) instanceof Renegotiate3AFragment);
        // Page 3A repeats the chosen amount and fee count.
        assertEquals("$50.000", text(page(), R.id.renegotiate_f3_amount_payment));
        assertEquals("12", text(page(), R.id.renegotiate_f3_number_fees));
        type(R.id.renegotiate_password_edit_text, "secret");
        click(R.id.renegotiate_next);
        // Next validates the password and starts the transaction; page 4 shows only after both
        // answers.
        BackendRule.await(() -> shown(activity) instanceof Renegotiate4Fragment);
        assertEquals("¿Confirmas la renegociación?", text(page(), R.id.renegotiate_title_f4));
        click(R.id.renegotiate_payment_accept);
        // Accepting opens redirectURL with ACTION_VIEW and finishes the wizard.
        Intent browser = next(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://webpay.example/pay?token=t1", browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void instalmentInputsAreCheckedAndAnEditedAmountDropsTheCalculatedFees() throws Exception {
        toFees("NO");
        // With no amount, calculate shows the minimum message, filled with minimumPaymentAmount
        // 20000 formatted as "$20.000".
        click(R.id.renegotiate_f2_fees_calculate);
        assertEquals(activity.getString(R.string.renegotiate_err_min_input, "$20.000"), ShadowToast.getTextOfLatestToast());
        // 300001 is one above maxAmountToPay 300000, so the maximum message shows with "$300.000".
        type(R.id.renegotiate_f2_payment_fee, "300001");
        click(R.id.renegotiate_f2_fees_calculate);
        assertEquals(activity.getString(R.string.renegotiate_err_max_input, "$300.000"), ShadowToast.getTextOfLatestToast());
        type(R.id.renegotiate_f2_payment_fee, "50000");
        click(R.id.renegotiate_f2_fees_calculate);
        // A valid amount with no fee count gives the selector error, both on calculate and on
        // next.
        assertEquals(activity.getString(R.string.renegotiate_err_fees_selector), ShadowToast.getTextOfLatestToast());
        click(R.id.renegotiate_next);
        assertEquals(activity.getString(R.string.renegotiate_err_fees_selector), ShadowToast.getTextOfLatestToast());

        pickTwelveFees();
        click(R.id.renegotiate_f2_fees_calculate);
        ListView fees = page().findViewById(R.id.renegotiate_fee_list_view);
        BackendRule.await(() -> fees.getCount() == 2);
        // Changing the amount after a calculation empties the list and shows the empty view, so
        // next refuses with the no-selection error and stays on page 2.
        type(R.id.renegotiate_f2_payment_fee, "60000");
        assertEquals(0, fees.getCount());
        assertEquals(View.VISIBLE, page().findViewById(R.id.renegotiate_fee_list_empty_view).getVisibility());
        click(R.id.renegotiate_next);
        assertEquals(activity.getString(R.string.renegotiate_err_fees_no_sel), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof Renegotiate2Fragment);
    }

    @Test
    public void anAmountOfTenDigitsGetsTheMaximumMessage() throws Exception {
        toFees("NO");
        // An amount longer than the field's limits must still produce the same maximum message as
        // 300001.
        type(R.id.renegotiate_f2_payment_fee, "12345678901");
        click(R.id.renegotiate_f2_fees_calculate);
        assertEquals(activity.getString(R.string.renegotiate_err_max_input, "$300.000"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpWithoutAHelpAddressStaysOnThePage() throws Exception {
        // Recording no helpURL makes the help menu start nothing on page 1 and keeps page 2 on
        // screen.
        recordStatus("NO", "");
        activity = open(RenegotiateActivity.class, tapTile(R.id.dash_renegotiate_btn));
        menu(shown(activity), R.id.menuitem_help);
        assertNull(shadowOf(activity).getNextStartedActivity());
        type(R.id.renegotiate_cellphone, "91234567");
        click(R.id.renegotiate_next);
        menu(shown(activity), R.id.menuitem_help);
        assertTrue(shown(activity) instanceof Renegotiate2Fragment);
    }

    @Test
    public void identityAnswerOkGoesOnNokStaysAndRetCloses() throws Exception {
        // Three validation records are told apart by params: "wrong" answers NOK, "blocked"
        // answers RET, and the serial A12345678 sent with certification "TRUE" answers OK. In
        // serial mode the serial goes out both as userIdSerie and as password.
        backend.record("renegotiationValidateCredentialsOrSerieClientV42", "[{\"params\":{\"password\":\"wrong\"},\"response\":"
                + "{\"renegotiationValidationResponse\":{\"status\":\"NOK\",\"message\":\"Contraseña incorrecta\"}}},"
                + "{\"params\":{\"password\":\"blocked\"},\"response\":{\"renegotiationValidationResponse\":{\"status\":\"RET\","
                + "\"message\":\"Superaste los intentos\"}}},{\"params\":{\"userIdSerie\":\"A12345678\",\"password\":\"A12345678\","
                + "\"isCertificationSystemEnabled\":\"TRUE\"},\"response\":{\"renegotiationValidationResponse\":{\"status\":\"OK\"}}}]");
        backend.record("renegotiationStartAndUpdateTransactionClientV42", "{\"params\":{\"userIdSerie\":\"A12345678\"},"
                + "\"response\":{\"renegotiationStartAndUpdateTransactionResponse\":{\"status\":\"OK\",\"redirectURL\":\"https://webpay.example/s\"}}}");
        toIdentity("NO");
        type(R.id.renegotiate_password_edit_text, "wrong");
        // NOK shows its message in an alert and leaves the wizard open on 3A.
        assertEquals("Contraseña incorrecta", message(alert(() -> click(R.id.renegotiate_next))));
        assertTrue(shown(activity) instanceof Renegotiate3AFragment);
        assertFalse(activity.isFinishing());
        type(R.id.renegotiate_password_edit_text, "blocked");
        // After RET's alert is accepted, the activity finishes.
        AlertDialog ret = alert(() -> click(R.id.renegotiate_next));
        assertEquals("Superaste los intentos", message(ret));
        accept(ret);
        assertTrue(activity.isFinishing());

        // Reset as in setUp before the second pass, since the first pass marked 3A as visible.
        Renegotiate3AFragment.isVisible = false;
        // certificationSystem "OK" sends the identity step to page 3B instead of 3A.
        toIdentity("OK");
        assertTrue(shown(activity) instanceof Renegotiate3BFragment);
        // "A123" is too short for a serial, so an error toast shows and no request is made.
        type(R.id.renegotiate_document_id_edit_text, "A123");
        click(R.id.renegotiate_next);
        assertEquals(activity.getString(R.string.renegotiate_err_noSerieRutNumber), ShadowToast.getTextOfLatestToast());
        type(R.id.renegotiate_document_id_edit_text, "A12345678");
        click(R.id.renegotiate_next);
        BackendRule.await(() -> shown(activity) instanceof Renegotiate4Fragment);
        click(R.id.renegotiate_payment_accept);
        assertEquals("https://webpay.example/s", next(activity).getDataString());
    }

    @Test
    public void paymentReturnLinkListsTheDocumentsAndOpensOne() throws Exception {
        // The first fileURL has no scheme, which the last assertion depends on; the record expects
        // bill B-9 and session S-1.
        backend.record("renegotiationGenerateAndGetDocumentsClientV42", "{\"params\":{\"billNumber\":\"B-9\",\"sessionId\":\"S-1\","
                + "\"userIdFull\":\"11111111-1\"},\"response\":{\"renegotiationGenerateAndGetDocumentsResponse\":{\"status\":\"OK\","
                + "\"detail\":{\"documentList\":[{\"fileURL\":\"files.example/docs/pagare.pdf\"},"
                + "{\"fileURL\":\"https://files.example/docs/contrato.pdf\"}]}}}}");
        recordStatus("NO");
        // Opening renegotiation once loads the status with session S-1, which the documents record
        // requires.
        tapTile(R.id.dash_renegotiate_btn);

        // The payment return link carries the bill number; SplashScreen forwards it to
        // HomeActivity, which opens RenegotiateFilesActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("aiep://webpay/return?billNumber=B-9&amount=50000"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, link).setup().get();
        HomeActivity home = open(HomeActivity.class, next(splash));
        RenegotiateFilesActivity files = open(RenegotiateFilesActivity.class, next(home));
        ListView list = shown(files).getView().findViewById(R.id.renegotiate_file_list_view);
        // The name listed is the last path segment of fileURL.
        assertEquals("pagare.pdf", text(list.getAdapter().getView(0, null, list), R.id.renegotiate_file_name));
        tap(list, 0);
        assertEquals("http://files.example/docs/pagare.pdf", next(files).getDataString());
        // The flag that marks the web return is cleared once the link has been handled.
        assertFalse(HomeActivity.intentFromWeb);
    }
}
