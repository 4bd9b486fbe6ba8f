/*
 * Sends privacy policy requests through the MelralorTask network layer and applies the replies to
 * shared preferences and to the open privacy policy dialog. A caller sets the key, status and
 * item, then calls executeTask with either an update or a status query. The reply arrives in
 * mashupFinishedWithResponse, and failures of an update go to onNetworkError. The key chooses how
 * a failure is handled, the status is the value sent and saved, and the item travels back to the
 * dialog's target fragment.
 */
package com.melralor.mooestroaiep.policy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.settings.SettingsListFragment;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyTask extends MelralorTask {

    private Action action;
    private int item;

    /**
     * Field initializers run after super(context), so getContext() is already usable here.
     */
    private SharedPreferences sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
    private SharedPreferences.Editor edit;
    private String key;
    private String status;

    public PolicyTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String url, HashMap<String, Object> params) {

        // The action is stored so the response and error callbacks know which request they belong
        // to.
        this.action = action;
        switch (action) {
            case PRIVACY_POLICY_UPDATE:
                if (isConnectedToInternet())
                    callMashup(url, params);
                else {
                    // Without a connection, an update fails at once through the same path as a
                    // server error.
                    onNetworkError();
                }
                break;
            // A status query with no connection is skipped silently, unlike an update.
            case GET_PRIVACY_POLICY_STATUS:
                if (isConnectedToInternet())
                    callMashup(url, params);
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object resp) throws MelralorException {
        super.mashupFinishedWithResponse(resp);
        // Acts only when the inherited response is non-null.
        if (response != null) {
            switch (action) {

                case PRIVACY_POLICY_UPDATE:
                    try {
                        // This local status is the server's reply code. It hides the field of the
                        // same name, which is read through getStatus() below.
                        String status = response.getJSONObject("response").getString("status");
                        switch (status) {
                            case "OK": //Add policyStatus Value to SharedPreferences
                                edit = sharedPref.edit();
                                // On OK, the status set by the caller, not a value from the
                                // server, becomes the saved policyStatus. commit writes
                                // synchronously before the dialog is closed.
                                edit.putString("policyStatus", this.getStatus());
                                edit.commit();
                                dismissPrivacyPolicyDialog(this.getStatus(), this.getItem());
                                break;
                            case "NOK":
                                // NOK is handled as a failure and also shows a message from the
                                // response, with the default error string passed as fallback.
                                onNetworkError();
                                showToast(getStringFromJSON(response, "message", getContext().getString(R.string.defaultError)));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_PRIVACY_POLICY_STATUS:
                    try {
                        JSONObject json = response.getJSONObject("response");
                        String status = json.getString("status");
                        String mPolicyStatus;
                        switch (status) {
                            case "OK":
                                mPolicyStatus = json.getString("policyStatus");
                                String mPrivacyModeError = sharedPref.getString("PRIVACY_POLICY_ERROR", "");
                                // When the server still reports PENDING but an earlier update
                                // failed, the saved failed status is sent again through
                                // SyncPrivacyPolicy instead of overwriting local state. For
                                // example, with ACCEPTED stored under PRIVACY_POLICY_ERROR and a
                                // server reply of PENDING, ACCEPTED is resent.
                                if(PolicyConstants.PRIVACY_POLICY_PENDING.equals(mPolicyStatus) && !mPrivacyModeError.isEmpty()){
                                    new SyncPrivacyPolicy(context).executeTask(mPrivacyModeError);
                                } else {
                                    // Otherwise the server's status replaces the local one and the
                                    // pending error is cleared.
                                    edit = sharedPref.edit();
                                    edit.putString("policyStatus", mPolicyStatus);
                                    edit.putString("PRIVACY_POLICY_ERROR", "");
                                    edit.commit();
                                }
                                break;
                            case "NOK":
                               showToast(getStringFromJSON(response, "message", getContext().getString(R.string.defaultError)));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void mashupNetworkError(Object errorMessage) throws MelralorException {
        super.mashupNetworkError(errorMessage);
        // Only updates react to transport errors here.
        if (Action.PRIVACY_POLICY_UPDATE == action) {
            onNetworkError();
        }
    }

    @Override
    public void mashupFinishedWithError(Object errorMessage) throws MelralorException {
        super.mashupFinishedWithError(errorMessage);
        if (Action.PRIVACY_POLICY_UPDATE == action) {
            onNetworkError();
        }
    }

    public String getKey() {
        return key;
    }

    /**
     * A failure is reported only when the key matches one of the strings checked in
     * onNetworkError. Any other key, or null, makes failures silent.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The status to send. It is saved as policyStatus on success, and also under
     * PRIVACY_POLICY_ERROR on a dashStudent failure.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public int getItem() {
        return item;
    }

    /**
     * Index passed to the dialog's target fragment and, for REJECT_ALERT_DIALOG failures, to the
     * settings adapter.
     */
    public void setItem(int item) {
        this.item = item;
    }

    public void setProgressDialog(ProgressDialog progress) {
        this.dialog = progress;
    }


    private void dismissPrivacyPolicyDialog(String status, int item) {
        Context mContext = getContext();
        // Works only when the context is an ActivityMelralor whose fragment manager holds the
        // dialog under the tag "PRIVACY_POLICY"; otherwise nothing happens.
        if(mContext instanceof ActivityMelralor){
            FragmentManager manager = ((ActivityMelralor)mContext).getSupportFragmentManager();
            PrivacyPolicyDialogFragment dialog = (PrivacyPolicyDialogFragment) manager.findFragmentByTag("PRIVACY_POLICY");
            if(dialog != null){
                try {
                    // Any status other than PENDING (case ignored) is returned with RESULT_OK,
                    // with item and status extras on the activity's intent. PENDING returns
                    // RESULT_CANCELED with only the item.
                    if (!status.equalsIgnoreCase(PolicyConstants.PRIVACY_POLICY_PENDING)) {
                        dialog.getActivity().getIntent().putExtra("item", item);
                        dialog.getActivity().getIntent().putExtra("status", status);
                        dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, dialog.getActivity().getIntent());
                    } else {
                        dialog.getActivity().getIntent().putExtra("item", item);
                        dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_CANCELED, dialog.getActivity().getIntent());
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        }
    }

    private void onNetworkError() {
        if (getKey() != null) {
            // Key matches ignore case. For this key, the failed status is saved both as
            // policyStatus and under PRIVACY_POLICY_ERROR, so a later status query that finds
            // PENDING resends it.
            if (getKey().equalsIgnoreCase("com.melralor.mooestroaiep.dashStudent")) {
                Toast.makeText(context, R.string.networkError, Toast.LENGTH_SHORT).show();
                edit = sharedPref.edit();
                edit.putString("PRIVACY_POLICY_ERROR", this.getStatus());
                edit.putString("policyStatus", this.getStatus());
                edit.commit();
                // Passing PENDING makes the dialog report RESULT_CANCELED.
                dismissPrivacyPolicyDialog(PolicyConstants.PRIVACY_POLICY_PENDING, PrivacyPolicyDialogFragment.mItem);
            } else if (getKey().equalsIgnoreCase("com.melralor.mooestroaiep.settings")) {
                Toast.makeText(context, R.string.networkError, Toast.LENGTH_SHORT).show();
                dismissPrivacyPolicyDialog(PolicyConstants.PRIVACY_POLICY_PENDING, PrivacyPolicyDialogFragment.mItem);
            } else if (getKey().equalsIgnoreCase("REJECT_ALERT_DIALOG")) {
                Toast.makeText(context, R.string.networkError, Toast.LENGTH_SHORT).show();
                if (SettingsListFragment.mAdapter != null) {
                    SettingsListFragment.mAdapter.getItem(item).setChecked(true);
                    SettingsListFragment.mAdapter.getItem(item).setAvailable(true);
                    SettingsListFragment.mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
