/*
 * Describes one row of a settings list as a mutable bean: a name, flags for availability, header
 * and checked state, the screen the row leads to, and an optional widget type. A row's kind is
 * read from these fields, not from a subclass.
 */
package com.melralor.mooestroaiep.settings.model;

/**
 * One row of the settings list: a header, an item that opens its target, or a switch.
 */
public class SettingsVO {

    /**
     * These are the destinations a row can open. The target field stays null unless setTarget is
     * called, as on a header row.
     */
    public enum TARGET {
        PERFORMANCE, NOTIFICATIONS, ABOUT_US, HELP, PRIVACY_POLICY, PRIVACY_NOTICE, SELECT_PROFILE
    }

    /**
     * SWITCH is the only widget type declared, and the type field stays null unless setType is
     * called.
     */
    public enum TYPE {
        SWITCH
    }

    private String name;
    private boolean available;
    private boolean header;
    private boolean checked;
    private TARGET target;
    private TYPE type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public TARGET getTarget() {
        return target;
    }

    public void setTarget(TARGET target) {
        this.target = target;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }
}
