/*
 * Serializable and cloneable record of one timetable class. ScheduleGridActivity places it in the
 * grid cell whose day and module cellIds equal its day and moduleId, and shows its courseCode and
 * classroom there. All fields are strings except level, and the accessors store and return values
 * without checks.
 */
package com.melralor.mooestroaiep.schedule.model;

import java.io.Serializable;

public class ScheduleVO implements Serializable, Cloneable {

    private static final long serialVersionUID = 2315417049372317991L;

    private String startTime;
    private String endTime;
    /**
     * Shown under the course code in the grid cell.
     */
    private String classroom;
    private String classroomType;
    /**
     * Compared by equals with each DayVO cellId; a null here never matches any column.
     */
    private String day;
    /**
     * Compared by equals with each ModuleVO cellId to choose the row.
     */
    private String moduleId;
    /**
     * Shown as the first line of the class's text in the grid cell.
     */
    private String courseCode;
    private String scourseCode;
    private String smessage;
    private String courseName;
    private String professor;
    private String campus;
    private String row;
    private String column;
    private String note;
    private String cellId;
    /**
     * Zero until setLevel is called.
     */
    private int level;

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

    public String getClassroom() {
        return classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public void setClassroomType(String classroomType) {
        this.classroomType = classroomType;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setScourseCode(String scourseCode) {
        this.scourseCode = scourseCode;
    }

    public void setSmessage(String smessage) {
        this.smessage = smessage;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setProfessor(String professor) {
        this.professor = professor;
    }

    public String getCampus() {
        return campus;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Object.clone makes a shallow copy that shares field references. Every field is an immutable
     * String or an int, so changing the copy through its setters never affects the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
