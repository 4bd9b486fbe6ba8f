package com.melralor.mooestroaiep.financiera.model;

import java.io.Serializable;

/**
 * One year of the year picker (LstAnios of financeGetYearClient); marca "1" marks the year shown first.
 */
public class YearVO implements Serializable {

    private static final long serialVersionUID = -6402875023375841187L;
    private String anio;
    private String marca;

    public String getAnio() {
        return anio;
    }

    public void setAnio(String anio) {
        this.anio = anio;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }
}
