/*
 * Bundles two lists of ScheduleMiAgendaVO and five of ProfessionalVO into one Serializable value.
 * ScheduleModel caches lists of these per url and writes them to its file, so every element type
 * held here must also be Serializable for persistData to succeed.
 */
package com.melralor.mooestroaiep.schedulewithprofessor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduleVO implements Serializable {

    /**
     * Fixed id so files written earlier can still be read after compatible changes; a mismatch
     * makes ScheduleModel's load fail with an IOException and start with an empty cache.
     */
    private static final long serialVersionUID = 3964618853426552405L;
    public List<ScheduleMiAgendaVO> miAgendaScheduleList;
    public List<ScheduleMiAgendaVO> miAgendaCancelList;
    public List<ProfessionalVO> professionalTypeList;
    public List<ProfessionalVO> professionalList;
    public List<ProfessionalVO> purposeList;
    public List<ProfessionalVO> scheduleDateVOList;
    public List<ProfessionalVO> scheduleTimeVOList;

    /**
     * Starts every list empty rather than null, so callers can iterate or add without null checks;
     * only a setter given null brings a null back.
     */
    public ScheduleVO() {
        this.miAgendaScheduleList = new ArrayList<>();
        this.miAgendaCancelList = new ArrayList<>();
        this.professionalTypeList = new ArrayList<>();
        this.professionalList = new ArrayList<>();
        this.purposeList = new ArrayList<>();
        this.scheduleDateVOList = new ArrayList<>();
        this.scheduleTimeVOList = new ArrayList<>();
    }

    public List<ScheduleMiAgendaVO> getMiAgendaScheduleList() {
        return miAgendaScheduleList;
    }

    /**
     * Each setter keeps the passed list itself, so later changes made through the caller's
     * reference show up in this object and in the next save.
     */
    public void setMiAgendaScheduleList(List<ScheduleMiAgendaVO> miAgendaScheduleList) {
        this.miAgendaScheduleList = miAgendaScheduleList;
    }

    public List<ScheduleMiAgendaVO> getMiAgendaCancelList() {
        return miAgendaCancelList;
    }

    public void setMiAgendaCancelList(List<ScheduleMiAgendaVO> miAgendaCancelList) {
        this.miAgendaCancelList = miAgendaCancelList;
    }

    public List<ProfessionalVO> getProfessionalTypeList() {
        return professionalTypeList;
    }

    public void setProfessionalTypeList(List<ProfessionalVO> professionalTypeList) {
        this.professionalTypeList = professionalTypeList;
    }

    public List<ProfessionalVO> getProfessionalList() {
        return professionalList;
    }

    public void setProfessionalList(List<ProfessionalVO> professionalList) {
        this.professionalList = professionalList;
    }

    public List<ProfessionalVO> getPurposeList() {
        return purposeList;
    }

    public void setPurposeList(List<ProfessionalVO> purposeList) {
        this.purposeList = purposeList;
    }

    public List<ProfessionalVO> getScheduleDateVOList() {
        return scheduleDateVOList;
    }

    public void setScheduleDateVOList(List<ProfessionalVO> scheduleDateVOList) {
        this.scheduleDateVOList = scheduleDateVOList;
    }

    public List<ProfessionalVO> getScheduleTimeVOList() {
        return scheduleTimeVOList;
    }

    public void setScheduleTimeVOList(List<ProfessionalVO> scheduleTimeVOList) {
        this.scheduleTimeVOList = scheduleTimeVOList;
    }
}
