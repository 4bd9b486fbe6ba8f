/*
 * Robolectric tests cover the state-benefits screen and the balance-refund flow that follows it,
 * using the stub backend and the FinanceFixtures helpers for signing in, opening screens and
 * reading views. openBenefits records the year list and an array of per-year detail replies, each
 * paired with the params it answers, so the year chosen in the spinner decides which detail is
 * shown. request() replays a path of buttons through PagosSaldoFavorActivity and submits matching
 * e-mail addresses. Each balance-request record carries params that tell apart vale vista,
 * transfer and next-fee requests, giving each path its own success message. One last test checks a
 * count on the BeneficiosModel singleton.
 */
package com.melralor.mooestroaiep.beneficios;

import static com.melralor.mooestroaiep.finance.FinanceFixtures.next;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.open;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.shown;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.tapTile;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.beneficios.model.BeneficiosModel;
import com.melralor.mooestroaiep.beneficios.model.BenefitsFinanceVO;
import com.melralor.mooestroaiep.beneficios.model.YearMainVO;
import com.melralor.mooestroaiep.finance.FinanceFixtures;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StateBenefitsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * btnSolicita and amount vary per year: "Habilitado" gives an enabled request button,
     * "deshabilitado" a visible but disabled one, and "oculto" with an empty amount hides the
     * button; amount fills both montoBeca and montoCae.
     */
    private static String benefits(String year, String btnSolicita, String amount) {
        return "{\"params\":{\"year\":\"" + year + "\",\"nroMatricula\":\"M-1\"},\"response\":{\"responseFinanceBenefitsDetail\":"
                + "{\"status\":\"OK\",\"montoSaldoAFavor\":\"$120.000\",\"montoBeca\":\"" + amount + "\",\"montoCae\":\"" + amount + "\","
                + "\"totalCuota\":\"$80.000\",\"rutTutor\":\"5555-5\",\"sede\":\"Santiago\",\"msjSolicitudDevolucion\":\"Se devolverá el saldo\","
                + "\"btnSolicita\":\"" + btnSolicita + "\",\"carrera\":\"Diseño\",\"nombreTutor\":\"Luis Soto\","
                + "\"msjTransferencia\":\"Se transferirá a tu cuenta\",\"messages\":{\"message_ide1\":\"<p>Saldo a favor</p>\","
                + "\"message_ide5\":\"<p>Solicitud en trámite</p>\"}}}}";
    }

    private BeneficiosActivity openBenefits(String... records) throws Exception {
        // The years are listed as 2025, 2024, 2023, 2022, so spinner positions 2 and 3 are 2023
        // and 2022; 2024, the one with marca "1", is the year whose detail appears first.
        backend.record("financeGetYearClient", "{\"response\":{\"financeYearResponse\":{\"status\":\"OK\",\"nroMatricula\":\"M-1\","
                + "\"nombreAlumno\":\"Ana Soto\",\"rutAlumno\":\"11111111-1\",\"LstAnios\":[{\"anio\":\"2025\",\"marca\":\"0\"},"
                + "{\"anio\":\"2024\",\"marca\":\"1\"},{\"anio\":\"2023\",\"marca\":\"0\"},{\"anio\":\"2022\",\"marca\":\"0\"}]}}}");
        backend.record("financeGetBenefitsListV3", "[" + String.join(",", records) + "]");
        BeneficiosActivity activity = open(BeneficiosActivity.class, tapTile(R.id.dash_beneficios_btn));
        // The model is a singleton filled asynchronously, so the test polls until the "Beneficios"
        // entry exists.
        BackendRule.await(() -> BeneficiosModel.getInstance().getBenefits("Beneficios") != null);
        return activity;
    }

    /** Goes from the refund screen's first step to the e-mail form along the given buttons and sends the request. */
    private PagosSaldoFavorActivity request(Intent refund, int... buttons) {
        // Each call opens a new activity from the same refund intent, so one test can try several
        // paths.
        PagosSaldoFavorActivity activity = open(PagosSaldoFavorActivity.class, refund);
        assertEquals("Luis Soto", text(shown(activity).getView(), R.id.financialManager));
        for (int button : buttons) {
            shown(activity).getView().findViewById(button).performClick();
        }
        View form = shown(activity).getView();
        ((EditText) form.findViewById(R.id.emailEdit)).setText("ana@aiep.cl");
        ((EditText) form.findViewById(R.id.confirmEmailEdt)).setText("ana@aiep.cl");
        form.findViewById(R.id.btnSubmit).performClick();
        // Submitting sends the request asynchronously; the fourth-step fragment appears only after
        // the reply.
        BackendRule.await(() -> shown(activity) instanceof PagoSaldoAFavor_Four_Fragment);
        return activity;
    }

    @Before
    public void setUp() {
        FinanceFixtures.signIn();
    }

    @Test
    public void showsTheYearsBenefitsAndRequestsARefundByValeVistaOrTransferOrAsNextFee() throws Exception {
        // The records are told apart by params: tipoAplicacion 2 with tipoDevolution 1 is vale
        // vista, 2 with 2 is transfer, and 1 alone is the next-fee option.
        backend.record("financeBalanceRequestClient", "[{\"params\":{\"tipoAplicacion\":\"2\",\"tipoDevolution\":\"1\","
                + "\"correo\":\"ana@aiep.cl\",\"nroMatricula\":\"M-1\"},\"response\":{\"financeBalanceRequestResponse\":"
                + "{\"status\":\"OK\",\"message\":\"Vale vista solicitado\"}}},{\"params\":{\"tipoAplicacion\":\"2\",\"tipoDevolution\":\"2\"},"
                + "\"response\":{\"financeBalanceRequestResponse\":{\"status\":\"OK\",\"message\":\"Transferencia solicitada\"}}},"
                + "{\"params\":{\"tipoAplicacion\":\"1\"},\"response\":{\"financeBalanceRequestResponse\":{\"status\":\"OK\","
                + "\"message\":\"Abono solicitado\"}}}]");
        BeneficiosActivity benefits = openBenefits(benefits("2024", "Habilitado", "$300.000"));
        View view = shown(benefits).getView();
        assertEquals("$300.000", text(view, R.id.montoBeca));
        assertEquals("$120.000", text(view, R.id.montoSaldoAFavor));
        assertEquals(View.VISIBLE, view.findViewById(R.id.enableBtn).getVisibility());
        assertTrue(view.findViewById(R.id.enableBtn).isEnabled());
        // The enabled button starts the refund screen, passing the year's detail as a serialized
        // BenefitsFinanceVO.
        view.findViewById(R.id.enableBtn).performClick();
        Intent refund = next(benefits);
        assertEquals("Luis Soto", ((BenefitsFinanceVO) refund.getSerializableExtra("benefitsFinanceVO")).getNombreTutor());

        PagosSaldoFavorActivity activity = open(PagosSaldoFavorActivity.class, refund);
        // The refund path is titled mis_beneficios_label12.
        shown(activity).getView().findViewById(R.id.returnData).performClick();
        assertEquals(activity.getString(R.string.mis_beneficios_label12), text(shown(activity).getView(), R.id.titleModule));
        shown(activity).getView().findViewById(R.id.continueBtn).performClick();
        shown(activity).getView().findViewById(R.id.valeVista).performClick();
        View form = shown(activity).getView();
        ((EditText) form.findViewById(R.id.emailEdit)).setText("ana@aiep.cl");
        ((EditText) form.findViewById(R.id.confirmEmailEdt)).setText("otra@aiep.cl");
        // Addresses that differ are refused with a toast, and the form stays on the vale vista
        // step.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Correos electrónicos no coinciden", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof Vale_Vista_Fragment);

        activity = request(refund, R.id.returnData, R.id.continueBtn, R.id.valeVista);
        View done = shown(activity).getView();
        assertEquals(activity.getString(R.string.mis_beneficios_label12), text(done, R.id.titleModule));
        assertEquals("Vale vista solicitado", text(done, R.id.successMessage));
        // Accepting on the success screen finishes the activity.
        done.findViewById(R.id.acceptBtnTouched).performClick();
        assertTrue(activity.isFinishing());

        // The transfer path needs one more continue press than vale vista.
        activity = request(refund, R.id.returnData, R.id.continueBtn, R.id.transferencia, R.id.continueBtn);
        assertEquals("Transferencia solicitada", text(shown(activity).getView(), R.id.successMessage));

        // The next-fee path skips the refund options and is titled mis_beneficios_label13.
        activity = request(refund, R.id.nextTariff, R.id.continueBtn);
        assertEquals(activity.getString(R.string.mis_beneficios_label13), text(shown(activity).getView(), R.id.titleModule));
        assertEquals("Abono solicitado", text(shown(activity).getView(), R.id.successMessage));
    }

    @Test
    public void requestButtonFollowsBtnSolicitaForTheChosenYear() throws Exception {
        BeneficiosActivity activity = openBenefits(benefits("2024", "deshabilitado", "$300.000"),
                benefits("2023", "oculto", ""), benefits("2022", "", "$1"));
        View view = shown(activity).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.enableBtn).getVisibility());
        // "deshabilitado" keeps the button visible but disabled.
        assertFalse(view.findViewById(R.id.enableBtn).isEnabled());

        Spinner years = activity.findViewById(R.id.daysSpinner);
        // Sends a touch-down to the spinner, then calls its selection listener directly with
        // position 2, which is 2023.
        years.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        years.getOnItemSelectedListener().onItemSelected(years, null, 2, 2);
        // The year's detail is fetched asynchronously, so the test waits for the button to be
        // hidden.
        BackendRule.await(() -> view.findViewById(R.id.solicitudBtn).getVisibility() == View.GONE);
        assertEquals(View.GONE, view.findViewById(R.id.card_view1).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.card_view4).getVisibility());

        years.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Position 3 is 2022, and the chosen year is kept in the static yearSelected.
        years.getOnItemSelectedListener().onItemSelected(years, null, 3, 3);
        BackendRule.await(() -> view.findViewById(R.id.card_view3).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.card_view4).getVisibility());
        assertEquals("2022", BeneficiosActivity.yearSelected);
    }

    @Test
    public void aStoredYearCountsAsOneInTheSizeOfItsKey() {
        // A single YearMainVO stored under a key gives a size of 1 for that key.
        BeneficiosModel.getInstance().setYear("yearsForSize", new YearMainVO());
        assertEquals(1, BeneficiosModel.getInstance().getSizeList("yearsForSize"));
    }
}
