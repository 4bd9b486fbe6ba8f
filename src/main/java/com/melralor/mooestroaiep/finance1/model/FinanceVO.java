/*
 * Plain serializable record of one finance item, with every field held as a String behind getters
 * and setters; instances travel inside FinanceModel's saved lists and through fragment argument
 * bundles.
 */
package com.melralor.mooestroaiep.finance1.model;

import java.io.Serializable;

public class FinanceVO implements Serializable {

    /**
     * Fixed so FinanceModel files written earlier still deserialize; changing it makes those reads
     * fail.
     */
    private static final long serialVersionUID = -9035527014426898422L;
    private String type;

    /**
     * Payment day is kept as text and not checked as a number or date.
     */
    private String paymentDay;

    /**
     * Amount is kept as text, so no number parsing or rounding happens in this class.
     */
    private String ammount;

    private String bankEntity;

    private String bankReference;

    private String paymentStatus;

    private String collectExpenses;

    private String defaulting;

    /**
     * Due date is kept as text; no parsing or format check is done here.
     */
    private String dueDate;
    public String getDefaulting() {
        return defaulting;
    }

    @SuppressWarnings("unused")
    public void setDefaulting(String defaulting) {
        this.defaulting = defaulting;
    }

    public String getCollectExpenses() {
        return collectExpenses;
    }

    @SuppressWarnings("unused")
    public void setCollectExpenses(String collectExpenses) {
        this.collectExpenses = collectExpenses;
    }

    @SuppressWarnings("unused")
    public String getPaymentStatus() {
        return paymentStatus;
    }

    @SuppressWarnings("unused")
    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getBankReference() {
        return bankReference;
    }

    @SuppressWarnings("unused")
    public void setBankReference(String bankReference) {
        this.bankReference = bankReference;
    }

    public String getBankEntity() {
        return bankEntity;
    }

    @SuppressWarnings("unused")
    public void setBankEntity(String bankEntity) {
        this.bankEntity = bankEntity;
    }

    public String getPaymentDay() {
        return paymentDay;
    }

    @SuppressWarnings("unused")
    public void setPaymentDay(String paymentDay) {
        this.paymentDay = paymentDay;
    }

    public String getAmmount() {
        return ammount;
    }

    @SuppressWarnings("unused")
    public void setAmmount(String ammount) {
        this.ammount = ammount;
    }

    public String getType() {
        return type;
    }


    @SuppressWarnings("unused")
    public void setType(String type) {
        this.type = type;
    }

    public String getDueDate() {
        return dueDate;
    }

    @SuppressWarnings("unused")
    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }
}
