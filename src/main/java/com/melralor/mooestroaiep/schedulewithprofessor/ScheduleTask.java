/*
 * Issues the backend calls for the professional-scheduling steps and the agenda lists, then turns
 * each JSON reply into value objects stored in ScheduleModel under the caller's key. A caller sets
 * the key and any optional collaborators, then calls executeTask with an Action. That action is
 * kept in a field, so mashupFinishedWithResponse knows which response wrapper to read and how to
 * map its list. An OK reply updates the model, persists it, and either refreshes the list
 * fragments flagged visible through their static fields or opens a follow-up screen. A per-key
 * lastRefresh flag is set when a list call starts (not for SUMMARY or CANCEL_AGENDA) and cleared
 * in all three completion handlers; the agenda actions check it before calling. The session id,
 * mail, phone and sede values are static, so every instance shares them.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ProfessionalVO;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleMiAgendaVO;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedVO;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on MelralorTask, using its inherited response, context, showError and forceToResponse
 * fields and its callMashup, isTimeToRefresh, showToast and getStringFromJSON helpers.
 */
public class ScheduleTask extends MelralorTask {


    /**
     * Model key under which every parsed result and the refresh flag are stored. It must be set
     * through setKey before executeTask, whose first step reads the refresh flag for this key.
     */
    private String key;
    /**
     * When true, the agenda actions call the backend even if isTimeToRefresh finds the stored data
     * recent, and the inherited showError flag is switched on.
     */
    private boolean forceRefresh;
    /**
     * Action of the latest executeTask call. The completion handlers switch on it, so one instance
     * follows one request at a time.
     */
    private Action action;
    /**
     * Optional dialog. GET_DATE, SUMMARY and CANCEL_AGENDA show it, and their response branches
     * and both error handlers dismiss it; every use is null-checked.
     */
    private ProgressDialog progressBar;
    private ScheduleCalInterface calInterface;
    private ScheduleMiAgendaVO scheduleMiAgendaVO;
    private ScheduleSelectedVO scheduleSelectedVO;
    /**
     * Static, so the id from the latest OK type-list or agenda reply is shared by all instances;
     * each such reply also writes it to shared preferences.
     */
    private static String sessionId = "";
    /**
     * Copied into every type-of-professional entry by getScheduleWithProfessorList, so they must
     * be assigned before that list is parsed. They keep their values for later instances until the
     * next OK type-list reply.
     */
    private static String mail = "";
    private static String phone = "";
    private static String sede = "";


    public ScheduleTask(Context context) {
        super(context);
    }

    /**
     * Records the action, starts the backend call through callMashup and, for list actions, shows
     * the spinner and sets the key's refresh flag. The list actions call unconditionally, while
     * the two agenda actions first check the refresh flag and the age of the data. It returns
     * false on every path, whatever callMashup reports.
     */
    @Override
    public boolean executeTask(Action nextAction, String appName, HashMap<String, Object> params) {

        // Read before anything else, so key must already be set; only the agenda branch uses the
        // value.
        boolean isRefreshing =
                ScheduleModel.getInstance().getLastRefresh(key);

        action = nextAction;
        // Equivalent to assigning forceRefresh directly: the inherited showError flag mirrors it.
        showError = (forceRefresh) ? true : false;
        forceToResponse = true;

        switch (nextAction) {

            // Each list-step action calls the backend, shows the swipe spinner of any visible list
            // fragment and sets the key's refresh flag, which the completion handlers clear again.
            case GET_TYPE_OF_PROFESSIONAL_LIST: {

                callMashup(appName, params);
                showSwipeRefresh(true);
                updateIsRefresh(true);

                break;
            }
            case GET_PROFESSIONAL:
            case GET_PURPOSE: {
                callMashup(appName, params);
                showSwipeRefresh(true);
                updateIsRefresh(true);

                break;
            }
            case GET_TIME: {
                callMashup(appName, params);
                showSwipeRefresh(true);
                updateIsRefresh(true);
                break;
            }
            // GET_DATE also shows the progress dialog, because its reply opens a date picker
            // rather than filling a list; the GET_DATE response branch dismisses it before
            // parsing.
            case GET_DATE: {

                if (progressBar != null) {
                    progressBar.show();
                }

                callMashup(appName, params);
                showSwipeRefresh(true);
                updateIsRefresh(true);
                break;
            }
            // Booking and cancelling only show the dialog. They neither touch the swipe spinner
            // nor set the refresh flag, though the completion handlers still clear that flag.
            case SUMMARY:
            case CANCEL_AGENDA: {

                if (progressBar != null) {
                    progressBar.show();
                }

                callMashup(appName,params);
                break;
            }
            case MI_AGENDA_CURRENT:
            case MI_AGENDA_CANCEL: {

                // When a call is already flagged for this key, only its spinner is shown again, so
                // re-entering the agenda screen does not start overlapping requests.
                if (isRefreshing) {

                    showSwipeRefresh(true);

                } else {
                    // Otherwise a call goes out when isTimeToRefresh judges the stored last update
                    // old enough, or when forceRefresh overrides it. With neither, nothing is
                    // called and the spinner is left as it was.
                    boolean refresh =
                            isTimeToRefresh(ScheduleModel.getInstance().getLastUpdate(key));

                    if (!refresh) {
                        if (forceRefresh) {
                            refresh = true;
                        }
                    }

                    if (refresh) {

                        // Unlike the other branches, this one uses callMashup's result. On false
                        // the spinner is hidden and the refresh flag stays unset, so a later
                        // attempt is not blocked.
                        if (callMashup(appName, params)) {

                            showSwipeRefresh(true);
                            updateIsRefresh(true);

                        } else {

                            showSwipeRefresh(false);
                        }
                    }
                }

                break;
            }
        }

        return false;
    }

    /**
     * Parses the reply for the action stored by executeTask. Every branch reads its own wrapper
     * object and its status field. OK builds value objects and updates the model or the screen,
     * NOK shows the server's message or the default error text, and any other status shows the
     * default error. A JSONException from a missing wrapper or status jumps to the outer catch.
     */
    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        // The spinner is hidden before parsing, so it stops even when the reply fails to parse.
        showSwipeRefresh(false);

        // A null response skips parsing and the last-update display, but the refresh flag below is
        // still cleared.
        if (this.response != null) {

            try {

                switch (action) {
                    case GET_TYPE_OF_PROFESSIONAL_LIST: {

                        JSONObject jsonObject =
                                this.response.getJSONObject("agendaProfessionalResponse");

                        if (jsonObject != null) {
                            JSONArray jsonArray = null;
                            String status = jsonObject.getString("status");

                            switch (status) {
                                case "OK": {

                                    // A missing list is only logged. The null array then parses
                                    // into an empty list, so the screen shows no entries instead
                                    // of an error.
                                    try {
                                        jsonArray = jsonObject.getJSONArray("list");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // A fresh type list starts a new selection, so the earlier
                                    // selected data in ScheduleSelectedModel is removed first.
                                    ScheduleSelectedModel.getInstance().removeModel();

                                    ArrayList<ProfessionalVO> professionalList = new ArrayList<>();
                                    ArrayList<ScheduleVO> scheduleWithProfessorList = new ArrayList<>();
                                    ScheduleVO scheduleVO = new ScheduleVO();

                                    // These static fields are filled before
                                    // getScheduleWithProfessorList runs, since it copies mail,
                                    // phone and sede into each type entry.
                                    this.mail = getStringFromJSON(jsonObject, "mail", "-");
                                    this.phone = getStringFromJSON(jsonObject, "phone", "-");
                                    this.sede = getStringFromJSON(jsonObject, "sede", "-");
                                    this.sessionId = getStringFromJSON(jsonObject, "sessionId", "-");

                                    // The session id goes to the preferences file named after the
                                    // package; commit writes it synchronously before the list is
                                    // built.
                                    SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putString("sessionId", this.sessionId);
                                    edit.commit();

                                    professionalList = getScheduleWithProfessorList(jsonArray, action);

                                    scheduleVO.setProfessionalTypeList(professionalList);
                                    scheduleWithProfessorList.add(scheduleVO);

                                    // The model holds a one-element list wrapping the ScheduleVO.
                                    // Storing it replaces whatever was cached under key, and
                                    // persistData saves the model.
                                    ScheduleModel.getInstance().setScheduleWithProfessorList(key, scheduleWithProfessorList);
                                    ScheduleModel.getInstance().persistData();

                                    // The adapter is a static field of the fragment, so it is only
                                    // touched while that fragment flags itself visible; otherwise
                                    // the data waits in the model.
                                    if (ScheduleSearchListFragment.isVisible) {
                                        ScheduleSearchListFragment.mAdapter.clear();
                                        for (ProfessionalVO professionalVO : professionalList) {
                                            ScheduleSearchListFragment.mAdapter.add(professionalVO);
                                        }

                                        ScheduleSearchListFragment.mAdapter.notifyDataSetChanged();

                                        // The list always holds the single ScheduleVO added above,
                                        // so the empty-view update runs whenever the fragment is
                                        // visible, with the number of types as the size.
                                        if (scheduleWithProfessorList.size() > 0) {
                                            updateVisibilityList(professionalList.size());
                                        }
                                    }

                                    break;
                                }
                                case "NOK": {
                                    // A NOK reply shows the server's message, with the default
                                    // error text as the fallback.
                                    showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                }
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }

                        break;
                    }
                    case GET_PROFESSIONAL:
                    case GET_PURPOSE: {

                        // GET_PROFESSIONAL and GET_PURPOSE share one reply that carries both the
                        // professional list and the reason list. Both are parsed and cached
                        // together, and the action only decides which one the adapter shows.
                        JSONObject jsonObject =
                                this.response.getJSONObject("agendaProfessionalListResponse");

                        if (jsonObject != null) {
                            JSONArray jsonArrayProfessional = null;
                            JSONArray jsonArrayPurpose = null;
                            String status = jsonObject.getString("status");

                            switch (status) {
                                case "OK": {

                                    // If professionalList is missing, the exception also skips
                                    // reading reasonList, leaving both arrays null and both lists
                                    // empty.
                                    try {
                                        jsonArrayProfessional = jsonObject.getJSONArray("professionalList");
                                        jsonArrayPurpose = jsonObject.getJSONArray("reasonList");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    ArrayList<ProfessionalVO> professionalList = new ArrayList<>();
                                    ArrayList<ProfessionalVO> purposeList = new ArrayList<>();
                                    ArrayList<ScheduleVO> scheduleWithProfessorList = new ArrayList<>();
                                    List<ScheduleSelectedVO> scheduleToSend = new ArrayList<>();

                                    // Reads the current selection; the block below only runs when
                                    // at least one selected entry exists.
                                    scheduleToSend =
                                            ScheduleSelectedModel.getInstance().getScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA");

                                    if (scheduleToSend.size() > 0) {

                                        ScheduleSelectedVO selectedVO = new ScheduleSelectedVO();

                                        if (scheduleToSend.get(0).getTypeOfProfessional() != null) {
                                            selectedVO.setTypeOfProfessional(scheduleToSend.get(0).getTypeOfProfessional());
                                        }

                                        if (action.equals(Action.GET_PURPOSE)) {
                                            if (scheduleToSend.get(0).getProfessional() != null) {
                                                selectedVO.setProfessional(scheduleToSend.get(0).getProfessional());
                                            }
                                        }

                                        // The selection list is written back under the same key,
                                        // then the schedule model is persisted.
                                        ScheduleSelectedModel.getInstance().setScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA", scheduleToSend);
                                        ScheduleModel.getInstance().persistData();
                                    }

                                    ScheduleVO scheduleVO = new ScheduleVO();
                                    // The action passed here is fixed rather than the current one,
                                    // so each array is mapped with its own field names:
                                    // rutProfessional and professionalName for professionals,
                                    // reasonId and reason for purposes.
                                    professionalList = getScheduleWithProfessorList(jsonArrayProfessional, Action.GET_PROFESSIONAL);
                                    scheduleVO.setProfessionalList(professionalList);

                                    purposeList = getScheduleWithProfessorList(jsonArrayPurpose, Action.GET_PURPOSE);
                                    scheduleVO.setPurposeList(purposeList);

                                    scheduleWithProfessorList.add(scheduleVO);

                                    ScheduleModel.getInstance().setScheduleWithProfessorList(key, scheduleWithProfessorList);
                                    ScheduleModel.getInstance().persistData();

                                    if (ScheduleSearchListFragment.isVisible) {
                                        ScheduleSearchListFragment.mAdapter.clear();

                                        if (action.equals(Action.GET_PROFESSIONAL)) {
                                            for (ProfessionalVO professionalVO : professionalList) {
                                                ScheduleSearchListFragment.mAdapter.add(professionalVO);
                                            }
                                        } else {
                                            for (ProfessionalVO professionalVO : purposeList) {
                                                ScheduleSearchListFragment.mAdapter.add(professionalVO);
                                            }
                                        }

                                        ScheduleSearchListFragment.mAdapter.notifyDataSetChanged();

                                        if (scheduleWithProfessorList.size() > 0) {
                                            // The empty-view size follows the list actually shown.
                                            // For example, five professionals and no reasons under
                                            // GET_PURPOSE passes 0.
                                            updateVisibilityList(action.equals(Action.GET_PROFESSIONAL) ? professionalList.size() : purposeList.size());
                                        }
                                    }

                                    break;
                                }
                                case "NOK": {
                                    showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                }
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }

                        break;
                    }
                    case GET_TIME: {

                        // GET_TIME maps each entry's status field into the id and its time field
                        // into the name. Unlike the other list branches, it updates the empty view
                        // of a visible list without the size check.
                        JSONObject jsonObject =
                                this.response.getJSONObject("agendaProfessionalTimeListResponse");

                        if (jsonObject != null) {
                            JSONArray jsonArray = null;
                            String status = jsonObject.getString("status");

                            switch (status) {
                                case "OK": {

                                    try {
                                        jsonArray = jsonObject.getJSONArray("list");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    ArrayList<ProfessionalVO> scheduleList = new ArrayList<>();
                                    ArrayList<ScheduleVO> scheduleWithProfessorList = new ArrayList<>();
                                    ScheduleVO scheduleVO = new ScheduleVO();

                                    scheduleList = getScheduleWithProfessorList(jsonArray, action);

                                    scheduleVO.setScheduleTimeVOList(scheduleList);

                                    scheduleWithProfessorList.add(scheduleVO);

                                    ScheduleModel.getInstance().setScheduleWithProfessorList(key, scheduleWithProfessorList);
                                    ScheduleModel.getInstance().persistData();

                                    if (ScheduleSearchListFragment.isVisible) {
                                        ScheduleSearchListFragment.mAdapter.clear();

                                        for (ProfessionalVO professionalVO : scheduleList) {
                                            ScheduleSearchListFragment.mAdapter.add(professionalVO);
                                        }

                                        ScheduleSearchListFragment.mAdapter.notifyDataSetChanged();
                                        updateVisibilityList(scheduleList.size());
                                    }

                                    break;
                                }
                                case "NOK": {
                                    showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                }
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }

                        break;
                    }
                    case GET_DATE: {

                        // Dismissed before parsing, so the dialog closes on NOK replies and on
                        // parse errors as well.
                        if (progressBar != null) {
                            progressBar.dismiss();
                        }

                        JSONObject jsonObject =
                                this.response.getJSONObject("agendaProfessionalDateListResponse");

                        if (jsonObject != null) {
                            JSONArray jsonArray = null;
                            String status = jsonObject.getString("status");

                            switch (status) {
                                case "OK": {

                                    try {
                                        jsonArray = jsonObject.getJSONArray("list");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    ArrayList<ScheduleVO> scheduleWithProfessorList = new ArrayList<>();
                                    List<ScheduleSelectedVO> scheduleToSend = new ArrayList<>();

                                    // Same selection read as in the professional branch, here also
                                    // checking type, professional and purpose; the list is stored
                                    // back and the model persisted.
                                    scheduleToSend =
                                            ScheduleSelectedModel.getInstance().getScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA");

                                    if (scheduleToSend.size() > 0) {

                                        ScheduleSelectedVO selectedVO = new ScheduleSelectedVO();

                                        if (scheduleToSend.get(0).getTypeOfProfessional() != null) {
                                            selectedVO.setTypeOfProfessional(scheduleToSend.get(0).getTypeOfProfessional());
                                        }
                                        if (scheduleToSend.get(0).getProfessional() != null) {
                                            selectedVO.setProfessional(scheduleToSend.get(0).getProfessional());
                                        }
                                        if (scheduleToSend.get(0).getPurpose() != null) {
                                            selectedVO.setPurpose(scheduleToSend.get(0).getPurpose());
                                        }

                                        ScheduleSelectedModel.getInstance().setScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA", scheduleToSend);
                                        ScheduleModel.getInstance().persistData();
                                    }

                                    List<ProfessionalVO> scheduleList = new ArrayList<>();
                                    ScheduleVO scheduleVO = new ScheduleVO();

                                    // Dates are mapped with their array position as the id and
                                    // cached under key before the picker is created.
                                    scheduleVO.setScheduleDateVOList(getScheduleWithProfessorList(jsonArray, action));

                                    scheduleWithProfessorList.add(scheduleVO);

                                    ScheduleModel.getInstance().setScheduleWithProfessorList(key, scheduleWithProfessorList);
                                    ScheduleModel.getInstance().persistData();

                                    // The picker gets the callback set through setCallInstance and
                                    // is shown on the context's support fragment manager. The cast
                                    // requires the task's context to be a ScheduleActivity, or a
                                    // ClassCastException is thrown.
                                    ScheduleDatePickerFragment datePickerFragment = new ScheduleDatePickerFragment();

                                    datePickerFragment.setInstance(calInterface);
                                    datePickerFragment.show(((ScheduleActivity) context).getSupportFragmentManager(), null);

                                    break;
                                }
                                case "NOK": {
                                    showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                }
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }

                        break;
                    }
                    // SUMMARY dismisses the dialog first. On OK it stores the agenda-add outcome
                    // and switches the main container to ScheduleAckFragment with a back-stack
                    // entry.
                    case SUMMARY:{

                        if (progressBar != null) {
                            progressBar.dismiss();
                        }

                        JSONObject jsonObject =
                                this.response.getJSONObject("addAgendaResponse");

                        if (jsonObject != null) {
                            String status = jsonObject.getString("status");

                            switch (status) {
                                case "OK": {


                                    // An OK reply sets the login flag and blanks the three AGENDA_
                                    // preference fields, committing them synchronously.
                                    SharedPreferences prefs2 = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = prefs2.edit();

                                    edit.putBoolean("login", true);
                                    edit.putString("AGENDA_EMAIL", "");
                                    edit.putString("AGENDA_MOBILE", "");
                                    edit.putString("AGENDA_OBSERVATION", "");
                                    edit.commit();

                                    // Unlike the NOK path, this getString has no fallback. A
                                    // missing message throws into the outer catch before any
                                    // navigation, after the preferences have already been changed.
                                    String message = jsonObject.getString("message");
                                    MelralorApp.getHowtologinvo().setInformation(message);

                                    FragmentActivity activity = null;
                                    // getContext must return an Activity for this cast; only a
                                    // FragmentActivity also receives the acknowledgement screen.
                                    Activity actividad = (Activity) getContext();
                                    FragmentTransaction ft = null;
                                    FragmentManager fm = null;

                                    if (actividad instanceof FragmentActivity) {

                                        // The VO given through setScheduleSelectedVO is handed to
                                        // the app-wide holder together with the message.
                                        MelralorApp.getHowtologinvo().setScheduleSelectedVO(scheduleSelectedVO);

                                        activity = (FragmentActivity) actividad;
                                        fm = activity.getSupportFragmentManager();

                                        ft = fm.beginTransaction();
                                        ft.replace(R.id.main_container, new ScheduleAckFragment());
                                        ft.addToBackStack(null);
                                        ft.commit();

                                        // Runs the committed replace immediately instead of on a
                                        // later main-thread pass.
                                        fm.executePendingTransactions();
                                    }

                                    break;
                                }
                                case "NOK": {
                                    showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                }
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }

                        break;
                    }
                    // Cancellation reply. Like SUMMARY, it dismisses the dialog first and on OK
                    // replaces the main container with an acknowledgement fragment on the back
                    // stack.
                    case CANCEL_AGENDA:{

                        if (progressBar != null) {
                            progressBar.dismiss();
                        }

                        JSONObject jsonObject =
                                this.response.getJSONObject("cancelAgendaResponse");

                        if (jsonObject != null) {
                            String status = jsonObject.getString("status");

                            switch (status) {
                                case "OK": {

                                    // As in SUMMARY, a missing message throws into the outer catch
                                    // before the screen changes.
                                    String message = jsonObject.getString("message");

                                    FragmentActivity activity = null;
                                    Activity actividad = (Activity) getContext();
                                    FragmentTransaction ft = null;
                                    FragmentManager fm = null;
                                    MiScheduleAckFragment scheduleAckFragment = null;

                                    if (actividad instanceof FragmentActivity) {

                                        // Flag on the current-agenda fragment; it is set here and
                                        // reset to false at the start of the agenda response
                                        // branch.
                                        MiAgendaCurrentListFragment.forceToExecute = true;

                                        MelralorApp.getHowtologinvo().setScheduleMiAgendaVO(scheduleMiAgendaVO);

                                        Bundle bundle = new Bundle();
                                        // The acknowledgement fragment receives one fixed
                                        // key/value pair as its only argument. Unlike SUMMARY,
                                        // this transaction is not executed immediately.
                                        bundle.putString("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");

                                        activity = (FragmentActivity) actividad;
                                        fm = activity.getSupportFragmentManager();

                                        ft = fm.beginTransaction();

                                        scheduleAckFragment = new MiScheduleAckFragment();
                                        scheduleAckFragment.setArguments(bundle);
                                        ft.replace(R.id.main_container, scheduleAckFragment);
                                        ft.addToBackStack(null);
                                        ft.commit();
                                    }

                                    break;
                                }
                                case "NOK": {
                                    showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                }
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }

                        break;
                    }
                    // Both agenda actions share one reply that holds the current list and the
                    // cancelled list.
                    case MI_AGENDA_CURRENT:
                    case MI_AGENDA_CANCEL: {

                        // Reset before parsing, so it is cleared even when the reply is NOK or
                        // fails to parse.
                        MiAgendaCurrentListFragment.forceToExecute = false;

                        JSONObject jsonObject =
                                this.response.getJSONObject("agendaListResponse");

                        if (jsonObject != null) {
                            JSONArray jsonArrayCurrent = null;
                            JSONArray jsonArrayCancel = null;
                            String status = jsonObject.getString("status");

                            switch (status) {
                                case "OK": {

                                    // Each array is read in its own try, so a missing cancelList
                                    // does not discard the current list; a missing array becomes
                                    // an empty list.
                                    try {
                                        jsonArrayCurrent = jsonObject.getJSONArray("list");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        jsonArrayCancel = jsonObject.getJSONArray("cancelList");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Agenda replies also renew the static session id and its
                                    // stored copy in preferences.
                                    this.sessionId = getStringFromJSON(jsonObject, "sessionId", "-");

                                    SharedPreferences prefs3 = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = prefs3.edit();
                                    edit.putString("sessionId", this.sessionId);
                                    edit.commit();


                                    ArrayList<ScheduleMiAgendaVO> miAgendaCurrentList = new ArrayList<>();
                                    ArrayList<ScheduleMiAgendaVO> miAgendaCancelList = new ArrayList<>();

                                    ArrayList<ScheduleVO> miAgendaList = new ArrayList<>();

                                    miAgendaCurrentList = getMiAgendaList(jsonArrayCurrent);
                                    miAgendaCancelList = getMiAgendaList(jsonArrayCancel);

                                    ScheduleVO scheduleVO = new ScheduleVO();

                                    scheduleVO.setMiAgendaScheduleList(miAgendaCurrentList);
                                    scheduleVO.setMiAgendaCancelList(miAgendaCancelList);

                                    miAgendaList.add(scheduleVO);

                                    // Both lists are cached together in one ScheduleVO under key,
                                    // whichever of the two actions ran.
                                    ScheduleModel.getInstance().setScheduleWithProfessorList(key, miAgendaList);
                                    ScheduleModel.getInstance().persistData();

                                    // Each visible agenda fragment is cleared, but only the one
                                    // matching the action is refilled; the other is left empty and
                                    // just notified.
                                    if (MiAgendaCurrentListFragment.isVisible) {
                                        MiAgendaCurrentListFragment.mAdapter.clear();

                                        if (action.equals(Action.MI_AGENDA_CURRENT)) {
                                            for (ScheduleMiAgendaVO miAgendaVO : miAgendaCurrentList) {
                                                MiAgendaCurrentListFragment.mAdapter.add(miAgendaVO);
                                            }
                                        }

                                        MiAgendaCurrentListFragment.mAdapter.notifyDataSetChanged();
                                        updateVisibilityList(miAgendaCurrentList.size());
                                    }

                                    if (MiAgendaCancelListFragment.isVisible) {
                                        MiAgendaCancelListFragment.mAdapter.clear();

                                        if (action.equals(Action.MI_AGENDA_CANCEL)) {
                                            for (ScheduleMiAgendaVO miAgendaVO : miAgendaCancelList) {
                                                MiAgendaCancelListFragment.mAdapter.add(miAgendaVO);
                                            }
                                        }

                                        MiAgendaCancelListFragment.mAdapter.notifyDataSetChanged();
                                        // updateVisibilityList applies its size to every visible
                                        // fragment, so when both agenda lists are visible this
                                        // later call decides both. With 3 current and 2 cancelled
                                        // entries under MI_AGENDA_CURRENT, the current list shows
                                        // 3 rows and both empty views receive 2.
                                        updateVisibilityList(miAgendaCancelList.size());
                                    }

                                    break;
                                }
                                case "NOK": {
                                    showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                }
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }

                        break;
                    }
                }

            } catch (JSONException e) {
                // Any JSONException outside the inner array reads lands here with the default
                // error toast, for example a missing wrapper, status or message; updateLastUpdate
                // still runs afterwards.
                e.printStackTrace();
                showToast(getContext().getString(R.string.defaultError));
            }

            updateLastUpdate();
        }

        // Cleared whether or not a response arrived, so the agenda actions can call again.
        ScheduleModel.getInstance().setLastRefresh(key, false);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * Both failure handlers undo what executeTask set up: they stop the spinner, clear and persist
     * the refresh flag, and dismiss the dialog. Cached data is left untouched.
     */
    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);

        showSwipeRefresh(false);

        ScheduleModel.getInstance().setLastRefresh(key, false);
        ScheduleModel.getInstance().persistData();

        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        // Same cleanup as mashupFinishedWithError, run after the superclass handler.
        super.mashupNetworkError(response);

        showSwipeRefresh(false);

        ScheduleModel.getInstance().setLastRefresh(key, false);
        ScheduleModel.getInstance().persistData();

        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    /**
     * Maps each object of an agenda array into a ScheduleMiAgendaVO with sixteen string fields,
     * passing "-" as the fallback for each. A null array gives an empty list. An element that is
     * not a JSON object is logged and skipped, so the result can be shorter than the array.
     */
    private ArrayList<ScheduleMiAgendaVO> getMiAgendaList(JSONArray jsonArray) {

        ArrayList<ScheduleMiAgendaVO> miAgendaList = new ArrayList<>();

        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

            try {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                ScheduleMiAgendaVO miAgendaVO = new ScheduleMiAgendaVO();

                miAgendaVO.setDateInitial(getStringFromJSON(jsonObject, "dateInitial", "-"));
                miAgendaVO.setProfessorName(getStringFromJSON(jsonObject, "professorName", "-"));
                miAgendaVO.setReasonDesc(getStringFromJSON(jsonObject, "reasonDesc", "-"));
                miAgendaVO.setRutProfessor(getStringFromJSON(jsonObject, "rutProfessor", "-"));
                miAgendaVO.setMail(getStringFromJSON(jsonObject, "mail", "-"));
                miAgendaVO.setPhone(getStringFromJSON(jsonObject, "phone", "-"));
                miAgendaVO.setTime(getStringFromJSON(jsonObject, "time", "-"));
                miAgendaVO.setObservation(getStringFromJSON(jsonObject, "observation", "-"));
                miAgendaVO.setReasonId(getStringFromJSON(jsonObject, "reasonId", "-"));
                miAgendaVO.setStatus(getStringFromJSON(jsonObject, "status", "-"));
                miAgendaVO.setSeat(getStringFromJSON(jsonObject, "seat", "-"));
                miAgendaVO.setStudentName(getStringFromJSON(jsonObject, "studentName", "-"));
                miAgendaVO.setDate(getStringFromJSON(jsonObject, "date", "-"));
                miAgendaVO.setAgendaId(getStringFromJSON(jsonObject, "agendaId", "-"));
                miAgendaVO.setRutStudent(getStringFromJSON(jsonObject, "rutStudent", "-"));
                miAgendaVO.setProfessionalType(getStringFromJSON(jsonObject, "professionalType", "-"));

                miAgendaList.add(miAgendaVO);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return miAgendaList;
    }

    /**
     * Maps a JSON array into ProfessionalVO entries whose id and name come from different fields
     * for each action; any other action leaves each entry with nothing set. As in getMiAgendaList,
     * a null array gives an empty list and a non-object element is skipped.
     */
    private ArrayList<ProfessionalVO> getScheduleWithProfessorList(JSONArray jsonArray, Action action) {

        ArrayList<ProfessionalVO> professionalList = new ArrayList<>();

        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

            try {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                ProfessionalVO scheduleWithProfessorVO = new ProfessionalVO();

                switch (action) {
                    case GET_TYPE_OF_PROFESSIONAL_LIST: {

                        scheduleWithProfessorVO.setId(getStringFromJSON(jsonObject, "typeId", "-"));
                        scheduleWithProfessorVO.setName(getStringFromJSON(jsonObject, "name", "-"));
                        // Copies the static values from the latest type-list reply rather than
                        // fields of the entry itself.
                        scheduleWithProfessorVO.setMail(mail);
                        scheduleWithProfessorVO.setPhone(phone);
                        scheduleWithProfessorVO.setSeed(sede);

                        break;
                    }
                    case GET_PROFESSIONAL: {

                        scheduleWithProfessorVO.setId(getStringFromJSON(jsonObject, "rutProfessional", "-"));
                        scheduleWithProfessorVO.setName(getStringFromJSON(jsonObject, "professionalName", "-"));

                        break;
                    }
                    case GET_PURPOSE: {

                        scheduleWithProfessorVO.setId(getStringFromJSON(jsonObject, "reasonId", "-"));
                        scheduleWithProfessorVO.setName(getStringFromJSON(jsonObject, "reason", "-"));

                        break;
                    }
                    case GET_TIME: {

                        // Here the id carries the entry's status field, not an identifier from the
                        // reply.
                        scheduleWithProfessorVO.setId(getStringFromJSON(jsonObject, "status", "-"));
                        scheduleWithProfessorVO.setName(getStringFromJSON(jsonObject, "time", "-"));

                        break;
                    }
                    case GET_DATE: {

                        // The id is the array position as text, counted before any skipping. If
                        // element 1 is not an object, the ids run "0", "2" and so on.
                        scheduleWithProfessorVO.setId(i + "");
                        scheduleWithProfessorVO.setName(getStringFromJSON(jsonObject, "date", "-"));

                        break;
                    }
                }

                professionalList.add(scheduleWithProfessorVO);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return professionalList;
    }

    /**
     * Only the agenda actions show a last-update value, taken from the model under key and passed
     * along with the agenda fragment's static action bar.
     */
    private void updateLastUpdate() {

        if (action.equals(Action.MI_AGENDA_CURRENT) || action.equals(Action.MI_AGENDA_CANCEL)){
            FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key),
                                    MiAgendaFragment.mActionBar);
        }
    }

    /**
     * Passes the same size to the empty-list view of every fragment flagged visible.
     */
    private void updateVisibilityList(int size) {

        if (ScheduleSearchListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(ScheduleSearchListFragment.mEmptyList, size);
        }

        if (MiAgendaCurrentListFragment.isVisible){
            FragmentMelralor.setVisibilityEmptyList(MiAgendaCurrentListFragment.mEmptyList, size);
        }

        if (MiAgendaCancelListFragment.isVisible){
            FragmentMelralor.setVisibilityEmptyList(MiAgendaCancelListFragment.mEmptyList, size);
        }
    }

    /**
     * Sets the refreshing state of every visible list's swipe layout. Stopping it on the search
     * list also disables that layout, and this class does not enable it again.
     */
    private void showSwipeRefresh(boolean state) {

        if (ScheduleSearchListFragment.isVisible) {

            ScheduleSearchListFragment.mSwipeRefreshLayout.setRefreshing(state);

            if (!state) {
                ScheduleSearchListFragment.mSwipeRefreshLayout.setEnabled(false);
            }
        }

        if (MiAgendaCurrentListFragment.isVisible){
            MiAgendaCurrentListFragment.mSwipeRefreshLayout.setRefreshing(state);
        }

        if (MiAgendaCancelListFragment.isVisible){
            MiAgendaCancelListFragment.mSwipeRefreshLayout.setRefreshing(state);
        }
    }

    /**
     * Writes the flag that executeTask checks for the agenda actions. This method does not call
     * persistData; the completion handlers do so after clearing the flag.
     */
    private void updateIsRefresh(boolean state) {
        ScheduleModel.getInstance().setLastRefresh(key, state);
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Must be called before executeTask; a null key is passed straight to the model lookups.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Optional; when null, every dialog step is skipped.
     */
    public void setProgressBar(ProgressDialog progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Callback handed to the date picker that an OK GET_DATE reply creates.
     */
    public void setCallInstance(ScheduleCalInterface instance) {
        this.calInterface = instance;
    }

    /**
     * Handed to the app-wide holder when a CANCEL_AGENDA reply is OK and the context is a
     * FragmentActivity.
     */
    public void setScheduleMiAgendaVO(ScheduleMiAgendaVO scheduleMiAgendaVO) {
        this.scheduleMiAgendaVO = scheduleMiAgendaVO;
    }

    /**
     * Handed to the app-wide holder when a SUMMARY reply is OK and the context is a
     * FragmentActivity.
     */
    public void setScheduleSelectedVO(ScheduleSelectedVO scheduleSelectedVO) {
        this.scheduleSelectedVO = scheduleSelectedVO;
    }
}
