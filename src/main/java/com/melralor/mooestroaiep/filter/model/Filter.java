package com.melralor.mooestroaiep.filter.model;

import java.io.Serializable;

/**
 * One benefit category that the user can pick in the filter list.
 */
public class Filter implements Serializable {

	private String id;
	private String name;
	private boolean selected;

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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
