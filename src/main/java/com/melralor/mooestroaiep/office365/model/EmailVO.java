/*
 * Holds the fields of a listed message, filled through its setters, and goes through Java
 * serialization along with its recipients and body attachments. A message's identity is its id
 * alone: equals and hashCode ignore every other field, so lists and sets treat two copies of one
 * message as the same entry.
 */
package com.melralor.mooestroaiep.office365.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * One Outlook message as the Graph API lists it. Two messages are the same message when their ids are equal.
 */
public class EmailVO implements Serializable {

    private static final long serialVersionUID = 3904471239541862093L;

    /**
     * The only field used by equals and hashCode; changing it while the object sits in a HashSet
     * or HashMap leaves it under its old hash.
     */
    private String id;
    /**
     * Date-times are held as the strings that were set, with no parsing or time zone handling
     * here.
     */
    private String createdDateTime;
    private String lastModifiedDateTime;
    private String receivedDateTime;
    private String sentDateTime;
    /**
     * Set from the message's own flag, separately from attachmentsInBody, so the two need not
     * agree.
     */
    private boolean hasAttachments;
    private String subject;
    private String bodyPreview;
    private String bodyContentType;
    private String bodyContent;
    private String fromName;
    private String fromEmail;
    /**
     * Each recipient is a map of string keys to string values; the keys are whatever the code
     * filling it chose.
     */
    private List<HashMap<String, String>> toRecipients;
    private List<HashMap<String, String>> ccRecipients;
    private List<HashMap<String, String>> bccRecipients;
    /**
     * replyTo is a single string, while the to, cc and bcc recipients are lists.
     */
    private String replyTo;
    private String conversationId;
    /**
     * These flags are held as strings, unlike read and hasAttachments, which are booleans.
     */
    private String isDeliveryReceiptRequested;
    private String isReadReceiptRequested;
    private boolean read;
    private String isDraft;
    private String inferenceClassification;
    private String parentFolderId;
    /**
     * Stored next to read; nothing in this class ties the two values together.
     */
    private boolean syncReadStatus;
    /**
     * Serializing a message also serializes this list, which works while the list implementation
     * and AttachmentVO stay Serializable.
     */
    private List<AttachmentVO> attachmentsInBody;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public void setLastModifiedDateTime(String lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public String getReceivedDateTime() {
        return receivedDateTime;
    }

    public void setReceivedDateTime(String receivedDateTime) {
        this.receivedDateTime = receivedDateTime;
    }

    public void setSentDateTime(String sentDateTime) {
        this.sentDateTime = sentDateTime;
    }

    public boolean isHasAttachments() {
        return hasAttachments;
    }

    public void setHasAttachments(boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBodyPreview() {
        return bodyPreview;
    }

    public void setBodyPreview(String bodyPreview) {
        this.bodyPreview = bodyPreview;
    }

    public void setBodyContentType(String bodyContentType) {
        this.bodyContentType = bodyContentType;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public List<HashMap<String, String>> getToRecipients() {
        return toRecipients;
    }

    public void setToRecipients(List<HashMap<String, String>> toRecipients) {
        this.toRecipients = toRecipients;
    }

    public List<HashMap<String, String>> getCcRecipients() {
        return ccRecipients;
    }

    public void setCcRecipients(List<HashMap<String, String>> ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public void setBccRecipients(List<HashMap<String, String>> bccRecipients) {
        this.bccRecipients = bccRecipients;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setIsDeliveryReceiptRequested(String isDeliveryReceiptRequested) {
        this.isDeliveryReceiptRequested = isDeliveryReceiptRequested;
    }

    public void setIsReadReceiptRequested(String isReadReceiptRequested) {
        this.isReadReceiptRequested = isReadReceiptRequested;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setIsDraft(String isDraft) {
        this.isDraft = isDraft;
    }

    public void setInferenceClassification(String inferenceClassification) {
        this.inferenceClassification = inferenceClassification;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public boolean isSyncReadStatus() {
        return syncReadStatus;
    }

    public void setSyncReadStatus(boolean syncReadStatus) {
        this.syncReadStatus = syncReadStatus;
    }

    public List<AttachmentVO> getAttachmentsInBody() {
        return attachmentsInBody;
    }

    public void setAttachmentsInBody(List<AttachmentVO> attachmentsInBody) {
        this.attachmentsInBody = attachmentsInBody;
    }

    @Override
    public boolean equals(Object o) {
        // A message whose id is null equals nothing, not even itself, so it cannot be found again
        // through equals in a list or set.
        return o instanceof EmailVO && id != null && id.equals(((EmailVO) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
