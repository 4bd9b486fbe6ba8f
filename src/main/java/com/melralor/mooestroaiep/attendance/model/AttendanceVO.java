/*
 * Serializable value object for one attendance record. The date, start and end times and status
 * are all strings, stored exactly as set with no parsing or checks.
 */
package com.melralor.mooestroaiep.attendance.model;

import java.io.Serializable;

public class AttendanceVO implements Serializable {

    /**
     * A fixed serial version keeps stored instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 8661290350447879997L;

    private String date;
    private String start;
    private String end;
    private String status;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
