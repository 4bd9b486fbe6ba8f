/*
 * Pairs a payment place's id with its display name as strings, and is Serializable so it can be
 * stored or passed in a Bundle.
 */
package com.melralor.mooestroaiep.finance.model;

import java.io.Serializable;

/**
 * One place of payment (placesArray of feesGetPaymentPlacesClientV5).
 */
public class FinanceLocationVO implements Serializable {

    /**
     * Changing this number makes copies serialized under the old one unreadable.
     */
    private static final long serialVersionUID = 2467013540237716952L;
    private String placeId;
    private String placeName;

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }
}
