/*
 * Fetches the progress entries of one course, keyed by `key`, from the server and caches them.
 * `executeTask` starts a call only when no call is already running for that key and the cached
 * data is stale or a refresh is forced. One of three callbacks then ends the call, and each clears
 * the running flag and saves the model. On success the parsed list replaces the cached list, and
 * it fills the list fragment's adapter when that fragment shows the same key. The swipe spinner,
 * empty view and last-update label change only while that fragment is visible for this key.
 */
package com.melralor.mooestroaiep.advancecourse;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.advancecourse.model.AdvanceCourseModel;
import com.melralor.mooestroaiep.advancecourse.model.AdvanceCourseVO;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceCourseTask extends MelralorTask {

    /**
     * When true, a call is made even if the cached data is still fresh.
     */
    private boolean forceRefresh;
    /**
     * Model key for the cached data. It must be set through `setKey` before `executeTask` runs.
     */
    private String key;

    public AdvanceCourseTask(Context context) {
        super(context);
    }

    /**
     * Always returns false. The work happens in the mashup callbacks, not in the return value.
     */
    @Override
    public boolean executeTask(Action action, String method, HashMap<String, Object> params) {
        boolean isRefresh = AdvanceCourseModel.getInstance().getLastRefresh(key);
        showError = forceRefresh;
        forceToResponse = true;
        // A true flag means an earlier call for this key has not finished, so only the spinner is
        // shown and no second call starts. A new call starts only if `isTimeToRefresh` accepts the
        // cached time or `forceRefresh` is set. A key that was never loaded has a last-update time
        // of the epoch.
        if (isRefresh) {
            showSwipeRefresh(true);
        } else if (isTimeToRefresh(AdvanceCourseModel.getInstance().getLastUpdate(key)) || forceRefresh) {
            if (callMashup(method, params)) {
                showSwipeRefresh(true);
                // The running flag is raised only if `callMashup` reports the call started.
                // Otherwise the spinner is turned off and the flag stays false. The flag is held
                // in memory and reaches disk only at the next `persistData`.
                updateIsRefresh(true);
            } else {
                showSwipeRefresh(false);
            }
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object rawResponse) throws MelralorException {
        // The superclass handler runs first, and the inherited `response` field is read only after
        // it.
        super.mashupFinishedWithResponse(rawResponse);

        showSwipeRefresh(false);

        // A null response skips parsing and the label update, but the running flag below is still
        // cleared and saved.
        if (response != null) {
            try {
                JSONObject mashObject = response.getJSONObject("responseClassProgressClient");

                if (mashObject != null) {

                    String status = mashObject.getString("status");
                    // "OK" replaces the cached list. "NOK" shows the server's message, or the
                    // default error if there is none. Any other status shows the default error. A
                    // missing object or status field throws `JSONException`, which also shows the
                    // default error.
                    switch (status) {
                        case "OK":
                            JSONArray items = null;
                            // If `classProgressList` is missing, `items` stays null and the result
                            // is an empty list, which still overwrites the cached list and shows
                            // the empty view.
                            if (mashObject.has("classProgressList")) {
                                items = mashObject.getJSONArray("classProgressList");
                                Log.d("items", "items" + items);
                            }

                            List<AdvanceCourseVO> advanceCourseList = getListAdvanceCourse(items);
                            // The adapter is refilled only when the visible fragment is showing
                            // this same key. The model is updated either way, so the data is there
                            // when the fragment loads later.
                            if (AdvanceCourseListFragment.key.equals(key) && AdvanceCourseListFragment.isVisible) {
                                AdvanceCourseListFragment.mAdapter.clear();
                                for (AdvanceCourseVO item : advanceCourseList) {
                                    AdvanceCourseListFragment.mAdapter.add(item);
                                }
                                AdvanceCourseListFragment.mAdapter.notifyDataSetChanged();
                            }
                            // This stamps the current time as the last update and resets the
                            // running flag for the key.
                            AdvanceCourseModel.getInstance().setAdvanceCourseList(key, advanceCourseList);
                            AdvanceCourseModel.getInstance().persistData();
                            break;
                        case "NOK":
                            showToast(getStringFromJSON(mashObject, "message", getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getContext().getString(R.string.defaultError));
            }
            // This runs for "OK", "NOK" and parse failures alike, but the time it shows changes
            // only when an "OK" reply stored a new list.
            updateLastUpdate();
        }
        AdvanceCourseModel.getInstance().setLastRefresh(key, false);
        AdvanceCourseModel.getInstance().persistData();
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        showSwipeRefresh(false);

        AdvanceCourseModel.getInstance().setLastRefresh(key, false);
        AdvanceCourseModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        showSwipeRefresh(false);

        AdvanceCourseModel.getInstance().setLastRefresh(key, false);
        AdvanceCourseModel.getInstance().persistData();
    }

    /**
     * Builds one entry for each array element, in array order. Each missing field becomes "". For
     * example, three elements give three entries, and the empty view is then updated with a size
     * of 3.
     */
    private ArrayList<AdvanceCourseVO> getListAdvanceCourse(JSONArray items) {
        ArrayList<AdvanceCourseVO> advanceCourseList = new ArrayList<>();

        if (items != null) {
            for (int i = 0; i < items.length(); i++) {

                JSONObject courseObj = null;
                try {
                    courseObj = items.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AdvanceCourseVO item = new AdvanceCourseVO();
                item.setAsunto_avance(getStringFromJSON(courseObj, "asunto_avance", ""));
                item.setDate(getStringFromJSON(courseObj, "fecha", ""));
                item.setDetail(getStringFromJSON(courseObj, "detalle", ""));
                item.setDateToSort(getStringFromJSON(courseObj, "dateToSort", ""));

                advanceCourseList.add(item);
            }
        }

        updateVisibilityList(advanceCourseList.size());
        return advanceCourseList;
    }

    /**
     * Sets the action bar label from the model's stored time, and only when the fragment is
     * visible for this key.
     */
    private void updateLastUpdate() {
        if (AdvanceCourseListFragment.key.equals(key) && AdvanceCourseListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(AdvanceCourseModel.getInstance().getLastUpdate(key), AdvanceCourseListFragment.mActionBar);
        }
    }

    private void updateVisibilityList(int listSize) {
        if (AdvanceCourseListFragment.key.equals(key) && AdvanceCourseListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(AdvanceCourseListFragment.mEmptyList, listSize);
        }
    }

    /**
     * The null check on the layout is needed because the fragment's static layout reference can be
     * null even while the key matches.
     */
    private void showSwipeRefresh(boolean show) {
        if (AdvanceCourseListFragment.key.equals(key) && AdvanceCourseListFragment.isVisible && AdvanceCourseListFragment.mSwipeRefreshLayout != null) {
            AdvanceCourseListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    private void updateIsRefresh(boolean isRefresh) {
        AdvanceCourseModel.getInstance().setLastRefresh(key, isRefresh);
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
