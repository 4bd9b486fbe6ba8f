/*
 * A serializable value object for one selectable option of a pre-interview question: its name,
 * selection flag, type and identifier, all held as plain fields with getters and setters.
 */
package com.melralor.mooestroaiep.preinterview.model;

import java.io.Serializable;

public class PreInterviewOptionVO implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1151951244620406717L;
    private String optionName;
    /**
     * A primitive, so an option that is never set reads as not selected.
     */
    private boolean optionSelected;
    private String type;
    private String optionIdentifier;

    public PreInterviewOptionVO() {
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(boolean optionSelected) {
        this.optionSelected = optionSelected;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOptionIdentifier() {
        return optionIdentifier;
    }

    public void setOptionIdentifier(String optionIdentifier) {
        this.optionIdentifier = optionIdentifier;
    }
}
