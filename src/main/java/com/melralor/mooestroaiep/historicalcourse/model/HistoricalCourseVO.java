/*
 * Holds one row of a historical course list: course code, name, semester, grade, status, option
 * and a year-semester-program string, plus fields for how the row is drawn. The same class also
 * carries career header rows, whose career name sits in courseName and is read through
 * getCarrerDescription. cellId tells the kinds of row apart.
 */
package com.melralor.mooestroaiep.historicalcourse.model;

import java.io.Serializable;

public class HistoricalCourseVO implements Serializable {

    private static final long serialVersionUID = 4419027365518824107L;

    /**
     * statusCode and cellId start as empty strings, so calling equals on them before they are set
     * returns false instead of throwing a NullPointerException.
     */
    private String statusCode = "";
    private String status;
    private String cellId = "";
    /**
     * imageSrc, imageVisibility, textColor and finalGrade have setters but no getters here, so
     * their values are stored but can't be read back through this class.
     */
    private String imageSrc;
    private String imageVisibility;
    private String textColor;
    private String grade;
    private String courseCode;
    private String semester;
    private String courseName;
    private String finalGrade;
    private String anioSemesterProgram;
    private String option;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public void setImageVisibility(String imageVisibility) {
        this.imageVisibility = imageVisibility;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * A career header row (cellId "major") carries the career's name in its courseName.
     */
    public String getCarrerDescription() {
        return courseName;
    }

    public void setFinalGrade(String finalGrade) {
        this.finalGrade = finalGrade;
    }

    public String getAnioSemesterProgram() {
        return anioSemesterProgram;
    }

    public void setAnioSemesterProgram(String anioSemesterProgram) {
        this.anioSemesterProgram = anioSemesterProgram;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
