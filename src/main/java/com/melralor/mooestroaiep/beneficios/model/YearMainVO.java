/*
 * Serializable holder for that answer. The enrollment number, student name and rutAlumno have
 * getters and setters, and the year list is stored as given; message and status can only be set.
 */
package com.melralor.mooestroaiep.beneficios.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of financeGetYearClient: the student's enrollment data and the years that can be picked.
 */
public class YearMainVO implements Serializable {

    private static final long serialVersionUID = 5150380532785541702L;
    private String message;
    private String status;
    private String nroMatricula;
    private String nombreAlumno;
    private String rutAlumno;
    /**
     * Stores whatever list is set, not a copy. It is null until set, so callers should check it
     * before iterating.
     */
    private List<YearVO> lstAnios;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNroMatricula() {
        return nroMatricula;
    }

    public void setNroMatricula(String nroMatricula) {
        this.nroMatricula = nroMatricula;
    }

    public String getNombreAlumno() {
        return nombreAlumno;
    }

    public void setNombreAlumno(String nombreAlumno) {
        this.nombreAlumno = nombreAlumno;
    }

    public String getRutAlumno() {
        return rutAlumno;
    }

    public void setRutAlumno(String rutAlumno) {
        this.rutAlumno = rutAlumno;
    }

    public List<YearVO> getLstAnios() {
        return lstAnios;
    }

    public void setLstAnios(List<YearVO> lstAnios) {
        this.lstAnios = lstAnios;
    }
}
