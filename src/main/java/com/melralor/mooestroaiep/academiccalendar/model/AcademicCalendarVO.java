/*
 * Serializable value object for one row of the academic calendar list, either a month header or a
 * day, told apart by level. Each field is a plain property with a getter and setter and no checks,
 * so unset strings stay null and level starts at 0, the header value.
 */
package com.melralor.mooestroaiep.academiccalendar.model;

import java.io.Serializable;

public class AcademicCalendarVO implements Serializable {

    /**
     * A fixed serial version keeps stored instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 2038475610293847561L;

    private String dayName;
    private String monthName;
    private String desc;
    private String color;
    /**
     * 0 for a month header, CourseConstants.TOTAL_GROUPED - 1 for a day of the calendar.
     */
    private int level;
    private String groupedName;

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    /**
     * Read by reflection through AcademicCalendarConstants.METHOD_TO_GROUP.
     */
    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getGroupedName() {
        return groupedName;
    }

    public void setGroupedName(String groupedName) {
        this.groupedName = groupedName;
    }
}
