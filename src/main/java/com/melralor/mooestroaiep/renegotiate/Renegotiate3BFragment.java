/*
 * Shows the last renegotiation step, where the student confirms identity with a document serial
 * number instead of a password. It reads the renegotiation JSON, the payment amount and the fee
 * count from the arguments, fills the summary labels, and keeps the session ID, certification flag
 * and student ID in fields. An InputFilter restricts the document field as the user types, and on
 * submit the value is checked for length and then for its full format. Only a value passing both
 * checks is sent to RenegotiateTask as a validation request, along with the shared-preference user
 * data. A zoom image opens AutoEnrollmentCedulaFragment on the back stack.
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentCedulaFragment;
import com.melralor.mooestroaiep.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Renegotiate3BFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "RENEGOTIATION EQUIFAX";

    //Componentes UI
    public static TextView mEmptyList;
    public static EditText mDocumentId;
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

        View rootView = inflater.inflate(R.layout.renegotiate_page3b_view_style_1, container, false);

        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        fragment = this;
        //displayActionBar
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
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
        ImageView mImageViewZoom = (ImageView) rootView.findViewById(R.id.image_rut_zoom);
        mImageViewZoom.setOnClickListener(onClickZoom);
        mDocumentId = (EditText) rootView.findViewById(R.id.renegotiate_document_id_edit_text);
        // The filter is installed before any text is entered, so every insertion into the field
        // passes through filterAChar.
        mDocumentId.setFilters(new InputFilter[]{filterAChar});
        mDocumentId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        TextView zVarTxtAmount = (TextView) rootView.findViewById(R.id.renegotiate_f3_amount_payment);
        TextView zVarTxtNumberFees = (TextView) rootView.findViewById(R.id.renegotiate_f3_number_fees);

        mImageFocus = (ImageView) rootView.findViewById(R.id.edit_image_focus);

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
                // other value gives "FALSE".
                if (renegotiateData.getJSONObject("detail").getString("certificationSystem").equalsIgnoreCase("OK")) {
                    zCertificationEnabled = "TRUE";
                } else {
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

        // Unlike the password step, this step leaves the document field's text in place on pause.
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mDocumentId == getView().findViewById(R.id.renegotiate_document_id_edit_text)) {
            mDocumentId = null;
        }
    }

    private View.OnClickListener goNextPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            RenegotiateActivity activity = (RenegotiateActivity) getActivity();

            // The checks run in order: blank input first, then fewer than 9 trimmed characters,
            // then the full pattern. Blank and short input show the same message. For example,
            // "A1234567" has 8 characters and fails the length check, while "123456789" passes on
            // to validateSerieRut.
            if (mDocumentId.getText().toString().trim().length() > 0) {
                if (mDocumentId.getText().toString().trim().length() < 9) {
                    activity.showToast(getString(R.string.renegotiate_err_noSerieRutNumber));
                } else if (!validateSerieRut(mDocumentId.getText().toString())) {
                    activity.showToast(getString(R.string.autoenrollment_err_invalidSerieRutNumber));
                } else {
                    HashMap<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("userId", sharedPref.getString("userId", null));
                    parameters.put("userNC", sharedPref.getString("userNC", null));
                    parameters.put("roleId", sharedPref.getString("profile", null));
                    parameters.put("userData", sharedPref.getString("userData", null));
                    parameters.put("username", sharedPref.getString("username", null));
                    // The same untrimmed document text is sent both as userIdSerie and as
                    // password.
                    parameters.put("userIdSerie", mDocumentId.getText().toString());
                    parameters.put("sessionId", zSessionId);
                    parameters.put("isCertificationSystemEnabled", zCertificationEnabled);
                    parameters.put("userFullId", zUserFullId);
                    parameters.put("password", mDocumentId.getText().toString());

                    RenegotiateTask renegotiateTask = new RenegotiateTask(getActivity());
                    renegotiateTask.setFragment(fragment);
                    renegotiateTask.setmProgressDialog(mProgressDialog);

                    // The fragment and dialog are attached before executeTask, so the task already
                    // holds them when it starts.
                    renegotiateTask.executeTask(Action.ACTION_RENEGOTIATE_VALIDATE, "renegotiationValidateCredentialsOrSerieClientV42", parameters);
                }
            } else {
                activity.showToast(getString(R.string.renegotiate_err_noSerieRutNumber));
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
            mDocumentId.setFocusableInTouchMode(true);
            mDocumentId.requestFocus();
            mDocumentId.setSelection(mDocumentId.getText().length());
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mDocumentId, InputMethodManager.SHOW_IMPLICIT);
        }
    };

    // Rejects edits whose resulting text would not match the serie/RUT pattern
    private InputFilter filterAChar = new InputFilter() {

        // Builds the text the field would hold after the edit, made of the kept prefix, the new
        // characters and the kept suffix. It then tests that text against one leading a, A or
        // digit followed by at most nine digits, so the field holds at most 10 characters.
        // Returning null accepts the source as typed, and returning "" replaces it with nothing.
        // Typing "x" into "A123" gives "A123x", so the x is dropped. For a deletion the source is
        // already empty, so returning "" still lets the deletion through.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String checkMe = source.subSequence(start, end).toString();

            String firstPart = "";
            if (dstart > 0) {
                firstPart = dest.toString().substring(0, dstart);
            }
            String textToCheck = firstPart + checkMe + dest.toString().substring(dend);

            boolean isMatching = Pattern.compile("^[aA0-9][0-9]{0,9}$").matcher(textToCheck).matches();

            return isMatching ? null : "";
        }

    };

    private boolean validateSerieRut(String input) {
        // Requires one leading a, A or digit plus 8 or 9 digits, so only 9- or 10-character values
        // pass. For example, "123456789" and "A123456789" match, but "A1234567" does not. The
        // filter's pattern allows shorter text while typing; this one demands the full length.
        return Pattern.compile("^[aA0-9][0-9]{8,9}$").matcher(input).matches();
    }

    private View.OnClickListener onClickZoom = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Replaces the content of main_container and records the change on the back stack, so
            // pressing back returns to this fragment, whose view is then rebuilt through
            // onCreateView.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, new AutoEnrollmentCedulaFragment());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };
}
