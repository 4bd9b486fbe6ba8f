/*
 * Serializable holder for one student's result in an activity: a small image URL, the full name,
 * the grade text and the grade color, all plain strings with a getter and a setter each.
 */
package com.melralor.mooestroaiep.grades.model;

import java.io.Serializable;

public class GradesByActivityVO implements Serializable {

    /**
     * Fixed so that copies already written to disk, such as those saved by
     * GradesProfessorGradesByActivityModel, still load across builds while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 2658110745171771748L;

    private String imageUrlSmall;
    private String studentFullName;
    private String grade;
    private String gradeColor;

    public String getImageUrlSmall() {
        return imageUrlSmall;
    }

    public void setImageUrlSmall(String imageUrlSmall) {
        this.imageUrlSmall = imageUrlSmall;
    }

    public String getStudentFullName() {
        return studentFullName;
    }

    public void setStudentFullName(String studentFullName) {
        this.studentFullName = studentFullName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGradeColor() {
        return gradeColor;
    }

    public void setGradeColor(String gradeColor) {
        this.gradeColor = gradeColor;
    }
}
