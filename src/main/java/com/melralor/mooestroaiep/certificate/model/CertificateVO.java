/*
 * Serializable value object for one certificate type: an id, a name and hasOptions, all strings
 * with getters and setters.
 */
package com.melralor.mooestroaiep.certificate.model;

import java.io.Serializable;

public class CertificateVO implements Serializable {

    private String id;
    private String name;
    /**
     * This is a string, not a boolean, so callers compare text to learn whether options exist.
     */
    private String hasOptions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHasOptions() {
        return hasOptions;
    }

    public void setHasOptions(String hasOptions) {
        this.hasOptions = hasOptions;
    }
}
