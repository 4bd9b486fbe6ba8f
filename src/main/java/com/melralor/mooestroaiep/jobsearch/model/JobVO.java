/*
 * Holds one job offer's company name, date, title, description, id and working days as plain
 * strings with get and set pairs. date and workingDays are kept as text and never parsed.
 */
package com.melralor.mooestroaiep.jobsearch.model;

import java.io.Serializable;

public class JobVO implements Serializable {

	/**
	 * Changing this number makes copies serialized under the old one unreadable.
	 */
	private static final long serialVersionUID = -3378912045561237105L;

	private String companyName;
	private String date;
	private String offerDesc;
	private String offerId;
	private String title;
	private String workingDays;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOfferDesc() {
		return offerDesc;
	}

	public void setOfferDesc(String offerDesc) {
		this.offerDesc = offerDesc;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWorkingDays() {
		return workingDays;
	}

	public void setWorkingDays(String workingDays) {
		this.workingDays = workingDays;
	}
}
