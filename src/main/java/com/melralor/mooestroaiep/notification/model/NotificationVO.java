/*
 * A serializable value object that carries either one notification or one category-list row,
 * filled entirely by its constructors. The fifteen-argument constructor sets the notification and
 * category fields and leaves the five nudge fields null. The twenty-argument constructor delegates
 * to it and then sets those five. Every field is a String except checked and catTypeForAdapter,
 * and checked is the only field that can change after construction.
 */
package com.melralor.mooestroaiep.notification.model;

import java.io.Serializable;

/**
 * One notification of a category (id..status, gTag..androidUrl for nudges) or one row of the category
 * list (the cat* fields; a GROUP_NAME row is a group header).
 */
public class NotificationVO implements Serializable {

    /**
     * Serialized instances can be read back only while this value stays the same, so change it
     * only when the stored form may become incompatible.
     */
    private static final long serialVersionUID = 2301775498211320651L;

    /**
     * The two kinds of row an adapter can draw from this object: a group header or a normal item.
     */
    public enum TYPE {
        GROUP_NAME, ITEM
    }

    private String id;
    private String title;
    private String description;
    private String subReference;
    private String reference;
    private String date;
    private String url;
    private String status;
    /**
     * The selection mark toggled through setChecked, for example on a selection screen. It is the
     * only mutable state here.
     */
    private boolean checked;
    /**
     * The category counts are kept as text, so turning them into numbers is left to whoever reads
     * them.
     */
    private String catUnread;
    private String catCategory;
    private String catCategoryId;
    private String catNotifications;
    private String catIcon;
    private TYPE catTypeForAdapter;
    private String gTag;
    private String bLabel;
    private String mType;
    private String isLink;
    private String androidUrl;

    /**
     * Use this constructor when there is no nudge data. gTag, bLabel, mType, isLink and androidUrl
     * stay null, so callers of their getters must allow for null.
     */
    public NotificationVO(String id, String title, String description, String subReference, String reference,
                          String date, String url, String status, boolean checked, String catUnread,
                          String catCategory, String catCategoryId, String catNotifications, String catIcon,
                          TYPE catTypeForAdapter) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.subReference = subReference;
        this.reference = reference;
        this.date = date;
        this.url = url;
        this.status = status;
        this.checked = checked;
        this.catUnread = catUnread;
        this.catCategory = catCategory;
        this.catCategoryId = catCategoryId;
        this.catNotifications = catNotifications;
        this.catIcon = catIcon;
        this.catTypeForAdapter = catTypeForAdapter;
    }

    public NotificationVO(String id, String title, String description, String subReference, String reference,
                          String date, String url, String status, boolean checked, String catUnread,
                          String catCategory, String catCategoryId, String catNotifications, String catIcon,
                          TYPE catTypeForAdapter, String gTag, String bLabel, String mType, String isLink,
                          String androidUrl) {
        // Delegating first keeps the assignment of the fifteen shared fields in a single
        // constructor.
        this(id, title, description, subReference, reference, date, url, status, checked, catUnread, catCategory,
                catCategoryId, catNotifications, catIcon, catTypeForAdapter);
        this.gTag = gTag;
        this.bLabel = bLabel;
        this.mType = mType;
        this.isLink = isLink;
        this.androidUrl = androidUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSubReference() {
        return subReference;
    }

    public String getReference() {
        return reference;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * A serialized copy keeps whatever selection mark it had at the moment it was written.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCatUnread() {
        return catUnread;
    }

    public String getCatCategory() {
        return catCategory;
    }

    public String getCatCategoryId() {
        return catCategoryId;
    }

    public String getCatIcon() {
        return catIcon;
    }

    public TYPE getCatTypeForAdapter() {
        return catTypeForAdapter;
    }

    public String getgTag() {
        return gTag;
    }

    public String getbLabel() {
        return bLabel;
    }

    public String getIsLink() {
        return isLink;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }
}
