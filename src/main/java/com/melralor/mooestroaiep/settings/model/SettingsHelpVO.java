package com.melralor.mooestroaiep.settings.model;

/**
 * One row of the help list: a feature's name, its description and its icon.
 */
public class SettingsHelpVO {

    private String name;
    private String desc;
    private int iconName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIconName() {
        return iconName;
    }

    public void setIconName(int iconName) {
        this.iconName = iconName;
    }
}
