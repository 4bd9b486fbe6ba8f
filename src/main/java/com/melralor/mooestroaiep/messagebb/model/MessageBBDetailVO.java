/*
 * Serializable value object holding one entry's display text, date string, a LEFT or RIGHT type
 * and a separate comparison string, read and written only through plain setters and getters with
 * no checks.
 */
package com.melralor.mooestroaiep.messagebb.model;

import java.io.Serializable;

public class MessageBBDetailVO implements Serializable{

	/**
	 * Explicit serial version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 8921417445833413168L;

	/**
	 * Only two values exist; the field starts as null until setType is called.
	 */
	public enum TYPE{
		LEFT,
		RIGHT	
	}
	
	private String messageDisplay;
	private String messageDate;
    private TYPE type;
    private String messageToCompare;
	
	public String getMessageDisplay() {
		return messageDisplay;
	}
	public void setMessageDisplay(String messageDisplay) {
		this.messageDisplay = messageDisplay;
	}
	public String getMessageDate() {
		return messageDate;
	}
	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}
	public TYPE getType() {
		return type;
	}
	public void setType(TYPE type) {
		this.type = type;
	}
	public String getMessageToCompare() {
		return messageToCompare;
	}
	public void setMessageToCompare(String messageToCompare) {
		this.messageToCompare = messageToCompare;
	}
	
	
	
}
