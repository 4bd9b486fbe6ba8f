/*
 * Shows the first step of the PagosSaldoFavorActivity flow. It reads the benefits record from the
 * fragment arguments, shows the tutor name, the tutor rut and the selected year, and renders the
 * HTML under "message01" on a colored background. Each of the two buttons writes moduleType and
 * tipoAplicacion into the same arguments bundle. It then replaces main_container with either
 * PagoSaldoAFavor_Two_Fragment or AplicacionProximo_Fragment and adds the change to the back
 * stack. Because that one Bundle object becomes the next fragment's arguments, the key, the record
 * and these choices are all carried forward.
 */
package com.melralor.mooestroaiep.beneficios;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.beneficios.model.BenefitsFinanceVO;

public class PagoSaldoAFavor_One_Fragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "PAGO SALDO A FAVOR";
    public static boolean isVisible;
    public static String key;
    public static ActionBar mActionBar;
    PagosSaldoFavorActivity activity1;
    TextView financialManager;
    TextView rutTutor;
    TextView ano;
    Button returnData;
    Button nextTariff;
    WebView message01;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pago_saldo_a_favor_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        // The bundle is final so both listeners can capture it. Those listeners modify it and pass
        // it on, so a later step receives these same arguments.
        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            key = bundle.getString("com.melralor.mooestroaiep.key");
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_financeira));
        mActionBar.setTitle(R.string.financeira_label10);

        activity1 = (PagosSaldoFavorActivity) getActivity();

        financialManager = (TextView) rootView.findViewById(R.id.financialManager);
        rutTutor = (TextView) rootView.findViewById(R.id.rutTutor);
        ano = (TextView) rootView.findViewById(R.id.ano);
        returnData = (Button) rootView.findViewById(R.id.returnData);
        nextTariff = (Button) rootView.findViewById(R.id.nextTariff);
        message01 = (WebView) rootView.findViewById(R.id.message_text);
        // The arguments must contain a serialized record under "benefitsFinanceVO".
        // MIS_Beneficios_Fragment supplies it through the activity intent.
        BenefitsFinanceVO benefitsFinanceVO = (BenefitsFinanceVO) bundle.getSerializable("benefitsFinanceVO");
        financialManager.setText(benefitsFinanceVO.getNombreTutor());
        rutTutor.setText(benefitsFinanceVO.getRutTutor());
        ano.setText(BeneficiosActivity.yearSelected);
        // The message is looked up by key in the record's map of HTML messages. The encoding is
        // set before the content is loaded.
        String message1 = benefitsFinanceVO.getDevuelveMensajes().get("message01");
        message01.getSettings().setDefaultTextEncodingName("utf-8");
        message01.loadDataWithBaseURL(null, message1, "text/html", "utf-8", null);
        message01.setBackgroundColor(Color.parseColor("#F0AA21"));

        returnData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                bundle.putString("moduleType", getResources().getString(R.string.mis_beneficios_label12));
                // The value "2" marks this path for the next step. The label string becomes the
                // title shown by later screens.
                bundle.putString("tipoAplicacion", "2");
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                PagoSaldoAFavor_Two_Fragment fragment = new PagoSaldoAFavor_Two_Fragment();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, fragment);
                fragmentTransaction.addToBackStack("PAGO SALDO A FAVOR");
                fragmentTransaction.commit();
                // executePendingTransactions applies the replacement immediately, so the new
                // fragment is in place before onClick returns.
                fragmentManager.executePendingTransactions();

            }
        });

        nextTariff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                bundle.putString("moduleType", getResources().getString(R.string.mis_beneficios_label13));
                // This path stores "1" together with a different label before it opens
                // AplicacionProximo_Fragment.
                bundle.putString("tipoAplicacion", "1");
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                AplicacionProximo_Fragment fragment = new AplicacionProximo_Fragment();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, fragment);
                fragmentTransaction.addToBackStack("Aplicacion Proximo");
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();

            }
        });

        isVisible = true;
        return rootView;

    }

    @Override
    public void onDestroyView() {
        // The static bar is cleared only when it is still this activity's bar.
        if (mActionBar == ((AppCompatActivity) getActivity()).getSupportActionBar()) {
            mActionBar = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

}
