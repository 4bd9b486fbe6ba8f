/*
 * Fetches grade data through the mashup call of MelralorTask and caches each result per key in one
 * of five singleton models: course grades, activities, students, grades per activity and grades
 * per student. A separate MARK_READ action only makes the call when the device is online. The
 * caller sets key, forceRefresh and, when needed, the grades fragment before calling executeTask.
 * executeTask decides from the model's last-update time and in-progress flag whether to call the
 * mashup. The response callback then parses the named JSON object, refills the matching fragment's
 * static adapter when it shows the same key, persists the list and clears the in-progress flag.
 * The error callbacks only clear the flag and the spinner.
 */
package com.melralor.mooestroaiep.grades;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.grades.model.ActivitiesVO;
import com.melralor.mooestroaiep.grades.model.GradesByActivityVO;
import com.melralor.mooestroaiep.grades.model.GradesModel;
import com.melralor.mooestroaiep.grades.model.GradesProfessorActivitiesModel;
import com.melralor.mooestroaiep.grades.model.GradesProfessorGradesByActivityModel;
import com.melralor.mooestroaiep.grades.model.GradesProfessorGradesByStudentModel;
import com.melralor.mooestroaiep.grades.model.GradesProfessorStudentsModel;
import com.melralor.mooestroaiep.grades.model.GradesVO;
import com.melralor.mooestroaiep.grades.model.StudentsVO;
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

public class GradesTask extends MelralorTask {

    /**
     * Set by executeTask and read by every callback to choose which model, fragment and JSON
     * object a response belongs to.
     */
    private Action action;
    /**
     * Cache key shared by all five models and compared with each fragment's static key. It must be
     * set before executeTask, because the model lookups and the key.equals comparisons use it.
     */
    private String key;
    /**
     * When true, executeTask calls the mashup even if the cached data is still fresh, and error
     * display is enabled through showError.
     */
    private boolean forceRefresh;
    /**
     * Preferences file named after the package, used only in the GET_GRADES response to store the
     * evaluation flags.
     */
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor edit;
    /**
     * Receives showProfessorEvaluationAlert after every successful GET_GRADES response, so it has
     * to be set before such a task runs.
     */
    private GradesListFragment gradesListFragment;

    public GradesTask(Context context) {
        super(context);
    }

    /**
     * For the five fetch actions, the result is always false whether or not a request starts. The
     * spinner and the model's in-progress flag show that a request started. For example, if the
     * flag is already set, the spinner is shown again and no second request is sent. If the flag
     * is clear and the data is stale, callMashup runs and, on success, the flag is set to true. It
     * stays true until a response or error callback clears it.
     */
    @Override
    public boolean executeTask(Action action, String mashupAction, HashMap<String, Object> params) {
        this.action = action;
        // Errors are shown only for refreshes the user forced.
        showError = forceRefresh;
        Date lastUpdate;
        //Check the action type
        switch (action) {
            case GET_GRADES:

                lastUpdate = GradesModel.getInstance().getLastUpdate(key);
                // A set flag means an earlier request for this key has not finished yet, so the
                // spinner is restored instead of starting a duplicate call.
                if (GradesModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else {
                    // Fresh data with no forced refresh leaves the cached list untouched and sends
                    // no request.
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (callMashup(mashupAction, params)) {
                            showSwipeRefresh(true);
                            // The flag is changed only in memory here. The completion callbacks
                            // persist it after they reset it to false.
                            updateIsRefresh(true);
                        } else {
                            // The request did not start, so no callback will come to hide the
                            // spinner; it is hidden here.
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            case GET_ACTIVITIES:

                lastUpdate = GradesProfessorActivitiesModel.getInstance().getLastUpdate(key);
                if (GradesProfessorActivitiesModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (callMashup(mashupAction, params)) {
                            showSwipeRefresh(true);
                            updateActivitiesIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            case GET_STUDENTS:

                lastUpdate = GradesProfessorStudentsModel.getInstance().getLastUpdate(key);
                if (GradesProfessorStudentsModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (callMashup(mashupAction, params)) {
                            showSwipeRefresh(true);
                            updateStudentsIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            case GET_GRADES_BY_ACT:

                lastUpdate = GradesProfessorGradesByActivityModel.getInstance().getLastUpdate(key);
                if (GradesProfessorGradesByActivityModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (callMashup(mashupAction, params)) {
                            showSwipeRefresh(true);
                            updateGradesByActivityIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            case GET_GRADES_BY_STU:

                lastUpdate = GradesProfessorGradesByStudentModel.getInstance().getLastUpdate(key);
                if (GradesProfessorGradesByStudentModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (callMashup(mashupAction, params)) {
                            showSwipeRefresh(true);
                            updateGradesByStudentIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            // This is the only action whose result reflects the call. It returns callMashup's
            // result when connected and false when offline.
            case MARK_READ:
                if(isConnectedToInternet()){
                    return callMashup(mashupAction, params);
                }
                break;

            default:

                break;
        }
        // Reached by every fetch action and by an offline MARK_READ.
        return false;
    }

    /**
     * Runs after the superclass has handled the raw result. A null response is treated like an
     * error. Otherwise each action reads its own wrapper object and a status string. On "OK" the
     * list is parsed, shown and persisted, "NOK" toasts the server message and any other status
     * toasts the default error. Whatever the status, the spinner is hidden, the in-progress flag
     * is cleared and persisted, and the last-update label is refreshed.
     */
    @Override
    public void mashupFinishedWithResponse(Object obj) throws MelralorException {

        super.mashupFinishedWithResponse(obj);

        if (response != null) {

            switch (action) {
                case GET_GRADES:

                    try {
                        // getJSONObject throws when the wrapper key is missing. The catch below
                        // then turns that into the default error toast.
                        JSONObject jsonResponse = response.getJSONObject("gradeListByCourseResponse");
                        JSONArray list = null;
                        // If the status cannot be read, this default falls through to the default
                        // switch branch.
                        String status = "ERR";
                        if (jsonResponse != null) {
                            if (jsonResponse.has("list")) {
                                list = jsonResponse.getJSONArray("list");
                            }
                            // A missing status field throws JSONException, so the OK and NOK
                            // branches never run for such a response.
                            status = jsonResponse.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                boolean blockEvaluation = false;
                                // The two evaluation flags are written on every OK response, so a
                                // value from an earlier response never survives.
                                sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                edit = sharedPref.edit();
                                String pending = getStringFromJSON(jsonResponse, "pendingEvaluation", "");
                                String block = getStringFromJSON(jsonResponse, "blockEvaluation", "");
                                // Only "t" in any case counts as true. An absent field gives the
                                // empty default and stores false.
                                if (pending.equalsIgnoreCase("t")) {
                                    edit.putBoolean("pendingEvaluation", true);
                                } else {
                                    edit.putBoolean("pendingEvaluation", false);
                                }
                                if (block.equalsIgnoreCase("t")) {
                                    blockEvaluation = true;
                                    edit.putBoolean("blockEvaluation", true);
                                } else {
                                    edit.putBoolean("blockEvaluation", false);
                                }
                                // commit writes synchronously, so the flags are stored before the
                                // list and alert code below reads them.
                                edit.commit();

                                // Parsing also toggles the empty view of the grades fragment,
                                // based on the parsed size.
                                List<GradesVO> listGrades = getListGrades(list);

                                // The adapter is static and shared, so it is rewritten only when
                                // the visible fragment shows this task's key. Otherwise a reply
                                // for another course would replace the list on screen.
                                if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible) {
                                    GradesListFragment.mAdapter.clear();

                                    // Blocked evaluation: show the empty list instead of the grades
                                    if (blockEvaluation) {
                                        // Passing 0 shows the empty view. This overrides the
                                        // visibility set during parsing, where a non-empty list
                                        // would have hidden it.
                                        FragmentMelralor.setVisibilityEmptyList(GradesListFragment.mEmptyList, 0);
                                    } else {
                                        for (GradesVO gradesVO : listGrades) {
                                            GradesListFragment.mAdapter.add(gradesVO);
                                        }
                                    }

                                    GradesListFragment.mAdapter.notifyDataSetChanged();
                                }
                                // The list is cached even when evaluation is blocked; only the
                                // on-screen adapter is left empty.
                                persistData(listGrades);
                                // This runs on every OK response, whether or not the fragment is
                                // visible for this key.
                                gradesListFragment.showProfessorEvaluationAlert();
                                break;
                            // The server's message is used when present, with the default error
                            // text as the fallback.
                            case "NOK":
                                //Receive an exception error in the mashup
                                String message = getStringFromJSON(jsonResponse, "message", getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            default:
                                //Undefined mashup error
                                showToast(getContext().getString(R.string.defaultError));
                                break;

                        }

                    } catch (JSONException e) {
                        // response was not a JSON Object?
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // These four steps run after success, NOK, unknown status and JSON failure
                    // alike. They are what releases the in-progress flag checked in executeTask.
                    showSwipeRefresh(false);
                    GradesModel.getInstance().setLastRefresh(key, false);
                    // The flag was reset after persistData above had already saved, so a second
                    // save is needed to store false.
                    GradesModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                case GET_ACTIVITIES:

                    try {
                        // Same flow as GET_GRADES with a different wrapper object, and without
                        // evaluation flags or an alert.
                        JSONObject jsonResponse = response.getJSONObject("gradesActivityListResponse");
                        JSONArray list = null;
                        String status = "ERR";
                        if (jsonResponse != null) {
                            if (jsonResponse.has("list")) {
                                list = jsonResponse.getJSONArray("list");
                            }
                            status = jsonResponse.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                List<ActivitiesVO> listActivities = getListActivities(list);
                                // The same key and visibility guard keeps a reply for another key
                                // out of the activities screen.
                                if (GradesProfessorActivitiesListFragment.key.equals(key) && GradesProfessorActivitiesListFragment.isVisible) {
                                    GradesProfessorActivitiesListFragment.mAdapter.clear();
                                    for (ActivitiesVO activitiesVO : listActivities) {
                                        GradesProfessorActivitiesListFragment.mAdapter.add(activitiesVO);
                                    }
                                    GradesProfessorActivitiesListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistDataActivities(listActivities);
                                break;
                            case "NOK":
                                //Receive an exception error in the mashup
                                String message = getStringFromJSON(jsonResponse, "message", getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            default:
                                //Undefined mashup error
                                showToast(getContext().getString(R.string.defaultError));
                                break;

                        }

                    } catch (JSONException e) {
                        // response was not a JSON Object?
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    showSwipeRefresh(false);
                    GradesProfessorActivitiesModel.getInstance().setLastRefresh(key, false);
                    GradesProfessorActivitiesModel.getInstance().persistData();
                    updateLastUpdateActivities();
                    break;
                case GET_STUDENTS:

                    try {
                        // Students response, handled the same way as activities, with its own
                        // model and fragment.
                        JSONObject jsonResponse = response.getJSONObject("gradesStudentListResponse");
                        JSONArray list = null;
                        String status = "ERR";
                        if (jsonResponse != null) {
                            if (jsonResponse.has("list")) {
                                list = jsonResponse.getJSONArray("list");
                            }
                            status = jsonResponse.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                List<StudentsVO> listStudents = getListStudents(list);
                                if (GradesProfessorStudentsListFragment.key.equals(key) && GradesProfessorStudentsListFragment.isVisible) {
                                    GradesProfessorStudentsListFragment.mAdapter.clear();
                                    for (StudentsVO studentsVO : listStudents) {
                                        GradesProfessorStudentsListFragment.mAdapter.add(studentsVO);
                                    }
                                    GradesProfessorStudentsListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistDataStudents(listStudents);
                                break;
                            case "NOK":
                                //Receive an exception error in the mashup
                                String message = getStringFromJSON(jsonResponse, "message", getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            default:
                                //Undefined mashup error
                                showToast(getContext().getString(R.string.defaultError));
                                break;

                        }

                    } catch (JSONException e) {
                        // response was not a JSON Object?
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    GradesProfessorStudentsModel.getInstance().setLastRefresh(key, false);
                    GradesProfessorStudentsModel.getInstance().persistData();
                    updateLastUpdateStudents();
                    break;
                case GET_GRADES_BY_ACT:

                    try {
                        // Grades-per-activity response, handled the same way with its own model
                        // and fragment.
                        JSONObject jsonResponse = response.getJSONObject("gradeListByActivityResponse");
                        JSONArray list = null;
                        String status = "ERR";
                        if (jsonResponse != null) {
                            if (jsonResponse.has("list")) {
                                list = jsonResponse.getJSONArray("list");
                            }
                            status = jsonResponse.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                List<GradesByActivityVO> listGradesByActivity = getListGradesByActivity(list);
                                if (GradesProfessorGradesByActivityListFragment.key.equals(key) && GradesProfessorGradesByActivityListFragment.isVisible) {
                                    GradesProfessorGradesByActivityListFragment.mAdapter.clear();
                                    for (GradesByActivityVO byActivityVO : listGradesByActivity) {
                                        GradesProfessorGradesByActivityListFragment.mAdapter.add(byActivityVO);
                                    }
                                    GradesProfessorGradesByActivityListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistDataGradesByActivity(listGradesByActivity);
                                break;
                            case "NOK":
                                //Receive an exception error in the mashup
                                String message = getStringFromJSON(jsonResponse, "message", getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            default:
                                //Undefined mashup error
                                showToast(getContext().getString(R.string.defaultError));
                                break;

                        }

                    } catch (JSONException e) {
                        // response was not a JSON Object?
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    GradesProfessorGradesByActivityModel.getInstance().setLastRefresh(key, false);
                    GradesProfessorGradesByActivityModel.getInstance().persistData();
                    updateLastUpdateGradesByActivity();
                    break;
                case GET_GRADES_BY_STU:

                    try {
                        // Reads the same wrapper object name as GET_GRADES, but parses it into the
                        // grades-per-student model.
                        JSONObject jsonResponse = response.getJSONObject("gradeListByCourseResponse");
                        JSONArray list = null;
                        String status = "ERR";
                        if (jsonResponse != null) {
                            if (jsonResponse.has("list")) {
                                list = jsonResponse.getJSONArray("list");
                            }
                            status = jsonResponse.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                List<GradesVO> listGradesByStudent = getListGradesByStudent(list);
                                if (GradesProfessorGradesByStudentListFragment.key.equals(key) && GradesProfessorGradesByStudentListFragment.isVisible) {
                                    GradesProfessorGradesByStudentListFragment.mAdapter.clear();
                                    for (GradesVO vo : listGradesByStudent) {
                                        GradesProfessorGradesByStudentListFragment.mAdapter.add(vo);
                                    }
                                    GradesProfessorGradesByStudentListFragment.mAdapter.notifyDataSetChanged();
                                    persistDataGradesByStudent(listGradesByStudent);
                                }
                                break;
                            case "NOK":
                                //Receive an exception error in the mashup
                                String message = getStringFromJSON(jsonResponse, "message", getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            default:
                                //Undefined mashup error
                                showToast(getContext().getString(R.string.defaultError));
                                break;

                        }

                    } catch (JSONException e) {
                        // response was not a JSON Object?
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    GradesProfessorGradesByStudentModel.getInstance().setLastRefresh(key, false);
                    GradesProfessorGradesByStudentModel.getInstance().persistData();
                    updateLastUpdateGradesByStudent();
                    break;

                default:
                    break;
            }

        } else {
            // A null response still has to release the in-progress flag, or every later
            // executeTask for this key would only show the spinner.
            endRefresh();
        }

    }

    /**
     * Without clearing the flag here, the key would stay marked as refreshing, and no later
     * executeTask could send a request.
     */
    @Override
    public void mashupFinishedWithError(Object obj) throws MelralorException {
        super.mashupFinishedWithError(obj);

        //Undefined mashup error
        endRefresh();

    }

    /**
     * A network failure is handled exactly like a mashup error: spinner off and in-progress flag
     * cleared and persisted.
     */
    @Override
    public void mashupNetworkError(Object obj) throws MelralorException {
        super.mashupNetworkError(obj);
        //Network error
        endRefresh();
    }

    /** Hides the spinner and clears the refreshing flag of the list this call loaded. */
    private void endRefresh() {
        showSwipeRefresh(false);
        // Only the model for the action that started this request is reset. MARK_READ matches no
        // branch, and only the spinner call runs for it.
        if (Action.GET_GRADES.equals(action)) {
            GradesModel.getInstance().setLastRefresh(key, false);
            GradesModel.getInstance().persistData();
        } else if (Action.GET_ACTIVITIES.equals(action)) {
            GradesProfessorActivitiesModel.getInstance().setLastRefresh(key, false);
            GradesProfessorActivitiesModel.getInstance().persistData();
        } else if (Action.GET_STUDENTS.equals(action)) {
            GradesProfessorStudentsModel.getInstance().setLastRefresh(key, false);
            GradesProfessorStudentsModel.getInstance().persistData();
        } else if (Action.GET_GRADES_BY_ACT.equals(action)) {
            GradesProfessorGradesByActivityModel.getInstance().setLastRefresh(key, false);
            GradesProfessorGradesByActivityModel.getInstance().persistData();
        } else if (Action.GET_GRADES_BY_STU.equals(action)) {
            GradesProfessorGradesByStudentModel.getInstance().setLastRefresh(key, false);
            GradesProfessorGradesByStudentModel.getInstance().persistData();
        }
    }

    /**
     * Builds one GradesVO per array element, in array order, and returns an empty list for a null
     * array. In both cases the size goes to the empty-view toggle, so 0 shows the empty view. For
     * example, an array of three objects gives three VOs.
     */
    private List<GradesVO> getListGrades(JSONArray list) {
        List<GradesVO> listGrades = new ArrayList<>();

        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                GradesVO vo = new GradesVO();
                // If an element is not an object, item stays null and the VO is still built with
                // whatever getStringFromJSON returns for a null object. The list length therefore
                // always equals the array length.
                JSONObject item = null;
                try {
                    item = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // "-" is shown when an item has no grade, and gradeColor falls back to black.
                vo.setGrade(getStringFromJSON(item, "grade", "-"));
                vo.setGradeName(getStringFromJSON(item, "gradeName", ""));
                vo.setCourseId(getStringFromJSON(item, "courseId", ""));
                vo.setGradeColor(getStringFromJSON(item, "gradeColor", "#000000"));
                vo.setCellId(getStringFromJSON(item, "cellId", ""));
                listGrades.add(vo);
            }
        }
        // The fragment check happens inside the update method, so parsing is safe to call while
        // another screen is visible.
        updateVisibilityListGrades(listGrades.size());

        return listGrades;
    }

    /**
     * Same per-element parsing as the grades list. A missing cellId defaults to "component".
     */
    private List<ActivitiesVO> getListActivities(JSONArray list) {
        List<ActivitiesVO> listActivities = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                ActivitiesVO vo = new ActivitiesVO();
                JSONObject item = null;
                try {
                    item = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                vo.setActivityId(getStringFromJSON(item, "activityId", ""));
                vo.setActivityName(getStringFromJSON(item, "activityName", ""));
                vo.setCellId(getStringFromJSON(item, "cellId", "component"));
                listActivities.add(vo);
            }
        }
        updateVisibilityListActivities(listActivities.size());

        return listActivities;
    }

    /**
     * Each student takes its display name from userFullName and its picture from imageURLSmall.
     * Missing fields become empty strings.
     */
    private List<StudentsVO> getListStudents(JSONArray list) {
        List<StudentsVO> listStudents = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                StudentsVO vo = new StudentsVO();
                JSONObject item = null;
                try {
                    item = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                vo.setStudentId(getStringFromJSON(item, "studentId", ""));
                vo.setStudentName(getStringFromJSON(item, "userFullName", ""));
                vo.setUrl(getStringFromJSON(item, "imageURLSmall", ""));
                vo.setCareerId(getStringFromJSON(item, "careerId", ""));
                listStudents.add(vo);
            }
        }

        updateVisibilityListStudent(listStudents.size());

        return listStudents;

    }


    /**
     * One VO per element, with every missing field as an empty string, including the color.
     */
    private List<GradesByActivityVO> getListGradesByActivity(JSONArray list) {
        List<GradesByActivityVO> listGrades = new ArrayList<>();

        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                GradesByActivityVO vo = new GradesByActivityVO();
                JSONObject item = null;
                try {
                    item = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                vo.setImageUrlSmall(getStringFromJSON(item, "imageURLSmall", ""));
                vo.setStudentFullName(getStringFromJSON(item, "studentFullName", ""));
                vo.setGrade(getStringFromJSON(item, "grade", ""));
                vo.setGradeColor(getStringFromJSON(item, "gradeColor", ""));

                listGrades.add(vo);
            }
        }

        updateVisibilityListByActivity(listGrades.size());

        return listGrades;

    }

    /**
     * Same fields as the course grades list, but a missing gradeColor becomes an empty string
     * rather than black.
     */
    private List<GradesVO> getListGradesByStudent(JSONArray list) {
        List<GradesVO> listGrades = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                GradesVO vo = new GradesVO();
                JSONObject item = null;
                try {
                    item = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                vo.setGrade(getStringFromJSON(item, "grade", "-"));
                vo.setGradeName(getStringFromJSON(item, "gradeName", ""));
                vo.setCourseId(getStringFromJSON(item, "courseId", ""));
                vo.setGradeColor(getStringFromJSON(item, "gradeColor", ""));
                vo.setCellId(getStringFromJSON(item, "cellId", ""));

                listGrades.add(vo);

            }
        }

        updateVisibilityListByStudent(listGrades.size());

        return listGrades;

    }

    /**
     * Like the other four visibility methods, this one acts only when its fragment is visible and
     * its static key equals this task's key.
     */
    private void updateVisibilityListGrades(int listSize) {
        if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(GradesListFragment.mEmptyList, listSize);
        }
    }

    private void updateVisibilityListActivities(int listSize) {
        if (GradesProfessorActivitiesListFragment.key.equals(key) && GradesProfessorActivitiesListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(GradesProfessorActivitiesListFragment.mEmptyList, listSize);
        }
    }

    private void updateVisibilityListStudent(int listSize) {
        if (GradesProfessorStudentsListFragment.key.equals(key) && GradesProfessorStudentsListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(GradesProfessorStudentsListFragment.mEmptyList, listSize);
        }
    }

    private void updateVisibilityListByActivity(int listSize) {
        if (GradesProfessorGradesByActivityListFragment.key.equals(key) && GradesProfessorGradesByActivityListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(GradesProfessorGradesByActivityListFragment.mEmptyList, listSize);
        }
    }

    private void updateVisibilityListByStudent(int listSize) {
        if (GradesProfessorGradesByStudentListFragment.key.equals(key) && GradesProfessorGradesByStudentListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(GradesProfessorGradesByStudentListFragment.mEmptyList, listSize);
        }
    }

    /**
     * Reads the timestamp back from the model for this key and shows it in the fragment's action
     * bar. It runs only when that fragment shows this key.
     */
    private void updateLastUpdate() {

        if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(GradesModel.getInstance().getLastUpdate(key), GradesListFragment.mActionBar);
        }
    }

    private void updateLastUpdateActivities() {

        if (GradesProfessorActivitiesListFragment.key.equals(key) && GradesProfessorActivitiesListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(GradesProfessorActivitiesModel.getInstance().getLastUpdate(key), GradesProfessorActivitiesListFragment.mActionBar);
        }
    }

    private void updateLastUpdateStudents() {

        if (GradesProfessorStudentsListFragment.key.equals(key) && GradesProfessorStudentsListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(GradesProfessorStudentsModel.getInstance().getLastUpdate(key), GradesProfessorStudentsListFragment.mActionBar);
        }
    }

    private void updateLastUpdateGradesByActivity() {

        if (GradesProfessorGradesByActivityListFragment.key.equals(key) && GradesProfessorGradesByActivityListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(GradesProfessorGradesByActivityModel.getInstance().getLastUpdate(key), GradesProfessorGradesByActivityListFragment.mActionBar);
        }
    }

    private void updateLastUpdateGradesByStudent() {

        if (GradesProfessorGradesByStudentListFragment.key.equals(key) && GradesProfessorGradesByStudentListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(GradesProfessorGradesByStudentModel.getInstance().getLastUpdate(key), GradesProfessorGradesByStudentListFragment.mActionBar);
        }
    }

    /**
     * Picks the fragment from the current action and changes its spinner only when that fragment
     * shows this key, is visible and has a layout. Other actions, such as MARK_READ, touch no
     * spinner.
     */
    private void showSwipeRefresh(boolean status) {
        if (Action.GET_GRADES == action) {
            if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible && GradesListFragment.mSwipeRefreshLayout != null) {
                GradesListFragment.mSwipeRefreshLayout.setRefreshing(status);
            }
        } else if (Action.GET_ACTIVITIES == action) {
            if (GradesProfessorActivitiesListFragment.key.equals(key) && GradesProfessorActivitiesListFragment.isVisible && GradesProfessorActivitiesListFragment.mSwipeRefreshLayout != null) {
                GradesProfessorActivitiesListFragment.mSwipeRefreshLayout.setRefreshing(status);
            }
        } else if (Action.GET_STUDENTS == action) {
            if (GradesProfessorStudentsListFragment.key.equals(key) && GradesProfessorStudentsListFragment.isVisible && GradesProfessorStudentsListFragment.mSwipeRefreshLayout != null) {
                GradesProfessorStudentsListFragment.mSwipeRefreshLayout.setRefreshing(status);
            }
        } else if (Action.GET_GRADES_BY_ACT == action) {
            if (GradesProfessorGradesByActivityListFragment.key.equals(key) && GradesProfessorGradesByActivityListFragment.isVisible && GradesProfessorGradesByActivityListFragment.mSwipeRefreshLayout != null) {
                GradesProfessorGradesByActivityListFragment.mSwipeRefreshLayout.setRefreshing(status);
            }
        } else if (Action.GET_GRADES_BY_STU == action) {
            if (GradesProfessorGradesByStudentListFragment.key.equals(key) && GradesProfessorGradesByStudentListFragment.isVisible && GradesProfessorGradesByStudentListFragment.mSwipeRefreshLayout != null) {
                GradesProfessorGradesByStudentListFragment.mSwipeRefreshLayout.setRefreshing(status);
            }
        }
    }

    /**
     * The list replaces the cached one for this key and the model is saved at once.
     */
    private void persistData(List<GradesVO> gradesVOList) {
        GradesModel.getInstance().setGradesList(key, gradesVOList);
        GradesModel.getInstance().persistData();
    }

    private void persistDataActivities(List<ActivitiesVO> activitiesVOList) {
        GradesProfessorActivitiesModel.getInstance().setActivitiesList(key, activitiesVOList);
        GradesProfessorActivitiesModel.getInstance().persistData();
    }

    private void persistDataStudents(List<StudentsVO> studentsVOList) {
        GradesProfessorStudentsModel.getInstance().setStudentsList(key, studentsVOList);
        GradesProfessorStudentsModel.getInstance().persistData();
    }

    private void persistDataGradesByActivity(List<GradesByActivityVO> gradesByActivityVOList) {
        GradesProfessorGradesByActivityModel.getInstance().setActivityList(key, gradesByActivityVOList);
        GradesProfessorGradesByActivityModel.getInstance().persistData();
    }

    private void persistDataGradesByStudent(List<GradesVO> gradesVOList) {
        GradesProfessorGradesByStudentModel.getInstance().setStudentList(key, gradesVOList);
        GradesProfessorGradesByStudentModel.getInstance().persistData();
    }

    /**
     * Changes only the in-memory flag, which is persisted later by the completion or error path.
     */
    private void updateIsRefresh(boolean status) {
        GradesModel.getInstance().setLastRefresh(key, status);
    }

    private void updateActivitiesIsRefresh(boolean status) {
        GradesProfessorActivitiesModel.getInstance().setLastRefresh(key, status);
    }

    private void updateStudentsIsRefresh(boolean status) {
        GradesProfessorStudentsModel.getInstance().setLastRefresh(key, status);
    }

    private void updateGradesByActivityIsRefresh(boolean status) {
        GradesProfessorGradesByActivityModel.getInstance().setLastRefresh(key, status);
    }

    private void updateGradesByStudentIsRefresh(boolean status) {
        GradesProfessorGradesByStudentModel.getInstance().setLastRefresh(key, status);
    }

    /**
     * Must be called before executeTask, since every model lookup and fragment comparison uses
     * this value.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read in executeTask, both for the staleness bypass and for showError, so it must be set
     * before that call.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Needed before a GET_GRADES response arrives, because the OK branch calls this fragment.
     */
    public void setGradesListFragment(GradesListFragment gradesListFragment) {
        this.gradesListFragment = gradesListFragment;
    }
}
