package com.melralor.mooestroaiep.preinterview.model;

import java.io.Serializable;

/**
 * One document to bring to the pre-interview (documentList of interviewGetDocumentListClientV4).
 */
public class DocumentVO implements Serializable {

    private static final long serialVersionUID = -7019437521864307811L;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
