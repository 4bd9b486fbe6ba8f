/*
 * Serializable holder for one student timetable entry: cellId, name, attentaion, start and end
 * time, day and campus as strings, plus an integer level. The accessors store and return values
 * with no parsing or checks.
 */
package com.melralor.mooestroaiep.schedule.model;

import java.io.Serializable;

public class ScheduleStudentVO implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 2231802143755804218L;

    private String cellId;
    private String name;
    private String attentaion;
    /**
     * startTime and endTime are plain strings; no time format or order between them is enforced
     * here.
     */
    private String startTime;
    private String endTime;
    private String day;
    private String campus;
    /**
     * Zero until setLevel is called.
     */
    private int level;

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttentaion() {
        return attentaion;
    }

    public void setAttentaion(String attentaion) {
        this.attentaion = attentaion;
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

    public void setDay(String day) {
        this.day = day;
    }

    public String getCampus() {
        return campus;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
