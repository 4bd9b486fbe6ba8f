/*
 * Holds one message for display: its text, a date already formatted as a string, the side it is
 * shown on and a second string kept for comparison. It is Serializable, so lists of it can be
 * stored in MessageModel's files.
 */
package com.melralor.mooestroaiep.message.model;

import java.io.Serializable;

public class MessageDetailVO implements Serializable {

    /**
     * Saved files are read back with this ID, so changing it makes existing files fail to
     * deserialize.
     */
    private static final long serialVersionUID = 6475148757936831883L;

    private String messageDisplay;
    private String messageDate;
    private TYPE   type;
    private String messageToCompare;

    public String getMessageDisplay() {
        return this.messageDisplay;
    }

    public void setMessageDisplay(String display) {
        this.messageDisplay = display;
    }

    public String getMessageDate() {
        return this.messageDate;
    }

    public void setMessageDate(String date) {
        this.messageDate = date;
    }

    public TYPE getType() {
        return this.type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getMessageToCompare() {
        return this.messageToCompare;
    }

    public void setMessageToCompare(String messageToCompare) {
        this.messageToCompare = messageToCompare;
    }

    public enum TYPE {
        LEFT, RIGHT
    }
}
