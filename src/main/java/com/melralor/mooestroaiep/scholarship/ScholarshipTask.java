/*
 * Runs the scholarship network calls and applies each result to the screen, to cached models and
 * to shared preferences. A caller sets the key, fragments, career id and force flag, then calls
 * executeTask, which stores the action and starts the request. The mashup callbacks later branch
 * on that same stored action to parse the matching response object. For the summary action, a
 * per-key "refresh in progress" flag in ScholarshipSummaryModel is set when a call starts and
 * cleared by every completion path, so overlapping requests are not started. UI updates go through
 * static fields of ScholarshipSummaryListFragment and apply only when that list is visible and
 * shows this task's key.
 */
package com.melralor.mooestroaiep.scholarship;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.historicalcourse.model.HistoricalCourseModel;
import com.melralor.mooestroaiep.historicalcourse.model.HistoricalCourseVO;
import com.melralor.mooestroaiep.scholarship.model.ScholarshipCAEVO;
import com.melralor.mooestroaiep.scholarship.model.ScholarshipSummaryModel;
import com.melralor.mooestroaiep.scholarship.model.ScholarshipSummaryVO;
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
 * Each instance carries one action at a time, because the callbacks read the action field written
 * by the latest executeTask call.
 */
public class ScholarshipTask extends MelralorTask {

    /**
     * Cache key for the summary model; it must also equal the list fragment's static key for
     * visible UI updates to happen.
     */
    private String key;
    /**
     * Host used to start ScholarshipActivity after a CAE amount response, so it must be set before
     * that action runs.
     */
    private Fragment fragment;
    /**
     * Bypasses the refresh-interval check for the summary and also decides whether errors are
     * shown.
     */
    private boolean forceRefresh;
    /**
     * Written by executeTask and read by every callback to choose the response parser.
     */
    private Action action;
    private ScholarshipSummaryListFragment scholarshipSummaryListFragment;
    private ScholarshipRequestFragment scholarshipRequestFragment;
    /**
     * Passed on to ScholarshipActivity as "careerId" when the CAE amount screen opens.
     */
    private String selectedCareerId;

    public ScholarshipTask(Context context) {
        super(context);
    }

    /**
     * Every branch ends by returning false; the outcome arrives later through the mashup
     * callbacks. Error display follows forceRefresh unless the action overrides it below.
     */
    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> requestParams){

        this.action = action;
        this.showError = forceRefresh;

        switch (action){
            case GET_SCHOLARSHIP_STATUS:
                callMashup(mashupName, requestParams);
                break;
            case GET_SCHOLARSHIP_SUMMARY:
                // Read before the branch so the interval check uses the cached timestamp for this
                // key.
                Date lastUpdate = ScholarshipSummaryModel.getInstance().getLastUpdate(key);
                // A true flag means a request for this key is already running, so only the spinner
                // is shown and no second call starts.
                if(ScholarshipSummaryModel.getInstance().getLastRefresh(key)){
                    showSwipeRefresh(true);
                } else if(isTimeToRefresh(lastUpdate) || forceRefresh){
                    // The spinner and the in-progress flag are set only when callMashup reports
                    // the call started. If it did not start, the spinner is turned off so it
                    // cannot stay on with no request running.
                    if(callMashup(mashupName, requestParams)){
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
                break;
            // A blocking, non-cancellable loading dialog is shown only if the request actually
            // started.
            case GET_SCHOLARSHIP_CAE_AMMOUNT:
                if(callMashup(mashupName, requestParams)){

                    dialog = new ProgressDialog(this.getContext());
                    dialog.setCancelable(false);
                    dialog.setMessage(this.getContext().getString(R.string.loading));
                    dialog.show();

                }
                break;
            case SAVE_SCHOLARSHIP_CAE_AMMOUNT:
                // Saving always shows errors, whatever forceRefresh holds, because the user asked
                // for this request directly.
                this.showError = true;
                if(callMashup(mashupName, requestParams)){

                    dialog = new ProgressDialog(this.getContext());
                    dialog.setCancelable(false);
                    dialog.setMessage(this.getContext().getString(R.string.sending_req));
                    dialog.show();

                }
                break;
        }

        return false;
    }

    /**
     * The superclass handler runs first; the branch below relies on this.response as that call
     * leaves it.
     */
    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);

        if(this.response != null) {
            // If a response object lacks "status", state stays "ERR" and falls into the default
            // branch with the generic error toast.
            String state = "ERR";
            JSONObject jsonObjectResponse;
            switch (action) {
                case GET_SCHOLARSHIP_STATUS:
                    try {
                        // In org.json a missing or non-object key makes getJSONObject throw, so a
                        // malformed reply ends in the catch below. For this action the catch only
                        // logs and shows no toast.
                        jsonObjectResponse = this.response.getJSONObject("scholarshipResponse");
                        if(jsonObjectResponse != null){
                            state = jsonObjectResponse.getString("status");
                        }

                        switch(state){
                            case "OK":
                                // The preferences file is named after the app package and is
                                // private to it.
                                SharedPreferences sharedPref = this.context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Both visibility flags default to false when absent, so missing
                                // fields hide the CAE features.
                                boolean caeInterview = getBooleanFromJSON(jsonObjectResponse, "visibilityInterview", false);
                                boolean caeAmount = getBooleanFromJSON(jsonObjectResponse, "visibilityCAEAmount", false);
                                // refresh interval arrives in seconds and is stored in milliseconds
                                long caeRefresh = Long.parseLong(getStringFromJSON(jsonObjectResponse, "secondsToRefresh", "180")) * 1000L;

                                // Keys are stored exactly as spelled here; any reader must use the
                                // same strings, "Ammount" and "Interiew" included.
                                editor.putBoolean("showCAEAmmount", caeAmount);
                                editor.putBoolean("showPreInteriew", caeInterview);
                                editor.putLong("secondsToGetStatusCAE", caeRefresh);
                                // commit writes synchronously, so the values are on disk before
                                // the method returns.
                                editor.commit();
                                break;
                            case "NOK":
                                String message = getStringFromJSON(jsonObjectResponse, "message", getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_SCHOLARSHIP_SUMMARY:
                    try {
                        // "list" and "updateDate" are optional and stay null when missing, but
                        // "status" is required: getString throws without it, which leads to the
                        // catch and a toast.
                        jsonObjectResponse = this.response.getJSONObject("scholarshipSummaryResponse");
                        JSONArray scholarshipArray = null;
                        String updateDate = null;
                        if (jsonObjectResponse != null) {
                            if(jsonObjectResponse.has("list")) {
                                scholarshipArray = jsonObjectResponse.getJSONArray("list");
                            }

                            if(jsonObjectResponse.has("updateDate")){
                                updateDate = getStringFromJSON(jsonObjectResponse, "updateDate", "");
                            }

                            state = jsonObjectResponse.getString("status");
                        }

                        switch(state) {
                            case "OK":
                                List<ScholarshipSummaryVO> list = getListScholarshipSummary(scholarshipArray);
                                // New rows go into the shared adapter only when the visible list
                                // belongs to this key. The rows are persisted in either case, so a
                                // hidden list still finds fresh data in the model later.
                                if(ScholarshipSummaryListFragment.key.equals(this.key) && ScholarshipSummaryListFragment.isVisible){
                                    // Clearing and then adding replaces the rows, so repeated
                                    // refreshes do not add duplicates.
                                    ScholarshipSummaryListFragment.mAdapter.clear();
                                    for (ScholarshipSummaryVO vo : list) {
                                        ScholarshipSummaryListFragment.mAdapter.add(vo);
                                    }
                                    ScholarshipSummaryListFragment.mAdapter.notifyDataSetChanged();
                                    // Uses the instance set through
                                    // setScholarshipSummaryListFragment rather than the static
                                    // fields, so that setter must have been called.
                                    ScholarshipSummaryListFragment fragment = getScholarshipSummaryListFragment();
                                    fragment.setData(updateDate);
                                }
                                persistData(list, updateDate);
                                break;
                            case "NOK":
                                String message = getStringFromJSON(jsonObjectResponse, "message", getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // Runs after every outcome of this branch, including a caught exception, so
                    // the spinner stops and the in-progress flag from executeTask is cleared and
                    // saved.
                    showSwipeRefresh(false);
                    ScholarshipSummaryModel.getInstance().setLastRefresh(this.key, false);
                    ScholarshipSummaryModel.getInstance().persistData();
                    break;

                case GET_SCHOLARSHIP_CAE_AMMOUNT:

                    try {
                        // The screen opens only when the status is OK and a "detail" object is
                        // present. Otherwise an OK reply ends quietly with no toast.
                        jsonObjectResponse = this.response.getJSONObject("scholarshipGetCAEAmmountResponse");
                        if(jsonObjectResponse != null){
                            state = jsonObjectResponse.getString("status");
                        }

                        switch(state){
                            case "OK":

                                    if(jsonObjectResponse.has("detail")){

                                        JSONObject jsonObjAmount = jsonObjectResponse.getJSONObject("detail");

                                        if(jsonObjAmount != null){

                                            ScholarshipCAEVO scholarshipCAEVO = new ScholarshipCAEVO();
                                            // optString returns an empty string for a missing key,
                                            // so absent fields reach the value object as "" and
                                            // not as null.
                                            scholarshipCAEVO.setHeadquarterName(jsonObjAmount.optString("nombre_sede"));
                                            scholarshipCAEVO.setReferentialAmmountToCompare(jsonObjAmount.optString("montoArancelReferencialCompare"));
                                            scholarshipCAEVO.setCareerName(jsonObjAmount.optString("nombre_carrera"));
                                            scholarshipCAEVO.setHeadquarterId(jsonObjAmount.optString("codigo_sede"));
                                            scholarshipCAEVO.setStudentName(jsonObjAmount.optString("nombre_alumno"));
                                            scholarshipCAEVO.setHeadquarterWorkingDay(jsonObjAmount.optString("sedeJornada"));
                                            scholarshipCAEVO.setDescription(jsonObjAmount.optString("text01"));
                                            scholarshipCAEVO.setReferentialAmmount(jsonObjAmount.optString("monto_arancel_referencial"));
                                            scholarshipCAEVO.setWorkingDay(jsonObjAmount.optString("jornada"));

                                            // Needs the fragment from setFragment to still be
                                            // attached, because getActivity supplies both the
                                            // Intent context and the starter.
                                            Intent intent = new Intent(fragment.getActivity(), ScholarshipActivity.class);
                                            // All extras travel in one HashMap under a single
                                            // content key; the key and type entries select what
                                            // ScholarshipActivity shows.
                                            HashMap<String, Object> content = new HashMap<>();
                                            content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                                            content.put("scholarshipCAEVO", scholarshipCAEVO);
                                            content.put("careerId", this.selectedCareerId);
                                            content.put("com.melralor.mooestroaiep.type", "ammount");
                                            intent.putExtra("com.melralor.mooestroaiep.content", content);
                                            fragment.getActivity().startActivity(intent);
                                        }
                                    }

                                break;
                            case "NOK":
                                String message = getStringFromJSON(jsonObjectResponse, "message", getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }

                    break;

                case SAVE_SCHOLARSHIP_CAE_AMMOUNT:

                    try {
                        jsonObjectResponse = this.response.getJSONObject("scholarshipSaveCAEAmmountResponse");
                        if(jsonObjectResponse != null){
                            state = jsonObjectResponse.getString("status");
                        }

                        switch(state){
                            case "OK":

                                // A missing "texts" makes getString throw, so an OK reply without
                                // it ends in the generic error toast instead of the alert.
                                String texts = jsonObjectResponse.getString("texts");
                                // Requires setScholarshipRequestFragment to have been called
                                // before executeTask for this action.
                                scholarshipRequestFragment.showAlert(texts);
                                break;
                            case "NOK":
                                String message = getStringFromJSON(jsonObjectResponse, "message", getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }

                    break;
            }
        } else if(Action.GET_SCHOLARSHIP_SUMMARY.equals(action)) {
            showSwipeRefresh(false);
            ScholarshipSummaryModel.getInstance().setLastRefresh(this.key, false);
            ScholarshipSummaryModel.getInstance().persistData();
        }
    }


    /**
     * Runs the same summary cleanup as a null response, so a server error cannot leave the
     * in-progress flag stuck.
     */
    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
        if(Action.GET_SCHOLARSHIP_SUMMARY.equals(action)) {
            showSwipeRefresh(false);
            ScholarshipSummaryModel.getInstance().setLastRefresh(this.key, false);
            ScholarshipSummaryModel.getInstance().persistData();
        }
    }

    /**
     * Connectivity failures are handled the same way, so the next refresh attempt can start a new
     * request.
     */
    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);
        if(Action.GET_SCHOLARSHIP_SUMMARY.equals(action)) {
            showSwipeRefresh(false);
            ScholarshipSummaryModel.getInstance().setLastRefresh(this.key, false);
            ScholarshipSummaryModel.getInstance().persistData();
        }
    }

    /**
     * A null or empty array gives an empty list. The empty-list view is updated from the final
     * count, so zero entries make the placeholder visible.
     */
    private List<ScholarshipSummaryVO> getListScholarshipSummary(JSONArray listApi){

        List<ScholarshipSummaryVO> list = new ArrayList<>();
        if(listApi != null) {
            if(listApi.length() > 0) {
                for (int i = 0; i < listApi.length(); i++) {
                    ScholarshipSummaryVO vo = new ScholarshipSummaryVO();
                    // If an element is not an object, the error is logged, object stays null and
                    // is passed on to getStringFromJSON. Each field defaults to "".
                    JSONObject object = null;
                    try {
                        object = listApi.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    vo.setMessage(getStringFromJSON(object, "message", ""));
                    vo.setTotalAmmount(getStringFromJSON(object, "totalAmount", ""));
                    vo.setCellId(getStringFromJSON(object, "cellId", ""));
                    vo.setAmmount(getStringFromJSON(object, "ammount", ""));
                    vo.setScholarshipName(getStringFromJSON(object, "name", ""));
                    list.add(vo);
                }
            }
        }
        // A side effect on the visible list: for example, three parsed entries pass size 3 to
        // setVisibilityEmptyList.
        updateVisibilityList(list.size());
        return list;
    }

    /**
     * Shows the model's stored timestamp for this key in the list's action bar, under the same
     * visibility and key guard as the other UI helpers.
     */
    private void updateLastUpdate(){
        if(ScholarshipSummaryListFragment.key.equals(this.key) && ScholarshipSummaryListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(ScholarshipSummaryModel.getInstance().getLastUpdate(this.key), ScholarshipSummaryListFragment.mActionBar);
        }
    }

    private void updateVisibilityList(int size){
        if(ScholarshipSummaryListFragment.key.equals(this.key) && ScholarshipSummaryListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(ScholarshipSummaryListFragment.mEmptyList, size);
        }
    }

    /**
     * All three checks are needed: the static layout belongs to whatever list was shown last, so a
     * task for another key or a hidden list must not toggle it. The null check covers a layout
     * that is not set.
     */
    private void showSwipeRefresh(boolean refresh){
        if(ScholarshipSummaryListFragment.key.equals(this.key) && ScholarshipSummaryListFragment.isVisible && ScholarshipSummaryListFragment.mSwipeRefreshLayout != null) {
            ScholarshipSummaryListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
        }
    }

    private void persistData(List<HistoricalCourseVO> historicalCourseVOList){
        HistoricalCourseModel.getInstance().setHistoricalCourseList(this.key, historicalCourseVOList);
        HistoricalCourseModel.getInstance().persistData();
    }

    /**
     * Stores the rows together with the server's update date under this key, then writes the model
     * out.
     */
    private void persistData(List<ScholarshipSummaryVO> scholarshipSummaryVOList, String updateDate){
        ScholarshipSummaryModel.getInstance().setScholarshipList(this.key, scholarshipSummaryVOList, updateDate);
        ScholarshipSummaryModel.getInstance().persistData();
    }

    /**
     * Changes the in-progress flag only in memory; each completion path clears it and calls
     * persistData on the model itself.
     */
    private void updateIsRefresh(boolean isRefresh){
        ScholarshipSummaryModel.getInstance().setLastRefresh(key, isRefresh);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Set before executeTask, since that method copies it into showError right away.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public ScholarshipSummaryListFragment getScholarshipSummaryListFragment() {
        return scholarshipSummaryListFragment;
    }

    public void setScholarshipSummaryListFragment(ScholarshipSummaryListFragment scholarshipSummaryListFragment) {
        this.scholarshipSummaryListFragment = scholarshipSummaryListFragment;
    }

    /**
     * Only the save action uses this fragment, to show the confirmation text from the reply.
     */
    public void setScholarshipRequestFragment(ScholarshipRequestFragment scholarshipRequestFragment) {
        this.scholarshipRequestFragment = scholarshipRequestFragment;
    }

    public void setSelectedCareerId(String selectedCareerId) {
        this.selectedCareerId = selectedCareerId;
    }
}
