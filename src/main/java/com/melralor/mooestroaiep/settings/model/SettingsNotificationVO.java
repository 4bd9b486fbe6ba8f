/*
 * Holds one notification category with its id and a checked flag as a plain mutable bean. Because
 * it is Serializable, an instance can be written out whole, for example as preference text through
 * ObjectSerializer.
 */
package com.melralor.mooestroaiep.settings.model;

import java.io.Serializable;

/**
 * A notification category the user can receive, and whether it is chosen.
 */
public class SettingsNotificationVO implements Serializable {

    /**
     * This is the fixed serialization version. Changing it makes instances serialized earlier fail
     * to read back.
     */
    private static final long serialVersionUID = 5521384609187120247L;
    private boolean isChecked;
    private String notificationCategory;
    private String notificationId;

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getNotificationCategory() {
        return notificationCategory;
    }

    public void setNotificationCategory(String notificationCategory) {
        this.notificationCategory = notificationCategory;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
