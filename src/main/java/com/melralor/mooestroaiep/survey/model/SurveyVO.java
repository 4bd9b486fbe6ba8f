/*
 * Serializable bean describing one survey: status, name, validity date, id, question text,
 * description and url, all held as strings. Lists of these are what SurveyModel stores per key and
 * writes to disk. The class only stores and returns values.
 */
package com.melralor.mooestroaiep.survey.model;

import java.io.Serializable;

public class SurveyVO implements Serializable {
    private static final long serialVersionUID = 2061147563145639086L;

    private String userStatus;
    private String surveyName;
    /**
     * Validity date kept as raw text. Nothing here parses it, so any format passes through
     * unchanged.
     */
    private String validatyDate;
    private String surveyId;
    private String surveyQuestion;
    private String surveyDescription;
    /**
     * The url is stored as a plain string with no parsing or checking.
     */
    private String url;

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getValidatyDate() {
        return validatyDate;
    }

    public void setValidatyDate(String validatyDate) {
        this.validatyDate = validatyDate;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getSurveyQuestion() {
        return surveyQuestion;
    }

    public void setSurveyQuestion(String surveyQuestion) {
        this.surveyQuestion = surveyQuestion;
    }

    public String getSurveyDescription() {
        return surveyDescription;
    }

    public void setSurveyDescription(String surveyDescription) {
        this.surveyDescription = surveyDescription;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
