/*
 * Holds a mail folder's id, name, parent id and item counts as a Java-serializable value.
 * FolderAdapter reads the display name for each row and the unread count for its badge; the other
 * counts can be set but are not read through this class.
 */
package com.melralor.mooestroaiep.office365.model;

import java.io.Serializable;

/**
 * One Outlook mail folder with its item counts.
 */
public class FolderVO implements Serializable {

    private static final long serialVersionUID = -1867338024721850449L;

    /**
     * The id is the only identifier kept; equals is not overridden, so two copies of one folder
     * compare as different objects.
     */
    private String id;
    private String displayName;
    private String parentFolderId;
    private int childFolderCount;
    private int totalItemCount;
    /**
     * Zero hides the badge in FolderAdapter; any positive value shows it with the number.
     */
    private int unreadItemCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public void setChildFolderCount(int childFolderCount) {
        this.childFolderCount = childFolderCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public int getUnreadItemCount() {
        return unreadItemCount;
    }

    public void setUnreadItemCount(int unreadItemCount) {
        this.unreadItemCount = unreadItemCount;
    }
}
