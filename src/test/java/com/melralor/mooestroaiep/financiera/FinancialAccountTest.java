/*
 * Tests for the financial-account screens reached from the dashboard's financial-account tile. The
 * year list answer decides which year the spinner starts on, and the selected year is kept in the
 * static FinancieraActivity.yearSelected. The account answer for that year fills an expandable
 * list of current and paid dues and sets the pay button, which opens the recorded URL in a
 * browser. Clicking a paid due starts FinancieraDetailleActivity with that due's payments, and the
 * first tab shows the student's personal data.
 */
package com.melralor.mooestroaiep.financiera;

import static com.melralor.mooestroaiep.finance.FinanceFixtures.next;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.open;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.shown;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.tapTile;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;
import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.finance.FinanceFixtures;
import com.melralor.mooestroaiep.financiera.model.FinanceiraModel;
import com.melralor.mooestroaiep.financiera.model.YearMainVO;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinancialAccountTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Builds one due; n feeds both codes, the due month and nroCuota, e.g. due("1", ...) has cod1
     * C1-1 and cod2 C2-1.
     */
    private static String due(String n, String status) {
        return "{\"cod1\":\"C1-" + n + "\",\"cod2\":\"C2-" + n + "\",\"estadoCuota\":\"" + status + "\",\"rutTutor\":\"5555-5\","
                + "\"fechaVencimiento\":\"05-0" + n + "-2024\",\"groupName\":\"Arancel\",\"valorCuota\":\"$50.000\",\"nroCuota\":\"" + n + "\"}";
    }

    /**
     * 2025 always has marca "0"; the tests pass "1" for 2024 to have 2024 chosen, or "0" to see
     * the fallback to the first year, 2025.
     */
    private void recordYears(String marca2024) throws Exception {
        backend.record("financeGetYearClient", "{\"params\":{\"rutAlumno\":\"11111111-1\"},\"response\":{\"financeYearResponse\":"
                + "{\"status\":\"OK\",\"nroMatricula\":\"M-1\",\"nombreAlumno\":\"Ana   Soto\",\"rutAlumno\":\"11111111-1\","
                + "\"LstAnios\":[{\"anio\":\"2025\",\"marca\":\"0\"},{\"anio\":\"2024\",\"marca\":\"" + marca2024 + "\"}]}}}");
    }

    /**
     * The answer is recorded for one year only, so a request for any other year finds no match;
     * vigentes and pagadas are comma-joined due objects, or "" for none.
     */
    private void recordAccount(String year, String vigentes, String pagadas) throws Exception {
        backend.record("financeAccountDetailClient", "{\"params\":{\"year\":\"" + year + "\"},\"response\":{\"financeAccountDetailResponse\":"
                + "{\"status\":\"OK\",\"carrera\":\"Diseño Gráfico\",\"rutTutor\":\"5555-5\",\"nombreTutor\":\"Luis  Soto\","
                + "\"sede\":\"Santiago\",\"totalCuotaBeneficios\":\"$0\",\"totalCuotaPagada\":\"$50.000\",\"totalCuotaVigente\":\"$100.000\","
                + "\"BotonPago\":\"1\",\"url\":\"https://pagos.example/aiep\",\"LstBeneficios\":[],\"LstCuotasPagadas\":[" + pagadas
                + "],\"LstCuotasVigentes\":[" + vigentes + "]}}}");
    }

    @Before
    public void setUp() {
        FinanceFixtures.signIn();
    }

    @Test
    public void opensTheYearsAccountPaysOnlineAndShowsAPaidDuesPayments() throws Exception {
        recordYears("1");
        recordAccount("2024", due("3", "VENCIDA") + "," + due("4", "POR VENCER"), due("1", "PAGADO"));
        // cod1, cod2 and year match the paid due C1-1/C2-1 from the 2024 account.
        backend.record("financePaymentFeeDetailClient", "{\"params\":{\"cod1\":\"C1-1\",\"cod2\":\"C2-1\",\"year\":\"2024\"},"
                + "\"response\":{\"financePaymentFeeDetailResponse\":{\"status\":\"OK\",\"rutTutor\":\"5555-5\",\"LstPago\":[{"
                + "\"fechaPago\":\"02-01-2024\",\"gastoCobranza\":\"$0\",\"modalidadPago\":\"Webpay\",\"gastosIntereses\":\"$300\","
                + "\"totalPagado\":\"$50.300\",\"valorCuota\":\"$50.000\",\"nroCuota\":\"1\"}]}}}");
        FinancieraActivity activity = open(FinancieraActivity.class, tapTile(R.id.dash_cuenta_financiera_btn));
        // marca "1" on 2024 puts the spinner on index 1.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.daysSpinner)).getSelectedItemPosition());
        assertTrue(shown(activity) instanceof Cuenta_Financiera_Fragment);
        View account = shown(activity).getView();
        ExpandableListView dues = account.findViewById(R.id.expandableList);
        BackendRule.await(() -> dues.getExpandableListAdapter() != null);
        DuesExpandableListViewAdapter groups = (DuesExpandableListViewAdapter) dues.getExpandableListAdapter();
        // Group 0 has 3 children: the two current dues plus a total row at child 2.
        assertEquals(3, groups.getGroupCount());
        assertEquals("Deuda Vigente", groups.getGroup(0));
        assertEquals(3, groups.getChildrenCount(0));
        View total = groups.getChildView(0, 2, true, null, dues);
        assertEquals("$100.000", text(total, R.id.totalCuota));
        // The first current due keeps the backend's status text.
        assertEquals("VENCIDA", text(groups.getChildView(0, 0, false, null, dues), R.id.estadoCuota));

        View pay = account.findViewById(R.id.pagoDeCuotasBtn);
        assertTrue(pay.isEnabled());
        pay.performClick();
        // The pay button starts an ACTION_VIEW intent carrying the account's url.
        Intent browser = next(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pagos.example/aiep", browser.getDataString());

        dues.expandGroup(1);
        // performItemClick on an ExpandableListView takes a flat position, so the packed child
        // position (group 1, child 0) is converted once the group is expanded.
        int flat = dues.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        dues.performItemClick(groups.getChildView(1, 0, false, null, dues), flat, 0);
        // Child 0 of group 1 is the paid due 1, whose payment detail was recorded above.
        FinancieraDetailleActivity detail = open(FinancieraDetailleActivity.class, next(activity));
        View payments = shown(detail).getView();
        assertEquals("1", text(payments, R.id.nroCuota));
        assertEquals("5555-5", text(payments, R.id.rutTutor));
        assertEquals("Webpay", text(payments, R.id.modalidadPago));
        assertEquals("$50.300", text(payments, R.id.totalPagado));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        View personal = shown(activity).getView();
        assertEquals("Diseño Gráfico", text(personal, R.id.carrera));
        // Names sent with runs of spaces ("Luis  Soto", "Ana   Soto") are shown with single
        // spaces.
        assertEquals("Luis Soto", text(personal, R.id.tutorName));
        assertEquals("Ana Soto", text(personal, R.id.studentName));
        assertEquals("M-1", text(personal, R.id.matricula));
        assertEquals("2024", text(personal, R.id.year));
    }

    @Test
    public void aRefusedAccountLeavesThePayButtonWithNothingToOpen() throws Exception {
        recordYears("1");
        backend.record("financeAccountDetailClient", "{\"params\":{\"year\":\"2024\"},\"response\":{\"financeAccountDetailResponse\":"
                + "{\"status\":\"NOK\",\"message\":\"Sin cuenta\"}}}");
        FinancieraActivity activity = open(FinancieraActivity.class, tapTile(R.id.dash_cuenta_financiera_btn));
        // With no adapter to wait on after the NOK answer, the test settles for a fixed time
        // instead.
        BackendRule.settle(300);
        shown(activity).getView().findViewById(R.id.pagoDeCuotasBtn).performClick();
        // The pay button starts nothing when the account was refused.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void yearChoiceFallsBackToTheFirstYearAndFollowsTheUsersPick() throws Exception {
        // yearSelected is static, so a stale value is planted to show that opening the screen
        // replaces it.
        FinancieraActivity.yearSelected = "2024"; // left over from a former visit
        recordYears("0");
        recordAccount("2025", "", "");
        FinancieraActivity activity = open(FinancieraActivity.class, tapTile(R.id.dash_cuenta_financiera_btn));
        // With marca "0" on both years the choice falls back to the first year, 2025.
        assertEquals("2025", FinancieraActivity.yearSelected);
        View account = shown(activity).getView();
        ExpandableListView dues = account.findViewById(R.id.expandableList);
        BackendRule.await(() -> dues.getExpandableListAdapter() != null);
        // With no dues listed, group 0 holds only one child.
        assertEquals(1, dues.getExpandableListAdapter().getChildrenCount(0));
        // The button stays disabled even though the 2025 answer carries BotonPago "1"; it is
        // enabled once the 2024 answer below lists a due.
        assertFalse(account.findViewById(R.id.pagoDeCuotasBtn).isEnabled());

        // The 2024 answer is recorded before the pick, since the pick sends the request.
        recordAccount("2024", due("3", "VENCIDA"), "");
        Spinner spinner = activity.findViewById(R.id.daysSpinner);
        // A touch is dispatched before the selection callback is called directly, so the pick
        // comes after a user touch on the spinner.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        assertEquals("2024", FinancieraActivity.yearSelected);
        // One current due plus the total row gives 2 children.
        BackendRule.await(() -> dues.getExpandableListAdapter().getChildrenCount(0) == 2);
        assertTrue(account.findViewById(R.id.pagoDeCuotasBtn).isEnabled());
    }

    @Test
    public void aStoredYearCountsAsOneInTheSizeOfItsKey() {
        // Stores one year object under a key and expects getSizeList to report 1 for it.
        FinanceiraModel.getInstance().setYear("yearsForSize", new YearMainVO());
        assertEquals(1, FinanceiraModel.getInstance().getSizeList("yearsForSize"));
    }
}
