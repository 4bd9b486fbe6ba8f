package com.melralor.mooestroaiep.grades.model;

import java.io.Serializable;

/**
 * Holds one student's id, name, career id and a url string, and is Serializable with a fixed
 * serialVersionUID.
 */
public class StudentsVO implements Serializable {

    private static final long serialVersionUID = 1894273650129948212L;

    private String studentId;
    private String studentName;
    /**
     * url starts as an empty string, so it reads as empty rather than null until set; the other
     * fields start null.
     */
    private String url = "";
    private String careerId;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCareerId() {
        return careerId;
    }

    public void setCareerId(String careerId) {
        this.careerId = careerId;
    }
}
