/*
 * Drives the auto-enrollment and additional-agreements network calls and turns each JSON reply
 * into screen changes. A caller builds the task, sets the fragment, dashboard fragment, nudge or
 * nudge dialog that the Action needs, then calls executeTask. executeTask stores the Action,
 * starts the request through callMashup and shows a loading indicator. When the reply arrives,
 * mashupFinishedWithResponse switches on that same stored Action to parse the payload, update the
 * static enrollmentStatus and enrollmentMessage, start an activity, swap fragments or show an
 * error dialog. The error callbacks use the stored Action again to pick which indicator to close,
 * while getAutoEnrollment and getAdditionalAgreements map the JSON data blocks into value objects.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.additionalagreements.AdditionalAgreements3Fragment;
import com.melralor.mooestroaiep.additionalagreements.AdditionalAgreementsActivity;
import com.melralor.mooestroaiep.additionalagreements.AdditionalAgreementsFinishedFragment;
import com.melralor.mooestroaiep.additionalagreements.model.AdditionalAgreementsVO;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.autoenrollment.model.AreaCodePhoneVO;
import com.melralor.mooestroaiep.autoenrollment.model.AutoEnrollmentVO;
import com.melralor.mooestroaiep.autoenrollment.model.DiscountDataVO;
import com.melralor.mooestroaiep.autoenrollment.model.PaymentDataVO;
import com.melralor.mooestroaiep.home.DashboardStudentFragment;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of MelralorTask. The dialog, showError, response and context fields, and callMashup,
 * getStringFromJSON, getContext and showToast, come from that superclass. The callbacks branch on
 * the action field written by executeTask, so one instance should carry one request at a time.
 * Starting a second Action on the same instance before the first reply arrives would send that
 * reply through the wrong branch.
 */
public class AutoEnrollmentTask extends MelralorTask {
    /**
     * Stored by setKey; nothing else in this class reads it.
     */
    private String key;
    /**
     * Copied into showError at the start of every executeTask. The sending and document cases then
     * overwrite showError with true, so this flag only matters for GET_DATA,
     * GET_AUTOENROLLMENT_STATUS and AA_GET_DATA.
     */
    private boolean forceRefresh;
    /**
     * Written at the start of executeTask. Every callback, and also showProgressBar and
     * hideProgressBar, reads it to pick the branch for the request in flight.
     */
    private Action action;
    /**
     * Static, so one value is shared by all instances and by any code reading
     * AutoEnrollmentTask.enrollmentStatus. It receives the server's btnStatus or newBtnStatus,
     * "NOK" when the status call answers NOK, "2" after a successful SEND_DATA and "5" after a
     * successful AA_SEND_DATA.
     */
    public static String enrollmentStatus;
    /**
     * Static companion of enrollmentStatus; only the OK reply of GET_AUTOENROLLMENT_STATUS writes
     * it, taking the value from btnMessage.
     */
    public static String enrollmentMessage;
    /**
     * Screen that issued the request. Its concrete class decides between the static progress
     * dialog and a new dialog, and between updating it in place and launching an activity.
     * executeTask dereferences it for GET_SUMMARY and AA_GET_DOCUMENT, and several reply branches
     * do too, so setFragment must come first for those Actions.
     */
    private Fragment fragment;
    /**
     * Dashboard updated by the GET_AUTOENROLLMENT_STATUS, GET_DATA and AA_GET_DATA replies. Only
     * the GET_DATA and AA_GET_DATA NOK paths check it for null.
     */
    private DashboardStudentFragment dashboardStudentFragment;
    /**
     * Put unchanged into the AutoEnrollmentActivity content map on a successful GET_DATA.
     */
    private NotificationVO nudge;
    /**
     * Dismissed once a successful GET_DATA has launched AutoEnrollmentActivity; left open when
     * null or on any other outcome.
     */
    private DialogFragment nudgeDialogFragment;

    /**
     * Leaves the inherited dialog field as the superclass set it; use this when the Action will
     * create its own indicator.
     */
    public AutoEnrollmentTask(Context context) {
        super(context);
    }

    /**
     * Stores an existing ProgressDialog in the inherited dialog field so the error callbacks can
     * dismiss it. The branches of executeTask that build a new ProgressDialog overwrite it once
     * callMashup returns true: GET_DATA, AA_GET_DATA, and GET_SUMMARY or AA_GET_DOCUMENT when
     * issued from any fragment other than the matching finished fragment.
     */
    public AutoEnrollmentTask(Context context, ProgressDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    /**
     * Records the Action, sets showError and starts the request. An indicator appears only when
     * callMashup returns true, so a request that does not start leaves nothing on screen to
     * dismiss. Returns false for every Action, whatever callMashup returned. An Action with no
     * case here starts no request.
     */
    @Override
    public boolean executeTask(Action action, String endpoint, HashMap<String, Object> requestParams) {
        this.action = action;
        // Default for the read-only actions; each sending or document case below sets showError to
        // true again.
        this.showError = forceRefresh;
        switch (action){
            case GET_DATA:
                // Blocking, non-cancelable dialog stored in the dialog field, so
                // mashupFinishedWithError and mashupNetworkError can dismiss it.
                if(callMashup(endpoint, requestParams)) {
                    dialog = new ProgressDialog(getContext());
                    dialog.setCancelable(false);
                    dialog.setMessage(getContext().getString(R.string.loading));
                    dialog.show();
                }
                break;
            case SEND_DATA:
            case SEND_DATA_WEBPAY:
                this.showError = true;
                // showProgressBar has a branch for SEND_DATA only, so for SEND_DATA_WEBPAY this
                // call shows nothing.
                if(callMashup(endpoint, requestParams)) showProgressBar();
                break;
            case GET_SUMMARY:
                this.showError = true;
                // Inside AutoEnrollmentFinishedFragment the request reuses that fragment's static
                // progress dialog. From any other screen a fresh dialog is built, because the
                // reply will open a new activity instead of updating this screen.
                if(callMashup(endpoint, requestParams)){
                    if(this.fragment.getClass().equals(AutoEnrollmentFinishedFragment.class)){
                        showProgressBar();
                    }else {
                        dialog = new ProgressDialog(getContext());
                        dialog.setCancelable(false);
                        dialog.setMessage(getContext().getString(R.string.loading));
                        dialog.show();
                    }

                }
                break;
            case GET_AUTOENROLLMENT_STATUS:
                // Background status check: it shows no indicator, only writes a verbose log line
                // when the request starts.
                if (callMashup(endpoint, requestParams)) {
                    Log.v("GETAESTATUS", "GETTING AUTOENROLLMENT STATUS");
                }
                break;
            case AA_GET_DATA:
                // Same loading dialog as GET_DATA, for the additional-agreements data request.
                if(callMashup(endpoint, requestParams)) {
                    dialog = new ProgressDialog(getContext());
                    dialog.setCancelable(false);
                    dialog.setMessage(getContext().getString(R.string.loading));
                    dialog.show();
                }
                break;
            case AA_SEND_DATA:
                this.showError = true;
                // For AA_SEND_DATA, showProgressBar shows AdditionalAgreements3Fragment's static
                // dialog.
                if(callMashup(endpoint, requestParams)) showProgressBar();
                break;
            case AA_GET_DOCUMENT:
                this.showError = true;
                // Mirrors GET_SUMMARY for the additional-agreements flow, keyed on
                // AdditionalAgreementsFinishedFragment.
                if(callMashup(endpoint, requestParams)){
                    if(this.fragment.getClass().equals(AdditionalAgreementsFinishedFragment.class)){
                        showProgressBar();
                    }else {
                        dialog = new ProgressDialog(getContext());
                        dialog.setCancelable(false);
                        dialog.setMessage(getContext().getString(R.string.loading));
                        dialog.show();
                    }

                }
                break;
        }

        return false;
    }

    /**
     * Runs after the superclass has processed the reply and does nothing when response is null.
     * Each case reads a status string: "OK" is success, and "NOK" is a server rejection shown with
     * its message. "RET", handled only by the three send actions, closes the current activity. Any
     * other status, or a JSONException, shows the defaultError string.
     */
    @Override
    public void mashupFinishedWithResponse(Object message) throws MelralorException {
        super.mashupFinishedWithResponse(message);
        if (response != null) {
            switch (action){
                //Response for autoenrollment status
                case GET_AUTOENROLLMENT_STATUS:
                    // On OK the button state and text go into the static fields before
                    // dynamicButton runs, so the dashboard redraws from the new values. On NOK the
                    // auto-enrollment container is hidden with INVISIBLE, which keeps its layout
                    // space.
                    try {
                        JSONObject responseObject = response.getJSONObject("response");
                        // A missing or non-object "response" key makes getJSONObject throw
                        // JSONException, and the catch block below then shows the default error.
                        String status = responseObject!= null ? responseObject.getString("status") : "ERR";
                        switch (status){
                            case "OK":
                                // btnStatus and btnMessage get "" as the default argument, so an
                                // OK reply without them stores empty strings.
                                String btnStatus = getStringFromJSON(responseObject, "btnStatus", "");
                                String btnMessage = getStringFromJSON(responseObject, "btnMessage", "");
                                enrollmentStatus = btnStatus;
                                enrollmentMessage = btnMessage;
                                dashboardStudentFragment.dynamicButton();
                                break;
                            case "NOK":
                                enrollmentStatus = "NOK";
                                dashboardStudentFragment.mAutoEnrollmentContainer.setVisibility(View.INVISIBLE);
                                break;
                            default:
                                showErrorAutoenrollment(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorAutoenrollment(getContext().getString(R.string.defaultError));
                    }
                    break;
                //Response for Get Data complete
                case GET_DATA:
                    // On OK, builds the AutoEnrollmentVO from enrollmentData, adds the top-level
                    // flags and ids, then launches AutoEnrollmentActivity for a result.
                    try {
                        JSONObject responseObject = response.getJSONObject("response");
                        String status = responseObject!= null ? responseObject.getString("status") : "ERR";
                        AutoEnrollmentVO autoEnrollment;
                        switch (status){
                            case "OK":
                                // getJSONObject throws when enrollmentData is absent, so the reply
                                // ends in the generic error instead of producing an empty VO.
                                JSONObject enrollmentData = responseObject.getJSONObject("enrollmentData");
                                String certification = getStringFromJSON(responseObject, "certification", "");
                                String sessionId = getStringFromJSON(responseObject, "sessionId", "");
                                autoEnrollment = getAutoEnrollment(enrollmentData);
                                // webPayAvailable and descuentos_online get "NOK" as the default
                                // argument, while certification and sessionId get "".
                                autoEnrollment.setWebPayAvailable(getStringFromJSON(responseObject, "webPayAvailable", "NOK"));
                                autoEnrollment.setOnlineDiscount(getStringFromJSON(responseObject, "descuentos_online", "NOK"));
                                autoEnrollment.setCertification(certification);
                                autoEnrollment.setSessionId(sessionId);
                                // Start Activity
                                Intent intent = new Intent(context, AutoEnrollmentActivity.class);
                                // The activity receives all its inputs in this serializable map
                                // under a single extra key. "flow" set to "all" distinguishes it
                                // from the "end" maps built by the summary and document replies.
                                HashMap<String, Object> content = new HashMap<>();
                                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                                content.put("autoenrollment", autoEnrollment);
                                content.put("flow", "all");
                                content.put("com.melralor.mooestroaiep.nudges", nudge);
                                intent.putExtra("com.melralor.mooestroaiep.content", content);
                                ((ActivityMelralor) context).startActivityForResult(intent, 300);
                                // The nudge dialog is closed only after the activity has been
                                // requested, so on a NOK, unknown status or JSON error it stays
                                // open.
                                if(nudgeDialogFragment != null){
                                    nudgeDialogFragment.dismiss();
                                }
                                break;
                            case "NOK":
                                // Example: {"status":"NOK","newBtnStatus":"2","message":"m"} sets
                                // enrollmentStatus to "2", redraws the button, reloads
                                // auto-enrollment data, then shows "m". With newBtnStatus missing
                                // or empty, the status is left alone and only the dialog appears.
                                // This local key shadows the field of the same name.
                                String key = getStringFromJSON(responseObject, "newBtnStatus", "");
                                if(!key.isEmpty()){
                                    enrollmentStatus = key;
                                    if(dashboardStudentFragment != null){
                                        if(key.equalsIgnoreCase("2")){
                                            dashboardStudentFragment.dynamicButton();
                                            dashboardStudentFragment.loadAutoEnrollment();
                                        }else{
                                            dashboardStudentFragment.dynamicButton();
                                        }
                                    }
                                }
                                String errorMessage;
                                // defaultError is passed as the default argument for a reply
                                // without "message".
                                errorMessage = getStringFromJSON(responseObject,"message",getContext().getString(R.string.defaultError));
                                showErrorAutoenrollment(errorMessage);
                                break;
                            default:
                                showErrorAutoenrollment(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorAutoenrollment(getContext().getString(R.string.defaultError));
                    }
                    break;
                //Response for Send Data complete
                case SEND_DATA:
                    // The progress dialog is closed before parsing, so it disappears on every
                    // outcome, including JSON errors.
                    hideProgressBar();
                    try {
                        JSONObject responseObject = response.getJSONObject("response");
                        String status = responseObject!= null ? responseObject.getString("status") : "ERR";
                        switch (status){
                            case "OK":
                                // This branch casts the context to AutoEnrollmentActivity to read
                                // that activity's nudge. The analytics label is prefixed with the
                                // nudge gTag and "||" when a nudge exists; a gTag of "t" gives
                                // "t||" followed by the step text.
                                AutoEnrollmentActivity activity = (AutoEnrollmentActivity) getContext();
                                NotificationVO nudge = activity.nudge;
                                GaEvent event = new GaEvent("Enrollment Interaction",
                                        "Enrollment Step 6 -\u00a0Payment initialized",
                                        (nudge != null ? nudge.getgTag() + "||" : "") + "Enrollment Step 6 -\u00a0Payment initialized",
                                        null, "Application");
                                MelralorApp.sendEvent(event);
                                // A successful submission sets the shared status to "2" before the
                                // screen changes.
                                enrollmentStatus = "2";
                                FragmentManager fuxFragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                                FragmentTransaction fuxTransaction = fuxFragmentManager.beginTransaction();
                                AutoEnrollmentFinishedFragment autoEnrollmentFinishedFragment = new AutoEnrollmentFinishedFragment();
                                // Only a request from AutoEnrollment5Fragment forwards that
                                // fragment's arguments; from anywhere else the finished fragment
                                // starts with no arguments.
                                if(this.fragment.getClass().equals(AutoEnrollment5Fragment.class)){
                                    autoEnrollmentFinishedFragment.setArguments(this.fragment.getArguments());
                                }
                                // Replaces the main container under tag "FF" and pushes the change
                                // onto the back stack, so Back returns to the previous step.
                                fuxTransaction.replace(R.id.main_container, autoEnrollmentFinishedFragment, "FF");
                                fuxTransaction.addToBackStack("FF");
                                fuxTransaction.commit();
                                // commit only schedules the transaction; running pending
                                // transactions here attaches the finished fragment before this
                                // callback returns.
                                fuxFragmentManager.executePendingTransactions();
                                break;
                            case "NOK":
                                String errorMessage = getStringFromJSON(responseObject,"message",getContext().getString(R.string.defaultError));
                                showErrorAutoenrollment(errorMessage);
                                break;
                            case "RET":
                                // RET hands the server message back, as the "message" extra, to
                                // the activity that started this one. 300 is passed as the result
                                // code, then the current activity closes.
                                Activity mactivity = (Activity) getContext();
                                Intent data = new Intent();
                                data.putExtra("message", getStringFromJSON(responseObject,"message",getContext().getString(R.string.defaultError)));
                                mactivity.setResult(300, data);
                                mactivity.finish();
                                break;
                            default:
                                showErrorAutoenrollment(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorAutoenrollment(getContext().getString(R.string.defaultError));
                    }
                    break;
                //Response for Send Data with WebPay complete
                case SEND_DATA_WEBPAY:
                    // SEND_DATA_WEBPAY shares the response handling of SEND_DATA, but on OK it
                    // hands off to the payment page instead of swapping fragments.
                    hideProgressBar();
                    try {
                        JSONObject responseObject = response.getJSONObject("response");
                        String status = responseObject!= null ? responseObject.getString("status") : "ERR";
                        switch (status){
                            case "OK":
                                // redirectURL defaults to "". It reaches startWebPay only when the
                                // issuing fragment is AutoEnrollment5Fragment; from any other
                                // fragment, OK changes nothing on screen.
                                String url = getStringFromJSON(responseObject, "redirectURL", "");
                                if(this.fragment.getClass().equals(AutoEnrollment5Fragment.class)){
                                    AutoEnrollmentActivity autoEnrollmentActivity = (AutoEnrollmentActivity) getContext();
                                    NotificationVO notification = autoEnrollmentActivity.nudge;
                                    GaEvent event = new GaEvent("Enrollment Interaction", "Enrollment Step 6 -\u00a0Payment initialized",
                                            (notification != null ? notification.getgTag() + "||" : "") + "Enrollment Step 6 -\u00a0Payment initialized",
                                            null, "Application");
                                    MelralorApp.sendEvent(event);
                                    AutoEnrollment5Fragment autoEnrollment5Fragment = (AutoEnrollment5Fragment) this.fragment;
                                    autoEnrollment5Fragment.startWebPay(url);
                                }
                                break;
                            case "NOK":
                                String errorMessage = getStringFromJSON(responseObject,"message",getContext().getString(R.string.defaultError));
                                showErrorAutoenrollment(errorMessage);
                                break;
                            case "RET":
                                // Same RET handling as SEND_DATA: result code 300 with the message
                                // extra, then finish.
                                Activity mactivity = (Activity) getContext();
                                Intent data = new Intent();
                                data.putExtra("message", getStringFromJSON(responseObject,"message",getContext().getString(R.string.defaultError)));
                                mactivity.setResult(300, data);
                                mactivity.finish();
                                break;
                            default:
                                showErrorAutoenrollment(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorAutoenrollment(getContext().getString(R.string.defaultError));
                    }
                    break;
                case GET_SUMMARY:
                    // Only the finished fragment showed a static progress dialog for this request;
                    // from any other screen this callback dismisses nothing.
                    if(this.fragment.getClass().equals(AutoEnrollmentFinishedFragment.class)){
                        hideProgressBar();
                    }
                    try {
                        // Unlike the other actions, the summary reply is read from
                        // "autoEnrollmentGetSummaryClient" rather than from "response".
                        JSONObject responseObject = response.getJSONObject("autoEnrollmentGetSummaryClient");
                        String status = responseObject!= null ? responseObject.getString("status") : "ERR";
                        switch (status){
                            case "OK":
                                String fileUrl = getStringFromJSON(responseObject, "fileUrl", "");
                                String observation = getStringFromJSON(responseObject, "observation", "");
                                // The same fileUrl, observation and flow "end" map is built on
                                // both paths. Inside the finished fragment it is wrapped in a
                                // Bundle and passed to loadDocuments. Elsewhere it opens a new
                                // AutoEnrollmentActivity with startActivity, so no result comes
                                // back.
                                if(this.fragment.getClass().equals(AutoEnrollmentFinishedFragment.class)){
                                    Bundle mbundle =  new Bundle();
                                    HashMap<String, Object> content = new HashMap<>();
                                    content.put("fileUrl", fileUrl);
                                    content.put("observation", observation);
                                    content.put("flow", "end");
                                    mbundle.putSerializable("com.melralor.mooestroaiep.content", content);
                                    AutoEnrollmentFinishedFragment fragment =  (AutoEnrollmentFinishedFragment) this.fragment;
                                    fragment.loadDocuments(mbundle);
                                }else{
                                    Activity mactivity = (Activity) getContext();
                                    Intent intent1 = new Intent(mactivity, AutoEnrollmentActivity.class);
                                    HashMap<String, Object> content = new HashMap<>();
                                    content.put("fileUrl", fileUrl);
                                    content.put("observation", observation);
                                    content.put("flow", "end");
                                    intent1.putExtra("com.melralor.mooestroaiep.content", content);
                                    mactivity.startActivity(intent1);
                                }
                                break;
                            case "NOK":
                                String errorMessage = getStringFromJSON(responseObject,"message",getContext().getString(R.string.defaultError));
                                showErrorAutoenrollment(errorMessage);
                                break;
                            // An unknown status or a JSON error in the summary is shown as a toast
                            // rather than as a blocking dialog.
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    break;
                //Response for Get Data complete
                case AA_GET_DATA:
                    try {
                        // Same shape as GET_DATA, but it reads additionalAgreementsData and
                        // launches AdditionalAgreementsActivity for a result with request code
                        // 300.
                        JSONObject responseObject = response.getJSONObject("response");
                        String status = responseObject!= null ? responseObject.getString("status") : "ERR";
                        AdditionalAgreementsVO additionalAgreements;
                        switch (status){
                            case "OK":
                                JSONObject additionalData = responseObject.getJSONObject("additionalAgreementsData");
                                String certification = getStringFromJSON(responseObject, "certification", "");
                                String sessionId = getStringFromJSON(responseObject, "sessionId", "");
                                additionalAgreements = getAdditionalAgreements(additionalData);
                                // messageInfo is read straight from the data block; when it is
                                // absent the description is "".
                                additionalAgreements.setMessageDescription(additionalData.has("messageInfo") ? additionalData.getString("messageInfo") : "");
                                additionalAgreements.setCertification(certification);
                                additionalAgreements.setSessionId(sessionId);
                                // Start Activity
                                Intent intent = new Intent(context, AdditionalAgreementsActivity.class);
                                HashMap<String, Object> content = new HashMap<>();
                                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                                content.put("additional", additionalAgreements);
                                content.put("flow", "all");
                                intent.putExtra("com.melralor.mooestroaiep.content", content);
                                ((ActivityMelralor) context).startActivityForResult(intent, 300);
                                break;
                            case "NOK":
                                // Same newBtnStatus handling as the GET_DATA NOK case, including
                                // the dashboard reload for "2".
                                String key = getStringFromJSON(responseObject, "newBtnStatus", "");
                                if(!key.isEmpty()){
                                    enrollmentStatus = key;
                                    if(dashboardStudentFragment != null){
                                        if(key.equalsIgnoreCase("2")){
                                            dashboardStudentFragment.dynamicButton();
                                            dashboardStudentFragment.loadAutoEnrollment();
                                        }else{
                                            dashboardStudentFragment.dynamicButton();
                                        }
                                    }
                                }
                                String errorMessage;
                                errorMessage = getStringFromJSON(responseObject,"message",getContext().getString(R.string.defaultError));
                                showErrorAutoenrollment(errorMessage);
                                break;
                            default:
                                showErrorAutoenrollment(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorAutoenrollment(getContext().getString(R.string.defaultError));
                    }
                    break;
                //Response for Send Data complete
                case AA_SEND_DATA:
                    // Closes AdditionalAgreements3Fragment's static dialog before parsing, so it
                    // is gone on every outcome.
                    hideProgressBar();
                    try {
                        JSONObject responseObject = response.getJSONObject("response");
                        String status = responseObject!= null ? responseObject.getString("status") : "ERR";
                        switch (status){
                            case "OK":
                                // A successful agreements submission sets the shared status to
                                // "5".
                                enrollmentStatus = "5";
                                FragmentManager fuxFragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                                FragmentTransaction fuxTransaction = fuxFragmentManager.beginTransaction();
                                AdditionalAgreementsFinishedFragment additionalAgreementsFinishedFragment = new AdditionalAgreementsFinishedFragment();
                                // Only from AdditionalAgreements3Fragment: that fragment's own
                                // arguments Bundle receives a new content map and is handed to the
                                // finished fragment. The map holds url from fileUrl, flow "end",
                                // and message, with additional_tag_finished_detail_start as its
                                // default argument. Any earlier content map under that key is
                                // replaced.
                                if(this.fragment.getClass().equals(AdditionalAgreements3Fragment.class)){
                                    Bundle bundle = this.fragment.getArguments();
                                    HashMap<String,Object> mHashMap = new HashMap<>();
                                    mHashMap.put("url", getStringFromJSON(responseObject, "fileUrl", ""));
                                    mHashMap.put("flow", "end");
                                    mHashMap.put("message", getStringFromJSON(responseObject,"message",getContext().getString(R.string.additional_tag_finished_detail_start)));
                                    bundle.putSerializable("com.melralor.mooestroaiep.content", mHashMap);
                                    additionalAgreementsFinishedFragment.setArguments(bundle);
                                }
                                // Same replace, back stack and immediate execution as the
                                // SEND_DATA success, here for the agreements finished screen.
                                fuxTransaction.replace(R.id.main_container, additionalAgreementsFinishedFragment, "FF");
                                fuxTransaction.addToBackStack("FF");
                                fuxTransaction.commit();
                                fuxFragmentManager.executePendingTransactions();
                                break;
                            case "NOK":
                                String errorMessage = getStringFromJSON(responseObject,"message",getContext().getString(R.string.defaultError));
                                showErrorAutoenrollment(errorMessage);
                                break;
                            case "RET":
                                Activity mactivity = (Activity) getContext();
                                Intent data = new Intent();
                                data.putExtra("message", getStringFromJSON(responseObject,"message",getContext().getString(R.string.defaultError)));
                                mactivity.setResult(300, data);
                                // RET closes the agreements activity and returns the message with
                                // result code 300, as in the enrollment send actions.
                                mactivity.finish();
                                break;
                            default:
                                showErrorAutoenrollment(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorAutoenrollment(getContext().getString(R.string.defaultError));
                    }
                    break;
                case AA_GET_DOCUMENT:
                    // Same indicator rule as GET_SUMMARY: only the finished fragment has a static
                    // dialog to close here.
                    if(this.fragment.getClass().equals(AdditionalAgreementsFinishedFragment.class)){
                        hideProgressBar();
                    }
                    try {
                        JSONObject responseObject = response.getJSONObject("response");
                        String status = responseObject!= null ? responseObject.getString("status") : "ERR";
                        switch (status){
                            case "OK":
                                String fileUrl = getStringFromJSON(responseObject, "fileUrl", "");
                                // The two destinations use different keys for the document. The
                                // finished fragment receives "fileUrl". The new
                                // AdditionalAgreementsActivity receives "url" and a message, with
                                // additional_tag_finished_detail_start as its default argument.
                                // Code reading these maps must use the matching keys.
                                if(this.fragment.getClass().equals(AdditionalAgreementsFinishedFragment.class)){
                                    Bundle mbundle =  new Bundle();
                                    HashMap<String, Object> content = new HashMap<>();
                                    content.put("fileUrl", fileUrl);
                                    content.put("flow", "end");
                                    mbundle.putSerializable("com.melralor.mooestroaiep.content", content);
                                    AdditionalAgreementsFinishedFragment fragment =  (AdditionalAgreementsFinishedFragment) this.fragment;
                                    fragment.loadDocuments(mbundle);
                                }else{
                                    Activity mactivity = (Activity) getContext();
                                    Intent intent1 = new Intent(mactivity, AdditionalAgreementsActivity.class);
                                    HashMap<String, Object> content = new HashMap<>();
                                    content.put("url", fileUrl);
                                    content.put("flow", "end");
                                    content.put("message",getStringFromJSON(responseObject,"message",getContext().getString(R.string.additional_tag_finished_detail_start)));
                                    intent1.putExtra("com.melralor.mooestroaiep.content", content);
                                    mactivity.startActivity(intent1);
                                }
                                break;
                            case "NOK":
                                String errorMessage = getStringFromJSON(responseObject,"message",getContext().getString(R.string.defaultError));
                                showErrorAutoenrollment(errorMessage);
                                break;
                            // As with the summary, an unknown status or a JSON error here is shown
                            // as a toast.
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    break;
            }
        }
    }

    /**
     * Shows a non-cancelable alert whose only button, accept, has an empty listener. Pressing it
     * closes the dialog and runs nothing else, so the user stays on the current screen.
     */
    public void showErrorAutoenrollment(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    /**
     * Picks which indicator to close after a server error. For GET_DATA, AA_GET_DATA and
     * AA_GET_DOCUMENT, the dialog field is dismissed when it is set. When it is null,
     * hideProgressBar runs only if the fragment is AdditionalAgreementsFinishedFragment, and it
     * dismisses something only for AA_GET_DOCUMENT. Every other Action goes straight to
     * hideProgressBar.
     */
    @Override
    public void mashupFinishedWithError(Object message) throws MelralorException {
        super.mashupFinishedWithError(message);
        if(Action.GET_DATA == action || Action.AA_GET_DATA == action || Action.AA_GET_DOCUMENT == action){
            if(dialog != null) {
                dialog.dismiss();
            }else{
                if(this.fragment.getClass().equals(AdditionalAgreementsFinishedFragment.class)) {
                    hideProgressBar();
                }
            }
        }else{
            hideProgressBar();
        }

    }

    /**
     * After a network failure, GET_DATA and AA_GET_DATA dismiss the dialog field when it is set.
     * Every other Action, including GET_SUMMARY and AA_GET_DOCUMENT, goes to hideProgressBar.
     */
    @Override
    public void mashupNetworkError(Object message) throws MelralorException {
        super.mashupNetworkError(message);
        if(Action.GET_DATA == action || Action.AA_GET_DATA == action){
            if(dialog != null) dialog.dismiss();
        }else{
            hideProgressBar();
        }
    }

    /**
     * Shows the static progress dialog of the fragment class that matches the Action. That
     * fragment must already have created the dialog, because it is dereferenced directly here. Any
     * other Action shows nothing.
     */
    private void showProgressBar(){
        if(Action.SEND_DATA == action){
            AutoEnrollment5Fragment.mProgressDialog.show();
            AutoEnrollment5Fragment.mProgressDialog.setCancelable(false);
        }else if(Action.GET_SUMMARY == action){
            AutoEnrollmentFinishedFragment.mProgressDialog.show();
            AutoEnrollmentFinishedFragment.mProgressDialog.setCancelable(false);
        } else if (Action.AA_SEND_DATA == action) {
            AdditionalAgreements3Fragment.mProgressDialog.show();
            AdditionalAgreements3Fragment.mProgressDialog.setCancelable(false);
        }else if (Action.AA_GET_DOCUMENT == action) {
            AdditionalAgreementsFinishedFragment.mProgressDialog.show();
            AdditionalAgreementsFinishedFragment.mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Counterpart of showProgressBar for the same four Actions; a null dialog is skipped. Other
     * Actions, such as SEND_DATA_WEBPAY and GET_AUTOENROLLMENT_STATUS, hide nothing.
     */
    private void hideProgressBar(){
        if(Action.SEND_DATA == action){
            if (AutoEnrollment5Fragment.mProgressDialog != null)
                AutoEnrollment5Fragment.mProgressDialog.dismiss();
        }else if(Action.GET_SUMMARY == action){
            if (AutoEnrollmentFinishedFragment.mProgressDialog != null)
                AutoEnrollmentFinishedFragment.mProgressDialog.dismiss();
        }else if (Action.AA_SEND_DATA == action) {
            if (AdditionalAgreements3Fragment.mProgressDialog != null)
                AdditionalAgreements3Fragment.mProgressDialog.dismiss();
        }else if (Action.AA_GET_DOCUMENT == action) {
            if (AdditionalAgreementsFinishedFragment.mProgressDialog != null)
                AdditionalAgreementsFinishedFragment.mProgressDialog.dismiss();
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Must be called before executeTask for GET_SUMMARY and AA_GET_DOCUMENT, and before any reply
     * whose branch checks the fragment's class.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only takes effect if called before executeTask, which copies it into showError.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Maps the enrollmentData object into a new AutoEnrollmentVO; a null argument returns an empty
     * VO with no setter called. Sub-objects and arrays are read with optJSONObject and
     * optJSONArray. These return null instead of throwing when a key is missing or holds another
     * type, and that null is passed on to getStringFromJSON or skips the array loop.
     */
    private AutoEnrollmentVO getAutoEnrollment(JSONObject JSONAutoEnroll){
        AutoEnrollmentVO autoEnrollment = new AutoEnrollmentVO();
        if(JSONAutoEnroll != null){
            List<AreaCodePhoneVO> areaCodeCellphoneVOList = new ArrayList<>();
            List<DiscountDataVO> discountDataVOList = new ArrayList<>();
            List<AreaCodePhoneVO> areaCodePhoneVOList = new ArrayList<>();
            List<PaymentDataVO> paymentDataVOList = new ArrayList<>();
            List<String> helpPages = new ArrayList<>();
            JSONObject financial = JSONAutoEnroll.optJSONObject("financial");
            JSONObject student = JSONAutoEnroll.optJSONObject("student");
            JSONObject acceptant = JSONAutoEnroll.optJSONObject("acceptant");
            JSONObject academic = JSONAutoEnroll.optJSONObject("academic");
            JSONArray areaCodeCellphoneArray = JSONAutoEnroll.optJSONArray("areaCodesCellphone");
            JSONArray discountsArray = JSONAutoEnroll.optJSONArray("discounts");
            JSONArray areaCodePhoneArray = JSONAutoEnroll.optJSONArray("areaCodesPhone");
            JSONArray paymentDataArray = JSONAutoEnroll.optJSONArray("paymentMethod");
            JSONArray helpPagesArray = JSONAutoEnroll.optJSONArray("helpPages");

            //Global data
            autoEnrollment.setEmailMaxLength(getStringFromJSON(JSONAutoEnroll, "emailMaxLength", ""));

            //financial data
            autoEnrollment.setAdministrationAmmount(getStringFromJSON(financial, "administrationAmmount", ""));
            // Every amount is stored as a string, most of them as a formatted value paired with a
            // NoFormat value. The key totalAmmountPENoFormat feeds setTotalAmmountPENotFormat.
            autoEnrollment.setTuitionAmmount(getStringFromJSON(financial, "tuitionAmmount", ""));
            autoEnrollment.setDiscountAmmount(getStringFromJSON(financial, "discountAmmount", ""));
            autoEnrollment.setDifferentiatedExpenditure(getStringFromJSON(financial, "differentiatedExpenditure", ""));
            autoEnrollment.setTotalAmmount(getStringFromJSON(financial, "totalAmmount", ""));
            autoEnrollment.setEnrollmentAmmount(getStringFromJSON(financial, "enrollmentAmmount", ""));
            autoEnrollment.setTotalFeesWithWebPay(getStringFromJSON(financial, "totalFeesWithWebPay", ""));
            autoEnrollment.setTotalAmmountNoFormat(getStringFromJSON(financial, "totalAmmountNoFormat", ""));
            autoEnrollment.setEnrollmentAmmountNoFormat(getStringFromJSON(financial, "enrollmentAmmountNoFormat", ""));
            autoEnrollment.setTotalAmmountAllWebPay(getStringFromJSON(financial, "totalAmmountAllWebPay", ""));
            autoEnrollment.setTotalAmmountAllWebPayNoFormat(getStringFromJSON(financial, "totalAmmountAllWebPayNoFormat", ""));
            autoEnrollment.setEnrollmentAmmountPayment(getStringFromJSON(financial, "enrollmentAmmountPayment", ""));
            autoEnrollment.setEnrollmentAmmountPaymentNoFormat(getStringFromJSON(financial, "enrollmentAmmountPaymentNoFormat", ""));
            autoEnrollment.setTotalAmmountPE(getStringFromJSON(financial, "totalAmmountPE", ""));
            autoEnrollment.setTotalAmmountPENotFormat(getStringFromJSON(financial, "totalAmmountPENoFormat", ""));
            autoEnrollment.setTuitionAmmountPayment(getStringFromJSON(financial, "tuitionAmmountPayment", ""));
            autoEnrollment.setTuitionAmmountPaymentNoFormat(getStringFromJSON(financial, "tuitionAmmountPaymentNoFormat", ""));

            //student data
            autoEnrollment.setPhone(getStringFromJSON(student, "phoneNumber", ""));
            // The student and acceptant blocks use the same JSON keys and fill parallel setters;
            // for example, userId goes into setIdentityDocument or setAcceptorIdentityDocument.
            autoEnrollment.setEmail(getStringFromJSON(student, "email", ""));
            autoEnrollment.setCellphoneAreaCode(getStringFromJSON(student, "areaCodeCellphone", ""));
            autoEnrollment.setPhoneAreaCode(getStringFromJSON(student, "areaCodePhone", ""));
            autoEnrollment.setIdentityDocument(getStringFromJSON(student, "userId", ""));
            autoEnrollment.setName(getStringFromJSON(student, "name", ""));
            autoEnrollment.setLastName(getStringFromJSON(student, "lastname", ""));
            autoEnrollment.setMotherLastName(getStringFromJSON(student, "motherLastname", ""));
            autoEnrollment.setCellphone(getStringFromJSON(student, "cellphoneNumber", ""));

            //acceptant data
            autoEnrollment.setAcceptorPhone(getStringFromJSON(acceptant, "phoneNumber", ""));
            autoEnrollment.setAcceptorEmail(getStringFromJSON(acceptant, "email", ""));
            autoEnrollment.setAcceptorCellphoneAreaCode(getStringFromJSON(acceptant, "areaCodeCellphone", ""));
            autoEnrollment.setAcceptorPhoneAreaCode(getStringFromJSON(acceptant, "areaCodePhone", ""));
            autoEnrollment.setAcceptorIdentityDocument(getStringFromJSON(acceptant, "userId", ""));
            autoEnrollment.setAcceptorName(getStringFromJSON(acceptant, "name", ""));
            autoEnrollment.setAcceptorLastName(getStringFromJSON(acceptant, "lastname", ""));
            autoEnrollment.setAcceptorMotherLastName(getStringFromJSON(acceptant, "motherLastname", ""));
            autoEnrollment.setAcceptorCellphone(getStringFromJSON(acceptant, "cellphoneNumber", ""));

            //academic data
            autoEnrollment.setHeadquarters(getStringFromJSON(academic, "sede", ""));
            // The academic keys are renamed on the way in: sede goes to headquarters, workingDay
            // to regimen and courseName to career name.
            autoEnrollment.setRegimen(getStringFromJSON(academic, "workingDay", ""));
            autoEnrollment.setCareerName(getStringFromJSON(academic, "courseName", ""));

            //area codes cellphone list
            if(areaCodeCellphoneArray != null && areaCodeCellphoneArray.length() > 0){
                // Each array element becomes one VO even when getJSONObject fails on it. The catch
                // leaves the object null and the VO is still added, so the list length equals the
                // array length. Example: [{"areaCode":"a","nDigits":"n"}] gives one
                // AreaCodePhoneVO with area code "a" and digits "n".
                for (int i = 0; i < areaCodeCellphoneArray.length(); i++) {
                    AreaCodePhoneVO areaCodePhoneVO = new AreaCodePhoneVO();
                    JSONObject arcopOBJ = null;
                    try {
                        arcopOBJ = areaCodeCellphoneArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    areaCodePhoneVO.setAreaCode(getStringFromJSON(arcopOBJ, "areaCode", ""));
                    areaCodePhoneVO.setDigits(getStringFromJSON(arcopOBJ, "nDigits", ""));
                    areaCodeCellphoneVOList.add(areaCodePhoneVO);
                }
            }
            // The list is created before the array check, so a missing or empty array sets an
            // empty list, never null.
            autoEnrollment.setAreaCodeCellphoneVOList(areaCodeCellphoneVOList);

            //area codes phone list
            if(areaCodePhoneArray != null && areaCodePhoneArray.length() > 0){
                // Same one-VO-per-element rule for areaCodesPhone, kept in a separate list from
                // the cellphone codes.
                for (int i = 0; i < areaCodePhoneArray.length(); i++) {
                    AreaCodePhoneVO areaCodePhoneVO = new AreaCodePhoneVO();
                    JSONObject acopOBJ = null;
                    try {
                        acopOBJ = areaCodePhoneArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    areaCodePhoneVO.setAreaCode(getStringFromJSON(acopOBJ, "areaCode", ""));
                    areaCodePhoneVO.setDigits(getStringFromJSON(acopOBJ, "nDigits", ""));
                    areaCodePhoneVOList.add(areaCodePhoneVO);
                }
            }
            autoEnrollment.setAreaCodePhoneVOList(areaCodePhoneVOList);

            //Discounts list
            if(discountsArray != null && discountsArray.length() > 0){
                // discountId, discount and description map to the id, value and description of
                // each DiscountDataVO.
                for (int i = 0; i < discountsArray.length(); i++) {
                    DiscountDataVO discountDataVO = new DiscountDataVO();
                    JSONObject discountDetail = null;
                    try {
                        discountDetail = discountsArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    discountDataVO.setId(getStringFromJSON(discountDetail, "discountId", ""));
                    discountDataVO.setValue(getStringFromJSON(discountDetail, "discount", ""));
                    discountDataVO.setDescription(getStringFromJSON(discountDetail, "description", ""));
                    discountDataVOList.add(discountDataVO);
                }
            }
            autoEnrollment.setDiscountDataList(discountDataVOList);

            //payment data list
            if(paymentDataArray != null && paymentDataArray.length() > 0){
                // Each paymentMethod entry gives one PaymentDataVO; the lastFeeAmmount keys fill
                // the last-installment setters.
                for (int i = 0; i < paymentDataArray.length(); i++) {
                    PaymentDataVO paymentDataVO = new PaymentDataVO();
                    JSONObject paymentDetail = null;
                    try {
                        paymentDetail = paymentDataArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    paymentDataVO.setAmmount(getStringFromJSON(paymentDetail, "ammount", ""));
                    paymentDataVO.setAmmountNotFormat(getStringFromJSON(paymentDetail, "ammountNotFormat", ""));
                    paymentDataVO.setInstallments(getStringFromJSON(paymentDetail, "installments", ""));
                    paymentDataVO.setAmmountLastInstallment(getStringFromJSON(paymentDetail, "lastFeeAmmount", ""));
                    paymentDataVO.setAmmountLastInstallmentNotFormat(getStringFromJSON(paymentDetail, "lastFeeAmmountNotFormat", ""));
                    paymentDataVO.setConcept(getStringFromJSON(paymentDetail, "concept", ""));
                    paymentDataVOList.add(paymentDataVO);
                }
            }
            autoEnrollment.setPaymentDataVOList(paymentDataVOList);

            //help pages
            if(helpPagesArray != null && helpPagesArray.length() > 0){
                // Help pages keep only each entry's text field, in array order; an unreadable
                // entry still adds one string.
                for (int i = 0; i < helpPagesArray.length(); i++) {
                    JSONObject helpPageDetail = null;
                    try {
                        helpPageDetail = helpPagesArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    helpPages.add(getStringFromJSON(helpPageDetail, "text", ""));
                }
            }
            autoEnrollment.setHelpPages(helpPages);
        }
        return autoEnrollment;
    }

    /**
     * Required before a GET_AUTOENROLLMENT_STATUS reply, whose branch calls the dashboard
     * directly.
     */
    public void setDashboardStudentFragment(DashboardStudentFragment dashboardStudentFragment) {
        this.dashboardStudentFragment = dashboardStudentFragment;
    }

    /**
     * Maps additionalAgreementsData into a new AdditionalAgreementsVO; a null argument returns an
     * empty VO. The additionalagreements package's own AreaCodePhoneVO is written with its full
     * name because the autoenrollment AreaCodePhoneVO is the imported one.
     */
    private AdditionalAgreementsVO getAdditionalAgreements(JSONObject JSONAdditionalAgreements){
        AdditionalAgreementsVO additionalAgreementsVO = new AdditionalAgreementsVO();
        if(JSONAdditionalAgreements != null){
            List<com.melralor.mooestroaiep.additionalagreements.model.AreaCodePhoneVO> areaCodeCellphoneVOList = new ArrayList<>();
            // Every personal and academic field comes from the "detail" sub-object; when it is
            // absent, null is passed to each getStringFromJSON call.
            JSONObject details = JSONAdditionalAgreements.optJSONObject("detail");
            JSONArray areaCodePhoneArray = JSONAdditionalAgreements.optJSONArray("areaCodesCellphone");

            //detail data
            additionalAgreementsVO.setStudentName(getStringFromJSON(details, "name", ""));
            // rut goes into the student identity document, and careerPeriod, careerPeriod2 and
            // careerPeriod3 fill periods 1 to 3.
            additionalAgreementsVO.setStudentIdentityDocument(getStringFromJSON(details, "rut", ""));
            additionalAgreementsVO.setStudentAddress(getStringFromJSON(details, "address", ""));
            additionalAgreementsVO.setStudentCity(getStringFromJSON(details, "city", ""));
            additionalAgreementsVO.setAcaCampus(getStringFromJSON(details, "campus", ""));
            additionalAgreementsVO.setAcaCareerCode(getStringFromJSON(details, "careerCode", ""));
            additionalAgreementsVO.setAcaCareerName(getStringFromJSON(details, "careerName", ""));
            additionalAgreementsVO.setAcaCareerPeriod1(getStringFromJSON(details, "careerPeriod", ""));
            additionalAgreementsVO.setAcaCareerPeriod2(getStringFromJSON(details, "careerPeriod2", ""));
            additionalAgreementsVO.setAcaCareerPeriod3(getStringFromJSON(details, "careerPeriod3", ""));
            additionalAgreementsVO.setAcaCareerType(getStringFromJSON(details, "careerType", ""));
            additionalAgreementsVO.setAcaDate(getStringFromJSON(details, "date", ""));
            additionalAgreementsVO.setAcaEnrollmentId(getStringFromJSON(details, "enrollmentId", ""));
            additionalAgreementsVO.setAcaFolio(getStringFromJSON(details, "folio", ""));
            additionalAgreementsVO.setAcaTypeClass(getStringFromJSON(details, "typeClass", ""));

            //area codes phone list
            if(areaCodePhoneArray != null && areaCodePhoneArray.length() > 0){
                // Only areaCodesCellphone is read for this flow, with the same one-VO-per-element
                // rule as getAutoEnrollment.
                for (int i = 0; i < areaCodePhoneArray.length(); i++) {
                    com.melralor.mooestroaiep.additionalagreements.model.AreaCodePhoneVO areaCodePhoneVO = new com.melralor.mooestroaiep.additionalagreements.model.AreaCodePhoneVO();
                    JSONObject acopOBJ = null;
                    try {
                        acopOBJ = areaCodePhoneArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    areaCodePhoneVO.setAreaCode(getStringFromJSON(acopOBJ, "areaCode", ""));
                    areaCodePhoneVO.setDigits(getStringFromJSON(acopOBJ, "nDigits", ""));
                    areaCodeCellphoneVOList.add(areaCodePhoneVO);
                }
            }
            additionalAgreementsVO.setAreaCodeCellphoneVOList(areaCodeCellphoneVOList);
        }
        return additionalAgreementsVO;
    }

    /**
     * Forwarded to AutoEnrollmentActivity on a successful GET_DATA. The send branches read the
     * activity's own nudge field instead of this one.
     */
    public void setNudge(NotificationVO nudge) {
        this.nudge = nudge;
    }

    /**
     * Set this before a GET_DATA request; only a successful GET_DATA dismisses the dialog.
     */
    public void setNudgeDialogFragment(DialogFragment nudgeDialogFragment) {
        this.nudgeDialogFragment = nudgeDialogFragment;
    }
}
