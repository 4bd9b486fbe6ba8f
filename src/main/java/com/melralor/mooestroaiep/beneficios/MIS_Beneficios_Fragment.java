/*
 * Shows the benefit amounts and a request control for the year selected in BeneficiosActivity.
 * onCreateView binds the views and a progress dialog into static fields. onResume then calls
 * executeTask, which builds a BeneficiosTask whose parameters come from getParameters: the rut
 * from shared preferences, the year, and the enrollment number of the year record. The static
 * setData reads the benefits record and switches between four layouts according to its btnSolicita
 * value. hideData forces the no-benefits layout. Two keys are in play: key, which is always
 * "Beneficios", is used for the benefits record and the task, while keyNew comes from the
 * arguments, is used to find the year record, and is forwarded to PagosSaldoFavorActivity.
 */
package com.melralor.mooestroaiep.beneficios;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.beneficios.model.BeneficiosModel;
import com.melralor.mooestroaiep.beneficios.model.BenefitsFinanceVO;
import com.melralor.mooestroaiep.beneficios.model.YearMainVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class MIS_Beneficios_Fragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "MIS BENEFICIOS";
    public static boolean isVisible;
    public static TextView montoBeca;
    public static TextView montoCae;
    public static TextView montoSaldoAFavor;
    public static TextView msjSinBeneficios;
    public static TextView solicitudBtn;
    public static WebView estadoFuc;
    public static Button disableBtn;
    public static Button staticMessage;
    public static CardView card_view1;
    public static CardView card_view2;
    public static CardView card_view3;
    public static CardView card_view4;
    public static LinearLayoutCompat enableBtn;
    public static ActionBar mActionBar;
    public static String key;
    public static String keyNew;
    /**
     * This is shared by every instance and replaced by a new dialog on each onCreateView, so it
     * always refers to the most recently created one.
     */
    public static ProgressDialog mProgressDialog;
    /**
     * This holds the last record read by setData, so the request click listener sends the record
     * that was current when the user clicked.
     */
    public static BenefitsFinanceVO benefitsFinanceVO1;
    BeneficiosActivity activity1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.mis_beneficios_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        String loadingMessage = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loadingMessage);
        // An indeterminate, non-cancellable dialog cannot be dismissed by the user. It is closed
        // only by code, including onDestroyView when it is still showing.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // key is set to the fixed string whatever the bundle holds, but only when arguments
            // exist. Without arguments, both keys keep their previous static values.
            key = "Beneficios";
            keyNew = bundle.getString("com.melralor.mooestroaiep.key");

        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        activity1 = (BeneficiosActivity) getActivity();

        montoBeca = (TextView) rootView.findViewById(R.id.montoBeca);
        montoCae = (TextView) rootView.findViewById(R.id.montoCae);
        montoSaldoAFavor = (TextView) rootView.findViewById(R.id.montoSaldoAFavor);
        msjSinBeneficios = (TextView) rootView.findViewById(R.id.msjSinBeneficios);
        estadoFuc = (WebView) rootView.findViewById(R.id.estadoFuc);
        solicitudBtn = (TextView) rootView.findViewById(R.id.solicitudBtn);
        card_view1 = (CardView) rootView.findViewById(R.id.card_view1);
        card_view2 = (CardView) rootView.findViewById(R.id.card_view2);
        card_view3 = (CardView) rootView.findViewById(R.id.card_view3);
        card_view4 = (CardView) rootView.findViewById(R.id.card_view4);
        enableBtn = (LinearLayoutCompat) rootView.findViewById(R.id.enableBtn);
        disableBtn = (Button) rootView.findViewById(R.id.disableBtn);
        staticMessage = (Button) rootView.findViewById(R.id.staticMessage);
        isVisible = true;
        return rootView;

    }

    /**
     * The context passed in is used for colors, drawables and launching the request activity. This
     * method returns without effect while the views are unbound.
     */
    public static void setData(final Context activity) {
        if (montoBeca == null) {
            return;
        }

        BenefitsFinanceVO benefitsFinanceVO = BeneficiosModel.getInstance().getBenefits(key);
        benefitsFinanceVO1 = benefitsFinanceVO;
        if (benefitsFinanceVO != null) {
            montoBeca.setText(benefitsFinanceVO.getMontoBeca());
            montoCae.setText(benefitsFinanceVO1.getMontoCae());
            montoSaldoAFavor.setText(benefitsFinanceVO1.getMontoSaldoAFavor());

            // The value is compared without regard to case against three values. For example,
            // "HABILITADO" takes this branch, while any value that matches none of the three takes
            // the final else and shows only card_view3.
            if (benefitsFinanceVO1.getBtnSolicita().equalsIgnoreCase("habilitado")) {
                enableBtn.setVisibility(View.VISIBLE);
                disableBtn.setVisibility(View.GONE);
                staticMessage.setVisibility(View.VISIBLE);
                card_view1.setVisibility(View.VISIBLE);
                card_view2.setVisibility(View.VISIBLE);
                card_view3.setVisibility(View.GONE);
                // The listener launches PagosSaldoFavorActivity with keyNew and the record as
                // extras. PagoSaldoAFavor_One_Fragment later reads the record back as a
                // Serializable under "benefitsFinanceVO".
                enableBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent(activity, PagosSaldoFavorActivity.class);
                        intent.putExtra("com.melralor.mooestroaiep.key", keyNew);
                        intent.putExtra("benefitsFinanceVO", benefitsFinanceVO1);
                        activity.startActivity(intent);
                    }
                });
                solicitudBtn.setBackgroundColor(ContextCompat.getColor(activity,R.color.benefitsGreen));
                enableBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.border_line_green));
            } else if (benefitsFinanceVO1.getBtnSolicita().equalsIgnoreCase("deshabilitado")) {
                enableBtn.setVisibility(View.VISIBLE);
                disableBtn.setVisibility(View.GONE);
                staticMessage.setVisibility(View.VISIBLE);
                card_view1.setVisibility(View.VISIBLE);
                card_view2.setVisibility(View.VISIBLE);
                card_view3.setVisibility(View.GONE);
                solicitudBtn.setBackgroundColor(ContextCompat.getColor(activity,R.color.gray_light));
                enableBtn.setEnabled(false);
                enableBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.border_line_gray));
                montoSaldoAFavor.setTextColor(ContextCompat.getColor(activity,R.color.gray_dark));
            } else if (benefitsFinanceVO1.getBtnSolicita().equalsIgnoreCase("oculto")) {
                String message1 = benefitsFinanceVO1.getDevuelveMensajes().get("message05");
                estadoFuc.getSettings().setDefaultTextEncodingName("utf-8");
                estadoFuc.loadDataWithBaseURL(null, message1, "text/html", "utf-8", null);
                enableBtn.setVisibility(View.VISIBLE);
                staticMessage.setVisibility(View.VISIBLE);
                disableBtn.setVisibility(View.GONE);
                solicitudBtn.setVisibility(View.GONE);
                card_view1.setVisibility(View.VISIBLE);
                card_view2.setVisibility(View.VISIBLE);
                card_view3.setVisibility(View.GONE);
                // When both the scholarship and Cae amounts are empty strings, this hides both
                // amount cards and the static message. enableBtn stays visible.
                if(benefitsFinanceVO1.getMontoBeca().isEmpty() && benefitsFinanceVO1.getMontoCae().isEmpty()){
                    enableBtn.setVisibility(View.VISIBLE);
                    disableBtn.setVisibility(View.GONE);
                    staticMessage.setVisibility(View.GONE);
                    card_view1.setVisibility(View.GONE);
                    card_view2.setVisibility(View.GONE);
                    card_view3.setVisibility(View.GONE);
                }

            } else {
                // An unrecognised button state gives the same layout as a null record and as
                // hideData: only card_view3 is shown.
                card_view3.setVisibility(View.VISIBLE);
                card_view1.setVisibility(View.GONE);
                card_view2.setVisibility(View.GONE);
                card_view4.setVisibility(View.GONE);
            }

        } else {
            card_view3.setVisibility(View.VISIBLE);
            card_view1.setVisibility(View.GONE);
            card_view2.setVisibility(View.GONE);
            card_view4.setVisibility(View.GONE);
        }

    }

    /**
     * disableBtn guards this method because it is bound and cleared together with the cards.
     */
    public static void hideData() {
        if (disableBtn == null) {
            return;
        }
        disableBtn.setVisibility(View.GONE);
        card_view3.setVisibility(View.VISIBLE);
        card_view1.setVisibility(View.GONE);
        card_view2.setVisibility(View.GONE);
        card_view4.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // isVisible is reset here even when the static views belong to a newer instance and stay
        // bound.
        isVisible = false;
        // The dialog is dismissed so that it does not remain on screen after the views it belongs
        // to have been destroyed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        View rootView = getView();
        // The views are cleared only when the static montoBeca is still this instance's view. This
        // keeps a newer instance's bindings intact.
        if (rootView != null && montoBeca == rootView.findViewById(R.id.montoBeca)) {
            montoBeca = null;
            montoCae = null;
            montoSaldoAFavor = null;
            msjSinBeneficios = null;
            solicitudBtn = null;
            estadoFuc = null;
            disableBtn = null;
            staticMessage = null;
            card_view1 = null;
            card_view2 = null;
            card_view3 = null;
            card_view4 = null;
            enableBtn = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }

    public void onResume() {
        super.onResume();
        // Each resume forces a refresh that is not silent, so the progress dialog is handed to the
        // task. The selected year comes from BeneficiosActivity.
        executeTask(false, true, getActivity(),BeneficiosActivity.yearSelected);
    }

    /**
     * This requires a year record stored under keyNew. The rut is read from the preferences file
     * named after the package and is null when it was never stored. The result is, for example,
     * {rutAlumno: stored rut, year: yearSelected, nroMatricula: the record's number}.
     */
    public static HashMap<String, Object> getParameters(Context context,String yearSelected) {

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        YearMainVO yearMainVO = BeneficiosModel.getInstance().getYear(keyNew);
        parameters.put("rutAlumno", settings.getString("rut", null));
        parameters.put("year", yearSelected);
        parameters.put("nroMatricula", yearMainVO.getNroMatricula());
        return parameters;

    }


    /**
     * When isSilent is true, no dialog is attached to the task. The task always gets key, which is
     * "Beneficios", and always calls "financeGetBenefitsListV3" under ACTION_BENEFITS.
     */
    public static void executeTask(boolean isSilent, boolean forceRefresh, Context context,String yearSelected) {

        BeneficiosTask task = new BeneficiosTask(context);
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        if (!isSilent) {
            task.setmProgressDialog(mProgressDialog);
        }

        task.executeTask(Action.ACTION_BENEFITS, "financeGetBenefitsListV3", getParameters(context,yearSelected));

    }

}
