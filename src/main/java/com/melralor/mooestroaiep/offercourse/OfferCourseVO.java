/*
 * A serializable summary of one offered course: title, duration, presentation, school and course
 * id, all Strings set through setters with no checks.
 */
package com.melralor.mooestroaiep.offercourse;

import java.io.Serializable;

public class OfferCourseVO implements Serializable {

    private String title;
    private String duration;
    private String presentation;
    private String school;
    /**
     * The identifier of the course, as opposed to the title shown to the user.
     */
    private String courseID;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPresentation() {
        return presentation;
    }

    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }
}
