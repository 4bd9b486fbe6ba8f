/*
 * Serializable value object for an additional-agreements exchange. One set of string fields
 * describes the student and academic data of a response, two more (sessionId and certification)
 * carry request data, and a list of AreaCodePhoneVO entries holds phone area codes. Every field
 * starts null and is set and read only through plain getters and setters, with no validation,
 * defaults or copying, so any field may be null or empty when read.
 */
package com.melralor.mooestroaiep.additionalagreements.model;

import java.io.Serializable;
import java.util.List;

public class AdditionalAgreementsVO implements Serializable {

	/**
	 * Fixed version stamp for Java serialization; changing it makes instances serialized under the
	 * old value fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1377494529787798840L;

	//RESPONSE
	private String messageDescription;
	/**
	 * Response fields are free-form strings; values such as the cellphone and its area code are
	 * kept apart and never joined or checked here.
	 */
	private String studentName;
	private String studentIdentityDocument;
	private String studentAddress;
	private String studentCity;
	private String studentCellphone;
	private String studentCellphoneAreaCode;
	private String acaCareerName;
	private String acaCampus;
	private String acaCareerType;
	private String acaCareerCode;
	private String acaFolio;
	/**
	 * The three period fields are independent slots; nothing requires a later one to be set only
	 * when an earlier one is.
	 */
	private String acaCareerPeriod1;
	private String acaCareerPeriod2;
	private String acaCareerPeriod3;
	private String acaTypeClass;
	private String acaDate;
	private String acaEnrollmentId;

	//REQUEST
	private String sessionId;
	/**
	 * Request fields share this object with the response fields, so one instance can carry both
	 * directions.
	 */
	private String certification;

	//LIST AREA PHONE
	List<AreaCodePhoneVO> areaCodeCellphoneVOList;

	public String getMessageDescription() {
		return messageDescription;
	}

	public void setMessageDescription(String messageDescription) {
		this.messageDescription = messageDescription;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentIdentityDocument() {
		return studentIdentityDocument;
	}

	public void setStudentIdentityDocument(String studentIdentityDocument) {
		this.studentIdentityDocument = studentIdentityDocument;
	}

	public String getStudentAddress() {
		return studentAddress;
	}

	public void setStudentAddress(String studentAddress) {
		this.studentAddress = studentAddress;
	}

	public String getStudentCity() {
		return studentCity;
	}

	public void setStudentCity(String studentCity) {
		this.studentCity = studentCity;
	}

	public String getStudentCellphone() {
		return studentCellphone;
	}

	public void setStudentCellphone(String studentCellphone) {
		this.studentCellphone = studentCellphone;
	}

	public String getStudentCellphoneAreaCode() {
		return studentCellphoneAreaCode;
	}

	public void setStudentCellphoneAreaCode(String studentCellphoneAreaCode) {
		this.studentCellphoneAreaCode = studentCellphoneAreaCode;
	}

	public String getAcaCareerName() {
		return acaCareerName;
	}

	public void setAcaCareerName(String acaCareerName) {
		this.acaCareerName = acaCareerName;
	}

	public String getAcaCampus() {
		return acaCampus;
	}

	public void setAcaCampus(String acaCampus) {
		this.acaCampus = acaCampus;
	}

	public String getAcaCareerType() {
		return acaCareerType;
	}

	public void setAcaCareerType(String acaCareerType) {
		this.acaCareerType = acaCareerType;
	}

	public String getAcaCareerCode() {
		return acaCareerCode;
	}

	public void setAcaCareerCode(String acaCareerCode) {
		this.acaCareerCode = acaCareerCode;
	}

	public String getAcaFolio() {
		return acaFolio;
	}

	public void setAcaFolio(String acaFolio) {
		this.acaFolio = acaFolio;
	}

	public String getAcaCareerPeriod1() {
		return acaCareerPeriod1;
	}

	public void setAcaCareerPeriod1(String acaCareerPeriod1) {
		this.acaCareerPeriod1 = acaCareerPeriod1;
	}

	public String getAcaCareerPeriod2() {
		return acaCareerPeriod2;
	}

	public void setAcaCareerPeriod2(String acaCareerPeriod2) {
		this.acaCareerPeriod2 = acaCareerPeriod2;
	}

	public String getAcaCareerPeriod3() {
		return acaCareerPeriod3;
	}

	public void setAcaCareerPeriod3(String acaCareerPeriod3) {
		this.acaCareerPeriod3 = acaCareerPeriod3;
	}

	public String getAcaTypeClass() {
		return acaTypeClass;
	}

	public void setAcaTypeClass(String acaTypeClass) {
		this.acaTypeClass = acaTypeClass;
	}

	public String getAcaDate() {
		return acaDate;
	}

	public void setAcaDate(String acaDate) {
		this.acaDate = acaDate;
	}

	public String getAcaEnrollmentId() {
		return acaEnrollmentId;
	}

	public void setAcaEnrollmentId(String acaEnrollmentId) {
		this.acaEnrollmentId = acaEnrollmentId;
	}

	/**
	 * Returns the stored list reference itself, so changes a caller makes to that list change this
	 * object too.
	 */
	public List<AreaCodePhoneVO> getAreaCodeCellphoneVOList() {
		return areaCodeCellphoneVOList;
	}

	/**
	 * Keeps the caller's list reference, not a copy; a null argument is stored as is.
	 */
	public void setAreaCodeCellphoneVOList(List<AreaCodePhoneVO> areaCodeCellphoneVOList) {
		this.areaCodeCellphoneVOList = areaCodeCellphoneVOList;
	}

	/**
	 * These single-line accessors behave like the others: no checks, and null passes straight
	 * through.
	 */
	public String getCertification() {return certification;}

	public void setCertification(String certification) {this.certification = certification;}

	public String getSessionId() {return sessionId;}

	public void setSessionId(String sessionId) {this.sessionId = sessionId;}
}
