/*
 * Serializable value object for one career. Its id and name can be read and written, while
 * lmsTypeId and year can only be set.
 */
package com.melralor.mooestroaiep.career.model;

import java.io.Serializable;

public class CareerVO implements Serializable {

    /**
     * A fixed serial version keeps stored instances compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 3170538421902771485L;

    private String careerId;
    private String careerName;
    private String lmsTypeId;
    private String year;

    public String getCareerId() {
        return careerId;
    }

    public void setCareerId(String careerId) {
        this.careerId = careerId;
    }

    public String getCareerName() {
        return careerName;
    }

    public void setCareerName(String careerName) {
        this.careerName = careerName;
    }

    public void setLmsTypeId(String lmsTypeId) {
        this.lmsTypeId = lmsTypeId;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
