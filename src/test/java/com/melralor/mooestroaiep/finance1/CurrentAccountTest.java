/*
 * Tests for the current-account screens reached from the dashboard's current-account tile. One
 * recorded service answers both the document list (responseType G) and one document's detail
 * (responseType D for DOC-2), told apart by their params. The tests check the list totals and
 * rows, the detail fields, and what happens when the detail answer comes back while the activity
 * is stopped or after it has been destroyed.
 */
package com.melralor.mooestroaiep.finance1;

import static com.melralor.mooestroaiep.finance.FinanceFixtures.open;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.shown;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.tap;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.tapTile;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.finance.FinanceFixtures;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CurrentAccountTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Builds one document row; only the reference, bank and payment status vary between rows.
     */
    private static String doc(String ref, String bank, String status) {
        return "{\"bankReference\":\"" + ref + "\",\"bankEntity\":\"" + bank + "\",\"ammount\":\"$40.000\",\"type\":\"L\","
                + "\"dueDate\":\"05-03-2025\",\"paymentStatus\":\"" + status + "\",\"collectExpenses\":\"$0\",\"defaulting\":\"0\"}";
    }

    /**
     * Both answers go into one JSON array under the same service name; their params decide which
     * request each one answers.
     */
    private void recordDocuments() throws Exception {
        backend.record("financesGetListStudentClientV4", "[{\"params\":{\"responseType\":\"D\",\"documentNumber\":\"DOC-2\"},"
                + "\"response\":{\"finances\":{\"status\":\"OK\",\"documentDetail\":{\"defaulting\":\"12 días\","
                + "\"bankReference\":\"DOC-2\",\"bankEntity\":\"Webpay\",\"ammount\":\"$40.000\",\"paymentStatus\":\"Vencido\","
                + "\"totalAmmount\":\"$41.500\",\"dueDate\":\"05-02-2025\",\"collectExpenses\":\"$1.500\",\"capitalAmmount\":\"$40.000\"}}}},"
                + "{\"params\":{\"responseType\":\"G\",\"roleId\":\"student\"},\"response\":{\"finances\":{\"status\":\"OK\",\"list\":["
                + doc("DOC-1", "Banco Estado", "Pagado") + "," + doc("DOC-2", "Webpay", "Vencido") + "],\"detail\":{"
                + "\"total_vencer\":\"$80.000\",\"total_vencido\":\"$40.000\",\"total_vencer_actualizado\":\"$80.000\","
                + "\"total_vencido_actualizado\":\"$41.500\"}}}}]");
    }

    @Test
    public void listsDocumentsWithTotalsAndOpensOneDocument() throws Exception {
        FinanceFixtures.signIn();
        recordDocuments();
        // FinanceActivity here resolves to the finance1 class, not the one in the finance package.
        FinanceActivity activity = open(FinanceActivity.class, tapTile(R.id.dash_cuenta_corriente_btn));
        View list = shown(activity).getView();
        ListView documents = list.findViewById(R.id.finance_list);
        // The documents load after the fragment appears, so the test waits for both rows.
        BackendRule.await(() -> documents.getAdapter().getCount() == 2);
        // The expired total shows total_vencido ($40.000), not the updated $41.500.
        assertEquals("$40.000", text(list, R.id.expiredTotal));
        assertEquals("$80.000", text(list, R.id.forExpiredTotal));
        // Row 1 is DOC-2, the document whose detail was recorded.
        View row = documents.getAdapter().getView(1, null, documents);
        assertEquals("Webpay", text(row, R.id.finance_bank));
        assertEquals("DOC-2", text(row, R.id.finance_reference));
        assertEquals("Vencido", text(row, R.id.finance_status));

        tap(documents, 1);
        BackendRule.await(() -> shown(activity) instanceof FinancesDetailFragment);
        View detail = shown(activity).getView();
        assertEquals("Webpay", text(detail, R.id.paymentType));
        assertEquals("DOC-2", text(detail, R.id.numberDocument));
        // totalFinance shows totalAmmount, $40.000 capital plus $1.500 collection expenses =
        // $41.500, and remainder shows capitalAmmount.
        assertEquals("$41.500", text(detail, R.id.totalFinance));
        assertEquals("$40.000", text(detail, R.id.remainder));
        assertEquals("12 días", text(detail, R.id.defaulting));
    }

    @Test
    public void aDocumentDetailThatArrivesInTheBackgroundShowsWhenTheUserComesBack() throws Exception {
        FinanceFixtures.signIn();
        recordDocuments();
        ActivityController<FinanceActivity> controller =
                Robolectric.buildActivity(FinanceActivity.class, tapTile(R.id.dash_cuenta_corriente_btn)).setup();
        FinanceActivity activity = controller.get();
        ListView documents = shown(activity).getView().findViewById(R.id.finance_list);
        BackendRule.await(() -> documents.getAdapter().getCount() == 2);

        // The user taps a document and leaves the app before its detail arrives.
        documents.performItemClick(documents.getAdapter().getView(1, null, documents), 1, 1);
        controller.pause().stop();
        // Reads the container directly while the activity is stopped and waits for the detail
        // fragment to be placed there anyway.
        BackendRule.await(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_container) instanceof FinancesDetailFragment);

        // After restart and resume the detail is still the fragment on screen.
        controller.restart().resume();
        assertTrue(shown(activity) instanceof FinancesDetailFragment);
        assertEquals("DOC-2", text(shown(activity).getView(), R.id.numberDocument));
    }

    @Test
    public void aDocumentDetailThatArrivesAfterTheUserLeftOpensNothing() throws Exception {
        FinanceFixtures.signIn();
        recordDocuments();
        ActivityController<FinanceActivity> controller =
                Robolectric.buildActivity(FinanceActivity.class, tapTile(R.id.dash_cuenta_corriente_btn)).setup();
        ListView documents = shown(controller.get()).getView().findViewById(R.id.finance_list);
        BackendRule.await(() -> documents.getAdapter().getCount() == 2);

        documents.performItemClick(documents.getAdapter().getView(1, null, documents), 1, 1);
        // A loading dialog is open while the detail request is pending.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        // The user goes back out of the list before the detail arrives: its answer opens nothing.
        controller.pause().stop().destroy();
        // The only check is that the loading dialog gets dismissed once the late answer comes
        // back.
        BackendRule.await(() -> !loading.isShowing());
    }
}
