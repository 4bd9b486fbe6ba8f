/*
 * Serializable message record whose fields, including the read and attachment flags, dates and
 * recipients, are all Strings that the setters store and the getters return unchanged. Nothing
 * links fields to each other, so callers must keep related ones consistent themselves, such as
 * dateTime with dateTimeShow, or the attachment flag with its URL, file name and link.
 */
package com.melralor.mooestroaiep.messagebb.model;

import java.io.Serializable;

public class MessageBBVO implements Serializable{

	
	/**
	 * Explicit serial version; altering it breaks deserializing previously stored instances.
	 */
	private static final long serialVersionUID = -4597285704541169689L;

	private String desc;
	private String id;
	private String sender;
	private String senderName;	
	private String courseCode;
	private String courseName;
	private String content;
	private String dateTime;
	/**
	 * Kept apart from dateTime; neither setter derives one value from the other.
	 */
	private String dateTimeShow;
	/**
	 * Flags are Strings rather than booleans, so callers compare text values, and each stays null
	 * until set.
	 */
	private String hasBeenRead;
	private String hasAttachement;
	private String attachedURL;
	private String attachedFileName;
	private String attachedLink;
	/**
	 * All recipients share one String; the class applies no splitting or format.
	 */
	private String recepients;
			
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getHasBeenRead() {
		return hasBeenRead;
	}

	public void setHasBeenRead(String hasBeenRead) {
		this.hasBeenRead = hasBeenRead;
	}

	public String getHasAttachement() {
		return hasAttachement;
	}

	public void setHasAttachement(String hasAttachement) {
		this.hasAttachement = hasAttachement;
	}

	public String getAttachedURL() {
		return attachedURL;
	}

	public void setAttachedURL(String attachedURL) {
		this.attachedURL = attachedURL;
	}
	
	public String getRecepients() {
		return recepients;
	}

	public void setRecepients(String recepients) {
		this.recepients = recepients;
	}
	
	public String getAttachedFileName() {
		return attachedFileName;
	}

	public void setAttachedFileName(String attachedFileName) {
		this.attachedFileName = attachedFileName;
	}

	public String getCourseCode() {
		return courseCode;
	}


	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttachedLink() {
		return attachedLink;
	}

	public void setAttachedLink(String attachedLink) {
		this.attachedLink = attachedLink;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	
	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	
	public String getDateTimeShow() {
		return dateTimeShow;
	}

	public void setDateTimeShow(String dateTimeShow) {
		this.dateTimeShow = dateTimeShow;
	}	
	
}
