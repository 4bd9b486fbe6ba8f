/*
 * Carries one finance record as text fields plus a checked flag, and is serialized inside the
 * lists that FinanceModel saves.
 */
package com.melralor.mooestroaiep.finance.model;

import java.io.Serializable;

public class FinanceVO implements Serializable {

    /**
     * Keeping this number fixed lets saved lists read back after fields are added; new fields then
     * load as null, or false for the boolean.
     */
    private static final long serialVersionUID = -9035527014426898422L;
    /**
     * Amounts and dates are kept as strings exactly as set, with no parsing or formatting here.
     */
    private String accountCode;
    private String ammount;
    /**
     * Defaults to false and is saved with the object, so a flag set on an item from
     * FinanceModel.getFinanceList stays in the cache and reaches the file on the next persistData.
     */
    private boolean isChecked;
    private String nombreAceptante;
    private String vencimiento;
    private String cuota;
    private String pagare;
    private String monto;
    private String rutAceptante;
    private String total;

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getAmmount() {
        return ammount;
    }

    public void setAmmount(String ammount) {
        this.ammount = ammount;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getNombreAceptante() {
        return nombreAceptante;
    }

    public void setNombreAceptante(String nombreAceptante) {
        this.nombreAceptante = nombreAceptante;
    }

    public String getVencimiento() {
        return vencimiento;
    }

    public void setVencimiento(String vencimiento) {
        this.vencimiento = vencimiento;
    }

    public String getCuota() {
        return cuota;
    }

    public void setCuota(String cuota) {
        this.cuota = cuota;
    }

    public String getPagare() {
        return pagare;
    }

    public void setPagare(String pagare) {
        this.pagare = pagare;
    }

    public String getRutAceptante() {
        return rutAceptante;
    }

    public void setRutAceptante(String rutAceptante) {
        this.rutAceptante = rutAceptante;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
