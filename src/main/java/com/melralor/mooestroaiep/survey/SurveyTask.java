/*
 * Sends the survey requests for one Action at a time and applies each reply to the survey models
 * and screens. executeTask stores the action, decides from the model's last-update time,
 * pending-refresh flag or connectivity whether to call callMashup, and shows progress. The
 * inherited mashup callbacks then branch on that same stored action: they parse the JSON reply,
 * fill and persist SurveyModel or SurveyQuestionModel, and update static fields of
 * SurveyListFragment, SurveyDescriptionFragment and SurveySummaryFragment. key must be set before
 * executeTask, because every model lookup uses it. Every outcome that ends a list request clears
 * the pending-refresh flag, and every callback path hides or dismisses the progress indicator
 * shown for its action.
 */
package com.melralor.mooestroaiep.survey;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.survey.model.SurveyModel;
import com.melralor.mooestroaiep.survey.model.SurveyOptionVO;
import com.melralor.mooestroaiep.survey.model.SurveyQuestionModel;
import com.melralor.mooestroaiep.survey.model.SurveyQuestionVO;
import com.melralor.mooestroaiep.survey.model.SurveyVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers configure an instance through the setters before executeTask, and the callbacks later
 * read the same fields.
 */
public class SurveyTask extends MelralorTask {

    /**
     * When true, a list request is sent even if isTimeToRefresh says no. It also becomes
     * showError, so list errors surface only on a forced refresh.
     */
    private boolean forceRefresh;
    /**
     * Selects which survey list or question set the models read and write. It is also compared
     * with SurveyListFragment.key to decide whether the visible list may be touched.
     */
    private String key;
    /**
     * Written by executeTask and read by every callback and by the swipe-refresh helpers, so
     * callbacks are handled for the action of the most recent executeTask on this instance.
     */
    private Action action;
    /**
     * Receives the parsed question list, and its survey's user status picks the summary or the
     * question screen.
     */
    private SurveyDescriptionFragment surveyDescriptionFragment;
    /**
     * Its activity's fragment manager is used to clear the back stack after a survey is sent
     * successfully.
     */
    private Fragment fragment;

    public SurveyTask(Context context) {
        super(context);
    }

    /**
     * Returns true only when SYNC_QUESTIONS or GET_SURVEY_QUESTION_LIST get true from callMashup.
     * The other actions always return false, whatever their request did.
     */
    @Override
    public boolean executeTask(Action action, String tag, HashMap<String, Object> recargas) {
        boolean toReturn = false;
        this.action = action;
        switch (action) {
            case GET_SURVEY_LIST:
                // Errors are shown only when the caller forced the refresh.
                this.showError = forceRefresh;

                /* While a list request is still pending, only keep the refresh indicator
                shown instead of sending another request */

                Date date = SurveyModel.getInstance().getLastUpdate(key);
                // This is the pending flag that updateIsRefresh(true) sets here and that the list
                // callbacks clear again.
                boolean isNeedRefresh = SurveyModel.getInstance().getLastRefresh(key);

                if (isNeedRefresh) {
                    showSwipeRefresh();
                } else {
                    // For example, a request is sent if the stored date is old enough for
                    // isTimeToRefresh or forceRefresh is set. Otherwise nothing is sent and the
                    // indicator is left as it is.
                    if (isTimeToRefresh(date) || forceRefresh) {
                        if (doGetList(tag, recargas)) {
                            showSwipeRefresh();
                            // Marks the key as pending, so another executeTask during this request
                            // only shows the indicator.
                            updateIsRefresh(true);
                        } else {
                            // No request went out, so no callback will hide the indicator.
                            hideSwipeRefresh();
                        }
                    }
                }
                break;
            case GET_SURVEY_QUESTION_LIST:
                // This action has no force option, so it only sends when isTimeToRefresh accepts
                // the stored date. If it does not, the progress is left untouched.
                this.showError = true;

                date = SurveyQuestionModel.getInstance().getLastUpdate(key);
                if (isTimeToRefresh(date)) {
                    // On success this returns at once, skipping toReturn. The response callback
                    // hides the progress later.
                    if (callMashup(tag, recargas)) {
                        return true;
                    } else {
                        SurveyDescriptionFragment.hideProgress();
                    }
                }
                break;
            case ANSWER_QUESTION:
                this.showError = false;
                // While offline, no request is made. Instead setSync(key, true) is recorded in the
                // question model and persisted.
                if (isConnectedToInternet()) {
                    callMashup(tag, recargas);
                } else {
                    SurveyQuestionModel.getInstance().setSync(key, true);
                    SurveyQuestionModel.getInstance().persistData();

                }
                break;

            case SYNC_QUESTIONS:
                this.showError = false;
                if (isConnectedToInternet()) {
                    // This is the only branch whose callMashup result becomes the return value.
                    toReturn = callMashup(tag, recargas);
                }
                break;
            case SEND_SURVEY:
                this.showError = true;
                // The summary dialog is shown only once the request went out, and every
                // SEND_SURVEY callback path dismisses it.
                if (callMashup(tag, recargas)) {
                    SurveySummaryFragment.mProgressDialog.show();
                }
                break;
        }

        return toReturn;
    }

    /**
     * Mirrors mashupFinishedWithError. After the superclass, it closes the indicator of the
     * current action. For a list request it clears the pending flag and calls setLastUpdate(key).
     */
    @Override
    public void mashupNetworkError(Object origen) throws MelralorException {
        super.mashupNetworkError(origen);
        if (Action.GET_SURVEY_QUESTION_LIST == action) {
            SurveyDescriptionFragment.hideProgress();
        } else if (Action.GET_SURVEY_LIST == action) {
            hideSwipeRefresh();
            SurveyModel.getInstance().setLastRefresh(key, false);
            SurveyModel.getInstance().setLastUpdate(key);
        } else if (Action.SEND_SURVEY == action) {
            SurveySummaryFragment.mProgressDialog.dismiss();
        }
    }

    /**
     * Same handling as mashupNetworkError. The list's pending flag is cleared here too, so a later
     * executeTask can send again.
     */
    @Override
    public void mashupFinishedWithError(Object origen) throws MelralorException {
        super.mashupFinishedWithError(origen);
        if (Action.GET_SURVEY_QUESTION_LIST == action) {
            SurveyDescriptionFragment.hideProgress();
        } else if (Action.GET_SURVEY_LIST == action) {
            hideSwipeRefresh();
            SurveyModel.getInstance().setLastRefresh(key, false);
            SurveyModel.getInstance().setLastUpdate(key);
        } else if (Action.SEND_SURVEY == action) {
            SurveySummaryFragment.mProgressDialog.dismiss();
        }
    }

    /**
     * Reads the inherited response. Each action unwraps its own top-level object and switches on
     * its "status" string: OK applies data, NOK toasts the server message with a default, and
     * anything else toasts the default error.
     */
    @Override
    public void mashupFinishedWithResponse(Object origen) throws MelralorException {
        super.mashupFinishedWithResponse(origen);

        JSONObject respuestaGeneral = null;

        // Each branch sets status to "ERR" before reading. It matches neither OK nor NOK, so a
        // reply without a status falls into the default toast.
        String status = "";

        if (response != null) {
            switch (action) {
                case GET_SURVEY_LIST:

                    try {
                        List<SurveyVO> listSurvey;

                        JSONArray listaJSONArray=null;
                        // With org.json a missing "surveyListClient" or "status" throws
                        // JSONException, which is caught below and shown as the default error.
                        respuestaGeneral = response.getJSONObject("surveyListClient");
                        status = "ERR";
                        if( respuestaGeneral != null ){

                            if(respuestaGeneral.has("list")){
                                listaJSONArray = respuestaGeneral.getJSONArray("list");
                            }
                            status = respuestaGeneral.getString("status");
                            Log.d("status","status"+status);
                        }

                        switch (status) {
                            case "OK":
                                // getListSurvey also toggles the empty-list view for the number of
                                // items parsed.
                                listSurvey = getListSurvey(listaJSONArray);

                                // The adapter is rebuilt only while the list screen is visible.
                                // The model is updated either way, so the data survives for a
                                // later display.
                                if (SurveyListFragment.isVisible) {
                                    SurveyListFragment.mAdapter.clear();
                                    for (SurveyVO v : listSurvey) {
                                        SurveyListFragment.mAdapter.add(v);
                                    }

                                    SurveyListFragment.mAdapter.notifyDataSetChanged();
                                }

                                persistData(listSurvey);
                                break;
                            case "NOK":

                                showToast(
                                        getStringFromJSON(
                                                respuestaGeneral,
                                                "message",
                                                getContext().getString(R.string.defaultError)
                                        )
                                );

                                break;
                            default:

                                showToast(
                                        getContext().getString(R.string.defaultError)
                                );

                                break;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // These steps run for every status and after a JSON exception. They hide the
                    // indicator, clear and persist the pending flag, and redraw the last-update
                    // label.
                    hideSwipeRefresh();
                    SurveyModel.getInstance().setLastRefresh(key, false);
                    SurveyModel.getInstance().persistData();
                    // This only displays the model's stored date; it does not set it.
                    updateLastUpdate();
                    break;
                case GET_SURVEY_QUESTION_LIST:
                    try {
                        List<SurveyQuestionVO> questionList;
                        HashMap<String, Object> jsonHashMap;
                        respuestaGeneral = response.getJSONObject("questionClient");
                        JSONArray listaJSONArray= null;
                        status = "ERR";
                        jsonHashMap = null;
                        if( respuestaGeneral != null ){
                            if(respuestaGeneral.has("list")){
                                listaJSONArray = respuestaGeneral.getJSONArray("list");
                            }

                            status = respuestaGeneral.getString("status");

                            // Example: a reply without "startIndex" stores "0" for it, while
                            // missing "totalMandatory" or "sizeList" store "". The map is passed
                            // to the model together with the list.
                            jsonHashMap = new HashMap<>();
                            jsonHashMap.put("totalMandatory",getStringFromJSON(respuestaGeneral,"totalMandatory",""));
                            jsonHashMap.put("sizeList",getStringFromJSON(respuestaGeneral,"sizeList",""));
                            jsonHashMap.put("startIndex",getStringFromJSON(respuestaGeneral,"startIndex","0"));

                        }
                            switch (status) {
                                case "OK":
                                    // A null list means "list" was absent. The break leaves only
                                    // the inner switch, so the model stays as it was and the
                                    // progress is still hidden below.
                                    questionList = getListFromJSONArray(listaJSONArray);
                                    if (questionList == null) {
                                        showToast(getContext().getString(R.string.defaultError));
                                        break;
                                    }
                                    // The list is stored and persisted first, then its size and
                                    // the list itself are handed to the fragments before
                                    // loadSummary or loadQuestion is called.
                                    SurveyQuestionModel.getInstance().setQuestionList(key, questionList,jsonHashMap);
                                    SurveyQuestionModel.getInstance().persistData();
                                    SurveyQuestionFragment.sizeList = questionList.size();
                                    getSurveyDescriptionFragment().questionListModel = questionList;

                                    // A survey the user has already answered opens the summary,
                                    // and any other status opens the questions.
                                    if(getSurveyDescriptionFragment().survey.getUserStatus().equals("answered")){
                                        getSurveyDescriptionFragment().loadSummary();
                                    }else{
                                        getSurveyDescriptionFragment().loadQuestion();
                                    }
                                    break;
                                case "NOK":

                                    showToast(
                                            getStringFromJSON(
                                                    respuestaGeneral,
                                                    "message",
                                                    getContext().getString(R.string.defaultError)
                                            )
                                    );

                                    break;
                                default:

                                    showToast(
                                            getContext().getString(R.string.defaultError)
                                    );

                                    break;
                            }
                    } catch (JSONException ex) {
                        showToast(
                                getContext().getString(R.string.defaultError)
                        );
                        ex.printStackTrace();
                    }
                    // Runs after every status and exception of this branch, so the description
                    // progress never stays open after a reply.
                    SurveyDescriptionFragment.hideProgress();

                    break;
                case ANSWER_QUESTION:
                    try {
                        // For an answer only failures matter to the user: OK does nothing, while
                        // NOK and other statuses show a toast.
                        respuestaGeneral = response.getJSONObject("answerClient");

                        status = "ERR";

                        if( respuestaGeneral != null ){

                            status = respuestaGeneral.getString("status");

                        }

                        switch (status) {
                            case "OK":

                                break;
                            case "NOK":

                                showToast(
                                        getStringFromJSON(
                                                respuestaGeneral,
                                                "message",
                                                getContext().getString(R.string.defaultError)
                                        )
                                );

                                break;
                            default:

                                showToast(
                                        getContext().getString(R.string.defaultError)
                                );

                                break;
                        }
                    } catch (JSONException ex) {
                        showToast(
                                getContext().getString(R.string.defaultError)
                        );
                        ex.printStackTrace();
                    }
                    break;
                case SYNC_QUESTIONS:
                    try {
                        // Syncing reads the same "answerClient" wrapper as ANSWER_QUESTION and
                        // reacts the same way.
                        respuestaGeneral = response.getJSONObject("answerClient");

                        status = "ERR";

                        if( respuestaGeneral != null ){

                            status = respuestaGeneral.getString("status");

                        }

                        switch (status) {
                            case "OK":

                                break;
                            case "NOK":

                                showToast(
                                        getStringFromJSON(
                                                respuestaGeneral,
                                                "message",
                                                getContext().getString(R.string.defaultError)
                                        )
                                );

                                break;
                            default:

                                showToast(
                                        getContext().getString(R.string.defaultError)
                                );

                                break;
                        }
                    } catch (JSONException ex) {
                        showToast(
                                getContext().getString(R.string.defaultError)
                        );
                        ex.printStackTrace();
                    }
                    break;
                case SEND_SURVEY:
                    try {
                        // Every branch, including the exception path, dismisses the summary
                        // dialog.
                        respuestaGeneral = response.getJSONObject("sendSurveyClient");

                        status = "ERR";

                        if( respuestaGeneral != null ){

                            status = respuestaGeneral.getString("status");

                        }

                        switch (status) {
                            case "OK":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                // The flag tells the survey list to reload once it is shown again.
                                SurveyListFragment.forceToRefresh = true;
                                // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack
                                // entry, leaving the survey screens.
                                fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                break;
                            case "NOK":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                showToast(
                                        getStringFromJSON(
                                                respuestaGeneral,
                                                "message",
                                                getContext().getString(R.string.defaultError)
                                        )
                                );

                                break;
                            default:
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                showToast(
                                        getContext().getString(R.string.defaultError)
                                );

                                break;
                        }
                    } catch (JSONException ex) {
                        SurveySummaryFragment.mProgressDialog.dismiss();
                        showToast(
                                getContext().getString(R.string.defaultError)
                        );
                        ex.printStackTrace();
                    }
                    break;
            }


        } else {
            // With no response, hideSwipeRefresh only acts for a list request. Unlike the error
            // callbacks, the list's last update is not set on this path.
            hideSwipeRefresh();
            if (Action.GET_SURVEY_LIST == action) {
                SurveyModel.getInstance().setLastRefresh(key, false);
                SurveyModel.getInstance().persistData();
            } else if (Action.GET_SURVEY_QUESTION_LIST == action) {
                SurveyDescriptionFragment.hideProgress();
            } else if (Action.SEND_SURVEY == action) {
                SurveySummaryFragment.mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Only redraws the action bar's last-update label when the visible list screen shows this same
     * key. Otherwise the shown screen belongs to a different list or is gone.
     */
    private void updateLastUpdate() {
        if (SurveyListFragment.key.equals(key)) {
            if (SurveyListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(
                        SurveyModel.getInstance().getLastUpdate(key),
                        SurveyListFragment.mActionBar
                );
            }
        }
    }

    /**
     * Replaces the stored surveys for key and writes the model out. The caller persists once more
     * after clearing the pending flag.
     */
    private void persistData(List<SurveyVO> surveylist) {
        SurveyModel.getInstance().setSurveyList(key, surveylist);
        SurveyModel.getInstance().persistData();
    }

    /**
     * Maps each array item to a SurveyVO with "" defaults. The reply's "closeOn" becomes the
     * validity date and "questions" the question field. A null array yields an empty list.
     */
    @SuppressWarnings("ALL")
    private List<SurveyVO> getListSurvey(JSONArray listaJSONArray) {
        List<SurveyVO> surveyList = new ArrayList<>();

        if(listaJSONArray!=null){
        for (int i = 0; i < listaJSONArray.length(); i++) {
            SurveyVO survey = new SurveyVO();

            JSONObject itemObject = null;
            try {
                // If an item is not an object, itemObject stays null and the SurveyVO is still
                // built and added.
                itemObject = listaJSONArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            survey.setUserStatus(getStringFromJSON(itemObject, "userStatus", ""));
            survey.setSurveyName(getStringFromJSON(itemObject, "name", ""));
            survey.setValidatyDate(getStringFromJSON(itemObject, "closeOn", ""));
            survey.setSurveyId(getStringFromJSON(itemObject, "id", ""));
            survey.setSurveyQuestion(getStringFromJSON(itemObject, "questions", ""));
            survey.setSurveyDescription(getStringFromJSON(itemObject, "description", ""));
            survey.setUrl(getStringFromJSON(itemObject, "url", ""));

            surveyList.add(survey);
        }
        }
        // Reports the parsed count so the empty-list view matches it, even when the count is 0.
        updateVisibilityList(surveyList.size());
        return surveyList;
    }

    /**
     * Returns null when "list" is absent, which the caller treats as an error, and an empty list
     * when it is empty. Each item becomes a SurveyQuestionVO with its parsed options.
     */
    @SuppressWarnings("ALL")
    private List<SurveyQuestionVO> getListFromJSONArray(JSONArray listaJSONArray) {
        List<SurveyQuestionVO> questionList;
        if (listaJSONArray != null) {

            questionList = new ArrayList<>();

            for (int i = 0; i < listaJSONArray.length(); i++) {
                ArrayList<SurveyOptionVO> options = new ArrayList<>();

                SurveyQuestionVO question = new SurveyQuestionVO();

                JSONObject itemObject = null;
                try {
                    itemObject = listaJSONArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HashMap<String, Object> answeredHashMap = null;
                try {
                    // "answered" is read as a string and parsed as a JSON array, of which only the
                    // first object becomes the map. With the "" default, org.json throws on the
                    // empty text and the map stays null.
                    JSONArray answeredArray = new JSONArray(getStringFromJSON(itemObject, "answered", ""));
                    if(answeredArray.length()>0){
                     answeredHashMap = JSONObjetcToMap(answeredArray.getJSONObject(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                question.setAnswered(answeredHashMap);
                String answer = getStringFromJSON(itemObject, "answer", "");
                // "MelralorNull" is treated as no answer and stored as "".
                if(answer.equals("MelralorNull")){
                    question.setAnswer("");
                }else{
                    question.setAnswer(answer);
                }
                String questionOptions = getStringFromJSON(itemObject, "questionOptions", null);
                if(questionOptions!=null){
                    // The pipe is escaped because split takes a regex. Example: "Yes|No" gives
                    // {"Yes", "No"}, and the null default leaves the options null.
                    question.setQuestionOptions(questionOptions.split("\\|"));
                }else{
                    question.setQuestionOptions(null);
                }


                String questionStatementDisplay = getStringFromJSON(itemObject, "questionStatementDisplay", "");
                if(questionStatementDisplay.equals("MelralorNull")){
                    question.setQuestionStatementDisplay("");
                }else{
                    question.setQuestionStatementDisplay(questionStatementDisplay);
                }
                question.setCategory(getStringFromJSON(itemObject, "category", null));
                question.setCellId(getStringFromJSON(itemObject, "cellId", ""));
                question.setDependsComparator(getStringFromJSON(itemObject, "dependsComparator", ""));
                question.setDependsOn(getStringFromJSON(itemObject, "dependsOn", ""));
                question.setDependsValue(getStringFromJSON(itemObject, "dependsValue", ""));
                question.setDisplay(getStringFromJSON(itemObject, "display", ""));
                question.setHasDependency(getStringFromJSON(itemObject, "hasDependency", ""));
                question.setHidden(getStringFromJSON(itemObject, "hidden", ""));
                question.setId(getStringFromJSON(itemObject, "id", ""));
                question.setIndexChild(getStringFromJSON(itemObject, "indexChild", ""));
                question.setIndexParent(getStringFromJSON(itemObject, "indexParent", ""));
                question.setIsMandatory(getStringFromJSON(itemObject, "isMandatory", ""));
                question.setMandatory(getStringFromJSON(itemObject, "mandatory", ""));
                question.setQtype(getStringFromJSON(itemObject, "qtype", ""));
                question.setQuestionCorrect(getStringFromJSON(itemObject, "questionCorrect", ""));
                question.setQuestionId(getStringFromJSON(itemObject, "questionId", ""));
                question.setQuestionStatement(getStringFromJSON(itemObject,"questionStatement",""));
                question.setScore(getStringFromJSON(itemObject, "score", ""));
                question.setStatusQuestion(getStringFromJSON(itemObject, "statusQuestion", ""));
                question.setSurveyId(getStringFromJSON(itemObject, "surveyId", ""));
                question.setSync(getStringFromJSON(itemObject, "sync", ""));
                // The order defaults to "0" and is parsed as an int.
                question.setOrder(Integer.parseInt(getStringFromJSON(itemObject, "order", "0")));


                try {
                    // Each option needs "optionName", "optionImg" and "optionSelected". A missing
                    // one throws and ends the loop, keeping only the options added before it.
                    JSONArray optionArray = new JSONArray(getJSONArrayFromJSON(itemObject,"options",""));
                    for(int j=0;j<optionArray.length();j++){
                          SurveyOptionVO optionModel = new SurveyOptionVO();
                          JSONObject optionObject = optionArray.getJSONObject(j);
                           optionModel.setOptionName(optionObject.getString("optionName"));
                           optionModel.setOptionImg(optionObject.getString("optionImg"));
                           // Copies the question's type, which is why setQtype has to run above
                           // this loop.
                           optionModel.setType(question.getQtype());
                           optionModel.setOptionSelected(false);
                           // Only the exact string "true" selects an option, and anything else
                           // leaves it false.
                           if(optionObject.getString("optionSelected").equals("true")){
                             optionModel.setOptionSelected(true);
                           }

                        options.add(optionModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                question.setOptions(options);
                questionList.add(question);
            }
            return questionList;
        }
        return null;
    }

    /**
     * Copies every key of the object as a string value. Only "answer" is split on "|" into a
     * String[]: "a|b" becomes {"a", "b"}. A key whose value cannot be read is skipped.
     */
    private HashMap<String, Object> JSONObjetcToMap( JSONObject jObject){
        HashMap<String, Object> outMap = new HashMap<>();
        Iterator<String> keysItr = jObject.keys();
        while(keysItr.hasNext()) {
            // This local key shadows the field, so the field is not used inside the loop.
            String key = keysItr.next();
            String value = null;
            try {
                value = jObject.getString(key);
                if(key.equals("answer")){
                    outMap.put(key, value.split("\\|"));
                }else{
                    outMap.put(key, value);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        return outMap;
    }

    /**
     * Sets the pending-list flag for key in memory. The list callbacks clear it, and the response
     * path persists that change.
     */
    private void updateIsRefresh(boolean isRefresh) {
        SurveyModel.getInstance().setLastRefresh(key, isRefresh);
    }

    /**
     * Sends the list request. The result tells executeTask whether to show the indicator and mark
     * the key as pending.
     */
    private boolean doGetList(String tag, HashMap<String, Object> recargas) {
        return callMashup(tag, recargas);
    }

    /**
     * Does nothing for actions other than GET_SURVEY_LIST or when the list layout is null, so
     * every callback path can call it.
     */
    private void hideSwipeRefresh() {
        if (Action.GET_SURVEY_LIST == action && SurveyListFragment.mSwipeRefreshLayout != null) {
            SurveyListFragment.mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Acts only for list requests, so the question and send flows never touch the list's
     * indicator.
     */
    private void showSwipeRefresh() {
        if (Action.GET_SURVEY_LIST == action) {
            SurveyListFragment.mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Like updateLastUpdate, it only changes the empty-list view when the visible list screen is
     * showing this key.
     */
    private void updateVisibilityList(int size) {
        if (SurveyListFragment.key.equals(key)) {
            if (SurveyListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(
                        SurveyListFragment.mEmptyList,
                        size
                );
            }
        }
    }

    /**
     * Needed before an OK SEND_SURVEY reply, which uses it to reach the activity's fragment
     * manager.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Must be set before executeTask, since every model call and both key checks use it.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read only by GET_SURVEY_LIST in executeTask.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public SurveyDescriptionFragment getSurveyDescriptionFragment() {
        return surveyDescriptionFragment;
    }

    /**
     * Must be set before an OK GET_SURVEY_QUESTION_LIST reply, which writes the questions into it
     * and calls its load methods.
     */
    public void setSurveyDescriptionFragment(SurveyDescriptionFragment surveyDescriptionFragment) {
        this.surveyDescriptionFragment = surveyDescriptionFragment;
    }

}
