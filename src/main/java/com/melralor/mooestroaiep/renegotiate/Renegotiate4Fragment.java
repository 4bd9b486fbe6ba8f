/*
 * Shows the last confirmation step of a renegotiation and submits it when the user confirms.
 * onCreateView parses the JSON passed in the arguments and fills the question and explanation
 * texts. It also copies the session id, the certification flag, the student id and a serialized
 * detail block into fields. The confirm listener later merges those fields with values from the
 * app's shared preferences into one parameter map and starts a RenegotiateTask with it. A field
 * stays null when the arguments or the JSON lack its key, so the listener only sends what
 * onCreateView managed to read.
 */
package com.melralor.mooestroaiep.renegotiate;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Renegotiate4Fragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "RENEGOTIATION CONFIRM";
    private ActionBar mActionBar;
    /**
     * Holds this fragment so the anonymous confirm listener can hand it to the task, because
     * inside the listener this refers to the listener itself.
     */
    private Fragment fragment;
    private String urlHelp; 

    /**
     * Raw string from the RENEGOTIATE_FEES_SELECTED argument, sent unchanged as calculatedFees.
     */
    private String zRenegotiateResponseFeesSelected; 
    private String zPassword;
    private String zSessionId;
    private String zCertificationEnabled;
    private String zUserFullId;
    private String zStudentCheckingAccountInfo;
    private String zUserIdSerie;   
    private ProgressDialog mProgressDialog;
    /**
     * Parsed RENEGOTIATE_DATA. Its nested renegotiationInfo object is changed in place before part
     * of it is serialized.
     */
    private JSONObject renegotiateData;

    private View.OnClickListener goBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Dims a pressed view to half opacity and restores it on release. It returns false so the
     * event is not consumed and the click listener still fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1);
            }
            return false;
        }
    };
    private View.OnClickListener onClickConfirmPayment = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the preferences file named after the package in mode 0 (private). Each
            // getString below yields null when the key was never saved, and that null goes into
            // the map as it is.
            SharedPreferences settings = 
                    getActivity().getApplicationContext().getSharedPreferences(
                            getActivity().getApplicationContext().getPackageName(), 0);
            RenegotiateTask renegotiationTask = new RenegotiateTask(getActivity());
            // Passes in the dialog built in onCreateView, so this listener relies on onCreateView
            // having already run.
            renegotiationTask.setmProgressDialog(mProgressDialog);
            renegotiationTask.setKey("com.melralor.mooestroaiep.dashStudent");
            renegotiationTask.setFragment(fragment);
            
            HashMap<String, Object> taskParams = new HashMap<>();         
            taskParams.put("userId", 
                settings.getString("userId", null));
            taskParams.put("userNC", 
                settings.getString("userNC", null));
            taskParams.put("roleId",
                settings.getString("profile", null));
            taskParams.put("userData", 
                settings.getString("userData", null));
            taskParams.put("username", 
                settings.getString("username", null));
            
            taskParams.put("studentCheckingAccountInfo", zStudentCheckingAccountInfo);
            taskParams.put("calculatedFees", zRenegotiateResponseFeesSelected);
            taskParams.put("sessionId", zSessionId);
            taskParams.put("isCertificationSystemEnabled", zCertificationEnabled);
            taskParams.put("userFullId", zUserFullId);
            taskParams.put("password", zPassword);
            // Adds the serie only when the USER_ID_SERIE argument was present, so the key is
            // absent from the map rather than mapped to null.
            if(zUserIdSerie != null){
            	taskParams.put("userIdSerie", zUserIdSerie);
            }
            // Sends the action constant together with the RENEGOTIATION_START_UPDATE service name
            // and the collected parameters.
            renegotiationTask.executeTask(Action.ACTION_RENEGOTIATION_VALIDATE_START_TRANSACTION, 
                    RenegotiateConstants.RENEGOTIATION_START_UPDATE, taskParams);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.renegotiate_page4_view_style_1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                getActivity().getWindow().getDecorView().getWindowToken(), 0);

        fragment = this;

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.renegotiate_title);

        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // Re-wraps the title just set so it can be coloured black over its whole length, which
        // keeps it readable on the white bar set above.
        Spannable text =
                new SpannableString(mActionBar
                        .getTitle());
        text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mActionBar.setTitle(text);
   
        TextView mTitle = (TextView)rootView.findViewById(R.id.renegotiate_title_f4);
        TextView mWarningInfo = (TextView)rootView.findViewById(R.id.renegotiate_warning_info_f4);
        ImageView mConfirm = (ImageView)rootView.findViewById(R.id.renegotiate_payment_accept);
        ImageView viewBack = (ImageView)rootView.findViewById(R.id.renegotiate_f4_back);

        Bundle bundle = getArguments();

        if(bundle != null) {

            if(bundle.containsKey("HELP_URL")){
            urlHelp = bundle.getString("HELP_URL");
            }
        	
            if (bundle.containsKey("USER_ID_SERIE") ) {
            	zUserIdSerie = bundle.getString("USER_ID_SERIE");
            }
            
            String callResponse = (String) bundle.get("RENEGOTIATE_DATA");
            String dataPaymentInput = (String) bundle.get("DATA_PAYMENT_INPUT");
            String feeSelected = (String) bundle.get("FEE_SELECTED");

            zPassword = (String) bundle.get("PASSWORD_ENTERED");
            zRenegotiateResponseFeesSelected = (String) bundle.get(
                    "RENEGOTIATE_FEES_SELECTED");


            // Stays as this empty object if parsing throws.
            renegotiateData = new JSONObject();
            // A missing key throws JSONException and skips every later step in this block, leaving
            // the remaining fields null. The error is only printed.
            try {
                renegotiateData = new JSONObject(callResponse);

                mTitle.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
                        .getJSONObject("confirmationTexts").getString("questionText"));

                mWarningInfo.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
                        .getJSONObject("confirmationTexts").getString("explanationText"));
                
                // Takes the session id from the top-level detail object, while the texts and
                // student info come from detailData.detail.
                zSessionId = renegotiateData.getJSONObject("detail").getString("sessionId");
               
                
                // These two puts must run before zStudentCheckingAccountInfo is serialized below.
                // That string is built from the same detail object, so it carries
                // numberOfFeesSelected and minimumPaymentAmountSelected. Either value may be null
                // if its argument was missing.
                renegotiateData.getJSONObject("detailData")
                .getJSONObject("detail").getJSONObject("renegotiationInfo").
                put("numberOfFeesSelected", feeSelected);
                
                renegotiateData.getJSONObject("detailData")
                .getJSONObject("detail").getJSONObject("renegotiationInfo")
                .put("minimumPaymentAmountSelected",dataPaymentInput);

                // Matches without regard to case: "OK" or "ok" gives "TRUE", and any other text,
                // such as "NO", gives "FALSE". A missing key throws instead and leaves the flag
                // null.
                if (renegotiateData.getJSONObject("detail").getString("certificationSystem")
                        .equalsIgnoreCase("OK")) {
                    zCertificationEnabled = "TRUE";
                } else {
                    zCertificationEnabled = "FALSE";
                }

                zUserFullId = renegotiateData.getJSONObject("detailData").getJSONObject("detail")
                        .getJSONObject("studentInfo").getString("studentId");
                
                // Serializes the whole detailData.detail object into one JSON string for the task,
                // including the fee count and minimum payment inserted above.
                zStudentCheckingAccountInfo = renegotiateData.getJSONObject("detailData")
                        .getJSONObject("detail").toString();
               
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        mConfirm.setOnClickListener(onClickConfirmPayment);
        viewBack.setOnClickListener(goBack);
        
        
        // Attaches the press-feedback listeners only when Constants.API exceeds 10. Clicks work
        // either way.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            viewBack.setOnTouchListener(onTouch);
            mConfirm.setOnTouchListener(onTouch);
       
        }

        String message = getString(R.string.loading);
        // Makes the dialog not cancelable, so the user cannot dismiss it while the task that
        // receives it is running.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        setHasOptionsMenu(false);

        return rootView;
    }
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_autoenrollment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.menuitem_help:
            result = true;
            // Opens the address from the HELP_URL argument in whichever app handles ACTION_VIEW.
            if (urlHelp != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlHelp)));
            }
            break;
            
        case R.id.menuitem_exit:
            result = true;
            // Exit closes the whole host activity, not only this fragment.
            getActivity().finish();
            break;
            
        default:
            // Passes unhandled items to the superclass, which decides the return value.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the name before super.onCreate so the inherited screenName already holds this
        // screen's name when the base onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
