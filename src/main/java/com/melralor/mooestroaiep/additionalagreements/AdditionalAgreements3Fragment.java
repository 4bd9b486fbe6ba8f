/*
 * Third and sending page of the same flow: shows the student's name and identity document, then
 * asks for one credential chosen by the VO's certification value. "ok" shows the serial-number
 * field, and anything else shows the password field. onCreateView stores that choice in a boolean
 * flag, and both isValidData and sendData branch on it. After validation, sendData builds a
 * request map from shared preferences, the VO and the cellphone values kept by the activity's
 * fragment_1, then runs AutoEnrollmentTask with action AA_SEND_DATA. onCreate picks the screen
 * name from the same certification value before calling super.
 */
package com.melralor.mooestroaiep.additionalagreements;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.additionalagreements.model.AdditionalAgreementsVO;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentDialog;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentTask;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AdditionalAgreements3Fragment extends FragmentMelralor {
    private static final String SCREEN_NAME_CERT = "ADDITIONAL AGREEMENTS EQUIFAX";
    private static final String SCREEN_NAME_PASS = "ADDITIONAL AGREEMENTS CREDENTIALS";
    private ActionBar mActionBar;
    private LinearLayout mRutContainer;
    private LinearLayout mCredentialsContainer;
    private EditText mRutSerieNumber;
    private EditText mPassword;
    private AdditionalAgreementsVO mAdditionalAgreementsVO;
    private HashMap<String, Object> content;
    private TextView mDescription;
    /**
     * Static and shared by all instances; each onCreateView replaces it with a new dialog, and the
     * current one is handed to AutoEnrollmentTask.
     */
    public static ProgressDialog mProgressDialog;
    private SharedPreferences user;
    /**
     * True when the VO's certification is "ok": serial-number mode. False is password mode, and it
     * stays false until onCreateView finds a VO.
     */
    public boolean equifaxValidation;
    /**
     * This field and saveDataCheckPassword are written only by isValidData on success, and
     * sendData reads them straight after.
     */
    public String saveDataCheckRutSerieNumber;
    public String saveDataCheckPassword;
    private AlertDialog.Builder alert;

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha((float) 0.5);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha((float) 1.0);
            }
            return false;
        }
    };

    private View.OnClickListener goBack = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }
    };

    private View.OnClickListener sendData = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Nothing is sent unless isValidData passes; that call also fills the saveData field
            // the chosen branch below sends.
            if (isValidData()) {
                AdditionalAgreements1Fragment additionalAgreements1fragment = AdditionalAgreementsActivity.fragment_1;
                HashMap<String, Object> params = new HashMap<>();
                // The stored "userData" string is converted with MelralorStrtoJSONObj; missing
                // preference keys put null values in the map.
                params.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(user.getString("userData",null)));
                params.put("userId", user.getString("userId", null));
                params.put("roleId", user.getString("profile", null));
                params.put("userNC", user.getString("userNC", null));
                params.put("lang", "es");
                params.put("sessionId", mAdditionalAgreementsVO.getSessionId());
                params.put("userIdRut", mAdditionalAgreementsVO.getStudentIdentityDocument());

                // The cellphone fields from page 1 hold the marker "EMPTY" (any case) when no
                // number was given; these are sent as JSONObject.NULL so the request carries a
                // JSON null instead of the marker.
                params.put("cellphone", additionalAgreements1fragment.saveDataStuCellphone.equalsIgnoreCase("EMPTY")? JSONObject.NULL: additionalAgreements1fragment.saveDataStuCellphone);
                params.put("codeCellphone", additionalAgreements1fragment.saveDataStuCellphoneAC.equalsIgnoreCase("EMPTY")? JSONObject.NULL: additionalAgreements1fragment.saveDataStuCellphoneAC);
                // Serial-number mode sends only serieRut; password mode sends the stored username
                // and the typed password.
                if (equifaxValidation) {
                    params.put("serieRut", saveDataCheckRutSerieNumber);
                }
                else{
                    params.put("userName", user.getString("username", null));
                    params.put("password", saveDataCheckPassword);
                }
                // The task receives the static progress dialog and this fragment; the key and the
                // "additionalAgreementsSendDataClient" name go with the AA_SEND_DATA action.
                AutoEnrollmentTask task = new AutoEnrollmentTask(getActivity(), mProgressDialog);
                task.setKey("com.melralor.mooestroaiep.dashStudent");
                task.setFragment(AdditionalAgreements3Fragment.this);
                task.executeTask(Action.AA_SEND_DATA, "additionalAgreementsSendDataClient", params);
            }
        }
    };

    private View.OnClickListener loadDialog = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Opened from the info icon next to the document field; shows an AutoEnrollmentDialog
            // under the tag "DNI".
            AutoEnrollmentDialog myFragment = new AutoEnrollmentDialog();
            myFragment.show(getFragmentManager(), "DNI");
        }
    };

    /**
     * Builds the text the edit would produce by replacing dest's [dstart, dend) with the inserted
     * source. It accepts the edit (returns null) only if that whole text is one 'a', 'A' or digit
     * followed by at most nine digits, and otherwise returns "" to drop the insertion. Example:
     * "A12" plus "3" gives "A123", accepted; typing "B", or "A" after "12", is rejected. For a
     * deletion the source is already empty, so returning "" still lets the deletion happen.
     */
    private InputFilter filterAChar = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int i;
            String destText = dest.toString();
            String inserted = source.subSequence(start, end).toString();
            String result;
            if(dstart>0){result=destText.substring(0, dstart)+inserted+destText.substring(dend);}
            else{result=inserted+destText.substring(dend);}
            Pattern ps = Pattern.compile("^[aA0-9][0-9]{0,9}$");
            Matcher ms = ps.matcher(result);
            if(ms.matches()){i = 1;}else{i = 0;}
            return i==0?"":null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.additional_agreements_page3_view_style_1, container, false);
        root.setBackgroundColor(getResources().getColor(R.color.white));

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        mActionBar.setTitle(R.string.autoenrollment_title);
        // Preferences file named after the package; sendData reads the user values from it.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        TextView subheaderTitle = (TextView) root.findViewById(R.id.subheader_titleTV);
        TextView subheaderSubtitle = (TextView) root.findViewById(R.id.subheader_subtitleTV);
        subheaderTitle.setText(R.string.autoenrollment_subheader_title);
        subheaderSubtitle.setText(AutoEnrollmentTask.enrollmentMessage);

        TextView studentName = (TextView) root.findViewById(R.id.autoenrollment_nameTV);
        TextView studentRut = (TextView) root.findViewById(R.id.autoenrollment_rutTV);
        ImageView dniinfo = (ImageView) root.findViewById(R.id.autoenrollment_dni_info);
        ImageView creditSmall = (ImageView) root.findViewById(R.id.autoenrollment_discountIV);
        mRutContainer = (LinearLayout) root.findViewById(R.id.autoenrollment_rut_container);
        mCredentialsContainer = (LinearLayout) root.findViewById(R.id.autoenrollment_credentials_container);
        mRutSerieNumber = (EditText) root.findViewById(R.id.autoenrollment_nro_serieET);
        mPassword = (EditText) root.findViewById(R.id.autoenrollment_passwordET);
        ImageView goBackImageView = (ImageView) root.findViewById(R.id.autoenrollment_back);
        Button goNextPageButton = (Button) root.findViewById(R.id.autoenrollment_next);
        if(Constants.API>Build.VERSION_CODES.GINGERBREAD_MR1){
            goBackImageView.setOnTouchListener(onTouch);
            goNextPageButton.setOnTouchListener(onTouch);
        }
        dniinfo.setOnClickListener(loadDialog);
        goBackImageView.setOnClickListener(goBack);
        goNextPageButton.setOnClickListener(sendData);
        // The filter caps the field at ten characters of the allowed shape; the visible-password
        // variation keeps typed characters shown.
        mRutSerieNumber.setFilters(new InputFilter[]{filterAChar});
        mRutSerieNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // The indeterminate dialog shows the sending message while the task runs.
        mProgressDialog= new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.autoenrollment_sending));
        mProgressDialog.setIndeterminate(true);

        Bundle bundle;
        if ((bundle = getArguments()) != null) {
            content = (HashMap<String, Object>) bundle.get("com.melralor.mooestroaiep.content");
            if ((mAdditionalAgreementsVO = (AdditionalAgreementsVO)content.get("additional")) != null) {
                studentName.setText(mAdditionalAgreementsVO.getStudentName());
                studentRut.setText(mAdditionalAgreementsVO.getStudentIdentityDocument());
                // Compared case-insensitively; exactly one of the two input containers is left
                // visible, and the flag is set to match.
                if (mAdditionalAgreementsVO.getCertification().equalsIgnoreCase("ok")) {
                    mCredentialsContainer.setVisibility(View.GONE);
                    mRutContainer.setVisibility(View.VISIBLE);
                    equifaxValidation = true;
                } else {
                    mRutContainer.setVisibility(View.GONE);
                    mCredentialsContainer.setVisibility(View.VISIBLE);
                    equifaxValidation = false;
                }
            }
        }
        mDescription = (TextView)root.findViewById(R.id.additional_resume_tv);
        mDescription.setText(mAdditionalAgreementsVO.getMessageDescription());

        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle;
        // Reads the same bundle as onCreateView, because the screen name must be chosen before
        // super.onCreate; with no VO, screenName is left unchanged.
        if ((bundle = getArguments()) != null) {
            content = (HashMap<String, Object>) bundle.get("com.melralor.mooestroaiep.content");
            if ((mAdditionalAgreementsVO = (AdditionalAgreementsVO)content.get("additional")) != null) {
                if (mAdditionalAgreementsVO.getCertification().equalsIgnoreCase("ok")) {
                    screenName = SCREEN_NAME_CERT;
                } else {
                    screenName = SCREEN_NAME_PASS;
                }
            }
        }
        super.onCreate(savedInstanceState);

    }

    /**
     * Serial-number mode shows the empty-input message for empty input and the invalid message for
     * fewer than 9 characters or a regex failure; only valid input is copied to
     * saveDataCheckRutSerieNumber. Password mode accepts any non-empty text. The keyboard is
     * hidden only on success. Toasts and hideKeyboard need the host to be an
     * AdditionalAgreementsActivity.
     */
    private boolean isValidData() {
        boolean validation = true;
        AdditionalAgreementsActivity activity = (AdditionalAgreementsActivity)getActivity();


        if (equifaxValidation) {
            if (mRutSerieNumber.getText().length() == 0){
                activity.showToast(getString(R.string.autoenrollment_err_noSerieRutNumber));
                validation=false;
            }
            else if (mRutSerieNumber.getText().length() < 9){
                activity.showToast(getString(R.string.autoenrollment_err_invalidSerieRutNumber));
                validation=false;
            }
            else if (!validateSerieRut(mRutSerieNumber.getText().toString())){
                activity.showToast(getString(R.string.autoenrollment_err_invalidSerieRutNumber));
                validation=false;
            }

            else {
                saveDataCheckRutSerieNumber = mRutSerieNumber.getText().toString();

            }
        }
        else {
            if (mPassword.getText().length() == 0){
                activity.showToast(getString(R.string.autoenrollment_err_noPassword));
                validation=false;
            }
            else {
                saveDataCheckPassword = mPassword.getText().toString();
            }
        }
        if (validation) activity.hideKeyboard();

        return  validation;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes sure the action bar is visible each time this page resumes.
        mActionBar.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mProgressDialog = null;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_autoenrollment, menu);
        menu.removeItem(R.id.menuitem_help);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_exit:
                getActivity().finish();
                return true;
            case R.id.menuitem_help:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stricter than the input filter: after the first character ('a', 'A' or a digit) it needs
     * exactly 8 or 9 digits, so 9–10 characters in all. "123456789" and "a123456789" pass, and
     * "A1234567" fails.
     */
    private boolean validateSerieRut(String serieRut) {
        Pattern ps = Pattern.compile("^[aA0-9][0-9]{8,9}$");
        Matcher ms = ps.matcher(serieRut);
        if (!ms.matches()) {
            return false;
        }
        return true;
    }
}
