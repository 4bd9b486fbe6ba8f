/*
 * Serializable value object for one class session in the professor's attendance view. It holds the
 * date, start and end times, attended and course totals, an editable marker and the session id as
 * strings, plus a boolean draft flag.
 */
package com.melralor.mooestroaiep.attendance.model;

import java.io.Serializable;

public class Attendance_Professor_SessionVO implements Serializable {

    private static final long serialVersionUID = 6186204506805338662L;

    private String date;
    private String startTime;
    private String endTime;
    /**
     * The counts are kept as strings, so any arithmetic on attended or totalCourse needs parsing
     * first and must cope with text that is not a number.
     */
    private String attended;
    private String totalCourse;
    /**
     * Editable is a string, not a boolean; nothing here limits the values it may take.
     */
    private String editable;
    private String sessionId;
    /**
     * This is a primitive, so a session that is never given a value is not a draft (false).
     */
    private boolean draft;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAttended() {
        return attended;
    }

    public void setAttended(String attended) {
        this.attended = attended;
    }

    public String getTotalCourse() {
        return totalCourse;
    }

    public void setTotalCourse(String totalCourse) {
        this.totalCourse = totalCourse;
    }

    public String getEditable() {
        return editable;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean getDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }
}
