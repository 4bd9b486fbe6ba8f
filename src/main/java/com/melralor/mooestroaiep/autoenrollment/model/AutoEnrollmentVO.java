/*
 * Serializable bag of enrolment data: the student's and the acceptor's personal and phone fields,
 * career data, amounts, payment and discount lists, and help-page URLs. Every field apart from
 * serialVersionUID is a String or a List, held as given behind plain getters and setters. There is
 * no validation, parsing or derived value. The help fragment reads getHelpPages by index, and
 * being Serializable lets the object travel inside the HashMap held in fragment arguments.
 */
package com.melralor.mooestroaiep.autoenrollment.model;

import java.io.Serializable;
import java.util.List;

public class AutoEnrollmentVO implements Serializable{
	
	/**
	 * Fixed so that instances serialized earlier still deserialize after compatible edits such as
	 * added fields. Changing the number makes that older data fail to load with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1377494529787798840L;
	private String name; //name user
	/**
	 * Student identity and contact fields. Each getter returns exactly what its setter stored,
	 * including null when it was never set.
	 */
	private String identityDocument; 
	private String lastName; 	
	private String motherLastName; 
	private String email; 
	private String phone; 
	/**
	 * Area codes sit in their own fields beside phone and cellphone, and this class never joins
	 * them, so each number stays as two separate strings.
	 */
	private String phoneAreaCode;
	private String cellphone; 
	private String cellphoneAreaCode;
	/**
	 * The acceptor fields repeat the student's set one to one. Nothing here copies values between
	 * the two sets, so each must be filled on its own.
	 */
	private String acceptorName; 
	private String acceptorIdentityDocument; 
	private String acceptorLastName; 	
	private String acceptorMotherLastName;
	private String acceptorEmail;
	private String acceptorPhone;
	private String acceptorPhoneAreaCode;
	private String acceptorCellphone;
	private String acceptorCellphoneAreaCode;
	/**
	 * These lists have package access rather than private, so code in this package can read or
	 * replace them without going through the accessors.
	 */
	List<AreaCodePhoneVO> areaCodePhoneVOList;
	List<AreaCodePhoneVO> areaCodeCellphoneVOList;
	/**
	 * Career, headquarters and regimen are free text with no checks on allowed values.
	 */
	private String careerName; 
	private String headquarters;
	private String regimen;
	
	//webpay
	List<PaymentDataVO> paymentDataWebPayList;
	
	/**
	 * Amounts are Strings, so this class does no arithmetic, rounding or range checks. A value
	 * such as "1.250.000" comes back from its getter exactly as set.
	 */
	private String administrationAmmount;
	private String tuitionAmmount;
	private String discountAmmount;
	private String enrollmentAmmount;
	private String totalAmmount;
	/**
	 * Held as a String, so using it as a length limit means converting it to a number wherever it
	 * is read.
	 */
	private String emailMaxLength;
	private String certification;
	private String differentiatedExpenditure;
	private String sessionId;
	/**
	 * A String rather than a boolean, so which values mean "available" is decided by the code that
	 * sets and reads it.
	 */
	private String webPayAvailable;
	
	/**
	 * Each formatted amount has a NoFormat or NotFormat partner. Both are set independently, and
	 * nothing here keeps the pair consistent.
	 */
	private String enrollmentAmmountPayment;
	private String enrollmentAmmountPaymentNoFormat;
	
	
	private String tuitionAmmountPayment;
	private String tuitionAmmountPaymentNoFormat;
	
	
	private String totalAmmountPE;
	private String totalAmmountPENotFormat;
	
	//web pay
	private String totalFeesWithWebPay;
	private String onlineDiscount;
	
	private String totalAmmountAllWebPay;
	private String totalAmmountAllWebPayNoFormat;
	private String enrollmentAmmountNoFormat;
	private String totalAmmountNoFormat;

	
	/**
	 * Serialization also walks these lists, so the List implementations and their elements must be
	 * Serializable. PaymentDataVO and AreaCodePhoneVO are.
	 */
	List<PaymentDataVO> paymentDataVOList;
	private List<DiscountDataVO> discountDataList;
	/**
	 * The help fragment reads this list with get(positionPage), so it must be set before that
	 * screen opens and hold an entry at every index passed in. With four URLs, valid positions are
	 * 0 to 3.
	 */
	List<String> helpPages;
	public String getDifferentiatedExpenditure() {
		return differentiatedExpenditure;
	}
	/**
	 * Setters overwrite without checks, so null or empty values are accepted and later returned as
	 * they are.
	 */
	public void setDifferentiatedExpenditure(String differentiatedExpenditure) {
		this.differentiatedExpenditure = differentiatedExpenditure;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIdentityDocument() {
		return identityDocument;
	}
	public void setIdentityDocument(String identityDocument) {
		this.identityDocument = identityDocument;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getMotherLastName() {
		return motherLastName;
	}
	public void setMotherLastName(String motherLastName) {
		this.motherLastName = motherLastName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhoneAreaCode() {
		return phoneAreaCode;
	}
	public void setPhoneAreaCode(String phoneAreaCode) {
		this.phoneAreaCode = phoneAreaCode;
	}
	public String getCellphone() {
		return cellphone;
	}
	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}
	public String getCellphoneAreaCode() {
		return cellphoneAreaCode;
	}
	public void setCellphoneAreaCode(String cellphoneAreaCode) {
		this.cellphoneAreaCode = cellphoneAreaCode;
	}
	public String getAcceptorName() {
		return acceptorName;
	}
	public void setAcceptorName(String acceptorName) {
		this.acceptorName = acceptorName;
	}
	public String getAcceptorIdentityDocument() {
		return acceptorIdentityDocument;
	}
	public void setAcceptorIdentityDocument(String acceptorIdentityDocument) {
		this.acceptorIdentityDocument = acceptorIdentityDocument;
	}
	public String getAcceptorLastName() {
		return acceptorLastName;
	}
	public void setAcceptorLastName(String acceptorLastName) {
		this.acceptorLastName = acceptorLastName;
	}
	public String getAcceptorMotherLastName() {
		return acceptorMotherLastName;
	}
	public void setAcceptorMotherLastName(String acceptorMotherLastName) {
		this.acceptorMotherLastName = acceptorMotherLastName;
	}
	public String getAcceptorEmail() {
		return acceptorEmail;
	}
	public void setAcceptorEmail(String acceptorEmail) {
		this.acceptorEmail = acceptorEmail;
	}
	public String getAcceptorPhone() {
		return acceptorPhone;
	}
	public void setAcceptorPhone(String acceptorPhone) {
		this.acceptorPhone = acceptorPhone;
	}
	public String getAcceptorPhoneAreaCode() {
		return acceptorPhoneAreaCode;
	}
	public void setAcceptorPhoneAreaCode(String acceptorPhoneAreaCode) {
		this.acceptorPhoneAreaCode = acceptorPhoneAreaCode;
	}
	public String getAcceptorCellphone() {
		return acceptorCellphone;
	}
	public void setAcceptorCellphone(String acceptorCellphone) {
		this.acceptorCellphone = acceptorCellphone;
	}
	public String getAcceptorCellphoneAreaCode() {
		return acceptorCellphoneAreaCode;
	}
	public void setAcceptorCellphoneAreaCode(String acceptorCellphoneAreaCode) {
		this.acceptorCellphoneAreaCode = acceptorCellphoneAreaCode;
	}
	public String getCareerName() {
		return careerName;
	}
	public void setCareerName(String careerName) {
		this.careerName = careerName;
	}
	public String getHeadquarters() {
		return headquarters;
	}
	public void setHeadquarters(String headquarters) {
		this.headquarters = headquarters;
	}
	public String getRegimen() {
		return regimen;
	}
	public void setRegimen(String regimen) {
		this.regimen = regimen;
	}
	/**
	 * Returns the stored list itself, not a copy, so edits made through it change this object.
	 */
	public List<DiscountDataVO> getDiscountDataList() {
		return discountDataList;
	}
	public void setDiscountDataList(List<DiscountDataVO> discountDataList) {
		this.discountDataList = discountDataList;
	}
	public String getAdministrationAmmount() {
		return administrationAmmount;
	}
	public void setAdministrationAmmount(String administrationAmmount) {
		this.administrationAmmount = administrationAmmount;
	}
	public String getTuitionAmmount() {
		return tuitionAmmount;
	}
	public void setTuitionAmmount(String tuitionAmmount) {
		this.tuitionAmmount = tuitionAmmount;
	}
	public String getDiscountAmmount() {
		return discountAmmount;
	}
	public void setDiscountAmmount(String discountAmmount) {
		this.discountAmmount = discountAmmount;
	}
	public String getEnrollmentAmmount() {
		return enrollmentAmmount;
	}
	public void setEnrollmentAmmount(String enrollmentAmmount) {
		this.enrollmentAmmount = enrollmentAmmount;
	}
	public String getTotalAmmount() {
		return totalAmmount;
	}
	public void setTotalAmmount(String totalAmmount) {
		this.totalAmmount = totalAmmount;
	}
	public List<PaymentDataVO> getPaymentDataVOList() {
		return paymentDataVOList;
	}
	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show here
	 * too.
	 */
	public void setPaymentDataVOList(List<PaymentDataVO> paymentDataVOList) {
		this.paymentDataVOList = paymentDataVOList;
	}
	public List<AreaCodePhoneVO> getAreaCodePhoneVOList() {
		return areaCodePhoneVOList;
	}
	public void setAreaCodePhoneVOList(List<AreaCodePhoneVO> areaCodePhoneVOList) {
		this.areaCodePhoneVOList = areaCodePhoneVOList;
	}
	public List<AreaCodePhoneVO> getAreaCodeCellphoneVOList() {
		return areaCodeCellphoneVOList;
	}
	public void setAreaCodeCellphoneVOList(
			List<AreaCodePhoneVO> areaCodeCellphoneVOList) {
		this.areaCodeCellphoneVOList = areaCodeCellphoneVOList;
	}
	public String getEmailMaxLength() {
		return emailMaxLength;
	}
	public void setEmailMaxLength(String emailMaxLength) {
		this.emailMaxLength = emailMaxLength;
	}
	public String getCertification() {
		return certification;
	}
	public void setCertification(String certification) {
		this.certification = certification;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * Returns the same list the help fragment indexes; an out-of-range index there throws
	 * IndexOutOfBoundsException.
	 */
	public List<String> getHelpPages() {
		return helpPages;
	}
	public void setHelpPages(List<String> helpPages) {
		this.helpPages = helpPages;
	}
	public String getWebPayAvailable() {
		return webPayAvailable;
	}
	public void setWebPayAvailable(String webPayAvailable) {
		this.webPayAvailable = webPayAvailable;
	}
	/**
	 * Kept apart from paymentDataVOList even though both hold PaymentDataVO. Nothing here links or
	 * merges the two.
	 */
	public List<PaymentDataVO> getPaymentDataWebPayList() {
		return paymentDataWebPayList;
	}
	public void setPaymentDataWebPayList(List<PaymentDataVO> paymentDataWebPayList) {
		this.paymentDataWebPayList = paymentDataWebPayList;
	}

	/**
	 * totalFeesWithWebPay and onlineDiscount are plain stored strings, and no total is worked out
	 * from the fee list here.
	 */
	public String getTotalFeesWithWebPay() {
		return totalFeesWithWebPay;
	}
	public void setTotalFeesWithWebPay(String totalFeesWithWebPay) {
		this.totalFeesWithWebPay = totalFeesWithWebPay;
	}
	public String getOnlineDiscount() {
		return onlineDiscount;
	}
	public void setOnlineDiscount(String onlineDiscount) {
		this.onlineDiscount = onlineDiscount;
	}
	/**
	 * Returns only what its setter stored; it is not derived from totalAmmount.
	 */
	public String getTotalAmmountNoFormat() {
		return totalAmmountNoFormat;
	}
	public void setTotalAmmountNoFormat(String totalAmmountNoFormat) {
		this.totalAmmountNoFormat = totalAmmountNoFormat;
	}
	public String getEnrollmentAmmountNoFormat() {
		return enrollmentAmmountNoFormat;
	}
	public void setEnrollmentAmmountNoFormat(String enrollmentAmmountNoFormat) {
		this.enrollmentAmmountNoFormat = enrollmentAmmountNoFormat;
	}
	/**
	 * As with the other totals, the caller must set both this formatted value and its NoFormat
	 * partner.
	 */
	public String getTotalAmmountAllWebPay() {
		return totalAmmountAllWebPay;
	}
	public void setTotalAmmountAllWebPay(String totalAmmountAllWebPay) {
		this.totalAmmountAllWebPay = totalAmmountAllWebPay;
	}
	public String getTotalAmmountAllWebPayNoFormat() {
		return totalAmmountAllWebPayNoFormat;
	}
	public void setTotalAmmountAllWebPayNoFormat(
			String totalAmmountAllWebPayNoFormat) {
		this.totalAmmountAllWebPayNoFormat = totalAmmountAllWebPayNoFormat;
	}
	public String getEnrollmentAmmountPayment() {
		return enrollmentAmmountPayment;
	}
	public void setEnrollmentAmmountPayment(String enrollmentAmmountPayment) {
		this.enrollmentAmmountPayment = enrollmentAmmountPayment;
	}
	public String getEnrollmentAmmountPaymentNoFormat() {
		return enrollmentAmmountPaymentNoFormat;
	}
	public void setEnrollmentAmmountPaymentNoFormat(
			String enrollmentAmmountPaymentNoFormat) {
		this.enrollmentAmmountPaymentNoFormat = enrollmentAmmountPaymentNoFormat;
	}
	/**
	 * The PE total and its partner use NotFormat rather than NoFormat in their names, so match
	 * accessor names exactly when mapping fields.
	 */
	public String getTotalAmmountPE() {
		return totalAmmountPE;
	}
	public void setTotalAmmountPE(String totalAmmountPE) {
		this.totalAmmountPE = totalAmmountPE;
	}
	public String getTotalAmmountPENotFormat() {
		return totalAmmountPENotFormat;
	}
	public void setTotalAmmountPENotFormat(String totalAmmountPENotFormat) {
		this.totalAmmountPENotFormat = totalAmmountPENotFormat;
	}
	public String getTuitionAmmountPayment() {
		return tuitionAmmountPayment;
	}
	public void setTuitionAmmountPayment(String tuitionAmmountPayment) {
		this.tuitionAmmountPayment = tuitionAmmountPayment;
	}
	public String getTuitionAmmountPaymentNoFormat() {
		return tuitionAmmountPaymentNoFormat;
	}
	public void setTuitionAmmountPaymentNoFormat(
			String tuitionAmmountPaymentNoFormat) {
		this.tuitionAmmountPaymentNoFormat = tuitionAmmountPaymentNoFormat;
	}

}
