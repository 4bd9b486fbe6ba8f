package com.melralor.mooestroaiep.certificate.model;

import java.io.Serializable;

/**
 * An institution that a certificate can be addressed to, or (level 0) the header of an institution type.
 */
public class InstitutionVO implements Serializable {

    private String id;
    private String name;
    private String type;
    private int level;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
