/*
 * Runs the server call that marks the selected notifications of one category read or unread, then
 * applies the result locally. The caller must use the setters before executeTask, because
 * executeTask reads editing and forceRefresh at once and the response handler reads categoryId and
 * itemSelected later. executeTask stores the action and starts the mashup.
 * mashupFinishedWithResponse, after the base class has handled the answer, checks the status, then
 * updates and persists the shared NotificationCoreModel. It notifies the category observers and,
 * while editing, pops the back stack.
 */
package com.melralor.mooestroaiep.notification;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.notificationcore.NotificationCoreConstants;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks notifications of a category read (MARK_READ) or unread (MARK_UNREAD) on the server and, when it
 * answers OK, in the NotificationCoreModel. While editing (selection screen) it then goes back to the list.
 */
public class NotificationTask extends MelralorTask {

    /**
     * Kept so that the response handler knows which way to mark, since the response itself does
     * not say.
     */
    private Action action;
    private boolean editing;
    private boolean forceRefresh;
    private String categoryId;
    /**
     * Passed unchanged to the model, which marks the notifications this map selects.
     */
    private HashMap<Integer, Object> itemSelected;

    public NotificationTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> parameters) {
        this.action = action;
        // Errors from the call are shown only when the user forced a refresh or is on the
        // selection screen, so background marks stay silent.
        this.showError = forceRefresh || editing;

        switch (action) {
            case MARK_READ:
            case MARK_UNREAD:
                // Only the two marking actions start a request; any other action returns false and
                // nothing is sent.
                return callMashup(mashupName, parameters);
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);

        // A null response leaves the model untouched and shows nothing from this method.
        if (this.response != null) {
            try {
                // A missing key or a missing status throws JSONException, which ends in the
                // generic error toast below.
                JSONObject checkReadResponse = this.response.getJSONObject(NotificationCoreConstants.NOTIFICATION_CHECK_READ_RESPONSE);
                String status = checkReadResponse.getString("status");
                if ("OK".equals(status)) {
                    NotificationCoreModel model = NotificationCoreModel.getInstance();
                    if (Action.MARK_UNREAD.equals(action)) {
                        model.setUnreadNotificationById(categoryId, itemSelected);
                    } else {
                        model.setReadNotificationById(categoryId, itemSelected);
                    }
                    // The change is persisted before observers are told, so that badges repainted
                    // from the model match what is stored.
                    model.persistData();
                    NotificationCore.notifyUpdateCategories();

                    // The pop happens only while editing, and only when the task's context is a
                    // FragmentActivity.
                    if (editing && getContext() instanceof FragmentActivity) {
                        ((FragmentActivity) getContext()).getSupportFragmentManager().popBackStack();
                    }
                } else {
                    // Uses the server's message when present, otherwise the default error text.
                    showToast(getStringFromJSON(checkReadResponse, "message", getContext().getString(R.string.defaultError)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getContext().getString(R.string.defaultError));
            }
        }
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setItemSelected(HashMap<Integer, Object> itemSelected) {
        this.itemSelected = itemSelected;
    }
}
