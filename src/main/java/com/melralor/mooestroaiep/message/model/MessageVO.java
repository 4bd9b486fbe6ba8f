/*
 * Holds one message: its sender, content, date, id and source as strings, plus a detailUpdate
 * flag, all with get and set pairs.
 */
package com.melralor.mooestroaiep.message.model;

import java.io.Serializable;

public class MessageVO implements Serializable {

	private static final long serialVersionUID = 7401938527104466312L;

	private String fromUser;
	private String content;
	private String date;
	private String id;
	private String messageSource;
	/**
	 * detailUpdate is false on a new object until setDetailUpdate(true) is called, while the
	 * string fields start null.
	 */
	private boolean detailUpdate;

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageSource() {
		return messageSource;
	}

	public void setMessageSource(String messageSource) {
		this.messageSource = messageSource;
	}

	public boolean isDetailUpdate() {
		return detailUpdate;
	}

	public void setDetailUpdate(boolean detailUpdate) {
		this.detailUpdate = detailUpdate;
	}
}
