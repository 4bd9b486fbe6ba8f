/*
 * Serializable value object for the detail of one benefit: the title, benefits text, description,
 * link and place, each a string with a getter and setter and null until set.
 */
package com.melralor.mooestroaiep.benefits.model;

import java.io.Serializable;

public class BenefitDetailVO implements Serializable {

    private String title;
    private String benefits;
    private String description;
    /**
     * The link is held as plain text; nothing here checks that it is a valid URL.
     */
    private String link;
    private String place;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBenefits() {
        return benefits;
    }

    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
