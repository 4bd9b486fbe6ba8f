/*
 * Runs the three dynamic-pass server calls and turns each reply into the next step of the flow. A
 * fragment creates a task, sets the fragment and progress dialog, then calls executeTask, which
 * records the action and starts the call through the base class's callMashup. When the reply
 * arrives, mashupFinishedWithResponse reads the status from that action's own response object. OK
 * on request-key moves to DynamicPassBFragment, OK on check-key moves to DynamicPassCFragment, OK
 * on save logs in with the new password, and any other status shows a dialog. The error callbacks
 * only dismiss the progress dialog for these three actions.
 */
package com.melralor.mooestroaiep.dynamicpass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.publicinfo.LoginTask;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicPassTask extends MelralorTask {

    /**
     * Used to reach the activity for navigation, the device id and closing; it must be set before
     * a reply arrives.
     */
    private Fragment fragment;
    private ProgressDialog mProgressDialog;

    /**
     * Recorded by executeTask so the callbacks know which reply they are handling.
     */
    private Action action;
    private String key;
    /**
     * Set by the save screen before executeTask and read back on a successful save to log in.
     */
    private String newPassword;

    public DynamicPassTask(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean executeTask(Action act, String service, HashMap<String, Object> mapParams) {
        action = act;
        // Inherited flags, set on every call before the request starts.
        forceToResponse = true;
        showError = true;

        switch (act) {
            case ACTION_DYNAMIC_PASS_REQUEST_KEY:
            case ACTION_DYNAMIC_PASS_CHECK_KEY:
            case ACTION_DYNAMIC_PASS_SAVE:
                // The dialog is shown only when callMashup reports that the call started; an
                // action outside these three cases makes no call, and the method returns false in
                // every case.
                if (callMashup(service, mapParams)) {
                    mProgressDialog.show();
                } else {
                    mProgressDialog.dismiss();
                }
                break;
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        // response is filled by the base class's handler; when it is null nothing here runs and
        // the dialog is left as it is.
        if (response != null) {
            FragmentManager fragmentManager;
            FragmentTransaction fragmentTransaction;
            // Starts as "ERR" so a reply without a usable status falls into the default branch and
            // the generic error.
            String status = "ERR";
            switch (action) {
                case ACTION_DYNAMIC_PASS_REQUEST_KEY:
                    mProgressDialog.dismiss();

                    try {

                        // org.json getJSONObject and getString throw JSONException when the key is
                        // missing or has the wrong type, so a malformed reply ends in the catch
                        // and the generic error dialog.
                        JSONObject jsonObject = response.getJSONObject("dynamicPassRequestKeyResponse");
                        if (jsonObject != null) {
                            status = jsonObject.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                fragmentManager = fragment.getActivity().getSupportFragmentManager();
                                fragmentTransaction = fragmentManager.beginTransaction();

                                Bundle args = new Bundle();
                                // Reads the phone number and session id from static fields of
                                // DynamicPassAFragment, so that screen must have set them before
                                // this reply arrives.
                                args.putString("CELLPHONE", DynamicPassAFragment.mCellPhone.getText().toString());
                                args.putString("CELLPHONEAC", DynamicPassAFragment.mCellPhoneAC.getText().toString());
                                args.putString("SESSIONID", DynamicPassAFragment.zSessionId);
                                // The key length comes from the reply, with "10" as the fallback
                                // argument when it is absent.
                                args.putString("DYNAMIC_LENGTH", getStringFromJSON(jsonObject, "dynamicPassLength", "10"));

                                DynamicPassBFragment nextFragment = new DynamicPassBFragment();
                                nextFragment.setArguments(args);

                                fragmentTransaction.replace(R.id.main_container, nextFragment);
                                // Named back-stack entry, so Back returns to the previous step.
                                fragmentTransaction.addToBackStack("F2");
                                fragmentTransaction.commit();
                                // Runs the commit at once instead of waiting for the next
                                // main-loop pass.
                                fragmentManager.executePendingTransactions();
                                break;
                            case "NOK":
                                // NOK shows the server's message when the reply has one, otherwise
                                // the default error; the dialog does not close the activity.
                                showErrorDynamic(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)), false);
                                break;
                            default:
                                showErrorDynamic(getContext().getString(R.string.defaultError), false);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDynamic(getContext().getString(R.string.defaultError), false);
                    }

                    break;

                case ACTION_DYNAMIC_PASS_CHECK_KEY:
                    mProgressDialog.dismiss();
                    try {

                        JSONObject jsonObject = response.getJSONObject("dynamicPassCheckKeyResponse");
                        if (jsonObject != null) {
                            status = jsonObject.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // Same navigation as the request-key reply but to the save screen;
                                // DYNAMIC_LENGTH is not passed because that screen does not read
                                // it.
                                fragmentManager = fragment.getActivity().getSupportFragmentManager();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                Bundle args = new Bundle();
                                args.putString("CELLPHONE", DynamicPassAFragment.mCellPhone.getText().toString());
                                args.putString("CELLPHONEAC", DynamicPassAFragment.mCellPhoneAC.getText().toString());
                                args.putString("SESSIONID", DynamicPassAFragment.zSessionId);

                                DynamicPassCFragment nextFragment = new DynamicPassCFragment();
                                nextFragment.setArguments(args);

                                fragmentTransaction.replace(R.id.main_container, nextFragment);
                                fragmentTransaction.addToBackStack("F3");
                                fragmentTransaction.commit();
                                fragmentManager.executePendingTransactions();

                                break;
                            case "NOK":
                                showErrorDynamic(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)), false);
                                break;
                            default:
                                showErrorDynamic(getContext().getString(R.string.defaultError), false);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDynamic(getContext().getString(R.string.defaultError), false);
                    }
                    break;

                case ACTION_DYNAMIC_PASS_SAVE:
                    mProgressDialog.dismiss();
                    try {
                        JSONObject jsonObject = response.getJSONObject("dynamicPassSaveResponse");
                        if (jsonObject != null) {
                            status = jsonObject.getString("status");
                        }
                        switch (status) {
                            case "OK":

                                // Logs in straight after a successful save, using the stored
                                // username ("-" if none) and the password kept by setNewPassword.
                                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

                                HashMap<String, Object> mapParams = new HashMap<>();
                                mapParams.put("username", prefs.getString("username", "-"));
                                mapParams.put("password", getNewPassword());

                                mapParams.put("lang", "es");

                                String deviceId = MelralorApp.getUUID(fragment.getActivity());
                                // os.version is the JVM system property, and MODEL is the device
                                // model name from Build.
                                String os = System.getProperty("os.version");
                                String model = Build.MODEL;

                                mapParams.put("deviceId", deviceId);
                                mapParams.put("os_version", os);
                                mapParams.put("model", model);

                                LoginTask lt = new LoginTask(fragment.getActivity(), true);
                                lt.executeTask(Action.LOGIN, "authLoginClientV43", mapParams);
                                break;
                            case "NOK":
                                showErrorDynamic(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)), false);
                                break;
                            default:
                                showErrorDynamic(getContext().getString(R.string.defaultError), false);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDynamic(getContext().getString(R.string.defaultError), false);
                    }
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        // Dismisses only for the three dynamic-pass actions; for any other action the dialog is
        // left to the base class.
        if (Action.ACTION_DYNAMIC_PASS_REQUEST_KEY.equals(action)
                || Action.ACTION_DYNAMIC_PASS_CHECK_KEY.equals(action)
                || Action.ACTION_DYNAMIC_PASS_SAVE.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        if (Action.ACTION_DYNAMIC_PASS_REQUEST_KEY.equals(action)
                || Action.ACTION_DYNAMIC_PASS_CHECK_KEY.equals(action)
                || Action.ACTION_DYNAMIC_PASS_SAVE.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Non-cancelable dialog with one OK button; with forceClose true, OK finishes the fragment's
     * activity, and every call in this class passes false.
     */
    public void showErrorDynamic(String message, final boolean forceClose) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (forceClose)
                    fragment.getActivity().finish();
            }
        });
        dialog.show();
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
