/*
 * Holds one set of finance-benefit values as plain text fields plus a map of messages, with a
 * getter and setter per field and no validation or derived values. Instances are stored by
 * BeneficiosModel under a key and written to disk by Java serialization with the rest of that
 * model.
 */
package com.melralor.mooestroaiep.beneficios.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure; adding,
 * removing or retyping fields changes it, and previously saved instances then fail to deserialize.
 */
public class BenefitsFinanceVO implements Serializable {
    private String carrera;
    /**
     * Amounts are kept as String exactly as set, so nothing here parses, formats or checks them;
     * any arithmetic needs conversion by the caller.
     */
    private String montoCae;
    private String montoSaldoAFavor;
    private String montoBeca;
    private String msjSinBeneficios;
    private String estadoSolicitudFUC;
    private String msjSolicitudDevolucion;
    private String btnSolicita;
    private String totalCuota;
    private String message;
    private String rutTutor;
    private String nombreTutor;
    private String sede;
    private String status;
    private String descripcionEstadoFUC;
    private String msjTransferencia;
    /**
     * Declared as HashMap, which is Serializable, so this field serializes with the rest of the
     * object; it is null until setDevuelveMensajes is called.
     */
    private HashMap<String, String> devuelveMensajes;


        /**
         * Each getter returns null until its setter is called, since no field has an initializer.
         */
        public String getMsjSinBeneficios() {
        return msjSinBeneficios;
    }

    public void setMsjSinBeneficios(String msjSinBeneficios) {
        this.msjSinBeneficios = msjSinBeneficios;
    }

    public String getMontoSaldoAFavor() {
        return montoSaldoAFavor;
    }

    public void setMontoSaldoAFavor(String montoSaldoAFavor) {
        this.montoSaldoAFavor = montoSaldoAFavor;
    }

    public String getMontoBeca() {
        return montoBeca;
    }

    public void setMontoBeca(String montoBeca) {
        this.montoBeca = montoBeca;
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

    public String getMsjSolicitudDevolucion() {
        return msjSolicitudDevolucion;
    }

    public void setMsjSolicitudDevolucion(String msMsjSolicitudDevolucion) {
        msjSolicitudDevolucion = msMsjSolicitudDevolucion;
    }
    public String getBtnSolicita() {
        return btnSolicita;
    }

    public void setBtnSolicita(String btnSolicita) {
        this.btnSolicita = btnSolicita;
    }

    public String getEstadoSolicitudFUC() {
        return estadoSolicitudFUC;
    }

    public void setEstadoSolicitudFUC(String estadoSolicitudFUC) {
        this.estadoSolicitudFUC = estadoSolicitudFUC;
    }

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

    public String getNombreTutor() {
        return nombreTutor;
    }

    public void setNombreTutor(String nombreTutor) {
        this.nombreTutor = nombreTutor;
    }

    public String getMontoCae() {
        return montoCae;
    }

    public void setMontoCae(String montoCae) {
        this.montoCae = montoCae;
    }

    public String getDescripcionEstadoFUC() {
        return descripcionEstadoFUC;
    }

    public void setDescripcionEstadoFUC(String descripcionEstadoFUC) {
        this.descripcionEstadoFUC = descripcionEstadoFUC;
    }


    public String getMsjTransferencia() {
        return msjTransferencia;
    }

    public void setMsjTransferencia(String msjTransferencia) {
        this.msjTransferencia = msjTransferencia;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it show up in this object and in
     * what is later persisted.
     */
    public HashMap<String, String> getDevuelveMensajes() {
        return devuelveMensajes;
    }

    /**
     * Keeps the caller's map by reference rather than a copy, and accepts null.
     */
    public void setDevuelveMensajes(HashMap<String, String> devuelveMensajes) {
        this.devuelveMensajes = devuelveMensajes;
    }


}
