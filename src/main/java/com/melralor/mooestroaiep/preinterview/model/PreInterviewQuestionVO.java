/*
 * A serializable value object for one pre-interview question, used to carry a question's wording,
 * answer, dependency settings, display flags and options between parts of the app. Nearly every
 * attribute is a String, including flags such as hidden and mandatory; nothing in the class parses
 * or checks them. The options list is kept as PreInterviewOptionVO objects, and getOptionsParams
 * turns it into a JSON array for sending elsewhere. toString prints every field, and expands the
 * questionOptions array into its contents.
 */
package com.melralor.mooestroaiep.preinterview.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreInterviewQuestionVO implements Serializable {

    /**
     * Explicit so that serialized questions stay compatible across recompiles.
     */
    private static final long serialVersionUID = -685633108779620147L;
    private String answer;
    /**
     * Java serialization of a question succeeds only if every value stored in this map is itself
     * serializable.
     */
    private HashMap<String, Object> answered;
    private String category;
    private String cellId;
    private String dependsComparator;
    private String dependsOn;
    private String dependsValue;
    private String display;
    private String hasDependency;
    private String hidden;
    private String id;
    private String indexChild;
    private String indexParent;
    private String isMandatory;
    private String mandatory;
    /**
     * Holds PreInterviewOptionVO, which is Serializable, so the list survives serialization of the
     * question.
     */
    private ArrayList<PreInterviewOptionVO> options;
    private String qtype;
    private String questionCorrect;
    private String questionId;
    /**
     * A plain String array, kept apart from the options list and not synchronized with it.
     */
    private String[] questionOptions;
    private String questionStatement;
    private String questionStatementDisplay;
    private String score;
    private String statusQuestion;
    private String surveyId;
    private String sync;

    public PreInterviewQuestionVO() {
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public HashMap<String, Object> getAnswered() {
        return answered;
    }

    public void setAnswered(HashMap<String, Object> answered) {
        this.answered = answered;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getDependsComparator() {
        return dependsComparator;
    }

    public void setDependsComparator(String dependsComparator) {
        this.dependsComparator = dependsComparator;
    }

    public String getDependsOn() {
        return dependsOn;
    }

    public void setDependsOn(String dependsOn) {
        this.dependsOn = dependsOn;
    }

    public String getDependsValue() {
        return dependsValue;
    }

    public void setDependsValue(String dependsValue) {
        this.dependsValue = dependsValue;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getHasDependency() {
        return hasDependency;
    }

    public void setHasDependency(String hasDependency) {
        this.hasDependency = hasDependency;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndexChild() {
        return indexChild;
    }

    public void setIndexChild(String indexChild) {
        this.indexChild = indexChild;
    }

    public String getIndexParent() {
        return indexParent;
    }

    public void setIndexParent(String indexParent) {
        this.indexParent = indexParent;
    }

    public String getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(String isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getMandatory() {
        return mandatory;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public ArrayList<PreInterviewOptionVO> getOptions() {
        return options;
    }

    /**
     * Builds one JSON object per option, in list order, with optionIdentifier, optionName and
     * optionSelected. The options list must be set before this is called. If the list is empty,
     * the result is an empty array.
     */
    public JSONArray getOptionsParams() {
        JSONArray array = new JSONArray();
        for (PreInterviewOptionVO option : getOptions()) {
            JSONObject object = new JSONObject();
            try {
                object.put("optionIdentifier", option.getOptionIdentifier());
                object.put("optionName", option.getOptionName());
                // The selection flag is written as the string "true" or "false", not as a JSON
                // boolean, so readers of this array must compare strings.
                if (option.isOptionSelected()) {
                    object.put("optionSelected", "true");
                } else {
                    object.put("optionSelected", "false");
                }
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public void setOptions(ArrayList<PreInterviewOptionVO> options) {
        this.options = options;
    }

    public String getQtype() {
        return qtype;
    }

    public void setQtype(String qtype) {
        this.qtype = qtype;
    }

    public String getQuestionCorrect() {
        return questionCorrect;
    }

    public void setQuestionCorrect(String questionCorrect) {
        this.questionCorrect = questionCorrect;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String[] getQuestionOptions() {
        return questionOptions;
    }

    public void setQuestionOptions(String[] questionOptions) {
        this.questionOptions = questionOptions;
    }

    public String getQuestionStatement() {
        return questionStatement;
    }

    public void setQuestionStatement(String questionStatement) {
        this.questionStatement = questionStatement;
    }

    public String getQuestionStatementDisplay() {
        return questionStatementDisplay;
    }

    public void setQuestionStatementDisplay(String questionStatementDisplay) {
        this.questionStatementDisplay = questionStatementDisplay;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getStatusQuestion() {
        return statusQuestion;
    }

    public void setStatusQuestion(String statusQuestion) {
        this.statusQuestion = statusQuestion;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getSync() {
        return sync;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    @Override
    public String toString() {
        // Arrays are printed as their contents through Arrays.asList, not as an identity hash. The
        // null check is needed because Arrays.asList would throw on a null array.
        return "PreInterviewQuestionVO{" +
                "answer='" + answer + '\'' +
                ", answered=" + answered +
                ", category='" + category + '\'' +
                ", cellId='" + cellId + '\'' +
                ", dependsComparator='" + dependsComparator + '\'' +
                ", dependsOn='" + dependsOn + '\'' +
                ", dependsValue='" + dependsValue + '\'' +
                ", display='" + display + '\'' +
                ", hasDependency='" + hasDependency + '\'' +
                ", hidden='" + hidden + '\'' +
                ", id='" + id + '\'' +
                ", indexChild='" + indexChild + '\'' +
                ", indexParent='" + indexParent + '\'' +
                ", isMandatory='" + isMandatory + '\'' +
                ", mandatory='" + mandatory + '\'' +
                ", options=" + options +
                ", qtype='" + qtype + '\'' +
                ", questionCorrect='" + questionCorrect + '\'' +
                ", questionId='" + questionId + '\'' +
                ", questionOptions=" + (questionOptions == null ? "null" : Arrays.asList(questionOptions).toString()) +
                ", questionStatement='" + questionStatement + '\'' +
                ", questionStatementDisplay='" + questionStatementDisplay + '\'' +
                ", score='" + score + '\'' +
                ", statusQuestion='" + statusQuestion + '\'' +
                ", surveyId='" + surveyId + '\'' +
                ", sync='" + sync + '\'' +
                '}';
    }
}
