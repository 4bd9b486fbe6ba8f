/*
 * Runs one notification request per instance and routes the server's answer back into app state.
 * executeTask stores the action, then either calls a mashup or asks the inherited zubron client to
 * register the device. The base class later invokes one of the overridden callbacks, and each
 * switches on that stored action. Category sync results are written to the NotificationCoreModel
 * singleton, with the sync time stamped in the package-named SharedPreferences, and the outcome is
 * broadcast as FINISH or FAIL. Callers set profile, username and the messaging service before
 * executeTask, because the callbacks read them; a successful device registration chains on to
 * RegisterUser.registerUser.
 */
package com.melralor.mooestroaiep.notificationcore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.notification.NotificationCatListFragment;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.nudges.model.NudgesModel;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCoreTask extends MelralorTask {

    /**
     * Key passed to the model's per-profile refresh and error flags. It is also compared with the
     * stored "profile" preference, so sync results meant for a different profile are ignored.
     */
    private String profile;
    private String username;
    private boolean displayError;
    /**
     * Saved by executeTask and read by every callback. A second executeTask on the same instance
     * would redirect how an earlier pending response is handled.
     */
    private Action action;
    /**
     * Optional. When set, sendNotification runs after every non-null sync response, whether it
     * parsed or not.
     */
    private FCMMessagingService fcmMessagingService;

    /**
     * This class is used to handle all the mashup to sync the notification with the server
     *
     * @param context
     */
    public NotificationCoreTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> data) {
        this.action = action;

        switch (this.action) {

            // The refresh flag is raised and persisted before the request. The UPTODATE, OK and
            // NOK branches of the response handler clear it.
            case SYNC_CATEGORIES:
                NotificationCoreModel.getInstance().setIsRefresh(profile, true);
                NotificationCoreModel.getInstance().persistData();

                return callMashup(mashupName, data);
            case REGISTER_DEVICE:
                // Here mashupName carries the registration id (RegisterUser passes regid). The
                // answer arrives in registrationResponse rather than mashupFinishedWithResponse,
                // and the method then returns false.
                zubron.callRegister(true, mashupName, this);
                break;
            case REGISTER_USER:
                return callMashup(mashupName, data);

            case DEREGISTER_USER:
                return callMashup(mashupName, data);
            case MARK_READ:
                return callMashup(mashupName, data);
        }

        // Reached for REGISTER_DEVICE and for any action without a case, meaning no mashup was
        // called.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        // The super call runs first; after it the inherited response field is checked, and nothing
        // happens when it is null.
        if (this.response != null) {
            switch (this.action) {
                case SYNC_CATEGORIES:
                    try {
                        JSONObject syncCategoriesResponse = this.response.getJSONObject(NotificationCoreConstants.NOTIFICATION_SYNC_CATEGORIES_RESPONSE);
                        String status = syncCategoriesResponse.getString("status");
                        // A status other than UPTODATE, OK or NOK matches no case. Flags stay as
                        // they are and nothing is broadcast.
                        switch (status) {
                            case NotificationCoreConstants.UPTODATE:
                                // mark the last time sync
                                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong("dateSyncNotifications", new Date().getTime());
                                editor.commit();

                                // The last-view timestamp is stored even though the categories are
                                // not rebuilt for an up-to-date answer.
                                String lastTimeView = this.response.getJSONObject(NotificationCoreConstants.NOTIFICATION_SYNC_CATEGORIES_RESPONSE).getString(NotificationCoreConstants.TIME_STAMP_LAST_VIEW);

                                if (NotificationCoreModel.getInstance() != null) {
                                    NotificationCoreModel.getInstance().setLastTimeView(lastTimeView);
                                }

                                // Clears the refresh flag, persists, stops the spinner and clears
                                // the error flag before broadcasting, so receivers see the updated
                                // model.
                                NotificationCoreModel.getInstance().setIsRefresh(profile, false);
                                NotificationCoreModel.getInstance().persistData();
                                showSwipeRefresh(false);
                                NotificationCoreModel.getInstance().setSyncError(profile, false);
                                this.bradcastSyncFinish(NotificationCoreConstants.BROADCAST_SYNC_FINISH);
                                break;
                            case "OK":
                                SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                String userProfile = pref.getString("profile", null);
                                // Only applied when the stored profile matches this task's
                                // profile. Otherwise the branch does nothing: no timestamp, no
                                // broadcast, and the refresh flag stays set.
                                if (userProfile.equals(profile)) {
                                    // mark the last time sync
                                    SharedPreferences.Editor edit = pref.edit();
                                    edit.putLong("dateSyncNotifications", new Date().getTime());
                                    edit.commit();

                                    JSONArray categoriesArray = this.response.getJSONObject(NotificationCoreConstants.NOTIFICATION_SYNC_CATEGORIES_RESPONSE).getJSONArray(NotificationCoreConstants.CATEGORIES);

                                    JSONObject data = new JSONObject();
                                    JSONObject categories = new JSONObject();

                                    // Turns the array into an object keyed by categoryId. For
                                    // example, [{categoryId:"a",…},{categoryId:"b",…}] becomes
                                    // {"a":{…},"b":{…}}, which is then wrapped as
                                    // {"categories":{…}}.
                                    for (int i = 0; i < categoriesArray.length(); i++) {
                                        JSONObject jsonObject = categoriesArray.getJSONObject(i);
                                        categories.put(jsonObject.getString(NotificationCoreConstants.CATEGORY_ID), jsonObject);

                                        // Send nudge to Google Analytics
                                        if (jsonObject.has("gTag")
                                                && !jsonObject.getString("gTag").isEmpty()) {
                                            // Nudges are attributed to the stored userId, or to
                                            // "EMPTY" when none is stored.
                                            String sentBy = pref.getString("userId", "EMPTY");
                                            this.sendNudgeToGA(sentBy, jsonObject);
                                        }
                                    }

                                    if (NotificationCoreModel.getInstance() != null) {

                                        data.put(NotificationCoreConstants.CATEGORIES, categories);
                                        // Replaces the model's notification data wholesale with
                                        // the rebuilt categories.
                                        NotificationCoreModel.getInstance().setNotifications(data);

                                        lastTimeView = this.response.getJSONObject(NotificationCoreConstants.NOTIFICATION_SYNC_CATEGORIES_RESPONSE).getString(NotificationCoreConstants.TIME_STAMP_LAST_VIEW);
                                        NotificationCoreModel.getInstance().setLastTimeView(lastTimeView);

                                        // Listeners are notified only after both the data and the
                                        // last-view time are set.
                                        NotificationCore.notifyUpdateCategories();
                                    }

                                    NotificationCoreModel.getInstance().setIsRefresh(profile, false);
                                    NotificationCoreModel.getInstance().persistData();
                                    showSwipeRefresh(false);
                                    NotificationCoreModel.getInstance().setSyncError(profile, false);
                                    this.bradcastSyncFinish(NotificationCoreConstants.BROADCAST_SYNC_FINISH);
                                }
                                break;
                            // Failure path. The refresh flag and error flag are updated but not
                            // persisted here, and FAIL is broadcast.
                            case "NOK":
                                showSwipeRefresh(false);
                                NotificationCoreModel.getInstance().setIsRefresh(profile, false);
                                NotificationCoreModel.getInstance().setSyncError(profile, true);
                                this.bradcastSyncFinish(NotificationCoreConstants.BROADCAST_SYNC_FAIL);
                                //Sync failure
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        NotificationCoreModel.getInstance().setSyncError(profile, true);
                        this.bradcastSyncFinish(NotificationCoreConstants.BROADCAST_SYNC_FAIL);
                    }

                    if (this.fcmMessagingService != null) {
                        this.fcmMessagingService.sendNotification();
                    }
                    break;
                case MARK_READ:
                    // Starts a fresh sync after the mark-read call completes.
                    NotificationCore.syncNotifications();
                    NotificationCoreModel.getInstance().setSyncError(profile, true);
                    this.bradcastSyncFinish(NotificationCoreConstants.BROADCAST_SYNC_FAIL);
                    break;
                case REGISTER_USER:
                    try {
                        // Registration status is read from a nested "melralorStatus" object,
                        // unlike the sync response.
                        JSONObject jsonObject = this.response.getJSONObject("melralorStatus");
                        String status = jsonObject.getString("status");

                        switch (status) {
                            case "success":
                                SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean(NotificationCoreConstants.IS_REGISTER, true);
                                editor.commit();
                                break;
                            // An UPTODATE status also carries the sync-categories timestamp, read
                            // from the same key as in a sync.
                            case NotificationCoreConstants.UPTODATE:
                                String lastTimeView = this.response.getJSONObject(NotificationCoreConstants.NOTIFICATION_SYNC_CATEGORIES_RESPONSE).getString(NotificationCoreConstants.TIME_STAMP_LAST_VIEW);

                                if (NotificationCoreModel.getInstance() != null) {
                                    NotificationCoreModel.getInstance().setLastTimeView(lastTimeView);
                                }
                                break;
                        }
                     } catch (JSONException e) {
                        e.printStackTrace();

                        NotificationCoreModel.getInstance().setSyncError(profile, true);
                        this.bradcastSyncFinish(NotificationCoreConstants.BROADCAST_SYNC_FAIL);
                    }
                    break;
                // Reached by DEREGISTER_USER, which has no case of its own, so its response sets
                // the error flag and broadcasts FAIL.
                default:
                    NotificationCoreModel.getInstance().setSyncError(profile, true);
                    this.bradcastSyncFinish(NotificationCoreConstants.BROADCAST_SYNC_FAIL);
            }

        }
    }

    /**
     * Sends one analytics event per unread notification whose id is not already in the sender's
     * sent list, and records each one as received. For example, with n1 unread and new, n2 read,
     * and n3 unread but already listed, only n1 is sent. The list is read once before the loop,
     * and the model is persisted once after it.
     */
    private void sendNudgeToGA(String sentBy, JSONObject jsonNudge) throws JSONException {
        JSONArray notifications = jsonNudge.getJSONArray("notifications");
        List<String> nudgesSent = NudgesModel.getInstance().getNudgeSent(sentBy);
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.getJSONObject(i);

            String status = notification.getString("status");
            String label = notification.getString("gTag");
            String notificationId = notification.getString("id");
            if (status.equals("unread") && !nudgesSent.contains(notificationId)) {
                String category = "Nudge Received";
                String action = "Nudge Received";
                String source = "Push Notification";
                GaEvent gaEvent = new GaEvent(category, action, label, null, source);
                MelralorApp.sendEvent(gaEvent);

                NudgesModel.getInstance().setNudgeReceived(sentBy, notificationId);
            }
        }

        NudgesModel.getInstance().persistData();
    }

    @Override
    public void registrationResponse(Object response) throws MelralorException {
        super.registrationResponse(response);

        if (this.response != null) {
            switch (this.action) {
                case REGISTER_DEVICE:
                    try {
                        // Upper-cased so that "ok" and "OK" both match.
                        String status = this.response.getString("status").toUpperCase();

                        switch (status) {
                            case "OK":
                                SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean(NotificationCoreConstants.IS_REGISTER, true);
                                editor.commit();

                                // The username is set by RegisterUser.sendRegistrationIdZubron.
                                // When it is present, user registration follows immediately after
                                // device registration.
                                if (this.username != null) {
                                    RegisterUser.registerUser(this.username);
                                }

                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFcmMessagingService(FCMMessagingService fcmMessagingService) {
        this.fcmMessagingService = fcmMessagingService;
    }

    /**
     * Sends a bare Intent carrying only the action, with no extras, through the task's context.
     */
    private void bradcastSyncFinish(String broadcast) {
        //publish event
        Intent intent = new Intent(broadcast);

        Context appContext = this.getContext();
        appContext.sendBroadcast(intent);
    }

    public void setDisplayError(boolean displayError) {
        this.displayError = displayError;
    }

    /**
     * Only touches the fragment's static refresh layout during SYNC_CATEGORIES, and only when that
     * layout is non-null.
     */
    private void showSwipeRefresh(boolean showed) {
        if (Action.SYNC_CATEGORIES.equals(this.action)) {
            if (NotificationCatListFragment.isVisible && NotificationCatListFragment.mSwipeRefreshLayout != null) {
                NotificationCatListFragment.mSwipeRefreshLayout.setRefreshing(showed);
            } else if (NotificationCatListFragment.mSwipeRefreshLayout != null) {
                NotificationCatListFragment.mSwipeRefreshLayout.setRefreshing(showed);
            }

        }

    }

    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);

        // Only a sync failure is reported. The refresh flag is not cleared here.
        switch (this.action) {
            case SYNC_CATEGORIES:
                try {
                    NotificationCoreModel.getInstance().setSyncError(profile, true);
                    this.bradcastSyncFinish(NotificationCoreConstants.BROADCAST_SYNC_FAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);

        // Same handling as a mashup error, but without the catch.
        switch (this.action) {
            case SYNC_CATEGORIES:
                NotificationCoreModel.getInstance().setSyncError(profile, true);
                this.bradcastSyncFinish(NotificationCoreConstants.BROADCAST_SYNC_FAIL);
                break;
        }
    }
}
