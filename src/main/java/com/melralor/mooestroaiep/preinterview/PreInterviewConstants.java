/*
 * Holds the pre-interview string constants: five request names, such as DOCUMENT_SEND, which
 * DocumentRequestFragment passes to its task; four type identifiers (singlechoice, multichoice,
 * essay and description); and the MELRALOR_NULL value.
 */
package com.melralor.mooestroaiep.preinterview;

public class PreInterviewConstants {

    public static final String MELRALOR_NULL = "MelralorNull";

    public static final String PRE_INTERVIEW_GET_STATUS = "interviewGetStatusClientV4";

    public static final String PRE_INTERVIEW_GET_LIST_CLIENT = "interviewGetQuestionListClientV4";

    public static final String PRE_INTERVIEW_SEND = "interviewSendClientV4";

    public static final String DOCUMENT_GET_LIST = "interviewGetDocumentListClientV4";

    public static final String DOCUMENT_SEND = "interviewSendDocumentMailClientV4";

    public static final String SINGLECHOICE = "singlechoice";

    public static final String MULTICHOICE = "multichoice";

    public static final String ESSAY = "essay";

    public static final String DESCRIPTION = "description";
}
