/*
 * Shows the last renegotiation step, where the student confirms with a password. It reads the
 * renegotiation JSON, the chosen amount and the fee count from the fragment arguments, fills the
 * name, ID, amount and fee labels, and keeps the session ID, certification flag and student ID in
 * fields. When the next button is pressed with a non-blank password, those fields and values from
 * the app's shared preferences go to RenegotiateTask as a validation request, with this fragment
 * and one progress dialog attached. onCreateView must run before any click handler, since the
 * handlers rely on the fields and dialog it sets up.
 */
package com.melralor.mooestroaiep.renegotiate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Renegotiate3AFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "RENEGOTIATION CREDENTIALS";

    //Componentes UI
    public static TextView mEmptyList;
    public static EditText mPass;
    private ImageView mImageFocus;
    private ActionBar mActionBar;

    /**
     * Argument values are kept in public static fields, so they outlive this instance, and the
     * most recently created instance overwrites them for every reader.
     */
    public static JSONObject renegotiateData;
    public static String paymentInput;
    public static String feeSelected;
    /**
     * Set true in onCreateView and onResume and false in onPause, so it tracks whether a fragment
     * of this class is currently resumed.
     */
    public static boolean isVisible = false;
    private String zSessionId;
    private String zCertificationEnabled;
    private String zUserFullId;

    private String zPassword;
    private String zUserIdSerie;
    public static String urlHelp;

    private String zRenegotiateResponseFeesSelected;
    public static String renegotiateResponseFeesSelected;

    private String zStudentCheckingAccountInfo;

    private SharedPreferences sharedPref;
    private String userId;
    private Fragment fragment;
    //List - adapter
    public ArrayList<HashMap<String, String>> feesArray;
    public static Renegotiate2FeeAdapter mAdapter;
    private ProgressDialog mProgressDialog;

    /**
     * Pops the top back stack entry and returns to whatever was shown before, without sending
     * anything.
     */
    private View.OnClickListener goBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            getFragmentManager().popBackStack();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.renegotiate_page3a_view_style_1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        fragment = this;
        //displayActionBar
        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.renegotiate_title);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The title is rewrapped in a span covering its whole length so it shows black on the
        // white bar set just above.
        Spannable text = new SpannableString(mActionBar.getTitle());
        text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mActionBar.setTitle(text);

        //SharedPref
        sharedPref = getActivity().getApplicationContext().getSharedPreferences(
                getActivity().getApplicationContext().getPackageName(),
                Context.MODE_PRIVATE);
        userId = sharedPref.getString("userId", "");

        TextView zVarTxtNombre = (TextView) rootView.findViewById(R.id.renegotiate_full_name);
        TextView zVarTxtNationalId = (TextView) rootView.findViewById(R.id.renegotiate_national_id);
        mPass = (EditText) rootView.findViewById(R.id.renegotiate_password_edit_text);
        TextView zVarTxtAmount = (TextView) rootView.findViewById(R.id.renegotiate_f3_amount_payment);
        TextView zVarTxtNumberFees = (TextView) rootView.findViewById(R.id.renegotiate_f3_number_fees);

        mImageFocus = (ImageView)rootView.findViewById(R.id.edit_image_focus);

        Bundle bundle = getArguments();

        if (bundle != null) {
            if (bundle.containsKey("HELP_URL")) {
                urlHelp = bundle.getString("HELP_URL");
            }
            String zDataString = (String) bundle.get("RENEGOTIATE_DATA");
            paymentInput = (String) bundle.get("DATA_PAYMENT_INPUT");
            feeSelected = (String) bundle.get("FEE_SELECTED");
            renegotiateResponseFeesSelected = (String) bundle.get("RENEGOTIATE_FEES_SELECTED");
            // Starts as an empty object so that renegotiateData is still non-null if the parsing
            // below throws.
            renegotiateData = new JSONObject();
            try {
                // A missing key throws JSONException and skips the rest of the block: fields
                // assigned before the failing lookup keep their values and later ones stay null,
                // and those nulls are what gets sent. Name and student ID sit under
                // detailData.detail.studentInfo, while sessionId and certificationSystem sit under
                // the top-level detail object.
                renegotiateData = new JSONObject(zDataString);
                zVarTxtNombre.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail").getJSONObject("studentInfo").getString("studentFullName"));
                zVarTxtNationalId.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail").getJSONObject("studentInfo").getString("studentId"));
                zSessionId = renegotiateData.getJSONObject("detail").getString("sessionId");
                // A certificationSystem of "OK" in any letter case maps to the string "TRUE"; any
                // other value, such as "NO", gives "FALSE".
                if(renegotiateData.getJSONObject("detail").getString("certificationSystem").equalsIgnoreCase("OK")){
                    zCertificationEnabled = "TRUE";
                }else{
                    zCertificationEnabled = "FALSE";
                }
                zUserFullId = renegotiateData.getJSONObject("detailData").getJSONObject("detail").getJSONObject("studentInfo").getString("studentId");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //cargamos monto de pago
            zVarTxtAmount.setText("$" + String.format("%,d", Integer.parseInt(paymentInput)).replace(",", "."));
            //cargamos cantidad de fees
            zVarTxtNumberFees.setText(feeSelected);
        }
        ImageView mImageViewBack = (ImageView) rootView.findViewById(R.id.renegotiate_back);
        Button mButtonToNextStep = (Button) rootView.findViewById(R.id.renegotiate_next);
        mButtonToNextStep.setOnClickListener(goNextPage);
        mImageViewBack.setOnClickListener(goBack);
        mImageFocus.setOnClickListener(focusOnEdit);
        //Detectar touch
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mImageViewBack.setOnTouchListener(onTouch);
            mButtonToNextStep.setOnTouchListener(onTouch);
        }

        String zProgressDialogMessage = getString(R.string.loading);

        // One non-cancelable indeterminate dialog is built here and handed to every
        // RenegotiateTask; this fragment never shows or dismisses it itself.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(zProgressDialogMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        isVisible = true;


        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_autoenrollment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.menuitem_exit:
                getActivity().finish();
                return true;
            case R.id.menuitem_help:
                // urlHelp is only assigned when the arguments carry HELP_URL. Because it is
                // static, it may hold a value from an earlier instance, or be null if no instance
                // ever received one.
                if (urlHelp != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(urlHelp)));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
            }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so the screen name is already set while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
        // Clearing the field on pause means the password must be typed again after the user leaves
        // the screen and returns.
        mPass.setText("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mPass == getView().findViewById(R.id.renegotiate_password_edit_text)) {
            mPass = null;
        }
    }

    private View.OnClickListener goNextPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Only empty or whitespace-only input is rejected, and the password is sent untrimmed.
            if (mPass.getText().toString().trim().length() > 0) {
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                // Missing preference keys are sent as null values, and roleId is read from the key
                // "profile".
                parameters.put("userId", sharedPref.getString("userId", null));
                parameters.put("userNC", sharedPref.getString("userNC", null));
                parameters.put("roleId", sharedPref.getString("profile", null));
                parameters.put("userData", sharedPref.getString("userData", null));
                parameters.put("username", sharedPref.getString("username", null));
                parameters.put("sessionId", zSessionId);
                parameters.put("isCertificationSystemEnabled", zCertificationEnabled);
                parameters.put("userFullId", zUserFullId);
                parameters.put("password", mPass.getText().toString());

                RenegotiateTask renegotiateTask = new RenegotiateTask(getActivity());
                renegotiateTask.setFragment(fragment);
                renegotiateTask.setmProgressDialog(mProgressDialog);

                // The fragment and dialog are attached before executeTask, so the task already
                // holds them when it starts.
                renegotiateTask.executeTask(Action.ACTION_RENEGOTIATE_VALIDATE, "renegotiationValidateCredentialsOrSerieClientV42", parameters);
            }else{
                ((RenegotiateActivity) getActivity()).showToast(getString(R.string.renegotiate_err_pass_input));
            }

        }
    };

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the view while it is pressed and restores it on release. Returning false leaves
            // the event unconsumed, so the click listener still fires.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1);
            }

            return false;
        }
    };

    private View.OnClickListener focusOnEdit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Makes the field focusable, moves the caret after the existing text, and asks for the
            // soft keyboard without forcing it.
            mPass.setFocusableInTouchMode(true);
            mPass.requestFocus();
            mPass.setSelection(mPass.getText().length());
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mPass, InputMethodManager.SHOW_IMPLICIT);
        }
    };
}
