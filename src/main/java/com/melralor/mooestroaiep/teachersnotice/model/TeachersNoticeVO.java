/*
 * Holds an email and a telephone as a mutable Serializable bean, with a fixed serialization
 * version so stored instances stay readable.
 */
package com.melralor.mooestroaiep.teachersnotice.model;

import java.io.Serializable;

public class TeachersNoticeVO implements Serializable {

    private static final long serialVersionUID = 7609353872376686845L;

    private String email;
    private String telephone;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
