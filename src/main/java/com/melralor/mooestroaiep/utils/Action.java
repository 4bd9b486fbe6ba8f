package com.melralor.mooestroaiep.utils;

/**
 * An enumeration that represents each service available in the API REST.
 */
public enum Action {
    /**
     * Service to make login.
     */
    LOGIN,

    /**
     * Service to know how to login.
     */
    HOW_TO_LOGIN,

    /**
     * Service to reset password.
     */
    RESET_PASSWORD,

    /**
     * Select profile with a multiple profiles.
     */
    MULTIPROFILE,

    /**
     * Daily login.
     */
    DAILY_LOGIN,

    /**
     * Get block function.
     */
    GET_BLOCK_FUNCTION,

    /**
     * Set privacy policy status.
     */
    PRIVACY_POLICY_UPDATE,

    /**
     * Get privacy policy status.
     */
    GET_PRIVACY_POLICY_STATUS,

    /**
     * Get announcement list for dashboard.
     */
    GET_ANN_LIST,

    /**
     * Create new announcement.
     */
    NEW_ANN_DASH,

    /**
     * Create new announcement for every course.
     */
    NEW_ANN_COURSE,

    /**
     * Get attendance list for student.
     */
    GET_ATT_STUDENT_LIST,

    /**
     * Professor attendance.
     */
    GET_ATT_PROFESSOR_SESSION_LIST,

    /**
     * Get professor attendance list of students.
     */
    GET_ATT_PROFESSOR_STUDENTS_LIST,

    /**
     * Get attendance session list for professor.
     */
    GET_ATT_PROFESSOR_SESSION_DETAIL_LIST,

    /**
     * Attendance detail for professor.
     */
    GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST,

    /**
     * Send student session.
     */
    SEND_STUDENT_SESSION,

    /**
     * This action list the upcoming events.
     */
    GET_EVENT_LIST_NEW,

    /**
     * This action list the old events.
     */
    GET_EVENT_LIST_OLD,

    /**
     * This action add a new event.
     */
    NEW_EVENT_DASH,

    /**
     * This action add a new event.
     */
    NEW_EVENT_COURSE,

    /**
     * Get visible courses list.
     */
    GET_OFFER_COURSE_LIST,

    /**
     * Is list of visible postgraduate and diplomate program.
     */
    GET_DIPLOMA_LIST,

    /**
     * Is Detailed information about the course to show in a
     * page.
     */
    GET_COURSE_DETAIL,

    /**
     * Is the procedure which gives all the details about the postgraduate program.
     */
    GET_DIPLOMA_DETAIL,

    /**
     * Service to synchronize categories.
     */
    SYNC_CATEGORIES,

    /**
     * Action of mark read all messages.
     */
    MARK_READ,

    /**
     * Action of mark unread all messages.
     */
    MARK_UNREAD,

    /**
     * Service to register the device registration key.
     */
    REGISTER_DEVICE,

    /**
     * Service to unregister user token.
     */
    DEREGISTER_USER,

    /**
     * Service to register user token.
     */
    REGISTER_USER,

    /**
     * Service to get surveys.
     */
    GET_SURVEY_LIST,

    /**
     * Service to get questions in a survey.
     */
    GET_SURVEY_QUESTION_LIST,

    /**
     * Answer a question.
     */
    ANSWER_QUESTION,

    /**
     * Service to synchronize questions.
     */
    SYNC_QUESTIONS,

    /**
     * Send the survey.
     */
    SEND_SURVEY,

    /**
     * Save selected categories and regions to receive the notifications.
     */
    SAVE_NOTIFICATION_PREFERENCES,

    /**
     * Get category and selected regions marked to receive the notifications.
     */
    GET_NOTIFICATION_PREFERENCES,

    /**
     * Get the whole list of people enrolled to the course. It includes teachers and co-teachers.
     */
    GET_PARTICIPANT_LIST,

    /**
     * Get the whole list of people enrolled to the course. It includes teachers and co-teachers.
     */
    GET_PARTICIPANT_SELECT_LIST,

    /**
     * Get the whole list of messages.
     */
    GET_MESSAGE_LIST,

    /**
     * Get the whole list of message Sent.
     */
    GET_MESSAGE_LIST_SENT,

    /**
     * Get the detail of the selected message.
     */
    GET_MESSAGE_DETAIL_LIST,

    /**
     * Replies to selected message.
     */
    REPLY_MESSAGE,

    /**
     * Sends a new message.
     */
    NEW_MESSAGE,

    /**
     * Marks the selected message as read.
     */
    MARK_READ_MSG,

    /**
     * Gets the categories depending on courses.
     */
    GET_GRADES,

    /**
     * Gets the categories depending on GetGrades preveously result.
     */
    GET_ACTIVITIES,

    /**
     * Gets the students depending on GetGrades and GetActivities.
     */
    GET_STUDENTS,

    /**
     * Gets the students and their grades.
     */
    GET_GRADES_BY_ACT,

    /**
     * Gets the grades for each student.
     */
    GET_GRADES_BY_STU,

    /**
     * Get qr image given a qr text.
     */
    QR,

    /**
     * Gets the list of tasks to be completed
     */
    GET_TASK_LIST,

    /**
     * Get file list of files associated with the course.
     */
    GET_FILE_LIST,
    GET_PROFILE,

    GET_HISTORICAL_COURSE,

    GET_HISTORICAL_INFO,

    GET_CLASSROOM,

    GET_SCHEDULE_DASH,

    GET_SCHEDULE_COURSE,

    GET_SCHEDULE_GRID,

    GET_SCHEDULE_STUDENT,

    ACCEPT_SCHEDULE,

    GET_SOCIAL_LIST,

    LIBRARY_START,

    LIBRARY_SEARCH,

    GET_LIBRARY_URL,

    GET_AGENDA_PAST,

    GET_AGENDA_TODAY,

    GET_AGENDA_FUTURE,

    GET_CAMPUS_LIST,

    GET_FINANCE_LIST,

    GET_FINANCE_DETAIL,

    GET_FINANCE_LOCATION,

    GET_FINANCE_VOUCHER,

    GET_FOOD,

    GET_CONTACT_LIST,

    GET_AUTOENROLLMENT_STATUS,

    GET_DATA,

    SEND_DATA,

    SEND_DATA_WEBPAY,

    GET_SUMMARY,

    GET_PREINTERVIEW,

    GET_PREINTERVIEW_STATUS,

    GET_DOCUMENTS,

    SEND_PREINTERVIEW,

    SEND_DOCUMENT_REQUEST,

    GET_SCHOLARSHIP_STATUS,

    GET_SCHOLARSHIP_SUMMARY,

    GET_SCHOLARSHIP_CAE_AMMOUNT,

    SAVE_SCHOLARSHIP_CAE_AMMOUNT,

    GET_TEACHERS_NOTICE_DETAIL,

    SEND_EMAIL,

    GET_PROFESSOR_EVALUATION_STATUS,

    /**
     * Renegotiate action to get status.
     */
    ACTION_RENEGOTIATE_GET_STATUS,

    /**
     * Renegotiate action for calculate fees.
     */
    ACTION_RENEGOTIATE_CALCULATE_FEES,

    ACTION_RENEGOTIATION_VALIDATE_START_TRANSACTION,

    /**
     * Renegotiate action for get documents.
     */
    ACTION_RENEGOTIATE_GET_DOCUMENTS,

    /**
     * Renegotiate action for validate.
     */
    ACTION_RENEGOTIATE_VALIDATE,

    /**
     * Dynamic pass action.
     */
    ACTION_DYNAMIC_PASS_REQUEST_KEY,

    /**
     * Dynamic pass action.
     */
    ACTION_DYNAMIC_PASS_CHECK_KEY,

    /**
     * Dynamic pass action.
     */
    ACTION_DYNAMIC_PASS_SAVE,

    /**
     * Get email student url.
     */
    GET_URL_EMAIL_STUDENT,

    /**
     * Get type certificate.
     */
    ACTION_GET_TYPE_CERTIFICATE,

    /**
     * Get certificate programs.
     */
    ACTION_GET_CERTIFICATE_PROGRAMS,

    /**
     * Update certificate programs.
     */
    ACTION_UPDATE_CERTIFICATE_PROGRAMS,

    /**
     * Get certificate data.
     */
    ACTION_GET_CERTIFICATE_DATA,

    /**
     * Generate certificate.
     */
    ACTION_GENERATE_CERTIFICATE,

    /**
     * Get certificate instutution.
     */
    ACTION_GET_CERTIFICATE_INSITUTION,

    /**
     * Get academic ves.
     */
    GET_ACADEMIC_VES,

    /**
     * Get academic pev.
     */
    GET_ACADEMIC_PEV,

    /**
     * Get emergency inform.
     */
    GET_EMERGENCY_INFORM,

    /**
     * Get job filters.
     */
    GET_JOB_FILTERS,

    /**
     * Search job by filter.
     */
    SEARCH_JOB_BY_FILTER,

    /**
     * Get job offer detail.
     */
    JOB_OFFER_DETAIL,

    /**
     * Send job application.
     */
    SEND_JOB_APPLICATION,

    /**
     * Pull refresh for search job by filter
     */
    SEARCH_JOB_BY_FILTER_PULL_REFRESH,

    /**
     * Get Folders action.
     */
    OFFICE365_ACTION_GET_FOLDERS,

    /**
     * Get Messages action.
     */
    OFFICE365_ACTION_GET_MESSAGES,

    /**
     * Mark read Message action.
     */
    OFFICE365_ACTION_MARK_READ,

    /**
     * Mark unread Message action.
     */
    OFFICE365_ACTION_MARK_UNREAD,

    /**
     * New Email Message action.
     */
    OFFICE365_ACTION_NEW_EMAIL,

    /**
     * Reply Email Message action.
     */
    OFFICE365_ACTION_REPLY_EMAIL,

    /**
     * Reply All Email Message action.
     */
    OFFICE365_ACTION_REPLY_ALL_EMAIL,

    /**
     * Forward Email Message action.
     */
    OFFICE365_ACTION_FORWARD_EMAIL,

    /**
     * Get attachments Message action.
     */
    OFFICE365_ACTION_GET_ATTACHMENTS,

    /**
     * Download attachment Message action.
     */
    OFFICE365_ACTION_DOWNLOAD_ATTACHMENT,

    /**
     * Delete Message action.
     */
    OFFICE365_ACTION_DELETE_MESSAGE,

    /**
     * Get contacts action.
     */
    OFFICE365_ACTION_GET_CONTACTS,

    /**
     * Get attachments from body Message action.
     */
    OFFICE365_ACTION_GET_ATTACHMENTS_IN_BODY,

    /**
     * Get token action.
     */
    OFFICE365_ACTION_GET_TOKEN_URL,

    /**
     * Get data for dashboard administration.
     */
    AA_GET_DATA,

    /**
     * Send data for dashboard administration.
     */
    AA_SEND_DATA,

    /**
     * Get document for dashboard administration.
     */
    AA_GET_DOCUMENT,

    /**
     * Get data from source
     */
    GET_COURSE_GET_LIST,

    GET_COURSE_GET_BIBLIOGRAPHY,

    GET_FILTERS,

    GET_LIST,

    GET_ALL_LIST,

    GET_DETAILS,

    GET_CATEGORY_NOTIF_LIST,

    GET_REGION_NOTIF_LIST,

    SAVE_CATEGORY_NOTIF_LIST,

    GET_FILTERS_REFRESH,

    GET_TYPE_OF_PROFESSIONAL_LIST,

    GET_PROFESSIONAL,

    GET_PURPOSE,

    GET_DATE,

    GET_TIME,

    SUMMARY,

    MI_AGENDA_CURRENT,

    MI_AGENDA_CANCEL,

    CANCEL_AGENDA,

    ACTION_DAYS_LIST,

    ACTION_FINANCE_ACCOUNT_DETAIL,

    ACTION_FINANCE_PAYMENT_FEE_DETAIL,

    ACTION_BENEFITS,

    ACTION_BALANCE_REQUEST
}
