/*
 * Builds the detail screen of one paid due. The due's number, date, value and state come from the
 * DuesVO in the arguments. The payments come from FinanceiraModel, looked up by the key string
 * that is also passed in the arguments. Each payment in the record found becomes one inflated row
 * in the payments container.
 */
package com.melralor.mooestroaiep.financiera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.financiera.model.DetailleMainVO;
import com.melralor.mooestroaiep.financiera.model.DetailleVO;
import com.melralor.mooestroaiep.financiera.model.DuesVO;
import com.melralor.mooestroaiep.financiera.model.FinanceiraModel;

//Clase FinanceiraDetaileFragment muestra los pagos de una cuota pagada
public class FinanceiraDetaileFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "DETALLE CUOTA";

    public FinanceiraDetaileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.financeira_detaile_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.financeira_detaile_title);

        // The DuesVO argument must be present because its fields are read without a null check;
        // the payment lookup may return null, and that case is handled below.
        String key = getArguments().getString("com.melralor.mooestroaiep.key");
        DuesVO duesVO = (DuesVO) getArguments().getSerializable("DuesVO");
        DetailleMainVO payment = FinanceiraModel.getInstance().getPayment(key);

        ((TextView) view.findViewById(R.id.nroCuota)).setText(duesVO.getNroCuota());
        ((TextView) view.findViewById(R.id.fechaVencimiento)).setText(duesVO.getFechaVencimiento());
        ((TextView) view.findViewById(R.id.valorCuota)).setText(duesVO.getValorCuota());
        ((TextView) view.findViewById(R.id.estadoCuota)).setText(duesVO.getEstadoCuota());

        LinearLayout pagos = (LinearLayout) view.findViewById(R.id.pagosContainer);
        // When no payment is found, the tutor field and the payments container keep their layout
        // defaults and only the due's own data is shown.
        if (payment != null) {
            ((TextView) view.findViewById(R.id.rutTutor)).setText(payment.getRutTutor());
            for (DetailleVO pago : payment.getLstPago()) {
                // The row is inflated against the container without attaching it, so it gets the
                // container's layout parameters, and then addView adds it.
                View row = inflater.inflate(R.layout.financeira_detaile_pago_row, pagos, false);
                ((TextView) row.findViewById(R.id.fechaPago)).setText(pago.getFechaPago());
                ((TextView) row.findViewById(R.id.modalidadPago)).setText(pago.getModalidadPago());
                ((TextView) row.findViewById(R.id.valorCuota)).setText(pago.getValorCuota());
                ((TextView) row.findViewById(R.id.gastosIntereses)).setText(pago.getGastosIntereses());
                ((TextView) row.findViewById(R.id.gastoCobranza)).setText(pago.getGastoCobranza());
                ((TextView) row.findViewById(R.id.totalPagado)).setText(pago.getTotalPagado());
                pagos.addView(row);
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is set before super.onCreate, so the base class already sees this screen's
        // name if it reads it there.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
