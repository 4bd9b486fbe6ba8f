/*
 * Holds fixed Microsoft Graph v1.0 endpoint templates for the signed-in user's mail folders,
 * messages, attachments and contacts, plus the string keys and inbox display names that the cached
 * model works with.
 */
package com.melralor.mooestroaiep.office365;

public class Office365Constants {
    //URLS OFFICE
    public final static String URL_GET_FOLDERS = "https://graph.microsoft.com/v1.0/me/mailFolders?$top=1000";
    public final static String URL_GET_CONTACTS = "https://graph.microsoft.com/v1.0/me/contacts?$orderby=displayName";
    public final static String URL_GET_MESSAGES = "https://graph.microsoft.com/v1.0/me/mailFolders/%s/messages";
    public final static String URL_GET_INBOX_MESSAGES = "https://graph.microsoft.com/v1.0/me/mailFolders/Inbox/messages";
    /**
     * $select returns only attachment metadata, so the content bytes are not included in this
     * response.
     */
    public final static String URL_GET_ATTACHMENTS = "https://graph.microsoft.com/v1.0/me/messages/%s/attachments?$select=id,name,size,contentType,isInline";
    /**
     * Takes the message id first, then the attachment id.
     */
    public final static String URL_DOWNLOAD_ATTACHMENT = "https://graph.microsoft.com/v1.0/me/messages/%s/attachments/%s";
    public final static String URL_UPDATE_MESSAGE = "https://graph.microsoft.com/v1.0/me/messages/%s";
    public final static String URL_GET_ATTACHMENTS_IN_BODY = "https://graph.microsoft.com/v1.0/me/messages/%s/attachments";
    public final static String URL_DELETE_MESSAGE = "https://graph.microsoft.com/v1.0/me/messages/%s";

    public final static String URL_NEW_MESSAGE = "https://graph.microsoft.com/v1.0/me/sendMail";
    public final static String URL_REPLY_MESSAGE = "https://graph.microsoft.com/v1.0/me/messages/%s/reply";
    public final static String URL_REPLY_ALL_MESSAGE = "https://graph.microsoft.com/v1.0/me/messages/%s/replyAll";
    public final static String URL_FORWARD_MESSAGE = "https://graph.microsoft.com/v1.0/me/messages/%s/forward";


    //KEYS FOR WEBSERVICE RESPONSES
    public final static String FOLDER_KEY = "-FOLDER";
    public final static String CONTACTS_KEY = "-CONTACT";
    public final static String MESSAGE_KEY_INBOX = "-INBOX";
    public final static String ATTACHMENTS_KEY = "ATTACHMENTS-";

    //INBOX NAME
    public final static String INBOX_EN = "Inbox";
    public final static String INBOX_ES = "Bandeja de entrada";

    //PARAMS
    public final static String NEXT_LINK_KEY =  "NEXT_LINK";

    //CODES
    public static final String SEND_EMAIL_CODE = "SEND_EMAIL_CODE";
    public static final String KEY_EMAIL = "KEY_EMAIL";

}
