/*
 * Serializable value object for one program: an id and a name with getters and setters, and
 * hasPeriods, which can only be set.
 */
package com.melralor.mooestroaiep.certificate.model;

import java.io.Serializable;

public class ProgramVO implements Serializable {

    /**
     * Kept as a string rather than a boolean.
     */
    private String hasPeriods;
    private String programId;
    private String programName;

    public void setHasPeriods(String hasPeriods) {
        this.hasPeriods = hasPeriods;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }
}
