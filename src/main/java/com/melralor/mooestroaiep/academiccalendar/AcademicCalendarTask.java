/*
 * Fetches the academic calendar list for either the VES or the PEV screen from a server operation,
 * stores it in the AcademicCalendarModel singleton under a key, and pushes the result into the
 * matching list fragment. Callers set the key and forceRefresh, then call executeTask; the
 * response, error and network-error callbacks later end the refresh. While the model's per-key
 * refresh flag is true, executeTask starts no second request, and each overridden callback sets
 * the flag back to false for the two calendar actions and persists the model. Screen updates go
 * through the fragments' public static fields, guarded by key and visibility checks.
 */
package com.melralor.mooestroaiep.academiccalendar;

import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.academiccalendar.model.AcademicCalendarModel;
import com.melralor.mooestroaiep.academiccalendar.model.AcademicCalendarVO;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.CourseConstants;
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
 * Subclass of MelralorTask: executeTask starts the server call through the inherited callMashup,
 * and the three overridden callbacks receive its outcome.
 */
public class AcademicCalendarTask extends MelralorTask {

    private ProgressDialog mProgressDialog;
    private String key;
    /**
     * When true, the server is called even if the last update is recent, and the inherited
     * showError takes this value.
     */
    private boolean forceRefresh;
    /**
     * Remembered from executeTask so the callbacks know which fragment's statics to update.
     */
    private Action action;
    private AcademicCalendarListFragment academicCalendarListFragment;

    public AcademicCalendarTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String operation, HashMap<String, Object> parameters) {
        // Returns true only when a server call was started; it stays false when a refresh is
        // already running, the data is still fresh, or callMashup fails.
        boolean executeTask = false;
        this.action = action;
        // showError follows forceRefresh, so the automatic load (false) and a pull-to-refresh
        // (true) set it differently.
        this.showError = forceRefresh;
        Date mLastUpdate;
        // Each case reads the model first: if its flag says a refresh is already running for this
        // key, only the spinner is shown and no request is made.
        switch (action) {

            case GET_ACADEMIC_VES:
                //Lo relacio con el modelo y me trae last_update
                mLastUpdate = AcademicCalendarModel.getInstance().getLastUpdate(key);
                //Me pregunta si isrefresh es true
                if (AcademicCalendarModel.getInstance().getIsRefresh(key)) {
                    //S hago mostrar el swipe
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(mLastUpdate) || forceRefresh) {
                    // The request starts when isTimeToRefresh judges the last update stale or the
                    // user forced it; the flag is set only after callMashup succeeds, so a failed
                    // start leaves it false and the spinner off.
                    executeTask = callMashup(operation,parameters);
                    if(executeTask){
                        showSwipeRefresh(true);
                        // Update is refresh
                        updateIsRefresh(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
                break;
            // Same steps as the VES case; only the action differs, and that action routes the
            // later screen updates to AcademicCalendarPevListFragment.
            case GET_ACADEMIC_PEV:
                //Lo relacio con el modelo y me trae last_update
                mLastUpdate = AcademicCalendarModel.getInstance().getLastUpdate(key);
                //Me pregunta si isrefresh es true
                if (AcademicCalendarModel.getInstance().getIsRefresh(key)) {
                    //S hago mostrar el swipe
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(mLastUpdate) || forceRefresh) {
                    executeTask = callMashup(operation,parameters);
                    if(executeTask){
                        showSwipeRefresh(true);
                        // Update is refresh
                        updateIsRefresh(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
                break;

        }

        return executeTask;
    }

    @Override
    public void mashupFinishedWithResponse(Object rawResponse) throws MelralorException {
        super.mashupFinishedWithResponse(rawResponse);
        // The inherited response is checked after the base class has handled rawResponse; when it
        // is null, only the cleanup in the else branch runs for the calendar actions.
        if (response != null) {
            // getting the response values
            String status = "ERR";
            JSONObject responseAcademicCalendar;
            JSONArray list = null;
            String year = "ERR";
            switch (action) {
                case GET_ACADEMIC_VES:
                    try {
                        // A JSONException here or in the getString calls, e.g. for a missing
                        // "status" or "year", jumps to the catch and the default toast; the shared
                        // cleanup after the try still runs.
                        responseAcademicCalendar = response.getJSONObject("responseAcademicCalendar");

                        if (responseAcademicCalendar != null) {
                            // Extracting list
                            if (responseAcademicCalendar.has("list")) {
                                // "list" is optional; without it list stays null and an empty list
                                // is stored.
                                list = responseAcademicCalendar.getJSONArray("list");
                            }

                            // Extracting status
                            status = responseAcademicCalendar.getString("status");

                            //Extractinf year
                            year = responseAcademicCalendar.getString("year");
                        }
                        switch (status) {
                            case "OK":
                                // Example: a "list" of 3 entries gives 3 items, which are stored
                                // with the year and then read back grouped from the model to
                                // refill the adapter.
                                List<AcademicCalendarVO> listAcademic = getListAcademicCalendar(list);
                                persistData(listAcademic, year);
                                if (AcademicCalendarListFragment.mActionBar != null)
                                    AcademicCalendarListFragment.mActionBar.setTitle("Calendario Académico " + year);
                                // Updating adapter on the current screen
                                List<AcademicCalendarVO> groupedList = AcademicCalendarModel.getInstance().getAcademicCalendarGroupedList
                                        (key, null);
                                // The adapter is refilled only when the list screen shows this
                                // same key and is visible; otherwise updateAdapter tells that
                                // screen to react on its next onResume.
                                if (AcademicCalendarListFragment.key.equals(key) && AcademicCalendarListFragment.isVisible) {
                                    AcademicCalendarListFragment.mAdapter.clear();
                                    for (AcademicCalendarVO item : groupedList) {
                                        AcademicCalendarListFragment.mAdapter.add(item);
                                    }
                                } else {
                                    AcademicCalendarListFragment.updateAdapter = true;
                                }
                                // Update the visibility of the message for empty list
                                updateVisibilityList(listAcademic.size());
                                // The list and year are written to the model again here, after the
                                // screen update.
                                AcademicCalendarModel.getInstance().setAcademicCalendarList(key, listAcademic, year);
                                break;
                            // "NOK" shows the server's "message" field, falling back to the
                            // default error string.
                            case "NOK":
                                showToast(getStringFromJSON(responseAcademicCalendar, "message", getContext()
                                        .getString(R.string.defaultError)));
                                break;
                            // In this case show to toast default error
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // Cleanup for every parsed response, whatever its status: spinner off, refresh
                    // flag cleared, model saved, last-update label refreshed.
                    showSwipeRefresh(false);
                    AcademicCalendarModel.getInstance().setLastRefresh(key, false);
                    AcademicCalendarModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                case GET_ACADEMIC_PEV:
                    try {
                        responseAcademicCalendar = response.getJSONObject("responseAcademicCalendar");

                        if (responseAcademicCalendar != null) {
                            // Extracting list
                            if (responseAcademicCalendar.has("list")) {
                                list = responseAcademicCalendar.getJSONArray("list");
                            }

                            // Extracting status
                            status = responseAcademicCalendar.getString("status");

                            //Extractinf year
                            year = responseAcademicCalendar.getString("year");
                        }
                        switch (status) {
                            case "OK":
                                List<AcademicCalendarVO> listAcademic = getListAcademicCalendar(list);
                                persistData(listAcademic, year);

                                if (AcademicCalendarPevListFragment.mActionBar != null)
                                    AcademicCalendarPevListFragment.mActionBar.setTitle("Calendario Académico " + year);

                                // Updating adapter on the current screen
                                List<AcademicCalendarVO> groupedList = AcademicCalendarModel.getInstance().getAcademicCalendarGroupedList
                                        (key, null);
                                // Same guard as in the VES case, applied to the PEV fragment's
                                // statics.
                                if (AcademicCalendarPevListFragment.key.equals(key) && AcademicCalendarPevListFragment.isVisible) {
                                    AcademicCalendarPevListFragment.mAdapter.clear();
                                    for (AcademicCalendarVO item : groupedList) {
                                        AcademicCalendarPevListFragment.mAdapter.add(item);
                                    }
                                } else {
                                    AcademicCalendarPevListFragment.updateAdapter = true;
                                }
                                // Update the visibility of the message for empty list
                                updateVisibilityList(listAcademic.size());
                                AcademicCalendarModel.getInstance().setAcademicCalendarList(key, listAcademic, year);
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(responseAcademicCalendar, "message", getContext()
                                        .getString(R.string.defaultError)));
                                break;
                            // In this case show to toast default error
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;

                        }
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    showSwipeRefresh(false);
                    AcademicCalendarModel.getInstance().setLastRefresh(key, false);
                    AcademicCalendarModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
            }
        } else if (Action.GET_ACADEMIC_VES.equals(action) || Action.GET_ACADEMIC_PEV.equals(action)) {
            showSwipeRefresh(false);
            AcademicCalendarModel.getInstance().setLastRefresh(key, false);
            AcademicCalendarModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object rawResponse) throws MelralorException {
        // After the base error handling, either calendar action gets the same cleanup, so the
        // refresh flag left true by executeTask does not block the next executeTask.
        super.mashupFinishedWithError(rawResponse);
        if (Action.GET_ACADEMIC_PEV.equals(action)) {
            showSwipeRefresh(false);
            AcademicCalendarModel.getInstance().setLastRefresh(key, false);
            AcademicCalendarModel.getInstance().persistData();
        } else if (Action.GET_ACADEMIC_VES.equals(action)) {
            showSwipeRefresh(false);
            AcademicCalendarModel.getInstance().setLastRefresh(key, false);
            AcademicCalendarModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupNetworkError(Object rawResponse) throws MelralorException {
        // A network failure gets the same cleanup as mashupFinishedWithError.
        super.mashupNetworkError(rawResponse);
        if (Action.GET_ACADEMIC_PEV.equals(action)) {
            showSwipeRefresh(false);
            AcademicCalendarModel.getInstance().setLastRefresh(key, false);
            AcademicCalendarModel.getInstance().persistData();
        } else if (Action.GET_ACADEMIC_VES.equals(action)) {
            showSwipeRefresh(false);
            AcademicCalendarModel.getInstance().setLastRefresh(key, false);
            AcademicCalendarModel.getInstance().persistData();
        }
    }

    /**
     * Builds one AcademicCalendarVO per array entry; null or empty input gives an empty list.
     */
    private List<AcademicCalendarVO> getListAcademicCalendar(JSONArray list) {
        List<AcademicCalendarVO> listAcademic = new ArrayList<AcademicCalendarVO>();
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                AcademicCalendarVO vo = new AcademicCalendarVO();

                JSONObject entry = null;
                try {
                    // A failed read is only logged, entry stays null, and the item is still added
                    // to the list.
                    entry = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each text field falls back to "" when missing.
                vo.setDayName(getStringFromJSON(entry, "day", ""));
                vo.setMonthName(getStringFromJSON(entry, "month", ""));
                vo.setDesc(getStringFromJSON(entry, "description", ""));
                vo.setColor(getStringFromJSON(entry, "color", ""));

                // Every item gets the same level, one below CourseConstants.TOTAL_GROUPED.
                vo.setLevel(CourseConstants.TOTAL_GROUPED - 1);

                listAcademic.add(vo);
            }
        }

        // Updates the empty-list message as soon as parsing finishes, before the list is stored in
        // the model.
        updateVisibilityList(listAcademic.size());

        return listAcademic;
    }

    /**
     * Refreshes the last-update label from the model only when the screen for the current action
     * shows this key and is visible.
     */
    private void updateLastUpdate() {
        if (Action.GET_ACADEMIC_VES == action) {
            if (AcademicCalendarListFragment.key.equals(key) && AcademicCalendarListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(AcademicCalendarModel.getInstance().getLastUpdate(key),
                        AcademicCalendarListFragment.mActionBar);
            }
        } else if (Action.GET_ACADEMIC_PEV == action) {
            if (AcademicCalendarPevListFragment.key.equals(key) && AcademicCalendarPevListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(AcademicCalendarModel.getInstance().getLastUpdate(key),
                        AcademicCalendarPevListFragment.mActionBar);
            }
        }
    }


    /**
     * Same key-and-visibility guard, applied to the empty-list message of the matching fragment.
     */
    private void updateVisibilityList(int size) {
        if (Action.GET_ACADEMIC_VES == action) {
            if (AcademicCalendarListFragment.key.equals(key) && AcademicCalendarListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(AcademicCalendarListFragment.mEmptyList, size);
            }
        } else if (Action.GET_ACADEMIC_PEV == action) {
            if (AcademicCalendarPevListFragment.key.equals(key) && AcademicCalendarPevListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(AcademicCalendarPevListFragment.mEmptyList, size);
            }
        }
    }

    /**
     * When the fragment is visible, the spinner changes only if the fragment shows this key; when
     * it is hidden, any existing layout is changed regardless of key. Example: a PEV result for
     * "a-pev" while a visible PEV screen shows "b-pev" leaves that screen's spinner alone.
     */
    private void showSwipeRefresh(boolean state) {
        if (Action.GET_ACADEMIC_VES == action) {
            if (AcademicCalendarListFragment.isVisible) {
                if (AcademicCalendarListFragment.key.equals(key) &&
                        AcademicCalendarListFragment.mSwipeRefreshLayout != null) {
                    AcademicCalendarListFragment.mSwipeRefreshLayout.setRefreshing(state);
                }
            } else if (AcademicCalendarListFragment.mSwipeRefreshLayout != null) {
                AcademicCalendarListFragment.mSwipeRefreshLayout.setRefreshing(state);
            }
        } else if (Action.GET_ACADEMIC_PEV == action) {
            if (AcademicCalendarPevListFragment.isVisible) {
                if (AcademicCalendarPevListFragment.key.equals(key) &&
                        AcademicCalendarPevListFragment.mSwipeRefreshLayout != null) {
                    AcademicCalendarPevListFragment.mSwipeRefreshLayout.setRefreshing(state);
                }
            } else if (AcademicCalendarPevListFragment.mSwipeRefreshLayout != null) {
                AcademicCalendarPevListFragment.mSwipeRefreshLayout.setRefreshing(state);
            }
        }
    }

    /**
     * Stores the list and year under the key and saves the whole model.
     */
    private void persistData(List<AcademicCalendarVO> list, String year) {
        AcademicCalendarModel.getInstance().setAcademicCalendarList(key, list, year);
        AcademicCalendarModel.getInstance().persistData();
    }

    /**
     * Writes value through the model's setLastRefresh for this key; executeTask writes true here,
     * and each overridden callback writes false the same way for the two calendar actions.
     */
    private void updateIsRefresh(boolean value) {
        AcademicCalendarModel.getInstance().setLastRefresh(key, value);
    }

    /**
     * Must be called before executeTask, since the key picks the model entry and is compared with
     * the fragments' keys.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public AcademicCalendarListFragment getAcademicCalendarListFragment() {
        return academicCalendarListFragment;
    }

    public void setAcademicCalendarListFragment(AcademicCalendarListFragment academicCalendarListFragment) {
        this.academicCalendarListFragment = academicCalendarListFragment;
    }
}
