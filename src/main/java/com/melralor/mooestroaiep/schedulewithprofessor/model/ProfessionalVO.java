/*
 * Serializable holder for one professional: id, name, mail, phone and seed, all strings stored and
 * returned without checks.
 */
package com.melralor.mooestroaiep.schedulewithprofessor.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class's structure; any field
 * or member change alters it and breaks reading earlier serialized instances.
 */
public class ProfessionalVO implements Serializable {

    private String id;
    private String name;
    private String mail;
    private String phone;
    private String seed;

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

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }
}
