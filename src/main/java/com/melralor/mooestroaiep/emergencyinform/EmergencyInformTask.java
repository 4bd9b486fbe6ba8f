/*
 * Sends the emergency report through the MelralorTask base and turns the server's reply into UI
 * feedback. The progress dialog must be set through setmProgressDialog before executeTask.
 * executeTask shows the dialog when callMashup returns true and dismisses it otherwise, and each
 * of the three finish callbacks dismisses it again for this action. A reply whose
 * "emergencyInformResponse" status is OK ends in the fragment's closing alert; NOK or any other
 * status ends in a toast.
 */
package com.melralor.mooestroaiep.emergencyinform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyInformTask extends MelralorTask {
    /**
     * Stored by executeTask so the callbacks can tell which request finished.
     */
    private Action action;
    public static AlertDialog.Builder alert;
    private ProgressDialog mProgressDialog;
    private String key;

    public EmergencyInformTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String webServiceName,
                               HashMap<String, Object> params) {
        this.action = action;
        showError = true;
        switch (action) {
            case GET_EMERGENCY_INFORM:
                if (callMashup(webServiceName, params)) {
                    mProgressDialog.show();
                } else{
                    mProgressDialog.dismiss();
                }
                break;
        }
        // Returns false whatever callMashup reported.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object obj) throws MelralorException {
        // The base class processes obj first; the response field read below is inherited from it.
        super.mashupFinishedWithResponse(obj);
        if(response != null){
            JSONObject emergencyInformResponse = null;
            switch (this.action){
                case GET_EMERGENCY_INFORM:
                    mProgressDialog.dismiss();
                    try{
                        emergencyInformResponse = response.getJSONObject("emergencyInformResponse");
                        // Status starts as "ERR". OK shows the fragment's alert with the server
                        // message or a default. NOK toasts the server message. Any other status
                        // toasts the default error. A missing key throws JSONException, which also
                        // ends in the default error toast.
                        String status = "ERR";
                        if(emergencyInformResponse != null){
                            status = emergencyInformResponse.getString("status");
                        }
                        switch(status){
                            case "OK":
                                EmergencyInformFragment2.showAlertTask(getStringFromJSON(emergencyInformResponse,"message", getContext().getString(R.string.defaultSentMessage)));

                                break;
                            case "NOK":
                                showToast(getStringFromJSON(emergencyInformResponse,"message", getContext().getString(R.string.defaultError)));
                                break;
                            case "ERR":
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object obj) throws MelralorException {
        super.mashupFinishedWithError(obj);
        // Comparing from the enum constant gives false rather than an exception when action was
        // never set.
        if(Action.GET_EMERGENCY_INFORM.equals(action)){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object obj) throws MelralorException {
        super.mashupNetworkError(obj);
        if(Action.GET_EMERGENCY_INFORM.equals(action)){
            mProgressDialog.dismiss();
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }
}
