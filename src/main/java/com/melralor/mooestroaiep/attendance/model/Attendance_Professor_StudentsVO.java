/*
 * Serializable value object for one student in a professor's attendance summary. It holds the id,
 * name and attendance percentage as strings, plus a url that can only be set.
 */
package com.melralor.mooestroaiep.attendance.model;

import java.io.Serializable;

public class Attendance_Professor_StudentsVO implements Serializable {

    private static final long serialVersionUID = 7959761402052869261L;

    private String studentId;
    /**
     * The percentage is text, so sorting or comparing it needs parsing first.
     */
    private String percentage;
    private String studentName;
    private String url;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setURL(String url) {
        this.url = url;
    }
}
