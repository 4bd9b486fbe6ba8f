/*
 * Serializable holder for one payment line: concept, installments and amounts, each a String with
 * no parsing or checks. AutoEnrollmentVO keeps two lists of these.
 */
package com.melralor.mooestroaiep.autoenrollment.model;

import java.io.Serializable;

public class PaymentDataVO implements Serializable {



	/**
	 * Fixed so serialized instances stay readable after compatible changes such as added fields.
	 * Changing it makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = -4751900057647208792L;

	private String concept;

	private String installments;

	private String ammount;

	private String ammountLastInstallment;
	
    /**
     * Kept beside its formatted counterpart. The class never derives one from the other, so
     * whoever fills it must set both.
     */
    private String ammountNotFormat;
    
    private String ammountLastInstallmentNotFormat;
	

	public String getConcept() {
		return concept;
	}

	public void setConcept(String concept) {
		this.concept = concept;
	}

	public String getInstallments() {
		return installments;
	}

	public void setInstallments(String installments) {
		this.installments = installments;
	}

	public String getAmmount() {
		return ammount;
	}

	public void setAmmount(String ammount) {
		this.ammount = ammount;
	}

	public String getAmmountLastInstallment() {
		return ammountLastInstallment;
	}

	public void setAmmountLastInstallment(String ammountLastInstallment) {
		this.ammountLastInstallment = ammountLastInstallment;
	}

	public String getAmmountNotFormat() {
		return ammountNotFormat;
	}

	public void setAmmountNotFormat(String ammountNotFormat) {
		this.ammountNotFormat = ammountNotFormat;
	}

	public String getAmmountLastInstallmentNotFormat() {
		return ammountLastInstallmentNotFormat;
	}

	public void setAmmountLastInstallmentNotFormat(
			String ammountLastInstallmentNotFormat) {
		this.ammountLastInstallmentNotFormat = ammountLastInstallmentNotFormat;
	}
   
}
