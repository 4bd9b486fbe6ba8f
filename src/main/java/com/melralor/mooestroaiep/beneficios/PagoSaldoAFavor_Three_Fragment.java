/*
 * Shows the step where the user chooses how a balance is returned. It reads the benefits record
 * from the arguments, keeps it in an instance field, and shows the tutor name, the tutor rut and
 * the selected year. Each of the two buttons stores a tipoDevolucion value in the shared arguments
 * bundle. It then replaces main_container with either Vale_Vista_Fragment or
 * Transferencia_One_Fragment, adding the change to the back stack, so the next step receives
 * everything gathered so far.
 */
package com.melralor.mooestroaiep.beneficios;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.beneficios.model.BenefitsFinanceVO;

public class PagoSaldoAFavor_Three_Fragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PAGO SALDO A FAVOR THREE";
    public static String key;
    public static ActionBar mActionBar;
    public static boolean isVisible;
    PagosSaldoFavorActivity activity1;
    TextView financialManager;
    TextView rutTutor;
    TextView ano;
    Button valeVista;
    Button transferencia;
    /**
     * This is the record deserialized from the arguments. It is kept for the life of this fragment
     * instance.
     */
    BenefitsFinanceVO benefitsFinanceVO;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pago_saldo_a_favor_three_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        // The bundle is final so both click listeners can capture it. It is passed on as the next
        // fragment's arguments.
        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            // key is static and keeps its previous value when no arguments are present.
            key = bundle.getString("com.melralor.mooestroaiep.key");
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_financeira));
        mActionBar.setTitle(R.string.financeira_label10);
        activity1 = (PagosSaldoFavorActivity) getActivity();

        financialManager = (TextView) rootView.findViewById(R.id.financialManager);
        rutTutor = (TextView) rootView.findViewById(R.id.rutTutor);
        ano = (TextView) rootView.findViewById(R.id.ano);
        valeVista = (Button) rootView.findViewById(R.id.valeVista);
        transferencia = (Button) rootView.findViewById(R.id.transferencia);
        // The arguments must contain a record under "benefitsFinanceVO". It is put there by
        // PagoSaldoAFavor_One_Fragment's bundle or by an earlier step that shares it.
        this.benefitsFinanceVO = (BenefitsFinanceVO) bundle.getSerializable("benefitsFinanceVO");
        financialManager.setText(this.benefitsFinanceVO.getNombreTutor());
        rutTutor.setText(this.benefitsFinanceVO.getRutTutor());
        ano.setText(BeneficiosActivity.yearSelected);
        valeVista.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Writing "1" into the shared bundle records this choice, and Vale_Vista_Fragment
                // receives that same bundle.
                bundle.putString("tipoDevolucion", "1");
                FragmentManager fragmentManager = PagoSaldoAFavor_Three_Fragment.this.getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Vale_Vista_Fragment fragment = new Vale_Vista_Fragment();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, fragment);
                fragmentTransaction.addToBackStack("VALE VISTA");
                fragmentTransaction.commit();
                // The replacement is applied immediately instead of being queued.
                fragmentManager.executePendingTransactions();
            }
        });
        transferencia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Writing "2" selects the transfer path. Pressing back and choosing again
                // overwrites the earlier value in the same bundle.
                bundle.putString("tipoDevolucion", "2");
                FragmentManager fragmentManager = PagoSaldoAFavor_Three_Fragment.this.getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Transferencia_One_Fragment fragment = new Transferencia_One_Fragment();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, fragment);
                fragmentTransaction.addToBackStack("TRANSFERENCIA VISTA");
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

    /**
     * This overrides the lifecycle method even without the annotation, and it sets screenName
     * before the superclass's onCreate runs.
     */
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
