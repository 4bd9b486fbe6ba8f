/*
 * Fragment for one step of the balance-in-favor request. It fills the view with the moduleType,
 * the tutor name and rutTutor from the BenefitsFinanceVO in its arguments, the year selected in
 * BeneficiosActivity, and an HTML message. On Continue it replaces itself with the next step and
 * passes the same arguments on. Subclasses choose the message, the next step and the screen name
 * through the three protected hooks.
 */
package com.melralor.mooestroaiep.beneficios;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.beneficios.model.BenefitsFinanceVO;

//Paso de devolución del saldo a favor: muestra el mensaje de la solicitud y sigue a la elección de vale vista o transferencia.
//Transferencia_One_Fragment y AplicacionProximo_Fragment son el mismo paso con otro mensaje y otro paso siguiente.
public class PagoSaldoAFavor_Two_Fragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PAGO SALDO A FAVOR DEVOLUCION";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pago_saldo_a_favor_two_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        // The arguments must hold benefitsFinanceVO and moduleType. With no arguments, or with no
        // benefitsFinanceVO, the lines below throw a NullPointerException.
        final Bundle bundle = this.getArguments();

        // Assumes the host is an AppCompatActivity with a support action bar.
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_financeira));
        mActionBar.setTitle(R.string.financeira_label10);

        BenefitsFinanceVO benefitsFinanceVO = (BenefitsFinanceVO) bundle.getSerializable("benefitsFinanceVO");
        ((TextView) rootView.findViewById(R.id.titleModule)).setText(bundle.getString("moduleType"));
        ((TextView) rootView.findViewById(R.id.financialManager)).setText(benefitsFinanceVO.getNombreTutor());
        ((TextView) rootView.findViewById(R.id.rutTutor)).setText(benefitsFinanceVO.getRutTutor());
        ((TextView) rootView.findViewById(R.id.ano)).setText(BeneficiosActivity.yearSelected);
        // The message is HTML, so it goes to a WebView. utf-8 is set both as the default and in
        // the load call so accented text shows correctly.
        WebView message = (WebView) rootView.findViewById(R.id.message_text);
        message.getSettings().setDefaultTextEncodingName("utf-8");
        message.loadDataWithBaseURL(null, getMessage(benefitsFinanceVO), "text/html", "utf-8", null);

        Button next = (Button) rootView.findViewById(R.id.continueBtn);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment fragment = getNextStep();
                // The final bundle captured above goes on unchanged, so each step reads the same
                // arguments.
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, fragment);
                // The back-stack entry is named after this step, so Back returns here.
                fragmentTransaction.addToBackStack(screenName);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            }
        });

        return rootView;
    }

    protected String getMessage(BenefitsFinanceVO benefitsFinanceVO) {
        return benefitsFinanceVO.getMsjSolicitudDevolucion();
    }

    protected Fragment getNextStep() {
        return new PagoSaldoAFavor_Three_Fragment();
    }

    protected String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base onCreate runs;
        // subclasses change it through getScreenName.
        screenName = getScreenName();
        super.onCreate(savedInstanceState);
    }

}
