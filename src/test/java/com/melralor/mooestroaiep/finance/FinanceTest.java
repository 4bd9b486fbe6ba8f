/*
 * Tests for the fee payment flow. Each test records backend answers by service name, opens
 * FinanceActivity from the dashboard's fee tile and drives its fragments. The main path runs from
 * the fee list to the payment place list, then the voucher pages, the bar code view and the email
 * form. Other tests check how checking a fee affects the ones around it and the totals, and that a
 * refused fee answer shows a toast and starts nothing.
 */
package com.melralor.mooestroaiep.finance;

import static com.melralor.mooestroaiep.finance.FinanceFixtures.accept;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.alert;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.menu;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.message;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.open;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.shown;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.tap;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.tapTile;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    /**
     * A new rule per test holds the backend answers recorded through it.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Builds one pending fee; n is reused in the commercial paper, the due month and the account
     * code, e.g. fee("2", "25000") has dueDate 05-02-2025 and accountCode AC2.
     */
    private static String fee(String n, String value) {
        return "{\"acceptorName\":\"AIEP SpA\",\"fee\":\"" + n + "\",\"ammountValue\":\"" + value + "\",\"ammount\":\"$" + value
                + "\",\"bankCommercialPaper\":\"P-" + n + "\",\"acceptorId\":\"7777-7\",\"dueDate\":\"05-0" + n + "-2025\","
                + "\"accountCode\":\"AC" + n + "\"}";
    }

    /**
     * Builds one voucher; the bar code is "0099" followed by feeId, and agreement2 is the value
     * that decides whether the second agreement row appears ("0" hides it, "20" shows it, as
     * asserted below).
     */
    private static String voucher(String feeId, String agreement2) {
        return "{\"aceptatorName\":\"AIEP SpA\",\"qrURL\":\"\",\"barCodeURL\":\"\",\"barCode\":\"0099" + feeId + "\","
                + "\"total\":\"$31.700\",\"fines\":\"$500\",\"interest\":\"$1.200\",\"currency\":\"CLP\",\"fee\":\"1\","
                + "\"programCampus\":\"Diseño - Santiago\",\"studentId\":\"11111111-1\",\"studentName\":\"Ana Soto\","
                + "\"dueDate\":\"05-01-2025\",\"agreementId1\":\"10\",\"agreementIdDesc1\":\"Convenio A\","
                + "\"agreementId2\":\"" + agreement2 + "\",\"convenioDesc2\":\"Convenio B\",\"administrationExpenses\":\"$0\","
                + "\"enrollment\":\"M-1\",\"valorCuota\":\"$30.000\",\"tariff\":\"$300.000\",\"payFee\":\"$30.000\","
                + "\"aceptatorId\":\"7777-7\",\"feeId\":\"" + feeId + "\"}";
    }

    /**
     * Three fees of 30000, 25000 and 35000 add up to the 90000 reported as the total, which is
     * also the "$ 90.000" shown when all three are checked.
     */
    private FinanceActivity openFees() throws Exception {
        backend.record("feesGetPendingFeesClientV5", "{\"params\":{\"roleId\":\"1\"},\"response\":{\"pendingFeeResponseClient\":"
                + "{\"status\":\"OK\",\"detail\":{\"total\":\"90000\",\"feesArray\":[" + fee("1", "30000") + ","
                + fee("2", "25000") + "," + fee("3", "35000") + "]}}}}");
        return open(FinanceActivity.class, tapTile(R.id.dash_coup_ammount_btn));
    }

    /**
     * The row comes fresh from the adapter and its checkbox is set directly; the assertions after
     * each call rely on that checkbox changing the selection.
     */
    private static void check(ListView list, int position, boolean checked) {
        View row = list.getAdapter().getView(position, null, list);
        ((CheckBox) row.findViewById(R.id.settings_notification_check1)).setChecked(checked);
    }

    /**
     * Each test starts signed in, with empty caches and no fee selected.
     */
    @Before
    public void setUp() {
        FinanceFixtures.signIn();
    }

    @Test
    public void picksFeesPlaceAndGetsVouchersWithCodesAndEmail() throws Exception {
        backend.record("feesGetPaymentPlacesClientV5", "{\"response\":{\"paymentLocationsResponseClient\":{\"status\":\"OK\","
                + "\"detail\":{\"placesArray\":[{\"placeId\":\"P1\",\"placeName\":\"Caja AIEP\"},{\"placeId\":\"P2\",\"placeName\":\"Banco\"}]}}}}");
        // placeId P2 in the recorded params matches the second place, which the test taps below.
        backend.record("feesGetPaymentVoucherClientV5", "{\"params\":{\"placeId\":\"P2\",\"roleId\":\"student\"},\"response\":"
                + "{\"paymentVoucherResponseClient\":{\"status\":\"OK\",\"detail\":{\"list\":[" + voucher("F-1", "0") + ","
                + voucher("F-2", "20") + "]}}}}");
        backend.record("feesSendVouchersViaEmailClientV5", "{\"params\":{\"mail\":\"ana@aiep.cl\",\"placeId\":\"P2\"},"
                + "\"response\":{\"sendVoucherResponseClient\":{\"status\":\"OK\",\"message\":\"Cupones enviados\"}}}");
        FinanceActivity activity = openFees();
        Fragment list = shown(activity);
        ListView fees = list.getView().findViewById(R.id.finance_list);
        assertEquals(3, fees.getAdapter().getCount());
        // All three fees are counted in the total label before anything is checked.
        assertEquals("3", text(list.getView(), R.id.selected_item_total));
        // Checks the first fee so the next step has a selection to pass on.
        check(fees, 0, true);
        menu(list, R.id.menu_finance_next);

        Fragment places = shown(activity);
        assertTrue(places instanceof FinanceLocationFragment);
        ListView placeList = places.getView().findViewById(R.id.finance_list);
        // The places arrive from the backend after the fragment is shown, so the test waits for
        // both rows.
        BackendRule.await(() -> placeList.getAdapter().getCount() == 2);
        // Position 1 is "Banco", i.e. P2, which matches the recorded voucher request.
        tap(placeList, 1);

        BackendRule.await(() -> shown(activity) instanceof FinanceDetailFragment);
        View voucher = shown(activity).getView();
        assertEquals("$1.200", text(voucher, R.id.interest));
        assertEquals("F-1", text(voucher, R.id.feeId));
        // The first voucher has agreement2 "0", so its second agreement row is hidden.
        assertEquals(View.GONE, voucher.findViewById(R.id.agreementIdLAyout).getVisibility());
        assertEquals("2", text(voucher, R.id.totalPage));
        // The next-page button swaps in the second voucher in the same view, so the same root is
        // read again.
        voucher.findViewById(R.id.finance_question_next).performClick();
        assertEquals("F-2", text(voucher, R.id.feeId));
        // The second voucher has agreement2 "20", so the agreement row now shows.
        assertEquals(View.VISIBLE, voucher.findViewById(R.id.agreementIdLAyout).getVisibility());

        voucher.findViewById(R.id.barcode).performClick();
        View code = shown(activity).getView();
        assertEquals("F-2", text(code, R.id.selected_fee));
        // The code text is "0099" plus the fee id of the voucher on screen.
        assertEquals("0099F-2", text(code, R.id.finance_text_codebar));
        assertEquals(View.VISIBLE, code.findViewById(R.id.finance_text_codebar).getVisibility());
        // Returns to the voucher detail, which the send menu is invoked on.
        activity.getSupportFragmentManager().popBackStackImmediate();

        menu(shown(activity), R.id.menu_finance_send);
        View email = shown(activity).getView();
        ((EditText) email.findViewById(R.id.financeEmail)).setText("ana@");
        // "ana@" is refused with the invalid-email message; the recorded request only matches the
        // full address used next.
        assertEquals(activity.getString(R.string.finance_send_email_invalid),
                message(alert(() -> email.findViewById(R.id.sendemail).performClick())));
        ((EditText) email.findViewById(R.id.financeEmail)).setText("ana@aiep.cl");
        AlertDialog sent = alert(() -> email.findViewById(R.id.sendemail).performClick());
        // The alert shows the backend's own message.
        assertEquals("Cupones enviados", message(sent));
        accept(sent);
        // Accepting the alert leaves the user on the voucher detail.
        assertTrue(shown(activity) instanceof FinanceDetailFragment);
    }

    @Test
    public void checkingAFeeChecksTheOnesBeforeAndTotalsFollowTheSelection() throws Exception {
        FinanceActivity activity = openFees();
        Fragment list = shown(activity);
        View view = list.getView();
        ListView fees = view.findViewById(R.id.finance_list);

        // Checking the third fee also checks the two before it, so the count is 3, the total is
        // 30000+25000+35000 = "$ 90.000", and the button turns into "select none".
        check(fees, 2, true);
        assertEquals("3", text(view, R.id.selected_item));
        assertEquals("$ 90.000", text(view, R.id.financeTotal));
        assertEquals(activity.getString(R.string.finance_list_select_none_btn), text(view, R.id.welcome1_next));

        // Unchecking the second fee also drops the third, leaving only the first: 1 item and "$
        // 30.000".
        check(fees, 1, false);
        assertEquals("1", text(view, R.id.selected_item));
        assertEquals("$ 30.000", text(view, R.id.financeTotal));
        assertEquals(1, FinanceAdapter1.itemSelected.size());
        assertEquals(activity.getString(R.string.finance_list_select_btn), text(view, R.id.welcome1_next));

        // The button toggles: the first click selects all 3 fees, the second clears all of them.
        view.findViewById(R.id.welcome1_next).performClick();
        assertEquals(3, FinanceAdapter1.itemSelected.size());
        view.findViewById(R.id.welcome1_next).performClick();
        assertEquals(0, FinanceAdapter1.itemSelected.size());
        // With nothing selected, "next" shows the empty-selection alert and the list fragment
        // stays on screen.
        assertEquals(activity.getString(R.string.finance_list_empty_selection),
                message(alert(() -> menu(list, R.id.menu_finance_next))));
        assertTrue(shown(activity) instanceof FinanceListFragment1);
    }

    @Test
    public void feesAnswerNokShowsTheMessageAndOpensNothing() throws Exception {
        // A NOK status carries the text that the user is shown.
        backend.record("feesGetPendingFeesClientV5", "{\"response\":{\"pendingFeeResponseClient\":"
                + "{\"status\":\"NOK\",\"message\":\"No tienes cuotas por pagar\"}}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.dash_coup_ammount_btn).performClick();
        // The message arrives as a toast once the backend answers, and no activity is started.
        BackendRule.await(() -> ShadowToast.showedToast("No tienes cuotas por pagar"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
