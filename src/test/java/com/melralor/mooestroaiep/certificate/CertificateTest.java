/*
 * Walks the certificate request from the dashboard tile through the program, type and institution
 * lists to the generate form, against recorded replies. signIn writes a student session, clears
 * CertificateModel and resets the static isVisible flags of three list fragments. The helpers open
 * the screen the dashboard starts, read the fragment in main_container after a short settle, wait
 * for a list to reach a given row count, and drive spinners, fields and the generate button. One
 * test follows a student with two programs to a certificate for an institution, which is sent. The
 * other shows a NOK program reply as a toast, then has a single-program student's form check
 * period, email and phone length before a NOK send.
 */
package com.melralor.mooestroaiep.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.certificate.model.CertificateModel;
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
public class CertificateTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Request fields shared by the recorded params. roleId appears here as "student", the profile
     * value, while prefs store roleId "1".
     */
    private static final String BASE = "\"userId\":\"u1\",\"userNC\":\"nc1\",\"roleId\":\"student\",\"userToken\":\"tok\"";

    private CertificateActivity activity;

    @Before
    public void signIn() {
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", "1").putString("profile", "student")
                .putString("userId", "u1").putString("userNC", "nc1").putString("userData", "{\"id\":\"7\"}")
                .putString("userToken", "tok").putString("blockStatus", "NO").commit();
        CertificateModel.getInstance().removeModel();
        // Static fields survive from one test to the next, so the visibility flags are reset along
        // with the model.
        CertificateListFragment.isVisible = false;
        CertificateInstitutionListFragment.isVisible = false;
        CertificateProgramListFragment.isVisible = false;
    }

    private void recordPrograms(String programs) throws Exception {
        backend.record("certificateGetProgramListClientV43", "{\"params\":{" + BASE + "},\"response\":"
                + "{\"certificateProgramListResponse\":{\"status\":\"OK\",\"detail\":{\"programArray\":[" + programs + "]}}}}");
    }

    /**
     * Type 1 has hasOptions 0 and goes straight to the form. Type 3 has hasOptions 1 and goes
     * through the institution list first.
     */
    private void recordTypesAndData(String programId) throws Exception {
        backend.record("certificateGetTypesClient43", "{\"params\":{" + BASE + "},\"response\":{\"certificateGetTypesResponse\":"
                + "{\"status\":\"OK\",\"detail\":{\"list\":[{\"id\":\"1\",\"name\":\"Alumno regular\",\"hasOptions\":\"0\"},"
                + "{\"id\":\"3\",\"name\":\"Para institución\",\"hasOptions\":\"1\"}]}}}}");
        // The period type spinner lists a first entry before Anual and Semestral, so index 1 is
        // Anual and index 2 is Semestral. The period spinner also starts with an entry before the
        // periods, so Anual index 2 is "2025" and Semestral index 1 is "2025-1". The area code
        // spinner has no such entry: index 0 is code 2, which takes 8 digits, and index 1 is code
        // 41, which takes 7.
        backend.record("certificateGetDataClient43", "{\"params\":{" + BASE + ",\"programId\":\"" + programId + "\"},\"response\":"
                + "{\"certificateDataResponse\":{\"status\":\"OK\",\"detail\":{\"data\":{\"email\":\"ana@correo.cl\"},\"periodTypeList\":[{\"periodTypeName\":\"Anual\"},"
                + "{\"periodTypeName\":\"Semestral\"}],\"anualPeriodList\":[{\"period\":\"2024\"},{\"period\":\"2025\"}],"
                + "\"semestralPeriodList\":[{\"period\":\"2025-1\"}],\"areaCodePhone1List\":[{\"code\":\"2\",\"length\":\"8\"},"
                + "{\"code\":\"41\",\"length\":\"7\"}]}}}}");
    }

    /** Taps the dashboard tile and opens the screen it starts once the programs arrive. */
    private void openFromDashboard() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets HomeActivity's start-up finish, then drops any activities it started, so only the
        // certificate screen's start is caught.
        BackendRule.settle(50);
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.dash_certificates_btn).performClick();
        // The lambda can only use effectively final locals, so a one-element array carries the
        // captured intent out of it.
        final Intent[] started = new Intent[1];
        BackendRule.await(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(CertificateActivity.class.getName(), started[0].getComponent().getClassName());
        activity = Robolectric.buildActivity(CertificateActivity.class, started[0]).setup().get();
    }

    private Fragment shown() {
        // Fragment changes may still be pending, so the helper settles before reading
        // main_container.
        BackendRule.settle(50);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private ListView list(int count) {
        // Polls until the adapter has exactly count rows, because the lists are filled from
        // replies and change as the search filters them.
        BackendRule.await(() -> ((ListView) view(R.id.certificate_list)).getAdapter().getCount() == count);
        return (ListView) view(R.id.certificate_list);
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // Passes the bound row view and uses the position as the id, as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void select(int spinner, int position) {
        ((Spinner) view(spinner)).setSelection(position);
        BackendRule.settle(50);
    }

    private void type(int field, String value) {
        ((EditText) view(field)).setText(value);
    }

    private String toastOfGenerate() {
        // The latest toast is read right after the click, which catches the validation messages
        // the form shows when it rejects input.
        view(R.id.certificate_generate).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void requestsACertificateForAnInstitutionPickedFromTheGroupedSearchableList() throws Exception {
        recordPrograms("{\"programId\":\"P1\",\"programName\":\"Ingeniería\"},"
                + "{\"programId\":\"P2\",\"programName\":\"Diseño\"}");
        recordTypesAndData("P2");
        backend.record("certificateGetInstitutionListClientV43", "{\"params\":{" + BASE + "},\"response\":"
                + "{\"certificateInstitutionResponse\":{\"status\":\"OK\",\"detail\":{\"list\":[{\"name\":\"Banco Estado\","
                + "\"institutionType\":\"Bancos\"},{\"name\":\"Banco Sur\",\"institutionType\":\"Bancos\"},"
                + "{\"name\":\"Isapre Vida\",\"institutionType\":\"Isapres\"}]}}}}");
        backend.record("certificateGenerateAndSendCertificateClient43", "{\"params\":{" + BASE + ",\"programId\":\"P2\","
                + "\"certificateType\":\"3\",\"email\":\"ana@correo.cl\",\"period\":\"2025\",\"phone\":\"22334455\","
                + "\"phoneAreaCode\":\"2\",\"institution\":\"Isapre Vida\"},\"response\":{\"generateAndSendCertificateResponse\":"
                + "{\"status\":\"OK\",\"message\":\"Te enviamos el certificado\"}}}");
        openFromDashboard();
        assertTrue(shown() instanceof CertificateProgramListFragment);
        // The first tap picks program 1 (P2, Diseño). The second list(2) is the type list, and
        // tapping index 1 picks type 3.
        tap(list(2), 1);
        tap(list(2), 1);

        assertTrue(shown() instanceof CertificateInstitutionListFragment);
        // 5 rows: three institutions plus a header row for each of the two institution types. The
        // headers sit at rows 0 and 3.
        ListView institutions = list(5);
        assertEquals("Bancos", row(institutions, 0, R.id.certificate_institution_header));
        assertEquals("Isapres", row(institutions, 3, R.id.certificate_institution_header));
        // The search ignores case: "VIDA" leaves one institution and its header, so 2 rows.
        type(R.id.certificate_search, "VIDA");
        institutions = list(2);
        assertEquals("Isapres", row(institutions, 0, R.id.certificate_institution_header));
        tap(institutions, 1);

        BackendRule.await(() -> shown() instanceof CertificateGenerateFragment);
        assertEquals("Diseño", ((TextView) view(R.id.certificate_program)).getText().toString());
        assertTrue(((TextView) view(R.id.certificate_institution)).getText().toString().contains("Isapre Vida"));
        assertEquals("ana@correo.cl", ((TextView) view(R.id.certificate_email)).getText().toString());
        // Period type 1 (Anual) and period 2 give period "2025". The 8-digit phone fits the
        // default area code 2, matching the recorded params.
        select(R.id.certificate_period_type, 1);
        select(R.id.certificate_period, 2);
        type(R.id.certificate_phone1, "22334455");
        view(R.id.certificate_generate).performClick();
        BackendRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Te enviamos el certificado".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Te enviamos el certificado", shadowOf(alert).getMessage().toString());
        // The positive button of the success alert finishes the activity.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendRule.settle(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneProgramOpensItsTypesAndTheFormChecksPeriodEmailAndPhoneLengthPerAreaCode() throws Exception {
        // A NOK program list is shown as a toast carrying the reply's message.
        backend.record("certificateGetProgramListClientV43", "{\"response\":{\"certificateProgramListResponse\":"
                + "{\"status\":\"NOK\",\"message\":\"Sin programas vigentes\"}}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.dash_certificates_btn).performClick();
        BackendRule.await(() -> ShadowToast.showedToast("Sin programas vigentes"));

        recordPrograms("{\"programId\":\"P1\",\"programName\":\"Ingeniería\"}");
        recordTypesAndData("P1");
        backend.record("certificateGenerateAndSendCertificateClient43", "{\"params\":{\"certificateType\":\"1\","
                + "\"period\":\"2025-1\",\"phone\":\"2233445\",\"phoneAreaCode\":\"41\"},\"response\":"
                + "{\"generateAndSendCertificateResponse\":{\"status\":\"NOK\",\"message\":\"Periodo sin matrícula\"}}}");
        openFromDashboard();
        // With a single program the program list is skipped and the type list opens directly.
        assertTrue(shown() instanceof CertificateListFragment);
        tap(list(2), 0);
        BackendRule.await(() -> shown() instanceof CertificateGenerateFragment);
        // For a type without options, the institution field shows the type's name.
        assertEquals("Alumno regular", ((TextView) view(R.id.certificate_institution)).getText().toString());

        // With no period chosen, the form stops at the period check first.
        assertEquals(activity.getString(R.string.autoenrollment_err_no_period), toastOfGenerate());
        select(R.id.certificate_period_type, 2);
        // Semestral has one period, plus the leading entry, which gives 2.
        assertEquals(2, ((Spinner) view(R.id.certificate_period)).getCount());
        select(R.id.certificate_period, 1);
        type(R.id.certificate_email, "ana.correo.cl");
        assertEquals(activity.getString(R.string.certificate_err_invalidEmail), toastOfGenerate());
        type(R.id.certificate_email, "ana@correo.cl");
        assertEquals(activity.getString(R.string.autoenrollment_err_noPhoneOrCellphone), toastOfGenerate());
        // 7 digits fails against the default code 2, which needs 8.
        type(R.id.certificate_phone1, "2233445");
        assertEquals(activity.getString(R.string.certificate_err_invalidPhone), toastOfGenerate());
        // Code 41 takes 7 digits, so the form passes its checks and sends.
        select(R.id.certificate_areacode_phone1, 1);
        view(R.id.certificate_generate).performClick();
        BackendRule.await(() -> ShadowToast.showedToast("Periodo sin matrícula"));
        // A NOK send shows its message but keeps the form on screen.
        assertTrue(shown() instanceof CertificateGenerateFragment);
    }
}
