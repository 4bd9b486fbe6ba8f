/*
 * Serializable aggregate of eleven text values and three lists of DuesVO, exposed through plain
 * getters and setters. No total is computed from the lists, so the total strings and the list
 * contents agree only if the caller keeps them so. Serializing it also writes the lists' DuesVO
 * items, which works because DuesVO is Serializable.
 */
package com.melralor.mooestroaiep.financiera.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DuesMainVO implements Serializable {
    private String carrera;
    private String rutTutor;
    private String status;
    private String sede;
    private String message;
    private String totalCuota;
    private String nombreTutor;
    private String totalCuotaBeneficios;
    private String totalCuotaPagada;
    private String totalCuotaVigente;
    /**
     * The field name is capitalized, so setBotonPago assigns it without this. because the
     * parameter name differs only in case; renaming either side must keep that assignment pointing
     * at the field.
     */
    private String BotonPago;

    private String url;

    /**
     * The three lists start empty rather than null, so the getters never return null unless a
     * setter was passed null.
     */
    private List<DuesVO> LstBeneficios = new ArrayList<DuesVO>();
    private List<DuesVO> LstCuotasPagadas = new ArrayList<DuesVO>();
    private List<DuesVO> LstCuotasVigentes = new ArrayList<DuesVO>();

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCarrera() {
        return carrera;
    }

    public void setCarrera(String carrera) {
        this.carrera = carrera;
    }

    public String getTotalCuota() {
        return totalCuota;
    }

    public void setTotalCuota(String totalCuota) {
        this.totalCuota = totalCuota;
    }

    public String getRutTutor() {
        return rutTutor;
    }

    public void setRutTutor(String rutTutor) {
        this.rutTutor = rutTutor;
    }

    public String getNombreTutor() {
        return nombreTutor;
    }

    public void setNombreTutor(String nombreTutor) {
        this.nombreTutor = nombreTutor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSede() {
        return sede;
    }

    public void setSede(String sede) {
        this.sede = sede;
    }

    public String getTotalCuotaBeneficios() {
        return totalCuotaBeneficios;
    }

    public void setTotalCuotaBeneficios(String totalCuotaBeneficios) {
        this.totalCuotaBeneficios = totalCuotaBeneficios;
    }

    public String getTotalCuotaPagada() {
        return totalCuotaPagada;
    }

    public void setTotalCuotaPagada(String totalCuotaPagada) {
        this.totalCuotaPagada = totalCuotaPagada;
    }

    public String getTotalCuotaVigente() {
        return totalCuotaVigente;
    }

    public void setTotalCuotaVigente(String totalCuotaVigente) {
        this.totalCuotaVigente = totalCuotaVigente;
    }

    public String getBotonPago() {
        return BotonPago;
    }

    public void setBotonPago(String botonPago) {
        BotonPago = botonPago;
    }

    /**
     * Returns the live list, not a copy, so items a caller adds or removes change this object
     * directly.
     */
    public List<DuesVO> getLstBeneficios() {
        return LstBeneficios;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setLstBeneficios(List<DuesVO> lstBeneficios) {
        LstBeneficios = lstBeneficios;
    }

    public List<DuesVO> getLstCuotasPagadas() {
        return LstCuotasPagadas;
    }

    public void setLstCuotasPagadas(List<DuesVO> lstCuotasPagadas) {
        LstCuotasPagadas = lstCuotasPagadas;
    }

    public List<DuesVO> getLstCuotasVigentes() {
        return LstCuotasVigentes;
    }

    public void setLstCuotasVigentes(List<DuesVO> lstCuotasVigentes) {
        LstCuotasVigentes = lstCuotasVigentes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
