/*
 * Collects string keys and identifiers for the message screens, plus an enum of screen types.
 * Values are compared as exact strings, so changing one changes the key that writers and readers
 * of that data share.
 */
package com.melralor.mooestroaiep.messagebb;

public class MessageBBConstants {

    /**
     * Identifiers of the client calls, one per message action; they are used exactly as written,
     * suffix included.
     */
    public static final String MESSAGE_BB_NEW_CLIENT = "msgBBNewClientV5";
    public static final String MESSAGE_BB_LIST_COURSE_CLIENT = "msgBBListCourseClientV5";
    public static final String MESSAGE_BB_LIST_USER_CLIENT = "msgBBListUserClientV5";
    public static final String MESSAGE_BB_REPLY_CLIENT = "msgBBReplyClientV5";
    public static final String MESSAGE_BB_MARK_READ = "msgBBMarkReadClientV5";

    public static final String MESSAGE_LIST = "list";
    public static final String MESSAGE_TO = "messageTo";
    public static final String MESSAGE_RECIPIENTS = "messageRecipients";

    /**
     * Keys for message fields and responses; some values differ from their constant names, e.g.
     * MESSAGE_DISPLAY is messageDisplayBreak, so match data by value, not name.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String REPLY_MESSAGE = "reply_message";
    public static final String REPLY_MESSAGE_TEXT = "messageText";
    public static final String MESSAGE_SOURCE = "messageSource";
    public static final String DETAIL = "detail";
    public static final String REPLY_RESPONSE = "replyResponse";
    public static final String NEW_MESSAGE_RESPONSE = "newMessageResponse";
    public static final String MESSAGE_LIST_RESPONSE = "messageListResponse";
    public static final String MESSAGE_MARK_READ_RESPONSE = "messageMarkReadResponse";
    public static final String MESSAGE_DATE = "message_date";
    public static final String MESSAGE_TEXT = "message_text";
    public static final String MESSAGE_DISPLAY = "messageDisplayBreak";
    public static final String HAS_ATTACHEMENT = "hasAttachement";
    public static final String ATTACHED_FILE_NAME = "attachedFileName";
    public static final String ATTACHED_URL = "attachedURL";
    public static final String ATTACHED_LINK = "attachedLink";
    public static final String CELL_ID = "cell_id";
    public static final String MESSAGE_ID = "messageId";
    public static final String CONVERSATION_ID = "conversationId";
    public static final String PARTNER_ID = "partnerId";
    public static final String PARTNER_CELL = "partnerCell";
    public static final String HAS_BEEN_READ = "hasBeenRead";
    public static final String SENDER = "sender";
    public static final String SENDER_NAME = "senderName";
    public static final String REPLY_TO_ALL = "replyToAll";
    public static final String RECEPIENTS = "recepients";
    public static final String SET_READ = "setRead";

    public static final String TYPE_REPLY = "reply";

    public static final String TMP_DATA = "tmpData";

    public static final String CONTENT = "content";
    public static final String COURSE_CODE = "courseCode";
    public static final String COURSE_NAME = "courseName";
    public static final String TITLE = "title";

    //other
    public static final String ID = "id";
    public static final String DESC = "desc";
    public static final String USERS_ARRAY = "users_array";
    public static final String DATE_TIME = "dateTime";
    /**
     * INBOX and SENT have the same values as the tab tags in MessageBBActivity, which compares
     * against literal strings instead of these constants.
     */
    public static final String INBOX = "inbox";
    public static final String SENT = "sent";
    public static final String ROSTER_ID = "roster_id";
    public static final String ROSTER_NAME = "roster_name";
    public static final String ROSTER_USERNAME = "roster_username";
    public static final String NEW_MESSAGE = "new_message";
    /**
     * MESSAGE_TYPE is "type", not the package-prefixed key MessageBBActivity reads the type from.
     */
    public static final String MESSAGE_TYPE = "type";
    public static final String USER_FROM_ID = "user_id_from";
    public static final String USER_NAME_FROM = "user_name_from";

    /**
     * These two identifiers carry a V4 suffix, while the client calls above use V5.
     */
    public static final String MESSAGE_CONVERSATION_CLIENT = "msgConversationClientV4";

    public static final String USER_FULL_NAME = "userFullName";
    public static final String CONVERSATION_RESPONSE = "conversationResponse";

    public static final String INVOKED = "invoked";

    public static final String MESSAGE_REPLY_CLIENT = "msgReplyClientV4";


    /**
     * MessageBBActivity maps an enum name from its launch intent onto this type, so renaming a
     * constant breaks that lookup; NEW opens the compose fragment, and any other value shows the
     * lists.
     */
    public enum TYPE {
        DASH, COURSE, NEW
    }

}
