/*
 * Collects an email address entered twice, checks both entries against Android's email pattern and
 * against each other ignoring case, and only then starts a balance request through BeneficiosTask.
 * onCreateView fills the static key, arguments, progress dialog and action bar fields that
 * executeTask and getParameters later read, so the request path works only after the view has been
 * created. The request parameters combine the year stored under key in BeneficiosModel, the rut
 * from the app's private shared preferences, two values from the fragment arguments and the
 * confirmed email.
 */
package com.melralor.mooestroaiep.beneficios;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.beneficios.model.BeneficiosModel;
import com.melralor.mooestroaiep.beneficios.model.YearMainVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class Vale_Vista_Fragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "VALE VISTA";
    /**
     * Static, so it outlives this instance and is shared with any other instance; it is
     * overwritten only when arguments are present, otherwise the previous value stays.
     */
    public static String key = null;
    public static boolean isVisible;
    public static Bundle arguments;
    public static String emailAdd, confirmEmailAdd;
    PagosSaldoFavorActivity activity1;
    public static ActionBar mActionBar;
    /**
     * Created anew in every onCreateView and handed to BeneficiosTask; onDestroyView dismisses it
     * and clears this field.
     */
    public static ProgressDialog mProgressDialog;
    EditText emailEdit, confirmEmailEdt;
    Button btnSubmit;
    TextView title;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.submit_correo, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));


        String progressTitle = getString(R.string.loading);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(progressTitle);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        arguments = getArguments();
        if (arguments != null) {

            key = arguments.getString("com.melralor.mooestroaiep.key");
        }

        // Requires the host to be an AppCompatActivity with a support action bar, otherwise the
        // cast or the calls below throw.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_financeira));
        mActionBar.setTitle(R.string.financeira_label10);
        // Requires the host to be a PagosSaldoFavorActivity; it is kept as the context for the
        // toasts below.
        activity1=(PagosSaldoFavorActivity)getActivity();
        isVisible = true;
        btnSubmit = (Button)view.findViewById(R.id.btnSubmit);
        emailEdit = (EditText)view.findViewById(R.id.emailEdit);
        confirmEmailEdt = (EditText)view.findViewById(R.id.confirmEmailEdt);
        title=(TextView)view.findViewById(R.id.title);
        title.setText(getActivity().getResources().getString(R.string.mis_beneficios_label28));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!emailEdit.getText().toString().isEmpty() && !confirmEmailEdt.getText().toString().isEmpty()){

                    emailAdd = emailEdit.getText().toString();
                    confirmEmailAdd = confirmEmailEdt.getText().toString();

                    if(checkEmail(emailAdd) && checkEmail(confirmEmailAdd))
                    {
                        if (emailAdd.equalsIgnoreCase(confirmEmailAdd)){
                            executeTask(true, getActivity());
                        } else{
                            Toast.makeText(activity1, "Correos electrónicos no coinciden", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(activity1, "Ingrese correo valido", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // With both fields empty, focus goes to the first field; the second gets focus
                    // only when it alone is empty.
                    if (emailEdit.getText().toString().isEmpty()){
                        emailEdit.requestFocus();
                        Toast.makeText(activity1, "Ingrese correo valido", Toast.LENGTH_SHORT).show();
                    } else{
                        confirmEmailEdt.requestFocus();
                        Toast.makeText(activity1, "Ingrese correo valido", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismisses a still-showing dialog and clears the static reference only when its owner
        // activity is this fragment's activity; otherwise the field is left as is.
        if (mProgressDialog != null && mProgressDialog.getOwnerActivity() == getActivity()) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds the request body from the year stored under key in BeneficiosModel, the rut in the
     * package-named shared preferences (null if absent) and the confirmed email; it reads the
     * static arguments, so onCreateView must have run with a non-null Bundle.
     */
    public HashMap<String, Object> getParameters(Context context) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        YearMainVO year = BeneficiosModel.getInstance().getYear(key);
        String rut = context.getApplicationContext().getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("rut", null);

        parameters.put("rutAlumno", rut);
        parameters.put("nroMatricula", year.getNroMatricula());
        parameters.put("tipoAplicacion", arguments.getString("tipoAplicacion"));
        parameters.put("tipoDevolution", arguments.getString("tipoDevolucion"));
        parameters.put("correo", emailAdd);

        return parameters;
    }

    /**
     * Execute the task that sends the request to the service
     * @param forceRefresh Forces the task to fetch new data.
     * @param context Context for utils
     */
    public void executeTask(boolean forceRefresh, Context context) {
        // Wires the task to this fragment, the current key and the progress dialog before starting
        // it with the balance-request action and operation name.
        BeneficiosTask task = new BeneficiosTask(context);
        task.setForceRefresh(forceRefresh);//Esto consigue los nuevos datos
        task.setKey(key);
        task.setFragment(this);
        task.setmProgressDialog(mProgressDialog);
        task.executeTask(Action.ACTION_BALANCE_REQUEST, "financeBalanceRequestClient",
                getParameters(context));
    }
    /**
     * matches() requires the whole string to fit the pattern, so surrounding spaces make the
     * address fail.
     */
    private boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
