package com.melralor.mooestroaiep.grades.model;

import java.io.Serializable;

/**
 * Holds one grade entry as strings: the grade and its name, the course it belongs to, and a color
 * and cell id for display.
 */
public class GradesVO implements Serializable {

    private static final long serialVersionUID = 5521840392219374201L;

    private String grade;
    private String gradeName;
    private String courseId;
    /**
     * gradeColor and cellId start as empty strings, while grade, gradeName and courseId start null
     * until they are set.
     */
    private String gradeColor = "";
    private String cellId = "";

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getGradeColor() {
        return gradeColor;
    }

    public void setGradeColor(String gradeColor) {
        this.gradeColor = gradeColor;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }
}
