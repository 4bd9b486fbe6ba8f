/*
 * Serializable value object for a discount: an id, a value and a description, all strings with
 * getters and setters.
 */
package com.melralor.mooestroaiep.autoenrollment.model;

import java.io.Serializable;

public class DiscountDataVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * The value is text, so any numeric use needs parsing first.
	 */
	private String value;

	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
