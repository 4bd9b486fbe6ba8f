/*
 * Serializable pair of strings, an area code and its digits, held in a list by
 * AdditionalAgreementsVO; neither value is validated and both may be null.
 */
package com.melralor.mooestroaiep.additionalagreements.model;

import java.io.Serializable;

public class AreaCodePhoneVO implements Serializable {

	private static final long serialVersionUID = -34358153046847677L;

	private String areaCode;
	private String digits;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getDigits() {
		return digits;
	}

	public void setDigits(String digits) {
		this.digits = digits;
	}
}
