/*
 * Holds one activity's id and name plus a cellId string.
 */
package com.melralor.mooestroaiep.grades.model;

import java.io.Serializable;

public class ActivitiesVO implements Serializable {

    private static final long serialVersionUID = 7401952288611357203L;

    private String activityId;
    private String activityName;
    /**
     * cellId starts as an empty string rather than null, so it can be compared or shown without a
     * null check unless null is set explicitly.
     */
    private String cellId = "";

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }
}
