/*
 * Serializable value object for one agenda event: a title, a place, a highlighted flag and the
 * event date split into day, month and year strings. The first six fields have getters and
 * setters; the last six have only getters.
 */
package com.melralor.mooestroaiep.agenda.model;

import java.io.Serializable;

/**
 * One event of the alumni agenda. The list answer fills title, place, destacado and the date parts;
 * the detail fields (topic, oriented, description, start and end dates "yyyy-MM-dd HH:mm", link) are not sent.
 */
public class AgendaVO implements Serializable {

    private String title;
    private String place;
    /**
     * This is a primitive, so an event that is never given a value reads as not highlighted
     * (false).
     */
    private boolean destacado;
    private String day;
    private String month;
    private String year;
    /**
     * This starts as an empty string rather than null, so callers can show or compare it without a
     * null check. This field and the five below have no setter in this class.
     */
    private String topic = "";
    private String oriented = "";
    private String description = "";
    private String startDate = "";
    private String endDate = "";
    private String link = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public boolean isDestacado() {
        return destacado;
    }

    public void setDestacado(boolean destacado) {
        this.destacado = destacado;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTopic() {
        return topic;
    }

    public String getOriented() {
        return oriented;
    }

    public String getDescription() {
        return description;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getLink() {
        return link;
    }
}
