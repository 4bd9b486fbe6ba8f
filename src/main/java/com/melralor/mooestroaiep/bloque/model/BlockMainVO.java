/*
 * Serializable value object holding a payment-dues message, a blocked-feature message and a list
 * of blocked feature names; BlockFeatureModel stores and persists it per key.
 */
package com.melralor.mooestroaiep.bloque.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BlockMainVO implements Serializable {

    private String paymentDuesMessage;
    private String blockFeatureMessage;
    ArrayList<String> blockedFeatures;


    /*paymentDues*/

    public String getPaymentDuesMessage() {
        return paymentDuesMessage;
    }
    public void setPaymentDuesMessage(String paymentDuesMessage){
        this.paymentDuesMessage = paymentDuesMessage;
    }

    /*blockFeatureMessage*/

    public String getBlockFeatureMessage() {
        return blockFeatureMessage;
    }
    public void setBlockFeatureMessage(String blockFeatureMessage){
        this.blockFeatureMessage = blockFeatureMessage;
    }


    public ArrayList<String> getBlockedFeatures(){
        return blockedFeatures;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and getBlockedFeatures returns that same
     * list, so a change made through either side is seen by both.
     */
    public void setBlockedFeature(ArrayList<String> list){
        blockedFeatures = list;

    }




}
