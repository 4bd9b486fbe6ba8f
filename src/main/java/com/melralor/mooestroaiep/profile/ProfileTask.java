/*
 * Loads a user's profile and opens ProfileActivity to show it. executeTask compares the model's
 * last-update date for the current key with the refresh rule. If the data is stale, or a refresh
 * is forced, it calls the profile service; otherwise it opens the activity with the cached
 * profile. When the response comes back, it is parsed and stored in ProfileModel under the same
 * key, and then the activity is opened. Callers must call setKey and setmProgressDialog before
 * executeTask, because both methods dereference that state.
 */
package com.melralor.mooestroaiep.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.profile.model.ProfileModel;
import com.melralor.mooestroaiep.profile.model.ProfileVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTask extends MelralorTask {

    private ProgressDialog mProgressDialog;

    private String key;

    /**
     * When true, executeTask calls the service even if the cached profile is recent.
     */
    private boolean forceToRefresh = false;

    /**
     * Kept so that the asynchronous callbacks know which request they are finishing.
     */
    private Action action;

    public ProfileTask(Context context) {
        super(context);
    }

    public boolean executeTask(Action action, String serviceName, HashMap<String, Object> parameters) {

        this.action = action;
        showError = true;

        switch (action) {
            case GET_PROFILE:

                // The key identifies which cached profile to check. It must be set through setKey.
                Date lastSessionSyncDate = ProfileModel.getInstance().getLastUpdate(key);

                if (isTimeToRefresh(lastSessionSyncDate) || forceToRefresh) {
                    // A true result shows the dialog and waits for a callback. A false result
                    // dismisses the dialog and opens the cached profile straight away.
                    boolean toShowDialog = callMashup(serviceName, parameters);

                    if (toShowDialog) {
                        mProgressDialog.show();
                    } else {
                        mProgressDialog.dismiss();
                        loadProfileFragment();
                    }
                } else {
                    loadProfileFragment();
                }

                break;

            default:
                break;
        }

        // Returns false on every path, whatever the action.
        return false;
    }

    private void loadProfileFragment() {
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        // These extra names are the ones read by ProfileActivity and by both profile fragments.
        intent.putExtra("com.melralor.mooestroaiep.content", ProfileModel.getInstance().getProfile(key));
        intent.putExtra("com.melralor.mooestroaiep.key", key);
        getContext().startActivity(intent);
    }

    @Override
    public void mashupFinishedWithResponse(Object resp) throws MelralorException {
        super.mashupFinishedWithResponse(resp);

        // response is filled in by the superclass call above. If it is null, the handler only
        // dismisses the dialog.
        if (response == null) {
            mProgressDialog.dismiss();
            return;
        }

        switch (action) {
            case GET_PROFILE:

                mProgressDialog.dismiss();

                // Persists the model before parsing, so this call runs even when the response
                // turns out to be an error.
                ProfileModel.getInstance().persistData();

                try {
                    // getJSONObject throws JSONException when the key is missing, and the catch
                    // below then shows the default error.
                    JSONObject profileResponse = response.getJSONObject("profileResponse");
                    JSONObject detail = null;
                    String status = null;

                    if (profileResponse != null) {
                        if (profileResponse.has("detail")) {
                            detail = profileResponse.getJSONObject("detail");
                        }

                        // A missing status also throws, which leads to the default error toast.
                        status = profileResponse.getString("status");

                        Log.d("status", "status" + status);
                    } else {
                        status = "ERR";
                    }

                    switch (status) {
                        case "OK":
                            // If the response had no detail object, detail is still null here, and
                            // getProfile returns an empty ProfileVO.
                            ProfileVO profileVO = getProfile(detail);
                            persistData(profileVO);
                            loadProfileFragment();
                            break;
                        case "NOK":
                            // Uses the server's message when one is present, and the app's default
                            // error text otherwise.
                            String message = getStringFromJSON(profileResponse, "message", getContext().getString(R.string.defaultError));

                            showToast(message);
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object err) throws MelralorException {
        super.mashupFinishedWithError(err);

        // Only GET_PROFILE shows the dialog, so only that action needs it dismissed.
        if (Action.GET_PROFILE.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object err) throws MelralorException {
        super.mashupNetworkError(err);

        if (Action.GET_PROFILE.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    private ProfileVO getProfile(JSONObject profileObj) {
        ProfileVO profile = new ProfileVO();

        if (profileObj != null) {
            String name = getStringFromJSON(profileObj, "fullName", "");
            String rut = getStringFromJSON(profileObj, "Rut", "");
            String barcode = getStringFromJSON(profileObj, "barCode", "");
            String barcodeUrl = getStringFromJSON(profileObj, "barCodeURL", "");
            String profileImg = getStringFromJSON(profileObj, "imageHighResolution", "");
            String email = getStringFromJSON(profileObj, "email", "-").toUpperCase();

            profile.setName(name);
            profile.setRUT(rut);
            profile.setBarcode(barcode);
            profile.setBarcodeUrl(barcodeUrl);
            profile.setImageUrl(profileImg);
            profile.setEmail(email);
        }

        Log.d("profile", "profile" + profile);

        return profile;
    }

    private void persistData(ProfileVO profile) {
        // Stored under the same key that loadProfileFragment reads back, so the activity opens
        // with the profile just parsed.
        ProfileModel.getInstance().setProfile(key, profile);
        ProfileModel.getInstance().persistData();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setForceToRefresh(boolean forceToRefresh) {
        this.forceToRefresh = forceToRefresh;
    }
}
