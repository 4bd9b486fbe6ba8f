/*
 * Serializable holder for a user's profile: name, RUT, barcode, barcode URL, image URL and email,
 * all strings stored as given with no validation.
 */
package com.melralor.mooestroaiep.profile.model;

import java.io.Serializable;

public class ProfileVO implements Serializable {

    /**
     * Fixed at 1, so serialized profiles still read back after field changes that Java
     * serialization treats as compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * The accessors keep the capitalised name: getRUT and setRUT.
     */
    private String RUT;
    private String barcode;
    private String barcodeUrl;
    private String imageUrl;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRUT() {
        return RUT;
    }

    public void setRUT(String RUT) {
        this.RUT = RUT;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBarcodeUrl() {
        return barcodeUrl;
    }

    public void setBarcodeUrl(String barcodeUrl) {
        this.barcodeUrl = barcodeUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
