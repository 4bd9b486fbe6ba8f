/*
 * Fetches attendance lists for one student screen and four professor screens through remote mashup
 * calls, and submits a professor's session attendance. Each list is cached per key in a singleton
 * model, and fresh rows are pushed into whichever screen is showing that key. executeTask decides
 * per action whether to start a call, using the model's last-update date, the force flag and a
 * per-key in-progress flag. mashupFinishedWithResponse parses the reply, replaces the visible
 * adapter's rows, stores the list and clears that flag, and the two error callbacks clear it too.
 * Screens are reached through static fields of the fragment classes, so each UI update is gated on
 * the fragment's key matching this task's key and the fragment being visible.
 */
package com.melralor.mooestroaiep.attendance;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Session;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Session_Detail;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Students;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Students_Detail;
import com.melralor.mooestroaiep.attendance.model.AttendanceVO;
import com.melralor.mooestroaiep.attendance.model.Attendance_Professor_SessionVO;
import com.melralor.mooestroaiep.attendance.model.Attendance_Professor_Session_DetailVO;
import com.melralor.mooestroaiep.attendance.model.Attendance_Professor_StudentsVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries one action at a time. executeTask records the action, and each callback
 * branches on that stored action and on the key. Calling executeTask again before the reply
 * arrives overwrites action, and the pending reply is then parsed as the newer action. Call
 * setKey, setForceRefresh and, for the session-detail and send actions,
 * setAttendanceProfessorSessionDetailFragment before executeTask.
 */
public class AttendanceTask extends MelralorTask {

    /**
     * Set by executeTask and read by every callback to pick its parsing and UI branch; it stays
     * null until executeTask runs.
     */
    private Action action;
    /**
     * Cache key passed to every model call and compared against each fragment's static key. It
     * must be set before executeTask, because the staleness checks, the stored lists and all
     * visibility checks use it.
     */
    private String key;
    /**
     * When true, executeTask fetches even if the cached data is not due for refresh, and showError
     * starts out true. A refresh already marked in progress for the key still wins, so no second
     * call is made.
     */
    private boolean forceRefresh;
    /**
     * Live detail-screen instance, used for the instance calls updateCountAttendance and
     * updateModelList, while the static members of the same class are used everywhere else. It
     * must be set before a session-detail reply arrives with that screen visible, and before a
     * send succeeds.
     */
    private AttendanceProfessorSessionDetailFragment attendanceProfessorSessionDetailFragment;

    public AttendanceTask(Context context) {
        super(context);
    }

    /**
     * Starts at most one mashup call for the given action and always returns false; the outcome is
     * handled in the callbacks below. Example for a professor list: if the in-progress flag is
     * true, the spinner is shown and nothing is called. If the flag is false and the data is
     * stale, the mashup is called, and the spinner and flag are set on success or the spinner is
     * cleared if the call could not start. If the flag is false, the data is fresh and there is no
     * force, nothing happens.
     */
    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> params) {
        this.action = action;
        // showError is inherited. It defaults to reporting errors only on forced refreshes, and
        // the student-list and send branches override it to true.
        this.showError = this.forceRefresh;
        switch (action) {
            case GET_ATT_STUDENT_LIST:
                // Cached rows and percentages for this key are handed to the student screen before
                // any network check, so it fills at once even when no call is made. A null map,
                // meaning nothing is cached yet, skips this step.
                final HashMap<String, Object> map = AttendanceModel.getInstance().getAttFragmetData(key);
                showError = true;
                if (map != null) {
                    AttendanceStudentFragment.setData(map);
                }

                Date lastUpdate = AttendanceModel.getInstance().getLastUpdate(key);
                // Fetch only when no refresh is marked in progress for this key and the data is
                // stale or forced. Unlike the professor branches, an in-progress flag here leaves
                // the spinner untouched.
                if (!AttendanceModel.getInstance().getLastRefresh(key) && (isTimeToRefresh(lastUpdate) || forceRefresh)) {
                    if (doGetList(mashupName, params)) {
                        // The key is marked in progress only after callMashup reports that the
                        // call started; the reply and error callbacks reset it.
                        updateIsRefresh(true);
                    }
                }
                break;
            case GET_ATT_PROFESSOR_STUDENTS_LIST:
                Date lastUpdateDate = AttendanceModel_Professor_Students.getInstance().getLastUpdate(key);
                // An earlier call for this key is still marked in progress, so only the spinner is
                // shown and no duplicate request is sent.
                if(AttendanceModel_Professor_Students.getInstance().getLastRefresh(key)){
                    showSwipeRefresh(true);
                }else if (isTimeToRefresh(lastUpdateDate) || forceRefresh){
                    if (doGetList(mashupName, params)){
                        showSwipeRefresh(true);
                        updateIsRefresh_Prof_Students(true);
                    }else{
                        // The call did not start, so the spinner is cleared and the in-progress
                        // flag stays false, which lets the next attempt retry.
                        showSwipeRefresh(false);
                    }
                }
                break;
            // Same in-progress, staleness and force rules as the students list, applied to the
            // session-list model and its own flag.
            case GET_ATT_PROFESSOR_SESSION_LIST:
                Date lastUpdateDate2 = AttendanceModel_Professor_Session.getInstance().getLastUpdate(key);
                if(AttendanceModel_Professor_Session.getInstance().getLastRefresh(key)){
                    showSwipeRefresh(true);
                }else if (isTimeToRefresh(lastUpdateDate2) || forceRefresh){
                    if (doGetList(mashupName, params)){
                        showSwipeRefresh(true);
                        updateIsRefresh_Prof_Session(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
                break;
            // Same rules again, applied to the session-detail model; each professor model keeps
            // its own last-update date and in-progress flag per key.
            case GET_ATT_PROFESSOR_SESSION_DETAIL_LIST:
                Date lastUpdateDate1 = AttendanceModel_Professor_Session_Detail.getInstance().getLastUpdate(key);
                if(AttendanceModel_Professor_Session_Detail.getInstance().getLastRefresh(key)){
                    showSwipeRefresh(true);
                }else if (isTimeToRefresh(lastUpdateDate1) || forceRefresh){
                    if (doGetList(mashupName, params)){
                        showSwipeRefresh(true);
                        updateIsRefresh_Prof_Session_Detail(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
                break;
            case GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST:
                Date lastUpdateDate3 = AttendanceModel_Professor_Students_Detail.getInstance().getLastUpdate(key);
                if(AttendanceModel_Professor_Students_Detail.getInstance().getLastRefresh(key)){
                    showSwipeRefresh(true);
                }else if (isTimeToRefresh(lastUpdateDate3) || forceRefresh){
                    if (doGetList(mashupName, params)){
                        showSwipeRefresh(true);
                        updateIsRefresh_Prof_Students_Detail(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
                break;
            // A send always reports errors. The detail screen's progress dialog is shown only once
            // the call has started, and it is dismissed in the reply or error callbacks.
            case SEND_STUDENT_SESSION:
                showError = true;
                if (callMashup(mashupName, params)){
                    showProgressBar();
                }
                break;
        }
        return false;
    }

    /**
     * Lets the superclass handle the reply first, then reads the inherited response field. A null
     * response skips parsing and only clears the spinner, the progress dialog for sends, and the
     * in-progress flag for the stored action.
     */
    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        super.mashupFinishedWithResponse(object);

        if (response != null) {
            switch (action) {
                case GET_ATT_STUDENT_LIST:
                    // Stays null when sessions or its list is absent, which becomes an empty row
                    // list rather than an error.
                    JSONArray jsonArray = null;

                    // ERR is kept only when responseObject is null, which leads to the generic
                    // error branch. A missing status field throws instead and lands in the catch.
                    String status = "ERR";
                    try {
                        // org.json's getJSONObject throws JSONException when the wrapper object is
                        // missing, which reaches the catch below and shows the generic error
                        // toast.
                        JSONObject responseObject = response.getJSONObject("responseAttenStuClient");
                        JSONObject jsonObject3 = null;
                        JSONObject jsonObject2 = null;
                        HashMap<String, Object> dataResponse = new HashMap<>();

                        if (responseObject != null) {
                            if (responseObject.has("sessions")) {
                                jsonObject2 = responseObject.getJSONObject("sessions");
                            }
                            if (responseObject.has("detalle")) {
                                jsonObject3 = responseObject.getJSONObject("detalle");
                            }
                            if (jsonObject2 != null && jsonObject2.has("list")) {
                                jsonArray = jsonObject2.getJSONArray("list");
                            }

                            // getString throws if any of the four fields is missing, so a partial
                            // detalle block aborts the whole parse: nothing is shown or stored,
                            // though the steps after the try still run.
                            if (jsonObject3 != null) {
                                String asistencia_modulo = jsonObject3.getString("porcentaje_asistencia_modulo");
                                String asistencia_justificar = jsonObject3.getString("porcentaje_asistencia_justificar");
                                String asistencia_dia = jsonObject3.getString("porcentaje_asistencia_dia");
                                String newURL = jsonObject3.getString("URL");
                                // The same map shape is passed to setData here and, from the
                                // cache, in executeTask, so fresh and cached display use one
                                // format.
                                dataResponse.put("attendance_module", asistencia_modulo);
                                dataResponse.put("attendance_justify", asistencia_justificar);
                                dataResponse.put("attendance_percent", asistencia_dia);
                                dataResponse.put("graph", newURL);
                            }

                            status = responseObject.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<AttendanceVO> resultData = getListAttendance(jsonArray);

                                // The list screen takes priority. The detail screen receives the
                                // rows only if the list screen is not showing this key, and only
                                // the list screen receives the percentage map.
                                if (AttendanceStudentFragment.key.equals(key) &&
                                        AttendanceStudentFragment.isVisible) {
                                    // Clearing before adding replaces the previous rows instead of
                                    // appending to them.
                                    AttendanceStudentFragment.mAdapter.clear();

                                    for (AttendanceVO row : resultData) {
                                        AttendanceStudentFragment.mAdapter.add(row);
                                    }
                                    AttendanceStudentFragment.mAdapter.notifyDataSetChanged();
                                    AttendanceStudentFragment.setData(dataResponse);
                                } else if (AttendanceStudentDetailFragment.key != null && AttendanceStudentDetailFragment.key.equals(key)
                                        && AttendanceStudentDetailFragment.isVisible) {
                                    AttendanceStudentDetailFragment.mAdapter.clear();
                                    for (AttendanceVO row : resultData) {
                                        AttendanceStudentDetailFragment.mAdapter.add(row);
                                    }
                                    AttendanceStudentDetailFragment.mAdapter.notifyDataSetChanged();
                                }

                                // Stored whether or not a screen showed the key, so reopening it
                                // later shows this reply from the cache.
                                persistData(resultData, dataResponse);
                                break;
                            case "NOK":
                                // On NOK or an unknown status, the summary layout on the student
                                // screen is hidden without a key check, even if that screen shows
                                // a different key.
                                AttendanceStudentFragment.linearLayout.setVisibility(View.GONE);
                                // The server's message is preferred, and the localized default
                                // error is used when the response has none.
                                showToast(getStringFromJSON(responseObject, "message", getContext()
                                        .getString(R.string.defaultError)));
                                break;
                            default:
                                AttendanceStudentFragment.linearLayout.setVisibility(View.GONE);
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }

                    // These four steps run after success, NOK and parse failure alike, so the
                    // in-progress flag does not stay set after a reply. The action-bar label is
                    // then refreshed from the model's stored date.
                    showSwipeRefresh(false);
                    AttendanceModel.getInstance().setLastRefresh(key, false);
                    AttendanceModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                case GET_ATT_PROFESSOR_STUDENTS_LIST:
                    JSONArray jsonArray1 = null;
                    String status1 = "ERR";

                    try {
                        // Professor replies share the responseAttenProClient wrapper; this one
                        // nests the students under detalle, then listAlumnos, then alumno.
                        JSONObject responseObject = response.getJSONObject("responseAttenProClient");
                        JSONObject jsonObject = null;
                        HashMap<String, Object> dataResponse = new HashMap<>();

                        if (responseObject != null) {
                            if (responseObject.has("detalle")) {
                                jsonObject = responseObject.getJSONObject("detalle");
                            }
                            if (jsonObject != null && jsonObject.has("listAlumnos")) {
                                // getJSONArray throws if alumno is absent or not an array,
                                // aborting the parse. If listAlumnos itself is missing, the array
                                // stays null and an empty list is shown.
                                jsonArray1 = jsonObject.getJSONObject("listAlumnos").getJSONArray("alumno");
                            }

                            if(jsonObject != null){
                                // porcentaje_asistencia_total is required whenever detalle exists;
                                // if it is absent, getString throws and the rest of the parse is
                                // skipped.
                                dataResponse.put("porcentaje_asistencia_total", jsonObject.getString("porcentaje_asistencia_total"));
                            }

                            status1 = responseObject.getString("status");
                        }

                        switch (status1) {
                            case "OK":
                                List<Attendance_Professor_StudentsVO> resultData = getListAttendance_Prof_students(jsonArray1);

                                // Only the adapter is refreshed here. The percentage map is not
                                // passed to the screen; it is stored with the list in the model.
                                if (AttendanceProfessorStudentsFragment.key.equals(key) &&
                                        AttendanceProfessorStudentsFragment.isVisible) {
                                    AttendanceProfessorStudentsFragment.mAdapter.clear();
                                    for (Attendance_Professor_StudentsVO row : resultData) {
                                        AttendanceProfessorStudentsFragment.mAdapter.add(row);
                                    }

                                    AttendanceProfessorStudentsFragment.mAdapter.notifyDataSetChanged();

                                }
                                persistData_professor_students(resultData, dataResponse);
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(responseObject, "message", getContext()
                                        .getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }

                    // Runs for every parsed outcome: the spinner goes off, the in-progress flag is
                    // cleared and saved, and the action-bar label is updated.
                    showSwipeRefresh(false);
                    updateIsRefresh_Prof_Students(false);
                    AttendanceModel_Professor_Students.getInstance().persistData();
                    updateLastUpdate_prof_students();

                    break;
                case GET_ATT_PROFESSOR_SESSION_DETAIL_LIST:
                    JSONArray jsonArray2 = null;
                    String status2 = "ERR";

                    try {
                        JSONObject responseObject = response.getJSONObject("responseAttenProClient");

                        if (responseObject != null) {
                            // optJSONArray returns null when detalle is missing or is not an
                            // array, giving an empty list instead of an exception.
                            jsonArray2 = responseObject.optJSONArray("detalle");
                            status2 = responseObject.getString("status");
                        }

                        switch (status2) {
                            case "OK":
                                List<Attendance_Professor_Session_DetailVO> resultData = getListAttendance_Prof_session_detail(jsonArray2);

                                if (AttendanceProfessorSessionDetailFragment.key.equals(key) &&
                                        AttendanceProfessorSessionDetailFragment.isVisible) {
                                    AttendanceProfessorSessionDetailFragment.mAdapter.clear();
                                    for (Attendance_Professor_Session_DetailVO row : resultData) {
                                        AttendanceProfessorSessionDetailFragment.mAdapter.add(row);
                                    }

                                    AttendanceProfessorSessionDetailFragment.mAdapter.notifyDataSetChanged();
                                    // This instance call needs the fragment set through
                                    // setAttendanceProfessorSessionDetailFragment. It receives the
                                    // new rows, but only while the detail screen is visible with
                                    // this key.
                                    getAttendanceProfessorSessionDetailFragment().updateCountAttendance(resultData);
                                }
                                // The new list is stored before mItemsTemp is read back from the
                                // same model, so the list obtained through getAttListCopied
                                // reflects this reply.
                                persistData_professor_session_detail(resultData);
                                // These static fields are assigned even when the detail screen is
                                // not visible, so a screen opened later for this key finds them
                                // already set.
                                AttendanceProfessorSessionDetailFragment.mItems = resultData;
                                AttendanceProfessorSessionDetailFragment.mItemsTemp = AttendanceModel_Professor_Session_Detail.getInstance().getAttListCopied(key);
                                // The selected session's draft mark is cleared after a successful
                                // load, and the session model is saved right after.
                                AttendanceProfessorSessionDetailFragment.sessionSelected.setDraft(false);
                                AttendanceModel_Professor_Session.getInstance().persistData();
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(responseObject, "message", getContext()
                                        .getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }

                    showSwipeRefresh(false);
                    updateIsRefresh_Prof_Session_Detail(false);
                    AttendanceModel_Professor_Session_Detail.getInstance().persistData();
                    updateLastUpdate_prof_session_detail();

                    break;
                case GET_ATT_PROFESSOR_SESSION_LIST:
                    JSONArray jsonArray3 = null;
                    String status3 = "ERR";

                    try {
                        JSONObject responseObject = response.getJSONObject("responseAttenProClient");

                        if (responseObject != null) {
                            // sessions is read with optJSONArray, so a missing list gives an empty
                            // screen. The server rows are merged with cached drafts before
                            // display.
                            jsonArray3 = responseObject.optJSONArray("sessions");
                            status3 = responseObject.getString("status");
                        }

                        switch (status3) {
                            case "OK":
                                // The merge reads drafts from the model before
                                // persistData_professor_session overwrites the stored list below,
                                // so local drafts are carried into the new list.
                                List<Attendance_Professor_SessionVO> resultData = getListAttendance_Prof_sessionMerge(jsonArray3);

                                if (AttendanceProfessorSessionFragment.key.equals(key) &&
                                        AttendanceProfessorSessionFragment.isVisible) {
                                    AttendanceProfessorSessionFragment.mAdapter.clear();

                                    for (Attendance_Professor_SessionVO row : resultData) {
                                        AttendanceProfessorSessionFragment.mAdapter.add(row);
                                    }
                                    AttendanceProfessorSessionFragment.mAdapter.notifyDataSetChanged();
                                }

                                persistData_professor_session(resultData);
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(responseObject, "message", getContext()
                                        .getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }

                    showSwipeRefresh(false);
                    updateIsRefresh_Prof_Session(false);
                    AttendanceModel_Professor_Session.getInstance().persistData();
                    updateLastUpdate_prof_session();

                    break;
                case GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST:
                    JSONArray jsonArray4 = null;
                    String status4 = "ERR";

                    try {
                        // The student-detail reply uses its own wrapper, attendanceDetResponse.
                        // Its rows carry the same fields as the student list, so getListAttendance
                        // parses them.
                        JSONObject responseObject = response.getJSONObject("attendanceDetResponse");

                        if (responseObject != null) {
                            jsonArray4 = responseObject.optJSONArray("detalle");
                            status4 = responseObject.getString("status");
                        }

                        switch (status4) {
                            case "OK":
                                // The empty-list update inside getListAttendance goes to the
                                // professor students detail screen here, because the action is not
                                // the student list.
                                List<AttendanceVO> resultData = getListAttendance(jsonArray4);

                                if (AttendanceProfessorStudentsDetailFragment.key.equals(key) &&
                                        AttendanceProfessorStudentsDetailFragment.isVisible) {
                                    AttendanceProfessorStudentsDetailFragment.mAdapter.clear();

                                    for (AttendanceVO row : resultData) {
                                        AttendanceProfessorStudentsDetailFragment.mAdapter.add(row);
                                    }
                                    AttendanceProfessorStudentsDetailFragment.mAdapter.notifyDataSetChanged();
                                }

                                persistData_professor_students_detail(resultData);
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(responseObject, "message", getContext()
                                        .getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }

                    showSwipeRefresh(false);
                    updateIsRefresh_Prof_Students_Detail(false);
                    AttendanceModel_Professor_Students_Detail.getInstance().persistData();
                    updateLastUpdate_prof_students_detail();

                    break;
                // The progress dialog is dismissed before parsing, so it closes even when parsing
                // fails.
                case SEND_STUDENT_SESSION:
                    hideProgressBar();
                    // status is the variable declared in the student-list case; all cases of one
                    // switch share a block scope, so it is reset here before use.
                    status = "ERR";
                    // This fallback message comes from resources. Once the wrapper is read, it is
                    // replaced by the server message or by the literal Guardado.
                    String message = getContext().getString(R.string.attendance_register);

                    try {
                        JSONObject responseObject = response.getJSONObject("responseAttenProClient");

                        if (responseObject != null) {
                            status = responseObject.getString("status");
                            message = getStringFromJSON(responseObject, "message", "Guardado");
                        }
                        switch (status) {
                            case "OK":
                                showAlert(message);
                                // On success, updateModelList is called on the fragment instance
                                // and the selected session's draft mark is cleared. The session
                                // model is then saved with that change.
                                getAttendanceProfessorSessionDetailFragment().updateModelList();
                                AttendanceProfessorSessionDetailFragment.sessionSelected.setDraft(false);
                                AttendanceModel_Professor_Session.getInstance().persistData();
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(responseObject, "message", getContext()
                                        .getString(R.string.defaultError)));
                                // On rejection, the session list screen's static forceToRefresh
                                // flag is raised, and the selected session's draft mark is left as
                                // it was.
                                AttendanceProfessorSessionFragment.forceToRefresh = true;
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    break;
            }
        } else {
            // Null response: there is no parsing. The spinner is cleared, the progress dialog is
            // dismissed for sends, and the in-progress flag of the matching model is reset for
            // list actions.
            showSwipeRefresh(false);
            if (Action.SEND_STUDENT_SESSION.equals(action)) {
                hideProgressBar();
            } else if (Action.GET_ATT_STUDENT_LIST.equals(action)) {
                updateIsRefresh(false);
            } else if (Action.GET_ATT_PROFESSOR_SESSION_LIST.equals(action)) {
                updateIsRefresh_Prof_Session(false);
            } else if (Action.GET_ATT_PROFESSOR_SESSION_DETAIL_LIST.equals(action)) {
                updateIsRefresh_Prof_Session_Detail(false);
            } else if (Action.GET_ATT_PROFESSOR_STUDENTS_LIST.equals(action)) {
                updateIsRefresh_Prof_Students(false);
            } else if (Action.GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST.equals(action)) {
                updateIsRefresh_Prof_Students_Detail(false);
            }
        }
    }

    /**
     * Stores the row list and the percentage map under the key, then writes the model out. The
     * other persist helpers follow the same two steps for their own models.
     */
    private void persistData(List<AttendanceVO> resultData, HashMap<String, Object> dataResponse) {
        AttendanceModel.getInstance().setAttList(key, resultData, dataResponse);
        AttendanceModel.getInstance().persistData();
    }

    private void persistData_professor_session(List<Attendance_Professor_SessionVO> resultData) {
        AttendanceModel_Professor_Session.getInstance().setAttList(key, resultData);
        AttendanceModel_Professor_Session.getInstance().persistData();
    }

    private void persistData_professor_students
            (List<Attendance_Professor_StudentsVO> resultData, HashMap<String, Object> dataResponse) {
        AttendanceModel_Professor_Students.getInstance().setAttList(key, resultData, dataResponse);
        AttendanceModel_Professor_Students.getInstance().persistData();
    }

    /**
     * Must run before mItemsTemp is read back from this model in the session-detail reply branch.
     */
    private void persistData_professor_session_detail(List<Attendance_Professor_Session_DetailVO> resultData) {
        AttendanceModel_Professor_Session_Detail.getInstance().setAttList(key, resultData);
        AttendanceModel_Professor_Session_Detail.getInstance().persistData();
    }

    private void persistData_professor_students_detail(List<AttendanceVO> resultData) {
        AttendanceModel_Professor_Students_Detail.getInstance().setAttList(key, resultData);
        AttendanceModel_Professor_Students_Detail.getInstance().persistData();
    }

    /**
     * Shows the model's last-update time for this key in the action bar. As in the reply handler,
     * the list screen is preferred over the detail screen, and nothing happens if neither shows
     * this key.
     */
    private void updateLastUpdate() {
        if (AttendanceStudentFragment.key.equals(key) && AttendanceStudentFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(AttendanceModel.getInstance().getLastUpdate(key),
                    AttendanceStudentFragment.mActionBar);
        } else if (AttendanceStudentDetailFragment.key != null && AttendanceStudentDetailFragment.key.equals(key)
                && AttendanceStudentDetailFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(AttendanceModel.getInstance().getLastUpdate(key),
                    AttendanceStudentDetailFragment.mActionBar);
        }
    }

    /**
     * Each professor screen has one matching label helper, and none updates anything unless its
     * screen is visible with this key.
     */
    private void updateLastUpdate_prof_session() {
        if (AttendanceProfessorSessionFragment.key.equals(key) && AttendanceProfessorSessionFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(AttendanceModel_Professor_Session.getInstance().getLastUpdate(key),
                    AttendanceProfessorSessionFragment.mActionBar);
        }
    }

    private void updateLastUpdate_prof_students() {
        if (AttendanceProfessorStudentsFragment.key.equals(key) && AttendanceProfessorStudentsFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(AttendanceModel_Professor_Students.getInstance().getLastUpdate(key),
                    AttendanceProfessorStudentsFragment.mActionBar);
        }
    }

    private void updateLastUpdate_prof_session_detail() {
        if (AttendanceProfessorSessionDetailFragment.key.equals(key) && AttendanceProfessorSessionDetailFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(AttendanceModel_Professor_Session_Detail.getInstance().getLastUpdate(key),
                    AttendanceProfessorSessionDetailFragment.mActionBar);
        }
    }

    private void updateLastUpdate_prof_students_detail() {
        if (AttendanceProfessorStudentsDetailFragment.key.equals(key) && AttendanceProfessorStudentsDetailFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(AttendanceModel_Professor_Students_Detail.getInstance().getLastUpdate(key),
                    AttendanceProfessorStudentsDetailFragment.mActionBar);
        }
    }

    /**
     * Clears the spinner and the progress dialog for every action. For list actions it then resets
     * and saves the in-progress flag. Without the reset, the next executeTask for the key would
     * still see the flag set and never issue a new call.
     */
    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        showSwipeRefresh(false);
        hideProgressBar();
        if (Action.GET_ATT_STUDENT_LIST.equals(action)) {
            AttendanceModel.getInstance().setLastRefresh(key, false);
            AttendanceModel.getInstance().persistData();
        } else if (Action.GET_ATT_PROFESSOR_SESSION_LIST.equals(action)) {
            AttendanceModel_Professor_Session.getInstance().setLastRefresh(key, false);
            AttendanceModel_Professor_Session.getInstance().persistData();
        } else if (Action.GET_ATT_PROFESSOR_SESSION_DETAIL_LIST.equals(action)) {
            AttendanceModel_Professor_Session_Detail.getInstance().setLastRefresh(key, false);
            AttendanceModel_Professor_Session_Detail.getInstance().persistData();
        } else if (Action.GET_ATT_PROFESSOR_STUDENTS_LIST.equals(action)) {
            AttendanceModel_Professor_Students.getInstance().setLastRefresh(key, false);
            AttendanceModel_Professor_Students.getInstance().persistData();
        } else if (Action.GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST.equals(action)) {
            AttendanceModel_Professor_Students_Detail.getInstance().setLastRefresh(key, false);
            AttendanceModel_Professor_Students_Detail.getInstance().persistData();
        }
    }

    /**
     * Network failures get the same recovery as mashup errors: the UI indicators are cleared, and
     * the per-key in-progress flag is reset and saved.
     */
    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        showSwipeRefresh(false);
        hideProgressBar();
        if (Action.GET_ATT_STUDENT_LIST.equals(action)) {
            AttendanceModel.getInstance().setLastRefresh(key, false);
            AttendanceModel.getInstance().persistData();
        } else if (Action.GET_ATT_PROFESSOR_SESSION_LIST.equals(action)) {
            AttendanceModel_Professor_Session.getInstance().setLastRefresh(key, false);
            AttendanceModel_Professor_Session.getInstance().persistData();
        } else if (Action.GET_ATT_PROFESSOR_SESSION_DETAIL_LIST.equals(action)) {
            AttendanceModel_Professor_Session_Detail.getInstance().setLastRefresh(key, false);
            AttendanceModel_Professor_Session_Detail.getInstance().persistData();
        } else if (Action.GET_ATT_PROFESSOR_STUDENTS_LIST.equals(action)) {
            AttendanceModel_Professor_Students.getInstance().setLastRefresh(key, false);
            AttendanceModel_Professor_Students.getInstance().persistData();
        } else if (Action.GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST.equals(action)) {
            AttendanceModel_Professor_Students_Detail.getInstance().setLastRefresh(key, false);
            AttendanceModel_Professor_Students_Detail.getInstance().persistData();
        }
    }

    /**
     * Builds one AttendanceVO per element from date, startTime, endTime and attended, with empty
     * strings as defaults; a null array yields an empty list. It also updates the empty-list view
     * for the current action, so it has a UI side effect as well as parsing.
     */
    private List<AttendanceVO> getListAttendance(JSONArray jsonArray) {
        List<AttendanceVO> listAtt = new ArrayList<>();
        if (jsonArray != null) {

            for (int i = 0; i < jsonArray.length(); i++) {
                AttendanceVO atttVo = new AttendanceVO();
                // If an element is not an object, o stays null and is still passed to
                // getStringFromJSON, and the row is added anyway.
                JSONObject o = null;
                try {
                    o = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                atttVo.setDate(getStringFromJSON(o, "date", ""));
                atttVo.setStart(getStringFromJSON(o, "startTime", ""));
                atttVo.setEnd(getStringFromJSON(o, "endTime", ""));
                atttVo.setStatus(getStringFromJSON(o, "attended", ""));
                listAtt.add(atttVo);
            }
        }
        updateVisibilityList(listAtt.size());
        return listAtt;
    }

    /**
     * Parses session rows with the same seven fields as the merge variant below, but without draft
     * substitution.
     */
    private List<Attendance_Professor_SessionVO> getListAttendance_Prof_session(JSONArray jsonArray) {
        List<Attendance_Professor_SessionVO> listAtt = new ArrayList<>();
        if (jsonArray != null) {

            for (int i = 0; i < jsonArray.length(); i++) {
                Attendance_Professor_SessionVO atttVo = new Attendance_Professor_SessionVO();
                JSONObject o = null;
                try {
                    o = jsonArray.getJSONObject(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                atttVo.setDate(getStringFromJSON(o, "date", ""));
                atttVo.setStartTime(getStringFromJSON(o, "startTime", ""));
                atttVo.setEndTime(getStringFromJSON(o, "endTime", ""));
                atttVo.setAttended(getStringFromJSON(o, "attended", ""));
                atttVo.setTotalCourse(getStringFromJSON(o, "totalCourse", ""));
                atttVo.setEditable(getStringFromJSON(o, "editable", ""));
                atttVo.setSessionId(getStringFromJSON(o, "sessionId", ""));

                listAtt.add(atttVo);
            }
        }
        updateVisibilityListProf_session(listAtt.size());
        return listAtt;
    }

    /**
     * Parses server sessions and swaps in each cached entry marked as a draft whose sessionId
     * matches, compared ignoring case. Example: the server returns sessions A and B and the cache
     * holds A as a draft, so the result is the cached A followed by a new B marked not draft.
     * Every matching draft is added, so two cached drafts with one id give two rows.
     */
    private List<Attendance_Professor_SessionVO> getListAttendance_Prof_sessionMerge(JSONArray jsonArray) {
        List<Attendance_Professor_SessionVO> listAtt = new ArrayList<>();
        // Null when nothing is cached for the key, in which case every server row is added as is.
        List<Attendance_Professor_SessionVO> draftList = AttendanceModel_Professor_Session.getInstance().getAttList(key);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Attendance_Professor_SessionVO atttVo = new Attendance_Professor_SessionVO();
                // Unlike the other parsers, an element that is not an object is skipped entirely,
                // because the whole row build sits inside the try.
                try {
                    JSONObject o = jsonArray.getJSONObject(i);
                    atttVo.setDate(getStringFromJSON(o, "date", ""));
                    atttVo.setStartTime(getStringFromJSON(o, "startTime", ""));
                    atttVo.setEndTime(getStringFromJSON(o, "endTime", ""));
                    atttVo.setAttended(getStringFromJSON(o, "attended", ""));
                    atttVo.setTotalCourse(getStringFromJSON(o, "totalCourse", ""));
                    atttVo.setEditable(getStringFromJSON(o, "editable", ""));
                    atttVo.setSessionId(getStringFromJSON(o, "sessionId", ""));
                    // Server rows start as non-drafts; only substituted cached entries keep a true
                    // draft mark.
                    atttVo.setDraft(false);

                    // A locally saved draft of the same session replaces the server entry
                    if (draftList != null) {
                        // ban records whether any cached draft replaced this server row, so the
                        // server row is added only when none did.
                        boolean ban = false;
                        for (int j = 0; j < draftList.size(); j++) {
                            boolean isDraft = draftList.get(j).getDraft();
                            String sessionIDDraft = draftList.get(j).getSessionId();
                            String sessionID = atttVo.getSessionId();
                            if (isDraft && sessionIDDraft.equalsIgnoreCase(sessionID)) {
                                atttVo = draftList.get(j);
                                listAtt.add(atttVo);
                                ban = true;
                            }
                        }
                        if (!ban) {
                            listAtt.add(atttVo);
                        }
                    } else {
                        listAtt.add(atttVo);
                    }
                    Log.e("ATT", "mItems : " + listAtt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        updateVisibilityListProf_session(listAtt.size());
        return listAtt;
    }

    /**
     * Parses one row per student in a session: image URL, full name, attended status and student
     * id, each defaulting to an empty string.
     */
    private List<Attendance_Professor_Session_DetailVO> getListAttendance_Prof_session_detail(JSONArray jsonArray) {
        List<Attendance_Professor_Session_DetailVO> listAtt = new ArrayList<>();
        if (jsonArray != null) {

            for (int i = 0; i < jsonArray.length(); i++) {
                Attendance_Professor_Session_DetailVO atttVo = new Attendance_Professor_Session_DetailVO();
                JSONObject o = null;
                try {
                    o = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                atttVo.setStudentImage(getStringFromJSON(o, "imageURL", ""));
                atttVo.setStudentName(getStringFromJSON(o, "fullname", ""));
                atttVo.setStudentAttended(getStringFromJSON(o, "attended", ""));
                atttVo.setStudentId(getStringFromJSON(o, "studentId", ""));
                listAtt.add(atttVo);
            }
        }
        updateVisibilityListProf_session_detail(listAtt.size());
        return listAtt;
    }

    /**
     * Parses one summary row per student, reading the keys studentId, porcentaje_asistencia,
     * nombre_alumno and imageURL.
     */
    private List<Attendance_Professor_StudentsVO> getListAttendance_Prof_students(JSONArray jsonArray) {
        List<Attendance_Professor_StudentsVO> listAtt = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Attendance_Professor_StudentsVO atttVo = new Attendance_Professor_StudentsVO();
                JSONObject o = null;
                try {
                    o = jsonArray.getJSONObject(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                atttVo.setStudentId(getStringFromJSON(o, "studentId", ""));
                atttVo.setPercentage(getStringFromJSON(o, "porcentaje_asistencia", ""));
                atttVo.setStudentName(getStringFromJSON(o, "nombre_alumno", ""));
                atttVo.setURL(getStringFromJSON(o, "imageURL", ""));
                listAtt.add(atttVo);
            }
        }
        updateVisibilityListProf_student(listAtt.size());
        return listAtt;
    }

    /**
     * Routes the spinner state to the screen matching the stored action. A screen is touched only
     * if its key equals this task's key, it is visible and its refresh layout exists. For
     * SEND_STUDENT_SESSION no branch matches, so the call does nothing.
     */
    private void showSwipeRefresh(boolean b) {
        if (Action.GET_ATT_STUDENT_LIST == action) {
            // For the student list, the list screen is checked first; the detail screen is checked
            // only if the list screen is not showing this key.
            if (AttendanceStudentFragment.key.equals(key) && AttendanceStudentFragment.isVisible
                    && AttendanceStudentFragment.mSwipeRefreshLayout != null) {
                AttendanceStudentFragment.mSwipeRefreshLayout.setRefreshing(b);
            } else if (AttendanceStudentDetailFragment.key != null && AttendanceStudentDetailFragment.key.equals(key)
                    && AttendanceStudentDetailFragment.isVisible
                    && AttendanceStudentDetailFragment.mSwipeRefreshLayout != null) {
                AttendanceStudentDetailFragment.mSwipeRefreshLayout.setRefreshing(b);
            }
        } else if (Action.GET_ATT_PROFESSOR_SESSION_LIST == action) {
            if (AttendanceProfessorSessionFragment.key.equals(key) && AttendanceProfessorSessionFragment.isVisible
                    && AttendanceProfessorSessionFragment.mSwipeRefreshLayout != null) {
                AttendanceProfessorSessionFragment.mSwipeRefreshLayout.setRefreshing(b);
            }
        } else if (Action.GET_ATT_PROFESSOR_STUDENTS_LIST == action) {
            if (AttendanceProfessorStudentsFragment.key.equals(key) && AttendanceProfessorStudentsFragment.isVisible
                    && AttendanceProfessorStudentsFragment.mSwipeRefreshLayout != null) {
                AttendanceProfessorStudentsFragment.mSwipeRefreshLayout.setRefreshing(b);
            }
        } else if (Action.GET_ATT_PROFESSOR_SESSION_DETAIL_LIST == action) {
            if (AttendanceProfessorSessionDetailFragment.key.equals(key) && AttendanceProfessorSessionDetailFragment.isVisible
                    && AttendanceProfessorSessionDetailFragment.mSwipeRefreshLayout != null) {
                AttendanceProfessorSessionDetailFragment.mSwipeRefreshLayout.setRefreshing(b);
            }
        } else if (Action.GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST == action) {
            if (AttendanceProfessorStudentsDetailFragment.key.equals(key) && AttendanceProfessorStudentsDetailFragment.isVisible
                    && AttendanceProfessorStudentsDetailFragment.mSwipeRefreshLayout != null) {
                AttendanceProfessorStudentsDetailFragment.mSwipeRefreshLayout.setRefreshing(b);
            }
        }
    }


    /**
     * The in-progress flags live in the singleton models, per key, so they outlast this task and
     * are seen by the next task created for the same key.
     */
    private void updateIsRefresh(boolean b) {
        AttendanceModel.getInstance().setLastRefresh(key, b);
    }

    private void updateIsRefresh_Prof_Session(boolean b) {
        AttendanceModel_Professor_Session.getInstance().setLastRefresh(key, b);
    }

    private void updateIsRefresh_Prof_Students(boolean b) {
        AttendanceModel_Professor_Students.getInstance().setLastRefresh(key, b);
    }

    private void updateIsRefresh_Prof_Session_Detail(boolean b) {
        AttendanceModel_Professor_Session_Detail.getInstance().setLastRefresh(key, b);
    }

    private void updateIsRefresh_Prof_Students_Detail(boolean b) {
        AttendanceModel_Professor_Students_Detail.getInstance().setLastRefresh(key, b);
    }

    /**
     * Returns callMashup's result; true means the call started, and executeTask uses it to decide
     * whether to set the in-progress flag.
     */
    private boolean doGetList(String mashupName, HashMap<String, Object> params) {
        return callMashup(mashupName, params);
    }

    /**
     * Must be called before executeTask, since the models and every fragment comparison use this
     * key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read once at the start of executeTask, both to seed showError and to bypass the staleness
     * check.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public AttendanceProfessorSessionDetailFragment getAttendanceProfessorSessionDetailFragment() {
        return attendanceProfessorSessionDetailFragment;
    }

    public void setAttendanceProfessorSessionDetailFragment(AttendanceProfessorSessionDetailFragment attendanceProfessorSessionDetailFragment) {
        this.attendanceProfessorSessionDetailFragment = attendanceProfessorSessionDetailFragment;
    }

    /**
     * Called only from the send branch of executeTask, after callMashup reports that the call
     * started.
     */
    private void showProgressBar(){
        AttendanceProfessorSessionDetailFragment.mProgressDialog.show();
    }

    /**
     * Null-checked because both error callbacks call it for every action, including list actions
     * that never use the dialog.
     */
    private void hideProgressBar(){
        if (AttendanceProfessorSessionDetailFragment.mProgressDialog != null){
            AttendanceProfessorSessionDetailFragment.mProgressDialog.dismiss();
        }
    }

    /**
     * Returns without showing anything when the detail screen has no alert dialog.
     */
    private void showAlert(String message){
        if (AttendanceProfessorSessionDetailFragment.alert == null) return;
        AttendanceProfessorSessionDetailFragment.alert.setMessage(message);
        AttendanceProfessorSessionDetailFragment.alert.show();
    }

    /**
     * Only getListAttendance calls this, for the student list and the professor students detail
     * actions, so any action other than the student list targets the professor students detail
     * screen.
     */
    private void updateVisibilityList(int size) {
        if (action.equals(Action.GET_ATT_STUDENT_LIST)) {
            if (AttendanceStudentFragment.key.equals(key) &&
                    AttendanceStudentFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(AttendanceStudentFragment.mEmptyList, size);
            }else if (AttendanceStudentDetailFragment.key != null && AttendanceStudentDetailFragment.key.equals(key) &&
                    AttendanceStudentDetailFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(AttendanceStudentDetailFragment.mEmptyList, size);
            }
        } else {
            if (AttendanceProfessorStudentsDetailFragment.key.equals(key) &&
                    AttendanceProfessorStudentsDetailFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(AttendanceProfessorStudentsDetailFragment.mEmptyList, size);
            }
        }
    }

    /**
     * Passes the parsed row count, zero for a missing array, to the session screen's empty-list
     * view, but only while that screen shows this key.
     */
    private void updateVisibilityListProf_session(int size) {
        if (AttendanceProfessorSessionFragment.key.equals(key) &&
                AttendanceProfessorSessionFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(AttendanceProfessorSessionFragment.mEmptyList, size);
        }
    }

    /**
     * Same gating for the session-detail screen, called from
     * getListAttendance_Prof_session_detail.
     */
    private void updateVisibilityListProf_session_detail(int size) {
        if (AttendanceProfessorSessionDetailFragment.key.equals(key) &&
                AttendanceProfessorSessionDetailFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(AttendanceProfessorSessionDetailFragment.mEmptyList, size);
        }
    }

    /**
     * Same gating for the professor students screen, called from getListAttendance_Prof_students.
     */
    private void updateVisibilityListProf_student(int size) {
        if (AttendanceProfessorStudentsFragment.key.equals(key) &&
                AttendanceProfessorStudentsFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(AttendanceProfessorStudentsFragment.mEmptyList, size);
        }
    }
}
