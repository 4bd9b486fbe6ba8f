/*
 * Serializable pair: cellId, which ScheduleGridActivity matches against each class's day, and the
 * name shown in the grid header.
 */
package com.melralor.mooestroaiep.schedule.model;

import java.io.Serializable;

public class DayVO implements Serializable {

    private static final long serialVersionUID = 2363745451066029676L;

    private String cellId;
    private String name;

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
}
