/*
 * Fetches schedule data and applies it to the screens for four actions: list schedules
 * (GET_SCHEDULE_DASH and GET_SCHEDULE_COURSE), the grid schedule, the student schedule, and
 * accepting a schedule. A caller sets the key, the forceRefresh flag and, for acceptance, the
 * progress dialog and fragment, then calls executeTask. executeTask reads ScheduleModel or
 * ScheduleStudentModel to decide whether to start a mashup call, and marks the key as refreshing
 * when it does. The inherited callbacks parse the JSON response into value objects, store them in
 * the model under the same key, and push them into whichever static screen state
 * (ScheduleListFragment or ScheduleGridActivity) shows that key. On completion, failure or network
 * error of a fetch, the callbacks hide the spinner and clear the key's refreshing flag, which lets
 * a later executeTask call go through again.
 */
package com.melralor.mooestroaiep.schedule;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.schedule.model.DayVO;
import com.melralor.mooestroaiep.schedule.model.ModuleVO;
import com.melralor.mooestroaiep.schedule.model.ScheduleModel;
import com.melralor.mooestroaiep.schedule.model.ScheduleStudentModel;
import com.melralor.mooestroaiep.schedule.model.ScheduleStudentVO;
import com.melralor.mooestroaiep.schedule.model.ScheduleVO;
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

public class ScheduleTask extends MelralorTask{

    /**
     * Action of the current run, stored by executeTask and read by every callback and helper to
     * choose the model, JSON root and screen.
     */
    private Action action;
    /**
     * Model key the data is stored and refreshed under; it must be set with setKey before
     * executeTask, since every model lookup and every screen match compares against it.
     */
    private String key;
    /**
     * When true, executeTask calls the mashup even if isTimeToRefresh says the stored data is
     * still recent, and showError is switched on for the call.
     */
    private boolean forceRefresh;
    private ScheduleListFragment scheduleListFragment;
    /**
     * Handed to the inherited dialog field, and only for ACCEPT_SCHEDULE.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Must be a ScheduleAcceptFragment by the time an ACCEPT_SCHEDULE response returns OK, because
     * that branch casts it.
     */
    private Fragment fragment;

    public ScheduleTask(Context context) {
        super(context);
    }

    /**
     * execute the task after validate the data to request
     */
    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> params) {
        // Stored first because showSwipeRefresh, called just below, and every later callback
        // branch on it.
        this.action = action;

        //should show a message if there is an error with the mashup call
        showError = this.forceRefresh;

        switch (action) {
            case GET_SCHEDULE_DASH :
            case GET_SCHEDULE_COURSE :
                // A true refresh flag means a call for this key was started and no callback has
                // cleared the flag since, so no second call is made and the spinner is only kept
                // on.
                Date lastUpdate = ScheduleModel.getInstance().getLastUpdate(key);
                boolean isLastRefresh = ScheduleModel.getInstance().getLastRefresh(key);

                if(isLastRefresh) {
                    showSwipeRefresh(true);
                    break;
                }

                // A new call is made only when isTimeToRefresh accepts the stored time or the
                // caller forced it; otherwise the spinner is left as it is. When callMashup
                // reports that it started, the spinner turns on and the flag is set that blocks
                // further calls until a callback clears it.
                if(this.isTimeToRefresh(lastUpdate) || this.forceRefresh) {
                    if (callMashup(mashupName, params)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case GET_SCHEDULE_GRID :
                // Same refresh gate as the list actions, read from the same ScheduleModel, but the
                // grid adds a step before the call.
                Date lastUpdateGrid = ScheduleModel.getInstance().getLastUpdate(key);
                boolean isLastRefreshGrid = ScheduleModel.getInstance().getLastRefresh(key);
                if(isLastRefreshGrid) {
                    showSwipeRefresh(true);
                    break;
                }

                if(this.isTimeToRefresh(lastUpdateGrid) || this.forceRefresh) {
                    // Existing grid data for the key is flagged "F" and saved before the new call,
                    // so the stored copy carries that flag while the response is pending.
                    if (ScheduleModel.getInstance().getData(key) != null) {
                        ScheduleModel.getInstance().setDataFlag(key, "F");
                        ScheduleModel.getInstance().persistData();
                    }

                    if (callMashup(mashupName, params)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                } else {
                    // Unlike the list and student actions, the grid turns the spinner off when no
                    // refresh is due.
                    showSwipeRefresh(false);
                }
                break;
            case GET_SCHEDULE_STUDENT :
                // Same gate as the list actions, but read from ScheduleStudentModel, whose flag
                // updateIsRefreshStudent sets.
                Date lastUpdateStudent = ScheduleStudentModel.getInstance().getLastUpdate(key);
                boolean isLastRefreshStudent = ScheduleStudentModel.getInstance().getLastRefresh(key);

                if(isLastRefreshStudent) {
                    showSwipeRefresh(true);
                    break;
                }

                if(this.isTimeToRefresh(lastUpdateStudent) || this.forceRefresh) {
                    if (callMashup(mashupName, params)) {
                        showSwipeRefresh(true);
                        updateIsRefreshStudent(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case ACCEPT_SCHEDULE :
                // Acceptance skips the refresh gate and spinner; it passes the progress dialog to
                // the inherited dialog field and ignores whether callMashup started.
                dialog = mProgressDialog;

                callMashup(mashupName, params);
                break;
        };

        // The result is false on every path, whether or not a call was started.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        // super runs first and fills the inherited response field that the rest of this method
        // reads.
        super.mashupFinishedWithResponse(response);

        // With no response, a fetch action hides the spinner and clears its model's refresh flag
        // so the key is not left blocked; ACCEPT_SCHEDULE simply returns.
        if(this.response == null) {
            showSwipeRefresh(false);
            if(Action.GET_SCHEDULE_DASH == action || Action.GET_SCHEDULE_COURSE == action || Action.GET_SCHEDULE_GRID == action) {
                ScheduleModel.getInstance().setLastRefresh(this.key, false);
                ScheduleModel.getInstance().persistData();
            } else if(Action.GET_SCHEDULE_STUDENT == action) {
                ScheduleStudentModel.getInstance().setLastRefresh(this.key, false);
                ScheduleStudentModel.getInstance().persistData();
            }
            return;
        }

        JSONObject scheduleResult = null;
        JSONArray arrayList = null;
        JSONArray arrayDays = null;
        JSONArray arrayModules = null;

        // Stays "ERR" unless a status is read, so a result object that is not found falls to the
        // default error toast.
        String status = "ERR";

        switch (action) {
            case GET_SCHEDULE_DASH:
            case GET_SCHEDULE_COURSE:
                try {
                    // org.json getJSONObject, getJSONArray and getString throw JSONException when
                    // a key is absent, and the catch below turns that into the default error
                    // toast.
                    scheduleResult = this.response.getJSONObject("scheduleResponse");
                    if(scheduleResult != null){
                        if(scheduleResult.has("list")) {
                            arrayList = scheduleResult.getJSONArray("list");
                        }

                        status = scheduleResult.getString("status");
                    }

                    // OK stores and shows the list; NOK shows the response's "message" text,
                    // passing the default error text as fallback; any other status shows the
                    // default error.
                    switch(status) {
                        case "OK" :
                            List<ScheduleVO> scheduleList = getListSchedule(arrayList);
                            // The ungrouped list is what gets stored; the grouped copy built next
                            // is only used to fill the adapter.
                            persistData(scheduleList);

                            List<ScheduleVO> listScheduleGrouped = ScheduleModel.getInstance().getScheduleGroupedList(key, scheduleList, null);
                            // The adapter is replaced only when the list screen is visible and
                            // showing this same key, so a response for another key does not
                            // overwrite what it displays.
                            if(ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                                ScheduleListFragment.mAdapter.clear();
                                for(ScheduleVO scheduleVO : listScheduleGrouped) {
                                    ScheduleListFragment.mAdapter.add(scheduleVO);
                                }

                                ScheduleListFragment.mAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "NOK" :
                            showToast(getStringFromJSON(scheduleResult, "message", getContext().getString(R.string.defaultError)));
                            break;
                        case "ERR" :
                        default :
                            showToast(getContext().getString(R.string.defaultError));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }

                // Runs for OK, NOK, ERR and JSON failures alike, so the spinner is hidden and the
                // refresh flag cleared whatever the status was.
                showSwipeRefresh(false);
                ScheduleModel.getInstance().setLastRefresh(this.key, false);
                ScheduleModel.getInstance().persistData();
                // Called after the model is saved; it reads the stored update time back from the
                // model.
                updateLastUpdate();
                break;
            case GET_SCHEDULE_GRID:
                try {
                    scheduleResult = this.response.getJSONObject("scheduleResponse");
                    if(scheduleResult != null){
                        if(scheduleResult.has("list")) {
                            arrayList = scheduleResult.getJSONArray("list");
                        }

                        if(scheduleResult.has("days")) {
                            arrayDays = scheduleResult.getJSONArray("days");
                        }

                        if(scheduleResult.has("modules")) {
                            arrayModules = scheduleResult.getJSONArray("modules");
                        }

                        status = scheduleResult.getString("status");
                    }

                    switch(status) {
                        case "OK" :
                            // The grouped list is only used when the list screen, not the grid
                            // screen, shows this key.
                            List<ScheduleVO> scheduleList = getListSchedule(arrayList);
                            List<ScheduleVO> listScheduleGrouped = ScheduleModel.getInstance().getScheduleGroupedList(key, scheduleList, null);
                            List<DayVO> dayList = getDayList(arrayDays);
                            List<ModuleVO> moduleList = getModuleList(arrayModules);
                            // Confirmation texts from the response, each with a fallback:
                            // "confirm" defaults to "F" and the others to string resources.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("confirm", getStringFromJSON(scheduleResult, "confirm", "F"));
                            map.put("confirmAlertTitle", getStringFromJSON(scheduleResult, "confirmAlertTitle", context.getString(R.string.schedule_info_alert_title)));
                            map.put("confirmAlertDesc", getStringFromJSON(scheduleResult, "confirmAlertDesc", context.getString(R.string.schedule_info_alert_desc)));
                            map.put("confirmMessageSchedule", getStringFromJSON(scheduleResult, "confirmMessageSchedule", context.getString(R.string.schedule_info_message_schedule)));
                            map.put("confirmAcceptedSchedule", getStringFromJSON(scheduleResult, "confirmAcceptedSchedule", context.getString(R.string.schedule_info_accept_schedule)));
                            map.put("confirmNotAcceptedSchedule", getStringFromJSON(scheduleResult, "confirmNotAcceptedSchedule", context.getString(R.string.schedule_info_not_accept_schedule)));

                            // persistGridData only sets the data; the persistData call after this
                            // switch writes it to storage.
                            persistGridData(scheduleList, dayList, moduleList, map);

                            // The grid is rebuilt, days first and then the table, when the grid
                            // screen shows this key; otherwise a visible list screen for this key
                            // is refilled with the grouped rows.
                            if(ScheduleGridActivity.key.equals(key) && ScheduleGridActivity.isVisible) {
                                if(ScheduleGridActivity.isVisible) {
                                    ScheduleGridActivity.buildTableDays(dayList);
                                    ScheduleGridActivity.buildTable(moduleList, scheduleList, dayList);
                                }
                            } else {
                                if (ScheduleListFragment.isVisible && ScheduleListFragment.key.equals(key)) {
                                    ScheduleListFragment.mAdapter.clear();
                                    for (ScheduleVO scheduleVO : listScheduleGrouped) {
                                        ScheduleListFragment.mAdapter.add(scheduleVO);
                                    }
                                }
                            }
                            break;
                        case "NOK" :
                            showToast(getStringFromJSON(scheduleResult, "message", getContext().getString(R.string.defaultError)));
                            break;
                        case "ERR" :
                        default :
                            showToast(getContext().getString(R.string.defaultError));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }
                // Same reset as the list actions, and it also saves the grid data set above.
                showSwipeRefresh(false);
                ScheduleModel.getInstance().setLastRefresh(this.key, false);
                ScheduleModel.getInstance().persistData();
                updateLastUpdate();
                break;
            case GET_SCHEDULE_STUDENT:
                try {
                    // Student results sit under a different root object, with rows in a "schedule"
                    // array.
                    scheduleResult = this.response.getJSONObject("attentionScheduleClient");
                    if(scheduleResult != null){
                        if(scheduleResult.has("schedule")) {
                            arrayList = scheduleResult.getJSONArray("schedule");
                        }

                        status = scheduleResult.getString("status");
                    }

                    switch(status) {
                        case "OK" :
                            List<ScheduleStudentVO> scheduleList = getListScheduleStudent(arrayList);
                            persistDataStudent(scheduleList);

                            // Student rows go into the second adapter, mAdapter1, ungrouped, and
                            // only when the list screen shows this key.
                            if(ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                                ScheduleListFragment.mAdapter1.clear();
                                for(ScheduleStudentVO scheduleVO : scheduleList) {
                                    ScheduleListFragment.mAdapter1.add(scheduleVO);
                                }

                                ScheduleListFragment.mAdapter1.notifyDataSetChanged();
                            }
                            break;
                        case "NOK" :
                            // showError is forced on here, whatever forceRefresh set in
                            // executeTask.
                            showError = true;
                            showToast(getStringFromJSON(scheduleResult, "message", getContext().getString(R.string.defaultError)));
                            break;
                        case "ERR" :
                        default :
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }

                showSwipeRefresh(false);
                // The refresh flag is cleared in ScheduleStudentModel, the model executeTask
                // checked for this action.
                ScheduleStudentModel.getInstance().setLastRefresh(this.key, false);
                ScheduleStudentModel.getInstance().persistData();
                updateLastUpdate();
                break;
            case ACCEPT_SCHEDULE:
                try {
                    // Acceptance reads only a status; there is no list to parse, and no spinner or
                    // refresh flag is touched on this path.
                    scheduleResult = this.response.getJSONObject("responseScheduleAcceptClient");
                    if (scheduleResult != null) {
                        status = scheduleResult.getString("status");
                    }

                    switch (status) {
                        case "OK":
                            // On OK the key's data flag is set to "F" and saved, then the accept
                            // fragment reloads its screen with null and 200; a fragment of any
                            // other type would throw ClassCastException at the cast.
                            ScheduleModel.getInstance().setDataFlag(this.key, "F");
                            ScheduleModel.getInstance().persistData();
                            ((ScheduleAcceptFragment) fragment).loadInfoScreen(null, 200);

                            break;
                        case "NOK" :
                            showToast(getStringFromJSON(scheduleResult, "message", getContext().getString(R.string.defaultError)));
                            break;
                        case "ERR" :
                        default :
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object errorResult) throws MelralorException {
        // super runs first, then the spinner is hidden and the flag cleared so the key can be
        // fetched again.
        super.mashupFinishedWithError(errorResult);
        showSwipeRefresh(false);
        // Only the three ScheduleModel actions reset that model; any other action, ACCEPT_SCHEDULE
        // included, resets the flag in ScheduleStudentModel.
        if(Action.GET_SCHEDULE_DASH == action || Action.GET_SCHEDULE_COURSE == action || Action.GET_SCHEDULE_GRID == action) {
            ScheduleModel.getInstance().setLastRefresh(this.key, false);
            ScheduleModel.getInstance().persistData();
        } else {
            ScheduleStudentModel.getInstance().setLastRefresh(this.key, false);
            ScheduleStudentModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupNetworkError(Object networkError) throws MelralorException {
        // Same reset as mashupFinishedWithError, so a network failure also unblocks the key.
        super.mashupNetworkError(networkError);
        showSwipeRefresh(false);
        if(Action.GET_SCHEDULE_DASH == action || Action.GET_SCHEDULE_COURSE == action || Action.GET_SCHEDULE_GRID == action) {
            ScheduleModel.getInstance().setLastRefresh(this.key, false);
            ScheduleModel.getInstance().persistData();
        } else {
            ScheduleStudentModel.getInstance().setLastRefresh(this.key, false);
            ScheduleStudentModel.getInstance().persistData();
        }
    }

    /**
     * obtain the scheduleVO array list from JSONArray
     */
    private List<ScheduleVO> getListSchedule(JSONArray jsonArray) {
        // Builds one ScheduleVO per array element, reading each field with an empty-string
        // default; a null or empty array gives an empty list. An element that is not an object
        // leaves row null, and row is still handed to getStringFromJSON.
        List<ScheduleVO> list = new ArrayList<>();

        if(jsonArray != null && jsonArray.length() > 0 ) {
            for(int i = 0; i < jsonArray.length(); i++) {
                ScheduleVO mScheduleVO = new ScheduleVO();
                JSONObject row = null;
                try {
                    row = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mScheduleVO.setStartTime(this.getStringFromJSON(row, "startTime", ""));
                mScheduleVO.setClassroom(this.getStringFromJSON(row, "classroom", ""));
                mScheduleVO.setDay(this.getStringFromJSON(row, "day", ""));
                mScheduleVO.setModuleId(this.getStringFromJSON(row, "moduleId", ""));
                mScheduleVO.setEndTime(getStringFromJSON(row, "endTime", ""));
                mScheduleVO.setClassroomType(this.getStringFromJSON(row, "classroomType", ""));
                mScheduleVO.setCourseCode(this.getStringFromJSON(row, "courseCode", ""));
                // The JSON keys "sCourseCode" and "sMessage" feed setScourseCode and setSmessage
                // as named.
                mScheduleVO.setScourseCode(this.getStringFromJSON(row, "sCourseCode", ""));
                mScheduleVO.setSmessage(this.getStringFromJSON(row, "sMessage", ""));
                mScheduleVO.setCourseName(this.getStringFromJSON(row, "courseName", ""));
                mScheduleVO.setProfessor(this.getStringFromJSON(row, "professor", ""));
                mScheduleVO.setCampus(this.getStringFromJSON(row, "campus", ""));
                mScheduleVO.setRow(this.getStringFromJSON(row, "row", ""));
                mScheduleVO.setColumn(this.getStringFromJSON(row, "column", ""));
                mScheduleVO.setNote(this.getStringFromJSON(row, "note", ""));
                // Every row gets the same level, TOTAL_GROUPED - 1.
                mScheduleVO.setLevel(ScheduleConstants.TOTAL_GROUPED - 1);
                mScheduleVO.setCellId(this.getStringFromJSON(row, "cellId", ""));

                list.add(mScheduleVO);
            }
        }

        // Also passes the row count to the empty-list view of the screen matching the current
        // action, including the grid action, which calls this method too.
        this.updateVisibilityList(list.size());
        return list;
    }


    /**
     * obtain the DayVO array list from JSONArray
     */
    private List<DayVO> getDayList(JSONArray jsonArray) {
        // Maps each element to a DayVO holding cellId and name; unlike getListSchedule it does not
        // touch the empty-list view.
        List<DayVO> list = new ArrayList<>();

        if(jsonArray != null && jsonArray.length() > 0 ) {
            for(int i = 0; i < jsonArray.length(); i++) {
                DayVO mDayVO = new DayVO();
                JSONObject row = null;
                try {
                    row = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mDayVO.setCellId(this.getStringFromJSON(row, "cellId", ""));
                mDayVO.setName(this.getStringFromJSON(row, "name", ""));

                list.add(mDayVO);
            }
        }

        return list;
    }

    /**
     * obtain the ModuleVO array list from JSONArray
     */
    private List<ModuleVO> getModuleList(JSONArray jsonArray) {
        // Same pattern as getDayList, producing ModuleVO rows with cellId and name.
        List<ModuleVO> list = new ArrayList<>();

        if(jsonArray != null && jsonArray.length() > 0 ) {
            for(int i = 0; i < jsonArray.length(); i++) {
                ModuleVO mModuleVO = new ModuleVO();
                JSONObject row = null;
                try {
                    row = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mModuleVO.setCellId(this.getStringFromJSON(row, "cellId", ""));
                mModuleVO.setName(this.getStringFromJSON(row, "name", ""));

                list.add(mModuleVO);
            }
        }

        return list;
    }


    /**
     * obtain the ScheduleStudentVO array list from JSONArray
     */
    private List<ScheduleStudentVO> getListScheduleStudent(JSONArray jsonArray) {
        // Same pattern as getListSchedule, but reads the student field names as they appear in the
        // JSON, for example "hora_inicio" into setStartTime and "sede" into setCampus.
        List<ScheduleStudentVO> list = new ArrayList<>();

        if(jsonArray != null && jsonArray.length() > 0 ) {
            for(int i = 0; i < jsonArray.length(); i++) {
                ScheduleStudentVO mScheduleStudentVO = new ScheduleStudentVO();
                JSONObject row = null;
                try {
                    row = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mScheduleStudentVO.setCellId(this.getStringFromJSON(row, "cellId", ""));
                mScheduleStudentVO.setName(this.getStringFromJSON(row, "name", ""));
                mScheduleStudentVO.setAttentaion(this.getStringFromJSON(row, "lugar_atencion", ""));
                mScheduleStudentVO.setStartTime(this.getStringFromJSON(row, "hora_inicio", ""));
                mScheduleStudentVO.setDay(this.getStringFromJSON(row, "dia", ""));
                mScheduleStudentVO.setEndTime(this.getStringFromJSON(row, "hora_termino", ""));
                mScheduleStudentVO.setCampus(this.getStringFromJSON(row, "sede", ""));
                // Level is picked from cellId: " day " trims to "day" and gets TOTAL_GROUPED - 3,
                // while any other value gets TOTAL_GROUPED - 2, one level apart.
                if(mScheduleStudentVO.getCellId().trim().equals("day")) {
                    mScheduleStudentVO.setLevel(ScheduleConstants.TOTAL_GROUPED - 3);
                } else {
                    mScheduleStudentVO.setLevel(ScheduleConstants.TOTAL_GROUPED - 2);
                }

                list.add(mScheduleStudentVO);
            }
        }

        this.updateVisibilityList(list.size());
        return list;
    }

    /**
     * Shows the model's stored update time in the action bar of the screen that displays this key:
     * the list screen for list and student actions; for the grid, the grid screen first and the
     * list screen second. ACCEPT_SCHEDULE matches no branch and changes nothing.
     */
    private void updateLastUpdate() {
        if(Action.GET_SCHEDULE_DASH == action || Action.GET_SCHEDULE_COURSE == action) {
            if( ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), ScheduleListFragment.mActionBar);
            }
        } else if(Action.GET_SCHEDULE_GRID == action) {
            if( ScheduleGridActivity.key.equals(key) && ScheduleGridActivity.isVisible) {
                FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), ScheduleGridActivity.mActionBar);
            } else if( ScheduleListFragment.key != null && ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), ScheduleListFragment.mActionBar);
            }
        } else if(Action.GET_SCHEDULE_STUDENT == action) {
            if( ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                // Student times come from ScheduleStudentModel, not ScheduleModel.
                FragmentMelralor.updateLastUpdate(ScheduleStudentModel.getInstance().getLastUpdate(key), ScheduleListFragment.mActionBar);
            }
        }
    }

    /**
     * Passes the row count to setVisibilityEmptyList for the screen that matches the action and
     * key.
     */
    private void updateVisibilityList(int size) {
        if(Action.GET_SCHEDULE_DASH == action || Action.GET_SCHEDULE_COURSE == action || Action.GET_SCHEDULE_STUDENT == action) {
            if( ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(ScheduleListFragment.mEmptyList, size);
            }
        } else if ( Action.GET_SCHEDULE_GRID == action ) {
            // For the grid, a non-null list-screen key decides the branch: if it is set but
            // differs from key, nothing is updated and the grid screen is never checked. The grid
            // screen is used only when the list key is null, and then only its visibility is
            // tested, not its key.
            if(ScheduleListFragment.key != null) {
                if( ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                    FragmentMelralor.setVisibilityEmptyList(ScheduleListFragment.mEmptyList, size);
                }
            } else if(ScheduleGridActivity.key != null) {
                if(ScheduleGridActivity.isVisible) {
                    FragmentMelralor.setVisibilityEmptyList(ScheduleGridActivity.mEmptyList, size);
                }
            }
        }
    }

    /**
     * Turns the pull-to-refresh spinner on or off on the screen matching the action and key;
     * ACCEPT_SCHEDULE matches neither branch and does nothing.
     */
    private void showSwipeRefresh(boolean showSwipe) {
        if(Action.GET_SCHEDULE_DASH == action || Action.GET_SCHEDULE_COURSE == action || Action.GET_SCHEDULE_STUDENT == action) {
            if( ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                // The list screen's refresh layout is null-checked before use in this branch.
                if(null != ScheduleListFragment.mSwipeRefreshLayout) {
                    ScheduleListFragment.mSwipeRefreshLayout.setRefreshing(showSwipe);
                }
            }
        } else if ( Action.GET_SCHEDULE_GRID == action ) {
            if(ScheduleGridActivity.key.equals(key) && ScheduleGridActivity.isVisible) {
                ScheduleGridActivity.mSwipeRefreshLayout.setRefreshing(showSwipe);
            } else if(ScheduleListFragment.key != null) {
                if(ScheduleListFragment.isVisible) {
                    ScheduleListFragment.mSwipeRefreshLayout.setRefreshing(showSwipe);
                }
            }
        }
    }

    /**
     * persist the data
     */
    private void persistData(List<ScheduleVO> list) {
        // Stores the ungrouped list under key and writes the model out at once.
        ScheduleModel.getInstance().setScheduleList(key, list);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * persist the data for the grid
     */
    private void persistGridData(List<ScheduleVO> scheduleList, List<DayVO> dayList, List<ModuleVO> moduleList, HashMap<String, String> map) {
        // Sets the grid data in memory only; the caller's later persistData call writes it out.
        ScheduleModel.getInstance().setScheduleGrid(key, scheduleList, dayList, moduleList, map);
    }

    /**
     * persist the data student
     */
    private void persistDataStudent(List<ScheduleStudentVO> list) {
        // Stores the student list under key in ScheduleStudentModel and writes that model out at
        // once.
        ScheduleStudentModel.getInstance().setScheduleStudentList(key, list);
        ScheduleStudentModel.getInstance().persistData();
    }

    /**
     * update is refresh of the data
     */
    private void updateIsRefresh(boolean value) {
        // Sets the ScheduleModel flag that executeTask checks; within this class it is set to true
        // here and back to false only in the callbacks.
        ScheduleModel.getInstance().setLastRefresh(this.key, value);
    }

    /**
     * update is refresh of the data student
     */
    private void updateIsRefreshStudent(boolean value) {
        // Student counterpart of updateIsRefresh, writing the flag in ScheduleStudentModel.
        ScheduleStudentModel.getInstance().setLastRefresh(this.key, value);
    }
    /**
     * set the key of the data
     */
    public void setKey(String mKey){
        // Must run before executeTask; the same key is used by the later callbacks to store data
        // and match screens.
        this.key = mKey;
    }

    /**
     * set the force Refresh attribute
     */
    public void setForceRefresh(boolean forceRefresh) {
        // Read by executeTask, so it must be set before that call to take effect.
        this.forceRefresh = forceRefresh;
    }

    /**
     * set the progress dialog
     */
    public void setmProgressDialog(ProgressDialog progressDialog) {
        // Only used by ACCEPT_SCHEDULE, which copies it to the inherited dialog field.
        mProgressDialog = progressDialog;
    }

    /**
     * set the fragment
     */
    public void setFragment(Fragment mFragment) {
        // Needed for ACCEPT_SCHEDULE, whose OK response casts this to ScheduleAcceptFragment.
        this.fragment = mFragment;
    }
}
