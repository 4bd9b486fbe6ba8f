/*
 * Holds one chosen appointment as a Serializable bean: type of professional, professional, purpose
 * and time slot are each a ProfessionalVO, and the date is a plain long. ScheduleSelectedModel
 * stores lists of these and serializes them together with its map.
 */
package com.melralor.mooestroaiep.schedulewithprofessor.model;

import java.io.Serializable;

public class ScheduleSelectedVO implements Serializable {

    public ProfessionalVO typeOfProfessional;
    public ProfessionalVO professional;
    public ProfessionalVO purpose;
    public ProfessionalVO scheduleTime;
    public long scheduleDate;

    /**
     * The four ProfessionalVO fields start null and the date starts at zero until the setters fill
     * them.
     */
    public ScheduleSelectedVO() {
        this.scheduleDate = 0 ;
    }

    public ProfessionalVO getTypeOfProfessional() {
        return typeOfProfessional;
    }

    public void setTypeOfProfessional(ProfessionalVO typeOfProfessional) {
        this.typeOfProfessional = typeOfProfessional;
    }

    public ProfessionalVO getProfessional() {
        return professional;
    }

    public void setProfessional(ProfessionalVO professional) {
        this.professional = professional;
    }

    public ProfessionalVO getPurpose() {
        return purpose;
    }

    public void setPurpose(ProfessionalVO purpose) {
        this.purpose = purpose;
    }

    public long getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(long scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public ProfessionalVO getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(ProfessionalVO scheduleTime) {
        this.scheduleTime = scheduleTime;
    }
}
