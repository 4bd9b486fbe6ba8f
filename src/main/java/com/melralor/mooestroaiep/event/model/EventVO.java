/*
 * Carries one event's references, title, code, description and start and end dates and times as
 * plain strings, with no parsing. It is Serializable with a fixed serialVersionUID, so changing
 * that number makes copies serialized under the old one unreadable.
 */
package com.melralor.mooestroaiep.event.model;

import java.io.Serializable;

public class EventVO implements Serializable {

	private static final long serialVersionUID = -2254371879651437764L;

	private String subreference;
	/**
	 * reference has a setter but no getter, so a value set here can't be read back through this
	 * class.
	 */
	private String reference;
	private String title;
	private String dateStart;
	private String dateEnd;
	private String timeStart;
	private String timeEnd;
	private String code;
	private String description;
	/**
	 * timestart is a separate field from timeStart, with its own accessors, so setting one leaves
	 * the other unchanged; strTimeEnd and timeEnd are separate in the same way.
	 */
	private String timestart;
	private String strTimeEnd;

	public String getSubreference() {
		return subreference;
	}

	public void setSubreference(String subreference) {
		this.subreference = subreference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDateStart() {
		return dateStart;
	}

	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}

	public String getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}

	public String getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTimestart() {
		return timestart;
	}

	public void setTimestart(String timestart) {
		this.timestart = timestart;
	}

	public String getStrTimeEnd() {
		return strTimeEnd;
	}

	public void setStrTimeEnd(String strTimeEnd) {
		this.strTimeEnd = strTimeEnd;
	}
}
