/*
 * Serializable holder of seven text values, each with a plain getter and setter. Nothing is
 * parsed, checked or derived, so amounts, dates and counts stay exactly the strings a caller
 * stores, and every field is null until it is set.
 */
package com.melralor.mooestroaiep.financiera.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing a field makes older serialized copies fail to read back.
 */
public class DetailleVO implements Serializable {

    private String gastoCobranza;
    private String modalidadPago;
    private String gastosIntereses;

    private String totalPagado;
    private String valorCuota;
    private String fechaPago;
    private String nroCuota;

    public String getGastoCobranza() {
        return gastoCobranza;
    }

    public void setGastoCobranza(String gastoCobranza) {
        this.gastoCobranza = gastoCobranza;
    }

    public String getModalidadPago() {
        return modalidadPago;
    }

    public void setModalidadPago(String modalidadPago) {
        this.modalidadPago = modalidadPago;
    }

    public String getGastosIntereses() {
        return gastosIntereses;
    }

    public void setGastosIntereses(String gastosIntereses) {
        this.gastosIntereses = gastosIntereses;
    }

    public String getTotalPagado() {
        return totalPagado;
    }

    public void setTotalPagado(String totalPagado) {
        this.totalPagado = totalPagado;
    }

    public String getValorCuota() {
        return valorCuota;
    }

    public void setValorCuota(String valorCuota) {
        this.valorCuota = valorCuota;
    }

    public String getFechaPago() {
        return fechaPago;
    }

    public void setFechaPago(String fechaPago) {
        this.fechaPago = fechaPago;
    }

    public String getNroCuota() {
        return nroCuota;
    }

    public void setNroCuota(String nroCuota) {
        this.nroCuota = nroCuota;
    }
}
