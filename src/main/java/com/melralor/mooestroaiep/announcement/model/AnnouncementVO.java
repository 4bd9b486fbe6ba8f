/*
 * Serializable value object for one announcement. Its id, title, description, date and code are
 * strings with getters and setters, and reference can only be set.
 */
package com.melralor.mooestroaiep.announcement.model;

import java.io.Serializable;

public class AnnouncementVO implements Serializable {

	/**
	 * An explicit serial version keeps serialized instances compatible while the fields keep their
	 * shape.
	 */
	private static final long serialVersionUID = 3206415384721554107L;

	private String id;
	private String title;
	private String description;
	private String date;
	private String code;
	private String reference;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
