/*
 * Shared string keys for the notification code. BROADCAST_SYNC_FAIL and BROADCAST_SYNC_FINISH are
 * broadcast Intent actions. IS_REGISTER is a preference key. UPTODATE is a status value. Some
 * constants are mashup names passed to NotificationCoreTask.executeTask, and others are JSON field
 * names read from or written to server responses. The constants are only useful as long as they
 * match the strings on the server side and in the receivers exactly.
 */
package com.melralor.mooestroaiep.notificationcore;

public class NotificationCoreConstants {

    /**
     * Used as the Intent action in NotificationCoreTask.bradcastSyncFinish, so receivers must
     * filter on these exact strings.
     */
    public static final String BROADCAST_SYNC_FAIL = "BROADCAST_SYNC_FAIL";
    public static final String BROADCAST_SYNC_FINISH = "BROADCAST_SYNC_FINISH";
    /**
     * Boolean preference key. It is set to true after a successful device or user registration and
     * to false by deregisterUser. While it is true, registerForPushNotification sends nothing.
     */
    public static final String IS_REGISTER = "isRegister";
    public static final String NOTIFICATION_MARK_READ = "notificationCheckRead";
    public static final String NOTIFICATION_MARK_UNREAD = "notificationCheckUnread";
    public static final String NOTIFICATION_CHECK_READ_BY_REFERENCE="notificationCheckReadByReference";
    public static final String NOTIFICATION_CHECK_READ_RESPONSE="notificationCheckReadResponse";
    public static final String NOTIFICATION_SYNC_CATEGORIES = "notificationSyncCategories";
    public static final String NOTIFICATION_SYNC_CATEGORIES_RESPONSE = "notificationSyncCategoriesResponse";
    public static final String NOTIFICATION_SYNC_RESPONSE = "notificationSyncResponse";
    public static final String NOTIFICATION_GET_CATEGORIES = "notificationGetCategories";
    public static final String NOTIF_SAVE_USER_PREFERENCE = "notifSaveUserPreference";
    /**
     * This constant and the next are passed as the mashup name when registering and deregistering
     * the user.
     */
    public static final String UTIL_REGISTER_USER = "utilRegisterUser";
    public static final String UTIL_DEREGISTER_PUSH_TOKEN = "utilDeregisterPushTokenV4";

    public static final String GROUP_NAME = "GROUP_NAME";
    /**
     * Compared with the "status" value of the sync response. It is not a JSON key.
     */
    public static final String UPTODATE = "UPTODATE";
    public static final String NOTIFICATIONS = "notifications";
    /**
     * Used as the key of the array read from the sync response and as the key of the object handed
     * to the model.
     */
    public static final String CATEGORIES = "categories";
    public static final String REFERENCE ="reference";
    public static final String SUBREFERENCE = "subReference";
    /**
     * Each category's value under this key becomes its key in the rebuilt categories object, so a
     * repeated id replaces the earlier entry.
     */
    public static final String CATEGORY_ID="categoryId";
    public static final String UNREAD="unread";

    public static final String ANN = "ann";
    public static final String ATT = "att";
    public static final String NUD = "nud";
    public static final String ACD = "acd";
    public static final String GNR = "gnr";
    public static final String LST = "lst";
    public static final String MSG = "msg";
    public static final String UVM = "uvm";
    public static final String EVT = "evt";
    public static final String CRS = "crs";
    public static final String CUR = "cur";
    public static final String SRV = "srv";
    public static final String GRD = "grd";
    public static final String ACT = "act";
    /**
     * Elems Push Notification keys
     */
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_NOTIFICATION_SELECTED = "notification_selected";
    /**
     * Roles
     */
    public static final String ROLES = "roles";

    /**
     * Cat id
     */
    public static final String CAT_ID = "catId";

    public static final String LAST_TIME_VIEW = "lastTimeView";
    /**
     * Read from the sync response and passed to NotificationCoreModel.setLastTimeView.
     */
    public static final String TIME_STAMP_LAST_VIEW = "timestampLastView";

}
