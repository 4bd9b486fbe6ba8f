/*
 * Holds one student's career, address, name, id, enrollment, phone, city and semester as plain
 * strings with get and set pairs, with no checking or conversion.
 */
package com.melralor.mooestroaiep.historicalcourse.model;

import java.io.Serializable;

public class HistoricalCourseInfoVO implements Serializable {

    /**
     * Changing this number makes copies serialized under the old one unreadable.
     */
    private static final long serialVersionUID = 6630918274561029384L;

    /**
     * carrer and adress are spelled the same way in their accessors, so callers must use
     * getCarrer, setCarrer, getAdress and setAdress.
     */
    private String carrer;
    private String adress;
    private String studentName;
    private String studentId;
    private String enrollment;
    private String studentPhone;
    private String city;
    private String semester;

    public String getCarrer() {
        return carrer;
    }

    public void setCarrer(String carrer) {
        this.carrer = carrer;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getEnrollment() {
        return enrollment;
    }

    public void setEnrollment(String enrollment) {
        this.enrollment = enrollment;
    }

    public String getStudentPhone() {
        return studentPhone;
    }

    public void setStudentPhone(String studentPhone) {
        this.studentPhone = studentPhone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }
}
