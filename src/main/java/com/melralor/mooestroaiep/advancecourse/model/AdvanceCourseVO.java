/*
 * Holds one progress entry of a course, with a subject, a display date, detail text and a
 * sort-date string. It is serializable because `AdvanceCourseModel` writes lists of these objects
 * to disk.
 */
package com.melralor.mooestroaiep.advancecourse.model;

import java.io.Serializable;

public class AdvanceCourseVO implements Serializable {

    private static final long serialVersionUID = 8328136448707803168L;

    private String asunto_avance;
    private String date;
    private String detail;
    /**
     * Filled from the JSON "dateToSort" field and kept apart from the display date.
     */
    private String dateToSort;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateToSort() {
        return dateToSort;
    }

    public void setDateToSort(String dateToSort) {
        this.dateToSort = dateToSort;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getAsunto_avance() {
        return asunto_avance;
    }

    public void setAsunto_avance(String asunto_avance) {
        this.asunto_avance = asunto_avance;
    }
}
