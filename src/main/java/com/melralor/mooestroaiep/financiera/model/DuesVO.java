/*
 * Serializable record of nine text values, used as the element type of the DuesMainVO lists, with
 * a getter and setter for each and no parsing or checks.
 */
package com.melralor.mooestroaiep.financiera.model;

import java.io.Serializable;

public class DuesVO implements Serializable {

    private String rutTutor;
    private String estadoCuota;
    private String fechaVencimiento;
    private String tipoOperacion;
    private String cod2;
    private String cod1;
    private String valorCuota;
    private String nroCuota;
    private String total;

    /**
     * Every field starts as an empty string rather than null, so a fresh instance can be displayed
     * or compared with equals without null checks; the setters still accept null and will store
     * it.
     */
    public DuesVO() {
        this.rutTutor = "";
        this.estadoCuota =  "";
        this.fechaVencimiento =  "";
        this.tipoOperacion =  "";
        this.cod2 =  "";
        this.cod1 =  "";
        this.valorCuota =  "";
        this.nroCuota =  "";
        this.total =  "";
    }

    public String getRutTutor() {
        return rutTutor;
    }

    public void setRutTutor(String rutTutor) {
        this.rutTutor = rutTutor;
    }

    public String getEstadoCuota() {
        return estadoCuota;
    }

    public void setEstadoCuota(String estadoCuota) {
        this.estadoCuota = estadoCuota;
    }

    public String getFechaVencimiento() {
        return fechaVencimiento;
    }

    public void setFechaVencimiento(String fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public String getTipoOperacion() {
        return tipoOperacion;
    }

    public void setTipoOperacion(String tipoOperacion) {
        this.tipoOperacion = tipoOperacion;
    }

    public String getCod2() {
        return cod2;
    }

    public void setCod2(String cod2) {
        this.cod2 = cod2;
    }

    public String getCod1() {
        return cod1;
    }

    public void setCod1(String cod1) {
        this.cod1 = cod1;
    }

    public String getValorCuota() {
        return valorCuota;
    }

    public void setValorCuota(String valorCuota) {
        this.valorCuota = valorCuota;
    }

    public String getNroCuota() {
        return nroCuota;
    }

    public void setNroCuota(String nroCuota) {
        this.nroCuota = nroCuota;
    }

    public String getTotal() {
        return total;
    }

    /**
     * Like the other setters, this stores the value as given; total is not derived from valorCuota
     * or nroCuota.
     */
    public void setTotal(String total) { this.total = total; }
}
