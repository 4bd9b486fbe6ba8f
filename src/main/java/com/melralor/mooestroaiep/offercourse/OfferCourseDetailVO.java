/*
 * A serializable holder for the details of one offered course, all as Strings set after
 * construction with no checks. It keeps the school's display name and its id in separate fields,
 * and keeps the module listing apart from the module quantity.
 */
package com.melralor.mooestroaiep.offercourse;

import java.io.Serializable;

public class OfferCourseDetailVO implements Serializable {

    /**
     * The school shown to the user. schoolId holds its identifier separately.
     */
    private String school;
    private String duration;
    private String title;
    private String competitions;
    private String modules;
    /**
     * Kept as text like every other field, so any arithmetic on the quantity needs parsing first.
     */
    private String quantityModules;
    private String schoolId;
    private String type;
    /**
     * The presentation text of the course, stored as given.
     */
    private String presentation;

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompetitions() {
        return competitions;
    }

    public void setCompetitions(String competitions) {
        this.competitions = competitions;
    }

    public String getModules() {
        return modules;
    }

    public void setModules(String modules) {
        this.modules = modules;
    }

    public String getQuantityModules() {
        return quantityModules;
    }

    public void setQuantityModules(String quantityModules) {
        this.quantityModules = quantityModules;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPresentation() {
        return presentation;
    }

    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }
}
