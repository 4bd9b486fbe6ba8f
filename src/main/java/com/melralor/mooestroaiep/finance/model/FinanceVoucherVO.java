/*
 * Carries one voucher record as 34 string fields, each with a plain getter and setter, and is
 * serialized inside the lists that FinanceVoucherModel saves.
 */
package com.melralor.mooestroaiep.finance.model;

import java.io.Serializable;

public class FinanceVoucherVO implements Serializable {

    /**
     * This has the same number as FinanceVO; serialization also matches the class name, so the two
     * classes are not confused. Keep it fixed so saved voucher lists still load after fields are
     * added.
     */
    private static final long serialVersionUID = -9035527014426898422L;
    /**
     * Every value is a string held exactly as set. None is parsed, checked or derived from another
     * field, so amounts, dates and codes keep whatever format the producer gave them. Changing a
     * field's type breaks reading lists saved before the change.
     */
    private String agreementId1;
    private String agreementId2;
    /**
     * expiration and dueDate are separate fields; setting one leaves the other unchanged.
     */
    private String expiration;
    /**
     * barCode and barCodeURL are stored independently; neither is built from the other here. The
     * same holds for qrCode and qrCodeURL.
     */
    private String barCode;
    private String barCodeURL;
    private String qrCode;
    private String qrCodeURL;
    private String feeAmmount;
    /**
     * nameStudent and studentName are two distinct fields with their own accessors; a reader sees
     * only the one its producer filled.
     */
    private String nameStudent;
    /**
     * interests and interest are separate; writing one does not update the other.
     */
    private String interests;
    /**
     * fines and multas are held independently.
     */
    private String fines;
    private String payFee;
    private String administrationExpenses;
    private String carreraSede;
    /**
     * coin and currency are two unrelated slots in this class; neither is copied into the other.
     */
    private String coin;
    private String rutAlumno;
    private String rutAceptante;
    private String multas;
    /**
     * total is stored as given, not summed from the fee, interest, fine or expense fields.
     */
    private String total;
    private String acceptorName;
    private String enrollment;
    private String studentId;
    private String programCampus;
    /**
     * fee, feeAmmount, payFee and valorCuota are four independent strings.
     */
    private String fee;
    private String valorCuota;
    private String convenioDesc2;
    private String interest;
    private String agreementIdDesc1;
    private String tariff;
    private String studentName;
    private String dueDate;
    private String currency;
    private String aceptatorId;
    /**
     * feeId is a plain string like the rest, with no link to fee enforced here.
     */
    private String feeId;

    /**
     * The accessors read and write fields directly with no validation or null handling: a null set
     * here comes back as null and is saved as null. Because the model hands out stored lists by
     * reference, a setter called on an item from the cache changes the cached voucher, and the
     * next persistData writes that change.
     */
    public String getFeeId() {
        return feeId;
    }

    public void setFeeId(String feeId) {
        this.feeId = feeId;
    }

    public String getConvenioDesc2() {
        return convenioDesc2;
    }

    public void setConvenioDesc2(String convenioDesc2) {
        this.convenioDesc2 = convenioDesc2;
    }

    public String getTariff() {
        return tariff;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public String getAgreementIdDesc1() {
        return agreementIdDesc1;
    }

    public void setAgreementIdDesc1(String agreementIdDesc1) {
        this.agreementIdDesc1 = agreementIdDesc1;
    }

    public String getValorCuota() {
        return valorCuota;
    }

    public void setValorCuota(String valorCuota) {
        this.valorCuota = valorCuota;
    }

    public String getEnrollment() {
        return enrollment;
    }

    public void setEnrollment(String enrollment) {
        this.enrollment = enrollment;
    }

    public String getAgreementId1() {
        return agreementId1;
    }

    public void setAgreementId1(String agreementId1) {
        this.agreementId1 = agreementId1;
    }

    public String getAdministrationExpenses() {
        return administrationExpenses;
    }

    public void setAdministrationExpenses(String administrationExpenses) {
        this.administrationExpenses = administrationExpenses;
    }

    public String getAgreementId2() {
        return agreementId2;
    }

    public void setAgreementId2(String agreementId2) {
        this.agreementId2 = agreementId2;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getProgramCampus() {
        return programCampus;
    }

    public void setProgramCampus(String programCampus) {
        this.programCampus = programCampus;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getAceptatorId() {
        return aceptatorId;
    }

    public void setAceptatorId(String aceptatorId) {
        this.aceptatorId = aceptatorId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getFeeAmmount() {
        return feeAmmount;
    }

    public void setFeeAmmount(String feeAmmount) {
        this.feeAmmount = feeAmmount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getFines() {
        return fines;
    }

    public void setFines(String fines) {
        this.fines = fines;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getQrCodeURL() {
        return qrCodeURL;
    }

    public void setQrCodeURL(String qrCodeURL) {
        this.qrCodeURL = qrCodeURL;
    }

    public String getCarreraSede() {
        return carreraSede;
    }

    public void setCarreraSede(String carreraSede) {
        this.carreraSede = carreraSede;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getRutAlumno() {
        return rutAlumno;
    }

    public void setRutAlumno(String rutAlumno) {
        this.rutAlumno = rutAlumno;
    }

    public String getRutAceptante() {
        return rutAceptante;
    }

    public void setRutAceptante(String rutAceptante) {
        this.rutAceptante = rutAceptante;
    }

    public String getMultas() {
        return multas;
    }

    public void setMultas(String multas) {
        this.multas = multas;
    }

    public String getAcceptorName() {
        return acceptorName;
    }

    public void setAcceptorName(String acceptorName) {
        this.acceptorName = acceptorName;
    }

    public String getPayFee() {
        return payFee;
    }

    public void setPayFee(String payFee) {
        this.payFee = payFee;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getBarCodeURL() {
        return barCodeURL;
    }

    public void setBarCodeURL(String barCodeURL) {
        this.barCodeURL = barCodeURL;
    }

    public String getNameStudent() {
        return nameStudent;
    }

    public void setNameStudent(String nameStudent) {
        this.nameStudent = nameStudent;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

}
