package com.melralor.mooestroaiep.notificationcore.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.notificationcore.NotificationCoreConstants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of the synchronized notification categories. Each category is the JSON that the sync sends
 * (categoryId, name, icon, group and its notifications: id, status "read"/"unread", title, text, timeSent,
 * reference, subReference, ...); it is kept as JSON text and persisted to the disk.
 */
public class NotificationCoreModel implements Serializable {

    private static final long serialVersionUID = 6183250174426604113L;
    private static NotificationCoreModel sNotificationCoreModel;
    private static String TAG = NotificationCoreModel.class.getSimpleName();
    private static String FILENAME = "NotificationCoreModel.fwd";

    private String categories = "{}";
    private String lastTimeView = "";
    private HashMap<String, Boolean> isRefresh = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> syncError = new HashMap<String, Boolean>();

    private NotificationCoreModel() {
        loadData();
    }

    public static NotificationCoreModel getInstance() {
        if (sNotificationCoreModel == null) {
            synchronized (NotificationCoreModel.class) {
                sNotificationCoreModel = new NotificationCoreModel();
            }
        }
        return sNotificationCoreModel;
    }

    private void loadData() {
        try (FileInputStream fileInputStream = Constants.CONTEXT.openFileInput(FILENAME)) {
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            NotificationCoreModel model = (NotificationCoreModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            categories = model.categories;
            lastTimeView = model.lastTimeView;
            isRefresh = model.isRefresh;
            syncError = model.syncError;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
        }
    }

    public void persistData() {
        try (FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(this);
                objectOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
            }
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
        }
    }

    public void removeModel() {
        categories = "{}";
        lastTimeView = "";
        isRefresh.clear();
        syncError.clear();
        Constants.CONTEXT.deleteFile(FILENAME);
    }

    public void setIsRefresh(String profile, boolean refresh) {
        isRefresh.put(profile, refresh);
    }

    public boolean isRefresh(String profile) {
        return Boolean.TRUE.equals(isRefresh.get(profile));
    }

    public void setSyncError(String profile, boolean error) {
        syncError.put(profile, error);
    }

    public boolean hasSyncError(String profile) {
        return Boolean.TRUE.equals(syncError.get(profile));
    }

    public void setLastTimeView(String lastTimeView) {
        this.lastTimeView = lastTimeView;
    }

    public String getLastTimeView() {
        return lastTimeView;
    }

    /**
     * Stores the synced categories: data = {"categories": {categoryId: category}}. A category that comes
     * again replaces the stored one.
     */
    public void setNotifications(JSONObject data) {
        try {
            JSONObject stored = getCategories();
            JSONObject synced = data.getJSONObject(NotificationCoreConstants.CATEGORIES);
            Iterator<String> ids = synced.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                stored.put(id, synced.get(id));
            }
            categories = stored.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Error while reading the categories " + e);
        }
    }

    /**
     * Rows of the category list: a GROUP_NAME row per group (the category's "group") followed by its
     * categories, with their unread count.
     */
    public JSONArray getCategoryList() {
        JSONArray list = new JSONArray();
        Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
        JSONObject stored = getCategories();
        Iterator<String> ids = stored.keys();
        while (ids.hasNext()) {
            JSONObject category = stored.optJSONObject(ids.next());
            if (category != null) {
                String group = category.optString("group", "");
                if (!groups.containsKey(group)) {
                    groups.put(group, new ArrayList<JSONObject>());
                }
                groups.get(group).add(category);
            }
        }
        try {
            for (Map.Entry<String, List<JSONObject>> group : groups.entrySet()) {
                if (!group.getKey().isEmpty()) {
                    JSONObject header = new JSONObject();
                    header.put("name", group.getKey());
                    header.put(NotificationCoreConstants.CATEGORY_ID, "");
                    header.put(NotificationCoreConstants.UNREAD, "");
                    header.put("icon", "");
                    header.put("typeForAdapter", NotificationCoreConstants.GROUP_NAME);
                    list.put(header);
                }
                for (JSONObject category : group.getValue()) {
                    String categoryId = category.optString(NotificationCoreConstants.CATEGORY_ID);
                    JSONObject row = new JSONObject();
                    row.put("name", category.optString("name", categoryId));
                    row.put(NotificationCoreConstants.CATEGORY_ID, categoryId);
                    row.put(NotificationCoreConstants.UNREAD, String.valueOf(countUnread(categoryId, null)));
                    row.put(NotificationCoreConstants.NOTIFICATIONS, getNotificationList(categoryId));
                    row.put("icon", category.optString("icon", ""));
                    row.put("typeForAdapter", "ITEM");
                    list.put(row);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error while building the category list " + e);
        }
        return list;
    }

    /** The stored category, or an empty object when it has not been synced. */
    public JSONObject getCategory(String categoryId) {
        JSONObject category = getCategories().optJSONObject(categoryId == null ? "" : categoryId);
        return category != null ? category : new JSONObject();
    }

    public JSONArray getNotificationList(String categoryId) {
        JSONArray notifications = getCategory(categoryId).optJSONArray(NotificationCoreConstants.NOTIFICATIONS);
        return notifications != null ? notifications : new JSONArray();
    }

    /** Whether the category holds an unread notification with that reference and subReference (null: any). */
    public boolean isNotificationUnread(String category, String reference, String subReference) {
        JSONArray notifications = getNotificationList(category);
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.optJSONObject(i);
            if (notification != null && "unread".equals(notification.optString("status"))
                    && (reference == null || reference.equals(notification.optString(NotificationCoreConstants.REFERENCE)))
                    && (subReference == null || subReference.equals(notification.optString(NotificationCoreConstants.SUBREFERENCE)))) {
                return true;
            }
        }
        return false;
    }

    /** Marks read the notifications of the category whose ids are the values of the map. */
    public void setReadNotificationById(String categoryId, HashMap<Integer, Object> ids) {
        setStatusById(categoryId, ids, "read");
    }

    public void setUnreadNotificationById(String categoryId, HashMap<Integer, Object> ids) {
        setStatusById(categoryId, ids, "unread");
    }

    /** Unread notifications of the category, only those with that reference when it is not null. */
    public int countUnread(String categoryId, String reference) {
        int count = 0;
        JSONArray notifications = getNotificationList(categoryId);
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.optJSONObject(i);
            if (notification != null && "unread".equals(notification.optString("status"))
                    && (reference == null || reference.equals(notification.optString(NotificationCoreConstants.REFERENCE)))) {
                count++;
            }
        }
        return count;
    }

    public int getcountUnreadNotifications() {
        int count = 0;
        Iterator<String> ids = getCategories().keys();
        while (ids.hasNext()) {
            count += countUnread(ids.next(), null);
        }
        return count;
    }

    private void setStatusById(String categoryId, HashMap<Integer, Object> ids, String status) {
        if (ids == null) {
            return;
        }
        try {
            JSONObject stored = getCategories();
            JSONObject category = stored.optJSONObject(categoryId == null ? "" : categoryId);
            JSONArray notifications = category != null ? category.optJSONArray(NotificationCoreConstants.NOTIFICATIONS) : null;
            if (notifications == null) {
                return;
            }
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject notification = notifications.optJSONObject(i);
                if (notification != null && ids.containsValue(notification.optString("id"))) {
                    notification.put("status", status);
                }
            }
            categories = stored.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Error while marking the notifications " + e);
        }
    }

    private JSONObject getCategories() {
        try {
            return new JSONObject(categories);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
