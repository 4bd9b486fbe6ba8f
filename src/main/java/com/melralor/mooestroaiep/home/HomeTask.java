/*
 * Runs one of three server calls through the parent task's callMashup. When the reply arrives, the
 * action saved by executeTask picks the JSON key to read and what to store in the package-named
 * preferences that HomeActivity also reads. A multiprofile login stores the token with the preset
 * role id and profile, then loads the dashboard. A daily login refreshes stored user fields or, on
 * NOK, resets to a public session. An evaluation check stores two flags and alerts the student
 * dashboard. Callers must set the fragment and role fields a branch uses before executing it.
 */
package com.melralor.mooestroaiep.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.publicinfo.PublicInfoActivity;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class HomeTask.
 */
public class HomeTask extends MelralorTask {

    /** The action. */
    private Action action;
    /** The key. */
    private String key;

    /** The login multiprofile fragment. */
    private LoginMultiprofileFragment loginMultiprofileFragment;
    /**
     * Read only by the professor evaluation reply, which calls it without a null check, so it must
     * be set before that action runs.
     */
    private DashboardStudentFragment dashboardStudentFragment;
    private DashboardAlumniFragment dashboardAlumniFragment;
    /**
     * Both are reassigned from the context in each reply branch that writes preferences.
     */
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor edit;

    /** The role id and profile. */
    private String roleId;
    /**
     * roleId and profile are set by the caller and written into preferences on a successful
     * multiprofile login.
     */
    private String profile;

    /**
     * Instantiates a new home task.
     * 
     * @param context
     *            the context
     */
    public HomeTask(Context context) {
        // The context becomes getContext(); the daily login NOK branch casts it to Activity, so
        // that action needs an Activity here.
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> paramenters) {
        // Saved so the asynchronous callbacks know which reply format to expect; executing again
        // on the same task overwrites it.
        this.action = action;
        switch (action) {
            case MULTIPROFILE:
                // Only the multiprofile call sets showError, and its progress dialog, a static
                // field of the login fragment, is shown only when callMashup returns true.
                showError = true;
                if (callMashup(mashupName, paramenters)) {
                    LoginMultiprofileFragment.mProgressDialog.show();
                }
                break;
            case DAILY_LOGIN:
                // These two calls are skipped silently when offline and show no dialog.
                if (isConnectedToInternet()) {
                    callMashup(mashupName, paramenters);
                }
                break;
            case GET_PROFESSOR_EVALUATION_STATUS:
                if (isConnectedToInternet()) {
                    callMashup(mashupName, paramenters);
                }
                break;
            default:
                break;
        }
        // Always false, whichever action ran and whether or not a call was made.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object rawResponse) throws MelralorException {
        // The parent call handles the raw reply; response is the parent's field, and when it is
        // null this method does nothing more.
        super.mashupFinishedWithResponse(rawResponse);
        if (response != null) {
            try {
                JSONObject jsonObject;
                switch (action) {
                    case MULTIPROFILE:
                        // Dismissed before the status is read, so it closes whatever the reply
                        // says.
                        LoginMultiprofileFragment.mProgressDialog.dismiss();
                        jsonObject = response
                                .getJSONObject(HomeConstants.LOGIN_MULTIPROFILE_RESPONSE);
                        String status = (jsonObject != null) ? jsonObject.getString("status") : "ERR";
                        // Any status other than OK or NOK shows the default error.
                        switch (status) {
                            case "OK":
                                // Stores the returned token with the role id and profile set on
                                // this task and resets dateSyncNotifications to 0 ms; commit
                                // writes synchronously, so the values are saved before the
                                // dashboard loads.
                                sharedPref = getContext().getSharedPreferences(
                                        getContext().getPackageName(), Context.MODE_PRIVATE);
                                edit = sharedPref.edit();
                                edit.putString("userToken", jsonObject.getString("userToken"));
                                edit.putString("roleId", getRoleId());
                                edit.putString("profile", getProfile());
                                edit.putLong("dateSyncNotifications", new Date(0).getTime());
                                edit.commit();
                                Log.d("Profile:",getProfile());
                                Log.d("Role:",getRoleId());
                                // The login fragment must have been set through
                                // setLoginMultiprofileFragment beforehand.
                                this.getLoginMultiprofileFragment().loadDashboard();
                                break;
                            case "NOK":
                                // The server's message is shown when present, else the default
                                // error.
                                showToast(getStringFromJSON(jsonObject, "message",
                                        getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                        break;
                    case DAILY_LOGIN:
                        JSONObject jsonResponseDaily = response
                                .getJSONObject("loginResponse");
                        // A status other than OK or NOK changes nothing.
                        switch (jsonResponseDaily.getString("status")) {
                            case "OK":
                                sharedPref = getContext().getSharedPreferences(
                                        getContext().getPackageName(), Context.MODE_PRIVATE);
                                edit = sharedPref.edit();
                                // Saving now restarts the interval HomeActivity checks before
                                // sending the next light login.
                                edit.putLong("dailyLogin", new Date().getTime());
                                // Each field passes its currently stored value as the default to
                                // getStringFromJSON, with an empty string when nothing is stored
                                // yet.
                                edit.putString("roleId", getStringFromJSON(jsonResponseDaily, "roleId", sharedPref.getString("roleId", "")));
                                edit.putString("name", getStringFromJSON(jsonResponseDaily, "name", sharedPref.getString("name", "")));
                                edit.putString("userToken", getStringFromJSON(jsonResponseDaily, "userToken", sharedPref.getString("userToken","")));
                                edit.putString("userId", getStringFromJSON(jsonResponseDaily, "userId", sharedPref.getString("userId","")));
                                edit.putString("userNC", getStringFromJSON(jsonResponseDaily, "userNC", sharedPref.getString("userNC","")));
                                edit.putString("profile", getStringFromJSON(jsonResponseDaily, "profile", sharedPref.getString("profile","")));
                                edit.putString("policyHtml", getStringFromJSON(jsonResponseDaily, "policyHtml", sharedPref.getString("policyHtml","")));
                                edit.putString("policyFullUrl", getStringFromJSON(jsonResponseDaily, "policyFullUrl", sharedPref.getString("policyFullUrl","")));
                                edit.putString("policyUrl", getStringFromJSON(jsonResponseDaily, "policyUrl", sharedPref.getString("policyUrl","")));
                                edit.putString("userGA", getStringFromJSON(jsonResponseDaily, "userGA", sharedPref.getString("userGA","")));
                                edit.putString("rut", getStringFromJSON(jsonResponseDaily, "rut", sharedPref.getString("rut","")));
                                edit.commit();
                                break;
                            case "NOK":
                                // NOK replaces the session with public values, empties the stored
                                // credentials so later daily logins send empty strings, and
                                // records now as dailyLogin.
                                sharedPref = getContext().getSharedPreferences(
                                        getContext().getPackageName(), Context.MODE_PRIVATE);
                                edit = sharedPref.edit();

                                edit.putBoolean("login", false);

                                edit.putBoolean("isMultiprofile", false);
                                edit.putString("numMaxList", "40");
                                edit.putString("roleId", "public");
                                edit.putString("name", "");
                                edit.putString("userToken", "NOMOODLE");
                                edit.putString("userId", "public");
                                edit.putString("userNC", "public");
                                edit.putString("profile", "public");
                                edit.putString("username", "");
                                edit.putString("password", "");
                                edit.putString("policyUrl", "");
                                edit.putString("policyStatus", "");
                                edit.putLong("dailyLogin", new Date().getTime());
                                edit.putString("email", "");
                                edit.putBoolean("showAlertDaily", true);
                                edit.commit();
                                // Clears the cached models through the parent activity's static
                                // method before the screen changes.
                                HomeActivity.removeAllModels();
                                Intent intent = new Intent(getContext(), PublicInfoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ((Activity)getContext()).finish();
                                if(ActivityMelralor.isVisible) {
                                    getContext().startActivity(intent);
                                }
                                break;
                        }
                        break;
                    case GET_PROFESSOR_EVALUATION_STATUS:
                        jsonObject = response
                                .getJSONObject("blockEvaluation");
                        switch (jsonObject.getString("status")) {
                            case "OK":
                                sharedPref = getContext().getSharedPreferences(
                                        getContext().getPackageName(), Context.MODE_PRIVATE);
                                edit = sharedPref.edit();
                                String pendingEvaluation = getStringFromJSON(jsonObject, "pendingEvaluation", "");
                                String blockEvaluation = getStringFromJSON(jsonObject, "blockEvaluation", "");
                                // Only "t", in either case, gives true; any other value, including
                                // the empty default for a missing key, gives false.
                                if(pendingEvaluation.equalsIgnoreCase("t")) {
                                    edit.putBoolean("pendingEvaluation", true);
                                } else {
                                    edit.putBoolean("pendingEvaluation", false);
                                }
                                if(blockEvaluation.equalsIgnoreCase("t")) {
                                    edit.putBoolean("blockEvaluation", true);
                                } else {
                                    edit.putBoolean("blockEvaluation", false);
                                }
                                // Records when this check last succeeded.
                                edit.putLong("dateCheckedProfEvalStatus", (new Date()).getTime());
                                edit.commit();
                                dashboardStudentFragment.showProfessorEvaluationAlert();
                                break;
                            case "NOK":
                                // The server's message is shown when present, else the default
                                // error; the stored flags stay unchanged.
                                showToast(getStringFromJSON(jsonObject, "message",
                                        getContext().getString(R.string.defaultError)));
                                break;
                        }
                }
            } catch (JSONException e) {
                // A malformed reply shows an error only for the multiprofile call, whose progress
                // dialog was already dismissed before parsing; the other two fail silently.
                e.printStackTrace();
                if (Action.MULTIPROFILE == action) {
                    showToast(getContext().getString(R.string.defaultError));
                }
            }
        }
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        // Only the multiprofile call showed the dialog, so only it dismisses one here; the same
        // holds for mashupFinishedWithError below.
        if (Action.MULTIPROFILE == action) {
            LoginMultiprofileFragment.mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        if (Action.MULTIPROFILE == action) {
            LoginMultiprofileFragment.mProgressDialog.dismiss();
        }
    }

    /**
     * Gets the login multiprofile fragment.
     * 
     * @return the login multiprofile fragment
     */
    public LoginMultiprofileFragment getLoginMultiprofileFragment() {
        return loginMultiprofileFragment;
    }

    /**
     * Sets the login multiprofile fragment.
     * 
     * @param loginMultiprofileFragment
     *            the new login multiprofile fragment
     */
    public void setLoginMultiprofileFragment(LoginMultiprofileFragment loginMultiprofileFragment) {
        // Needed before a multiprofile call, whose OK reply calls loadDashboard on this fragment.
        this.loginMultiprofileFragment = loginMultiprofileFragment;
    }

    public void setDashboardStudentFragment(DashboardStudentFragment dashboardStudentFragment) {
        this.dashboardStudentFragment = dashboardStudentFragment;
    }

    public void setDashboardAlumniFragment(DashboardAlumniFragment dashboardAlumniFragment) {
        this.dashboardAlumniFragment = dashboardAlumniFragment;
    }

    /**
     * Gets the role id.
     * 
     * @return the role id
     */
    public String getRoleId() {
        return roleId;
    }

    /**
     * Sets the role id.
     * 
     * @param roleId
     *            the roleId
     */
    public void setRoleId(String roleId) {
        // Saved as roleId in preferences on a multiprofile OK reply, so it must be set before
        // executing that call.
        this.roleId = roleId;
    }

    /**
     * Gets the profile.
     * 
     * @return the profile
     */
    public String getProfile() {
        return profile;
    }

    /**
     * Sets the profile.
     * 
     * @param profile
     *            the profile
     */
    public void setProfile(String profile) {
        // Saved as profile in preferences on the same multiprofile OK reply.
        this.profile = profile;
    }

    /**
     * Gets the key.
     * 
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the key.
     * 
     * @param key
     *            the key
     */
    public void setKey(String key) {
        this.key = key;
    }
}
