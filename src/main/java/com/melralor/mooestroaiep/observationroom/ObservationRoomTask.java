/*
 * Fetches the observation room list for one key through the inherited mashup call and stores the
 * result in ObservationRoomModel. executeTask decides whether to call, using the model's in-flight
 * flag and last-update time. The completion callbacks parse the response, persist it and each
 * clear the in-flight flag. View changes go through ObservationRoomListFragment's static fields,
 * only when that fragment shows the same key and is visible. setKey must be called before
 * executeTask, and setForceRefresh too for a user-forced call.
 */
package com.melralor.mooestroaiep.observationroom;

import android.content.Context;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.observationroom.model.ObservationRoomModel;
import com.melralor.mooestroaiep.observationroom.model.ObservationRoomVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObservationRoomTask extends MelralorTask {

    private boolean forceRefresh;
    private String  key;

    public ObservationRoomTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String serviceName, HashMap<String, Object> parameters) {

        // True while an earlier request for this key has not finished; it is set below when a call
        // starts and cleared by each completion callback.
        boolean isRefreshing = ObservationRoomModel.getInstance().getLastRefresh(key);
        // Error display follows forceRefresh, so a pull-to-refresh turns it on and the automatic
        // load leaves it off.
        this.showError       = forceRefresh;
        this.forceToResponse = true;

        // A request is already running: the spinner is shown and no second call starts, unless the
        // user forced one.
        if(isRefreshing && !forceRefresh){
            showSwipeRefresh(true);

        } else {

            // Example: with nothing running, the interval not yet passed and no force, neither
            // branch runs and the cached list stays as it is.
            if (isTimeToRefresh(ObservationRoomModel.getInstance().getLastUpdate(key)) || forceRefresh) {
                // When callMashup reports that no request went out, the spinner is turned off and
                // the in-flight flag stays unset.
                boolean isServiceGoing = callMashup(serviceName, parameters);

                if (isServiceGoing) {
                    showSwipeRefresh(true);
                    updateIsRefresh(true);
                } else {
                    showSwipeRefresh(false);
                }
            }
        }

        // Returns false whichever branch ran.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object data) throws MelralorException {

        super.mashupFinishedWithResponse(data);
        showSwipeRefresh(false);

        if (response != null) {

            JSONArray listJSON         = null;
            String    message;
            JSONObject responseJSONRoot = null;

            try {
                // A missing root object is only printed and leaves responseJSONRoot null, so no
                // status branch runs.
                responseJSONRoot = response.getJSONObject(ObservationRoomConstants.RESPONSE_TIDINGS);
            } catch (JSONException jex) {
                jex.printStackTrace();
            }

            try {

                if (responseJSONRoot != null) {

                    String status = responseJSONRoot.getString("status");
                    switch (status) {
                        case "OK":

                            if (responseJSONRoot.has("classRoomList")) {
                                // Without classRoomList the array stays null and the parsed list
                                // is empty.
                                listJSON = responseJSONRoot.getJSONArray("classRoomList");
                            }

                            List<ObservationRoomVO> vos = getListObservationRoom(listJSON);

                            if (ObservationRoomListFragment.key.equals(key) && ObservationRoomListFragment.isVisible) {
                                ObservationRoomListFragment.mAdapter.clear();
                                for (ObservationRoomVO vo : vos) {
                                    ObservationRoomListFragment.mAdapter.add(vo);
                                }
                                ObservationRoomListFragment.mAdapter.notifyDataSetChanged();
                            }

                            // Stored and persisted even when no list fragment is showing, so a
                            // later onCreateView picks the list up from the model.
                            ObservationRoomModel.getInstance().setObservationRoomList(key, vos);
                            ObservationRoomModel.getInstance().persistData();
                            break;
                        // NOK shows the server's message, with defaultError passed as the fallback
                        // when the message field is missing.
                        case "NOK":
                            message = getStringFromJSON(responseJSONRoot, "message", getContext().getString(R.string.defaultError));
                            showToast(message);
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                }
            } catch (JSONException jex) {
                // Reached, for example, when the status field is missing; the user then sees
                // defaultError.
                jex.printStackTrace();
                showToast(getContext().getString(R.string.defaultError));
            }

            // Runs whatever the status was, but only when a response exists.
            updateLastUpdate();
        }

        // Cleared even for a null response, so the next non-forced executeTask can call again.
        ObservationRoomModel.getInstance().setLastRefresh(key, false);
        ObservationRoomModel.getInstance().persistData();
    }

    @Override
    public void mashupFinishedWithError(Object data) throws MelralorException {
        super.mashupFinishedWithError(data);
        showSwipeRefresh(false);
        // Failures clear the in-flight flag too; otherwise the non-forced path would keep only
        // showing the spinner.
        ObservationRoomModel.getInstance().setLastRefresh(key, false);
        ObservationRoomModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object data) throws MelralorException {
        super.mashupNetworkError(data);
        showSwipeRefresh(false);
        ObservationRoomModel.getInstance().setLastRefresh(key, false);
        ObservationRoomModel.getInstance().persistData();
    }

    private ArrayList<ObservationRoomVO> getListObservationRoom(JSONArray listJSON){

        JSONObject roomJSON;
        ArrayList<ObservationRoomVO> vos = new ArrayList<ObservationRoomVO>();
        ObservationRoomVO vo;

        // Each array element becomes one ObservationRoomVO, with "" passed as the default for
        // every field.
        if(listJSON != null) {
            for (int i = 0; i < listJSON.length(); i++) {
                roomJSON = null;

                try {
                    roomJSON = listJSON.getJSONObject(i);

                } catch (JSONException je) {
                    je.printStackTrace();
                }

                    vo = new ObservationRoomVO();
                    vo.setCategory(getStringFromJSON(roomJSON, "categoria", ""));
                    vo.setHour(getStringFromJSON(roomJSON, "hora", ""));
                    vo.setBuilding(getStringFromJSON(roomJSON, "edificio", ""));
                    vo.setDate(getStringFromJSON(roomJSON, "fecha", ""));
                    vo.setRoom(getStringFromJSON(roomJSON, "sala", ""));
                    vo.setComentario(getStringFromJSON(roomJSON, "comentario", ""));
                    vos.add(vo);

            }
        }

        // Side effect: the empty-list view is updated from the parsed count when the fragment
        // shows this key.
        updateVisibilityList(vos.size());

        return vos;
    }

    private void updateLastUpdate(){

        if(ObservationRoomListFragment.key.equals(key) && ObservationRoomListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(ObservationRoomModel.getInstance().getLastUpdate(key), ObservationRoomListFragment.mActionBar);
        }
    }

    private void updateVisibilityList(int sizeList){
        if(ObservationRoomListFragment.key.equals(key) && ObservationRoomListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(ObservationRoomListFragment.mEmptyList,sizeList);
        }
    }

    private void showSwipeRefresh(boolean show){

        // The extra null check covers the time after onDestroyView has cleared the layout.
        if(ObservationRoomListFragment.key.equals(key)
                && ObservationRoomListFragment.isVisible
                && ObservationRoomListFragment.mSwipeRefreshLayout != null) {
            ObservationRoomListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    private void updateIsRefresh(boolean refresh){
        ObservationRoomModel.getInstance().setLastRefresh(this.key,refresh);
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key){
        this.key = key;
    }
}
