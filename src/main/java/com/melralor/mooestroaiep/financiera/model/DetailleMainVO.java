/*
 * Holds the tutor's RUT and the payments made for one due. It also stores a message that has a
 * setter but no getter here.
 */
package com.melralor.mooestroaiep.financiera.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of financePaymentFeeDetailClient: the payments made for one paid due.
 */
public class DetailleMainVO implements Serializable {

    private static final long serialVersionUID = -1203857064412980531L;
    private String message;
    private String rutTutor;
    /**
     * Holds the list exactly as given to setLstPago, and stays null until that setter is called.
     */
    private List<DetailleVO> lstPago;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRutTutor() {
        return rutTutor;
    }

    public void setRutTutor(String rutTutor) {
        this.rutTutor = rutTutor;
    }

    public List<DetailleVO> getLstPago() {
        return lstPago;
    }

    public void setLstPago(List<DetailleVO> lstPago) {
        this.lstPago = lstPago;
    }
}
