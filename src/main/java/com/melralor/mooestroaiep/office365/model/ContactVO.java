/*
 * Holds a contact's id, display name and address as a Java-serializable value; the id can be set
 * but is not read through this class.
 */
package com.melralor.mooestroaiep.office365.model;

import java.io.Serializable;

/**
 * One e-mail address of an Outlook contact.
 */
public class ContactVO implements Serializable {

    private static final long serialVersionUID = 6213850776640112398L;

    private String id;
    private String displayName;
    private String email;

    /**
     * The id is stored together with the name and address but takes no part in any comparison
     * here.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
