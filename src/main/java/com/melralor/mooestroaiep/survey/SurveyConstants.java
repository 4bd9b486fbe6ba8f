/*
 * Shared strings for the survey screens: remote service names passed to the survey tasks, bundle
 * keys, the user status values compared with SurveyVO.getUserStatus, question type names and the
 * marker for an empty answer.
 */
package com.melralor.mooestroaiep.survey;

public class SurveyConstants {
	/**
	 * Given to the task as serviceName; the description fragment downloads questions with
	 * SURVEY_QUESTION_GET_LIST_CLIENT and uploads answers with SURVEY_ANSWER_QUESTION_CLIENT.
	 */
	public static final String SURVEY_GET_LIST_CLIENT = "surveyGetListClientV4";
	public static final String SURVEY_QUESTION_GET_LIST_CLIENT = "surveyQuestionGetListClientV4"; 
	public static final String SURVEY_ANSWER_QUESTION_CLIENT = "surveyAnswerQuestionClientV4";
    public static final String SURVEY_SEND_SURVEY_CLIENT = "surveySendSurveyClientV4";
    public static final String CLIENT_SOURCE = "MOBILE";
	public static final String SURVEY_PROFESSOR_GET_LIST_CLIENT = "surveyProfessorGetListClient";
	
	public static final String FORCE_UPLOAD = "FORCE_UPLOAD";
	public static final String FORCE_DOWNLOAD = "FORCE_DOWNLOAD";	
	
	/**
	 * Bundle key for the SurveyVO passed between the survey fragments.
	 */
	public static final String KEY_SURVEY = "survey";
	public static final String KEY_QUESTION = "questions";
	
	/**
	 * Answer text that loadQuestion treats like an empty answer, meaning unanswered.
	 */
	public static final String MELRALOR_NULL = "MelralorNull";
	
	public static final String STATUS_SYNC_CLIENT = "syncToClient";
	public static final String STATUS_UP_TO_DATE = "upToDate";
	public static final String STATUS_SURVEY_CHANGED = "surveyChanged";
	public static final String STATUS_SURVEY_CLOSED = "surveyClosed";
	public static final String STATUS_SURVEY_UNSYNC = "surveyUnsync";
	
	/**
	 * SurveyListAdapter compares against the same texts as literals, so any change here must be
	 * mirrored there.
	 */
	public static final String NOT_ANSWERED = "not answered";
	public static final String ANSWERING = "answering";
	public static final String ANSWERED = "answered";
	
	/**
	 * Description items carry no answer: they are skipped when looking for the next unanswered
	 * question and sent with an empty answer when syncing.
	 */
	public static final String DESCRIPTION = "description";
	public static final String ESSAY = "essay";
	public static final String MULTICHOICE = "multichoice";
	public static final String SINGLECHOICE = "singlechoice";
	public static final String SATISFACTION = "satisfaction";
	
	public static enum TYPE {STUDENT_DASH, PROFESSOR_DASH, SURVEY_GENERAL, SURVEY_PROFESSOR};
}
