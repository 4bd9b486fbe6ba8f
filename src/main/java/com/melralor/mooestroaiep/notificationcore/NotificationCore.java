package com.melralor.mooestroaiep.notificationcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.messagebb.model.MessageBBModel;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.utils.Action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point of the notifications: syncs the categories with the server, tells the observers (dashboards,
 * course screens) when they change, paints their badges and marks notifications read by reference.
 */
public class NotificationCore {

    private static final String NOTIFICATION_UPDATE = "com.melralor.mooestroaiep.notification";

    private static class NotificationObservable extends Observable {
        void notifyUpdate() {
            setChanged();
            notifyObservers(NOTIFICATION_UPDATE);
        }
    }

    private static final NotificationObservable observable = new NotificationObservable();

    public static Observable getObservableObject() {
        return observable;
    }

    /** Tells the observers that the categories changed, so they paint their badges again. */
    public static void notifyUpdateCategories() {
        observable.notifyUpdate();
    }

    /** Syncs the categories of the logged-in user with the server. */
    public static void syncNotifications() {
        syncNotifications(null);
    }

    /** Same, then shows the push message of the service (if any); false when no user is logged in. */
    static boolean syncNotifications(FCMMessagingService fcmMessagingService) {
        Context context = Constants.CONTEXT;
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (!pref.getBoolean("login", false)) {
            return false;
        }
        String profile = pref.getString("profile", "public");

        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", pref.getString("userId", ""));
        params.put("userNC", pref.getString("userNC", ""));
        params.put("roleId", profile);
        params.put(NotificationCoreConstants.LAST_TIME_VIEW, NotificationCoreModel.getInstance().getLastTimeView());
        params.put("lang", "es");

        NotificationCoreTask task = new NotificationCoreTask(context);
        task.setProfile(profile);
        task.setFcmMessagingService(fcmMessagingService);
        task.executeTask(Action.SYNC_CATEGORIES, NotificationCoreConstants.NOTIFICATION_SYNC_CATEGORIES, params);
        return true;
    }

    /**
     * Paints each badge with its unread count: a category id counts its own notifications, "crs" and
     * "ACADEMIC_SERVICES" those of the course categories, "COMMUNICATION" those of the communications,
     * "gnr" those of the notification center, and "msg" the unread inbox messages.
     */
    public static void highlightingIcon(HashMap<String, TextView> resources, ArrayList<String> courseDetail,
                                        String[] communications, ArrayList<String> ncDetail) {
        for (Map.Entry<String, TextView> resource : resources.entrySet()) {
            String key = resource.getKey();
            int count;
            if (("crs".equals(key) || "ACADEMIC_SERVICES".equals(key)) && courseDetail != null) {
                count = countUnread(courseDetail, null);
            } else if ("COMMUNICATION".equals(key) && communications != null) {
                count = countUnread(Arrays.asList(communications), null);
            } else if (NotificationCoreConstants.GNR.equals(key) && ncDetail != null) {
                count = countUnread(ncDetail, null);
            } else if (NotificationCoreConstants.MSG.equals(key)) {
                count = countUnreadMessages();
            } else {
                count = NotificationCoreModel.getInstance().countUnread(key, null);
            }
            paint(resource.getValue(), count);
        }
    }

    /** Paints the badges of a course (one per category) with the unread notifications of that course. */
    public static void highlightingIcon(HashMap<String, TextView> resources, String courseNC) {
        for (Map.Entry<String, TextView> resource : resources.entrySet()) {
            paint(resource.getValue(), NotificationCoreModel.getInstance().countUnread(resource.getKey(), courseNC));
        }
    }

    /**
     * Marks read, here and on the server, the unread notifications of the category with that subReference
     * and reference (null: any).
     */
    public static void markRead(String categoryId, String subReference, String reference) {
        NotificationCoreModel model = NotificationCoreModel.getInstance();
        HashMap<Integer, Object> ids = new HashMap<>();
        JSONArray notifications = model.getNotificationList(categoryId);
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.optJSONObject(i);
            if (notification != null && "unread".equals(notification.optString("status"))
                    && (subReference == null || subReference.equals(notification.optString(NotificationCoreConstants.SUBREFERENCE)))
                    && (reference == null || reference.equals(notification.optString(NotificationCoreConstants.REFERENCE)))) {
                ids.put(i, notification.optString("id"));
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        model.setReadNotificationById(categoryId, ids);
        model.persistData();
        notifyUpdateCategories();

        Context context = Constants.CONTEXT;
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userNC", pref.getString("userNC", ""));
        params.put("roleId", pref.getString("profile", ""));
        params.put(NotificationCoreConstants.CATEGORY_ID, categoryId);
        params.put(NotificationCoreConstants.SUBREFERENCE, subReference);
        params.put(NotificationCoreConstants.REFERENCE, reference);

        NotificationCoreTask task = new NotificationCoreTask(context);
        task.executeTask(Action.MARK_READ, NotificationCoreConstants.NOTIFICATION_CHECK_READ_BY_REFERENCE, params);
    }

    private static int countUnread(List<String> categories, String reference) {
        int count = 0;
        for (String category : categories) {
            count += NotificationCoreModel.getInstance().countUnread(category, reference);
        }
        return count;
    }

    /** Unread messages of the inbox that the dashboard of the current profile keeps. */
    private static int countUnreadMessages() {
        Context context = Constants.CONTEXT;
        String profile = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("profile", "public");
        if (profile.isEmpty()) {
            return 0;
        }
        String key = "com.melralor.mooestroaiep.dash" + profile.substring(0, 1).toUpperCase() + profile.substring(1);
        return MessageBBModel.getInstance().getTotalUnreadMessages(key + "inbox");
    }

    private static void paint(TextView badge, int count) {
        if (badge == null) {
            return;
        }
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setText("");
            badge.setVisibility(View.INVISIBLE);
        }
    }
}
