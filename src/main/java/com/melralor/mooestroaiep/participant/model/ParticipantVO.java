/*
 * Serializable holder for one participant's data, all kept as strings except the checked flag. The
 * getters and setters store and return values with no checks or conversions, so null passes
 * through unchanged.
 */
package com.melralor.mooestroaiep.participant.model;

import java.io.Serializable;

public class ParticipantVO implements Serializable {

    /**
     * Changing this value makes previously serialized ParticipantVO instances fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 3826622551142234376L;

    private String id;
    private String name;
    private String username;
    private String email;
    private String fullImage;
    private String iconImage;
    /**
     * Kept as the raw string given to the setter; no date parsing happens here.
     */
    private String lastSeen;
    private String profileName;
    /**
     * A string, not a number; callers must parse it themselves and handle null or non-numeric
     * text.
     */
    private String deltaSeconds;
    private String rosterData;
    private String statusIcon;
    /**
     * Stored as a string, not a boolean, so its meaning depends on the text the setter receives.
     */
    private String existBoth;
    /**
     * The only primitive field; it is false until setChecked(true) is called.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullImage() {
        return fullImage;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getDeltaSeconds() {
        return deltaSeconds;
    }

    public void setDeltaSeconds(String deltaSeconds) {
        this.deltaSeconds = deltaSeconds;
    }

    public String getRosterData() {
        return rosterData;
    }

    public void setRosterData(String rosterData) {
        this.rosterData = rosterData;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public String getExistBoth() {
        return existBoth;
    }

    public void setExistBoth(String existBoth) {
        this.existBoth = existBoth;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
