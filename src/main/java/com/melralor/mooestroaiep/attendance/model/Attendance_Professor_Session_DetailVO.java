/*
 * Serializable value object for one student's row in a session's attendance detail: the image
 * reference, name, attended value and id, each a string with a getter and setter.
 */
package com.melralor.mooestroaiep.attendance.model;

import java.io.Serializable;

public class Attendance_Professor_Session_DetailVO implements Serializable {

    private static final long serialVersionUID = 5380930978856859138L;

    private String studentImage;
    private String studentName;
    /**
     * Attended is a string rather than a boolean, so its meaning rests on the values the producer
     * writes; nothing here checks them.
     */
    private String studentAttended;
    private String studentId;

    public String getStudentImage() {
        return studentImage;
    }

    public void setStudentImage(String studentImage) {
        this.studentImage = studentImage;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentAttended() {
        return studentAttended;
    }

    public void setStudentAttended(String studentAttended) {
        this.studentAttended = studentAttended;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
