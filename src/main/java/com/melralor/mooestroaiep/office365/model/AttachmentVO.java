package com.melralor.mooestroaiep.office365.model;

import java.io.Serializable;

/**
 * A file attached to a message: one read from Outlook (id, content id, inline flag, base64 bytes once
 * downloaded, local path once saved) or one picked on the device for a new message (path, name, size, bytes).
 */
public class AttachmentVO implements Serializable {

    private static final long serialVersionUID = -5206794311462739870L;

    private String id;
    private String name;
    private String contentType;
    private long size;
    private String path;
    private String contentByte;
    private String contentId;
    private boolean inline;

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

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContentByte() {
        return contentByte;
    }

    public void setContentByte(String contentByte) {
        this.contentByte = contentByte;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setInline(boolean inline) {
        this.inline = inline;
    }
}
