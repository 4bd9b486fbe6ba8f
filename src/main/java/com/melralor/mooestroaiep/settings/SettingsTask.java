/*
 * Runs the server calls for notification preferences, either saving the user's choices or fetching
 * the category list, and reacts to the result. executeTask remembers the action and starts the
 * call through the base class's callMashup. The callbacks then switch on that remembered action. A
 * save shows the settings fragment's static progress dialog, and on a response hides it and shows
 * a confirmation toast. A fetch parses the catNotification object into SettingsNotificationVO
 * items and passes them to the fragment given through setFragment, which must be a
 * SettingsListFragment.
 */
package com.melralor.mooestroaiep.settings;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.settings.model.SettingsNotificationVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsTask extends MelralorTask {
    private Fragment fragment;
    private ProgressDialog mProgressDialog;
    private SettingsNotificationsAdapter mAdapter;
    /**
     * Stored by executeTask so the response callbacks know which result format to expect.
     */
    private Action action;

    public SettingsTask(Context context){
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String methodName, HashMap<String, Object> params) {
        this.action = action;
        showError = true;

        switch (action) {
            case SAVE_NOTIFICATION_PREFERENCES:
                // With no connection, no request is made and only the generic error toast appears.
                if (isConnectedToInternet()) {
                    // The dialog is shown only when callMashup reports that the call was started.
                    if (callMashup(methodName, params)) {
                        showProgressBar();
                    }
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case GET_NOTIFICATION_PREFERENCES:
                // Fetches do not use showProgressBar; the dialog given through setmProgressDialog
                // goes to the base class's dialog field instead, and stays null unless that setter
                // was called first.
                dialog = mProgressDialog;
                callMashup(methodName, params);
                break;
        }
        // Returns false for every action, so callers cannot tell from it whether a request
        // started.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object obj) throws MelralorException {
        // The base class runs first and fills the response field read below; a null response is
        // handled as a failure with a generic toast.
        super.mashupFinishedWithResponse(obj);

        if (response != null) {
            switch (action) {
                case SAVE_NOTIFICATION_PREFERENCES:
                    hideProgressBar();
                    showToast(getContext().getString(R.string.settings_notif_save_changes));
                    break;
                case GET_NOTIFICATION_PREFERENCES:
                    try {
                        JSONObject catNotification = response.getJSONObject("catNotification");
                        JSONArray list;

                        if (catNotification != null) {
                            String status = catNotification.getString("status");
                            list = catNotification.getJSONArray("list");

                            // Items are passed on only when status is exactly "OK"; any other
                            // status leaves the fragment untouched but still hides the dialog.
                            if ("OK".equals(status)) {
                                List<SettingsNotificationVO> listNotifications = getListNotificationCategories(list);
                                ((SettingsListFragment) fragment).notificationSettings(listNotifications);
                            }
                        }

                    } catch (JSONException e) {
                        // A missing catNotification, status or list key throws here and ends with
                        // the generic error toast.
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    hideProgressBar();
                    break;
            }
        } else {
            hideProgressBar();
            String firstError = getContext().getString(R.string.defaultError);
            showToast(firstError);
        }
    }

    @Override
    public void mashupFinishedWithError(Object obj) throws MelralorException {
        super.mashupFinishedWithError(obj);
        hideProgressBar();
    }

    @Override
    public void mashupNetworkError(Object obj) throws MelralorException {
        super.mashupNetworkError(obj);
        hideProgressBar();
    }


    /**
     * Builds one item per array entry, e.g. {"id":"4","name":"News","checked":"1"} becomes id "4",
     * category "News", checked true. Checked is true only for the string "1"; name and id default
     * to empty strings. An entry that is not an object leaves item null, which is still passed to
     * getStringFromJSON, and a null list gives an empty result.
     */
    private List<SettingsNotificationVO> getListNotificationCategories(JSONArray list) {
        List<SettingsNotificationVO> listNotificationItems = new ArrayList<>();
        JSONObject item;
        String isCheckedDefault   = "0";
        String emptyDefault      = "";

        if (list != null) {
            for (int position = 0; position < list.length(); position++) {
                item = null;
                try {
                    item = list.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SettingsNotificationVO notification = new SettingsNotificationVO();
                notification.setIsChecked(getStringFromJSON(item, "checked", isCheckedDefault).equals("1"));
                notification.setNotificationCategory(getStringFromJSON(item, "name", emptyDefault));
                notification.setNotificationId(getStringFromJSON(item, "id", emptyDefault));
                listNotificationItems.add(notification);
            }
        }
        return listNotificationItems;
    }

    public void setmAdapter(SettingsNotificationsAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    private void showProgressBar() {
        // Uses the fragment's static dialog, so it expects SettingsNotificationsFragment's view to
        // exist when a save starts.
        SettingsNotificationsFragment.mProgressDialog.show();
        SettingsNotificationsFragment.mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void hideProgressBar() {
        // The null check covers a response that arrives after the fragment's view was destroyed.
        if (SettingsNotificationsFragment.mProgressDialog != null) {
            SettingsNotificationsFragment.mProgressDialog.dismiss();
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

}
