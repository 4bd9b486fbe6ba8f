/*
 * Holds the fields of one job offer's detail as plain strings, with paired getters and setters and
 * no logic. JobOfferDetailModel stores instances by key and writes them to disk through Java
 * serialization.
 */
package com.melralor.mooestroaiep.jobsearch.model;

import java.io.Serializable;

public class JobOfferDetailVO implements Serializable {
	/**
	 * Instances are saved inside JobOfferDetailModel's file. A changed UID or an incompatible
	 * change to the fields makes the saved file unreadable, so the model silently starts empty.
	 */
	private static final long serialVersionUID = 553116506122180376L;
	
	/**
	 * Five separate question slots, each filled and read on its own through its own accessor pair.
	 */
	private String question1;
	private String question2;
	private String question3;
	private String question4;
	private String question5; 

	private String offerDesc;
	/**
	 * Both the code and the display name of the company are stored, so callers can use either.
	 */
	private String companyCode;
	private String companyName;
	
	/**
	 * Kept beside descripcionRegion, so both the code and the text of the region are available.
	 */
	private String codeRegion;
	private String workingDays;
	private String descriptionOthers;
	private String minimalStudies;
	private String careerDescription;
	private String offerCode; 
	/**
	 * Held as text; this class does not parse or check it.
	 */
	private String date;

	private String titleOffer;
	private String descripcionRegion;
	/**
	 * A string like every other field here, so any numeric use needs parsing and handling of null
	 * or bad input by the caller.
	 */
	private String inquiryquantity;
	/**
	 * Any field that no setter has filled stays null, and callers that read it must allow for
	 * that.
	 */
	private String salary;
	public String getWorkingDays() {
		return workingDays;
	}
	public void setWorkingDays(String workingDays) {
		this.workingDays = workingDays;
	}
	public String getCodeRegion() {
		return codeRegion;
	}
	public void setCodeRegion(String codeRegion) {
		this.codeRegion = codeRegion;
	}
	public String getOfferDesc() {
		return offerDesc;
	}
	public void setOfferDesc(String offerDesc) {
		this.offerDesc = offerDesc;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyCode() {
		return companyCode;
	}
	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}
	public String getQuestion1() {
		return question1;
	}
	public void setQuestion1(String question1) {
		this.question1 = question1;
	}
	public String getDescriptionOthers() {
		return descriptionOthers;
	}
	public void setDescriptionOthers(String descriptionOthers) {
		this.descriptionOthers = descriptionOthers;
	}
	public String getCareerDescription() {
		return careerDescription;
	}
	public void setCareerDescription(String careerDescription) {
		this.careerDescription = careerDescription;
	}
	public String getOfferCode() {
		return offerCode;
	}
	public void setOfferCode(String offerCode) {
		this.offerCode = offerCode;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTitleOffer() {
		return titleOffer;
	}
	public void setTitleOffer(String titleOffer) {
		this.titleOffer = titleOffer;
	}
	public String getDescripcionRegion() {
		return descripcionRegion;
	}
	public void setDescripcionRegion(String descripcionRegion) {
		this.descripcionRegion = descripcionRegion;
	}
	public String getMinimalStudies() {
		return minimalStudies;
	}
	public void setMinimalStudies(String minimalStudies) {
		this.minimalStudies = minimalStudies;
	}
	public String getQuestion5() {
		return question5;
	}
	public void setQuestion5(String question5) {
		this.question5 = question5;
	}
	public String getInquiryquantity() {
		return inquiryquantity;
	}
	public void setInquiryquantity(String inquiryquantity) {
		this.inquiryquantity = inquiryquantity;
	}
	public String getSalary() {
		return salary;
	}
	public void setSalary(String salary) {
		this.salary = salary;
	}
	public String getQuestion4() {
		return question4;
	}
	public void setQuestion4(String question4) {
		this.question4 = question4;
	}
	public String getQuestion3() {
		return question3;
	}
	public void setQuestion3(String question3) {
		this.question3 = question3;
	}
	public String getQuestion2() {
		return question2;
	}
	public void setQuestion2(String question2) {
		this.question2 = question2;
	}

}
