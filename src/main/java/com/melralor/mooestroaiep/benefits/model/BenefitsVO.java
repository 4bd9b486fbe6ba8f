/*
 * Serializable value object for one benefit in a list: its id, category id, title, parent name and
 * place, each a string with a getter and setter.
 */
package com.melralor.mooestroaiep.benefits.model;

import java.io.Serializable;

public class BenefitsVO implements Serializable {

    private String benefitId;
    private String categoryId;
    private String title;
    private String parentName;
    /**
     * Only place starts as an empty string, so it is never null unless set to null; the other
     * fields are null until set.
     */
    private String place = "";

    public String getBenefitId() {
        return benefitId;
    }

    public void setBenefitId(String benefitId) {
        this.benefitId = benefitId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
