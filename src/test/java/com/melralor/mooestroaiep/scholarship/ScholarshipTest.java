/*
 * Drives the two scholarship flows from the student home screen. tapTile clicks a dashboard tile,
 * captures the intent that the click starts, and builds ScholarshipActivity from that intent. The
 * summary test checks that a header row and an item row from the reply are rendered. The amount
 * test checks that an amount above the reference fee is rejected, and that an accepted amount ends
 * in a dialog whose positive button finishes the activity. signIn clears the summary singleton and
 * seeds the career singleton, so each test begins from the same model state.
 */
package com.melralor.mooestroaiep.scholarship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.career.model.CareerModel;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.scholarship.model.ScholarshipSummaryModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The CAE benefits summary and the CAE amount request, each from its tile on the student dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ScholarshipTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void signIn() {
        // The userData value matches the userData param recorded for the summary call.
        // showCAEAmmount is stored true before tapTile builds the home screen.
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", "1").putString("profile", "student")
                .putString("userId", "u1").putString("userNC", "nc1").putString("userData", "{\"id\":\"7\"}")
                .putString("blockStatus", "NO").putBoolean("showCAEAmmount", true).commit();
        // ScholarshipSummaryModel is a singleton that outlives a single test, so it is emptied
        // here to make the summary load from the recorded reply.
        ScholarshipSummaryModel.getInstance().removeModel();
        CareerVO career = new CareerVO();
        career.setCareerId("ING-INF");
        career.setCareerName("Informática");
        // The single career's id, ING-INF, is the carrerId param in both recorded calls of the
        // amount test.
        CareerModel.getInstance().setCareerList("u1", Collections.singletonList(career));
    }

    private ScholarshipActivity tapTile(int tile) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BackendRule.settle(50);
        // Clearing the queue of started activities makes the later getNextStartedActivity return
        // the intent started by the tile click, not one started while the home screen was being
        // set up.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(tile).performClick();
        // A one-element array lets the lambda store the intent, because a lambda can capture only
        // effectively final locals.
        final Intent[] started = new Intent[1];
        BackendRule.await(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ScholarshipActivity.class, started[0]).setup().get();
    }

    @Test
    public void benefitsSummaryBySection() throws Exception {
        backend.record("scholarshipGetSummaryClientV4", "{\"params\":{\"userId\":\"u1\",\"userData\":\"{\\\"id\\\":\\\"7\\\"}\"},\"response\":"
                + "{\"scholarshipSummaryResponse\":{\"status\":\"OK\",\"updateDate\":\"01/03/2026\",\"list\":["
                + "{\"cellId\":\"header\",\"message\":\"Becas\",\"totalAmount\":\"$500.000\"},"
                + "{\"cellId\":\"item\",\"name\":\"Beca Excelencia\",\"ammount\":\"$500.000\",\"message\":\"Vigente\"}]}}}");
        ScholarshipActivity activity = tapTile(R.id.dash_cae_summary_btn);
        ListView list = activity.findViewById(R.id.scholarship_summary_list_listview);
        // The two rows are the header entry and the item entry of the reply's list.
        BackendRule.await(() -> list.getAdapter().getCount() == 2);
        // getView with a null convertView inflates a fresh row. Row 0 is the header and row 1 is
        // the item.
        assertEquals("Becas", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.scholarship_summary_section_name)).getText().toString());
        assertEquals("$500.000", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.scholarship_summary_ammount)).getText().toString());
    }

    @Test
    public void caeAmountRequestWithinTheReferenceFeeAndAccept() throws Exception {
        backend.record("scholarshipGetCAEAmmountClientV4", "{\"params\":{\"carrerId\":\"ING-INF\"},\"response\":{\"scholarshipGetCAEAmmountResponse\":"
                + "{\"status\":\"OK\",\"detail\":{\"nombre_alumno\":\"Ana Rojas\",\"nombre_carrera\":\"Informática\",\"monto_arancel_referencial\":\"$2.000.000\","
                + "\"montoArancelReferencialCompare\":\"2000000\",\"text01\":\"Indica el monto\"}}}}");
        backend.record("scholarshipSaveCAEAmmountClientV4", "{\"params\":{\"carrerId\":\"ING-INF\",\"caeAmmount\":\"1500000\"},\"response\":"
                + "{\"scholarshipSaveCAEAmmountResponse\":{\"status\":\"OK\",\"texts\":\"Solicitud recibida\"}}}");
        ScholarshipActivity activity = tapTile(R.id.dash_cae_ammount_btn);
        assertEquals("Ana Rojas", ((TextView) activity.findViewById(R.id.scholarship_req_student_nameTV)).getText().toString());

        EditText amount = activity.findViewById(R.id.scholarship_req_ET);
        // 2500000 is above the compare value 2000000 in the reply, so the click shows the
        // invalid-amount toast at once, with no waiting needed.
        amount.setText("2500000");
        activity.findViewById(R.id.scholarship_req_IV).performClick();
        assertEquals(activity.getString(R.string.scholarship_err_invalidAmmount), ShadowToast.getTextOfLatestToast());

        // 1500000 is under 2000000 and equals the caeAmmount param recorded for the save call.
        amount.setText("1500000");
        activity.findViewById(R.id.scholarship_req_IV).performClick();
        // The dialog appears only after the save reply arrives, so the wait checks the dialog's
        // message and not just that a dialog exists.
        BackendRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Solicitud recibida".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Solicitud recibida", shadowOf(alert).getMessage());
        // Accepting the dialog is expected to finish the activity, which is checked after the
        // pending work settles.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendRule.settle(50);
        assertTrue(activity.isFinishing());
    }
}
