/*
 * Fetches a participant list from the server and caches it in ParticipantModel under a key. It
 * also updates whichever list fragment started the request. executeTask either only shows the
 * spinner, when a request for the key is already running, or calls the server if the cache is
 * stale or the refresh was forced. The mashup callbacks parse the response, save it to the model,
 * and refill the matching fragment's static adapter, empty view, subtitle and menu. Each callback
 * clears the model's in-flight flag for the key, so the next executeTask may call again. Callers
 * must set key and forceRefresh before executeTask.
 */
package com.melralor.mooestroaiep.participant;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.participant.model.ParticipantModel;
import com.melralor.mooestroaiep.participant.model.ParticipantVO;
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

public class ParticipantTask extends MelralorTask {

    private SharedPreferences sharedPref;
    /**
     * Chooses which fragment's static views the callbacks update: the participant list or the
     * select list.
     */
    private Action action;
    private String key;
    private boolean forceRefresh;
    private HashMap<String, Object> itemChecked;

    public ParticipantTask(Context context){
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String methodName, HashMap<String, Object> params){
        this.action = action;
        // showError is an inherited flag; it is true only for forced refreshes and false for
        // automatic loads.
        this.showError = forceRefresh;

        Date lastUpdate = ParticipantModel.getInstance().getLastUpdate(key);
        // The model flag marks a request for this key as still running. It is set after callMashup
        // starts a request and cleared by every callback.
        boolean isRefresh = ParticipantModel.getInstance().getLastRefresh(key);

        switch (action) {
            case GET_PARTICIPANT_LIST:
                // A request is already running, so only the spinner is shown; no second call is
                // made.
                if (isRefresh){
                    showSwipeRefresh(true);
                }
                else if (isTimeToRefresh(lastUpdate) || forceRefresh){
                    boolean actionResult = doGetList(methodName, params);
                    // callMashup returns true when a request was started. The spinner then stays
                    // on and the in-flight flag is set until a callback clears both.
                    if (actionResult){
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    }
                    else{
                        showSwipeRefresh(false);
                    }
                }
                break;
            // Same logic as the case above; only the fragment targeted by showSwipeRefresh and
            // later updates differs.
            case GET_PARTICIPANT_SELECT_LIST:
                if (isRefresh){
                    showSwipeRefresh(true);
                }
                else if (isTimeToRefresh(lastUpdate) || forceRefresh){
                    boolean actionResult = doGetList(methodName, params);
                    if (actionResult){
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    }
                    else{
                        showSwipeRefresh(false);
                    }
                }
                break;
        }
        // Always returns false, whether or not a request was started.
        return false;
    }

    private boolean doGetList(String methodName, HashMap<String, Object> params){
        return callMashup(methodName, params);
    }

    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException{
        super.mashupFinishedWithResponse(object);

        List<ParticipantVO> mItems;

        if(this.response != null){
            try {
                JSONObject oRecipentResp = this.response.getJSONObject("recipentResponse");
                // Defaults to ERR, so a missing status falls through to the generic error toast.
                String status = "ERR";
                JSONArray jRecipentList = null;
                if (oRecipentResp != null){
                    status = oRecipentResp.getString("status");
                    // The list is optional. Without it, getListParticipant returns an empty list,
                    // so an OK reply with no list empties the cache.
                    if (oRecipentResp.has("list")){
                        jRecipentList = oRecipentResp.getJSONArray("list");
                    }
                }

                switch(status){
                    case "OK":
                        mItems = getListParticipant(jRecipentList);
                        // The parsed list is saved before the fragment is touched, so a screen
                        // created later reads it from the model.
                        persistData(mItems);

                        if (Action.GET_PARTICIPANT_LIST == action){
                            // Only a visible fragment showing this same key is updated; in every
                            // other case the data just stays in the cache.
                            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible){
                                ParticipantListFragment.mAdapter.clear();
                                for(ParticipantVO item : mItems){
                                    ParticipantListFragment.mAdapter.add(item);
                                }
                                ParticipantListFragment.mAdapter.notifyDataSetChanged();
                            }
                        }
                        else{
                            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible){
                                ParticipantSelectListFragment.mAdapter.clear();
                                for(ParticipantVO item : mItems){
                                    ParticipantSelectListFragment.mAdapter.add(item);
                                }
                                ParticipantSelectListFragment.mAdapter.notifyDataSetChanged();

                                sharedPref =  getContext().getApplicationContext().getSharedPreferences(getContext().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                                // The select menu item is shown, disabled, when the new list has
                                // entries and hidden when it is empty.
                                ParticipantSelectListFragment.showItemMenu(mItems.size() > 0);
                            }
                        }
                        break;
                    case "NOK":
                        // A NOK reply shows the server's message, or the default error text when
                        // the reply has none.
                        showToast(getStringFromJSON(oRecipentResp, "message", getContext().getString(R.string.defaultError)));
                        break;
                    case "ERR":
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }

            } catch (JSONException e) {
                // A malformed response ends with the default error toast; the cleanup below still
                // runs.
                e.printStackTrace();
                showToast(getContext().getString(R.string.defaultError));
            }

        }

        // This runs whether or not the response was parsed: the spinner is hidden, the in-flight
        // flag cleared, the model written and the subtitle refreshed.
        showSwipeRefresh(false);
        ParticipantModel.getInstance().setLastRefresh(key, false);
        ParticipantModel.getInstance().persistData();

        updateLastUpdate();
    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException{

        // Without clearing the flag, every later executeTask for this key would only show the
        // spinner and never call the server.
        super.mashupFinishedWithError(object);
        showSwipeRefresh(false);
        ParticipantModel.getInstance().setLastRefresh(key, false);
    }

    @Override
    public void mashupNetworkError(Object object) throws MelralorException{

        super.mashupNetworkError(object);
        showSwipeRefresh(false);
        ParticipantModel.getInstance().setLastRefresh(key, false);
    }

    /**
     * Turns the JSON array into participants, filling missing fields with defaults. It also
     * updates the matching fragment's empty view with the resulting count.
     */
    private List<ParticipantVO> getListParticipant(JSONArray jRespParticipant){
        List<ParticipantVO> listParticipants = new ArrayList<ParticipantVO>();

        SharedPreferences sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        String participantId;

        if(jRespParticipant != null && jRespParticipant.length() > 0){
            for(int i = 0; (jRespParticipant != null) && (i < jRespParticipant.length()); i++){
                ParticipantVO participant = new ParticipantVO();

                JSONObject jParticipant = null;
                try {
                    jParticipant = jRespParticipant.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                participantId = getStringFromJSON(jParticipant, "userId", "");
                // The logged-in user's own entry gets the id "-1", e.g. stored userId "57" and
                // entry userId "57" give "-1".
                if(sharedPref.getString("userId","").equals(participantId)){
                    participantId = "-1";
                }
                participant.setId(participantId);
                participant.setName(getStringFromJSON(jParticipant, "fullName", ""));
                participant.setUsername(getStringFromJSON(jParticipant, "userName", ""));
                // Missing text fields fall back to "-" and a missing deltaSeconds to "-1"; the
                // name and image fields fall back to empty strings.
                participant.setEmail(getStringFromJSON(jParticipant, "email", "-"));
                participant.setFullImage(getStringFromJSON(jParticipant, "imageUrl", ""));
                participant.setIconImage(getStringFromJSON(jParticipant, "imageIconURL", ""));
                participant.setLastSeen(getStringFromJSON(jParticipant, "lastSeen", "-"));
                participant.setProfileName(getStringFromJSON(jParticipant, "profileName", "-"));
                participant.setDeltaSeconds(getStringFromJSON(jParticipant, "deltaSeconds", "-1"));
                // rosterData is kept as the JSON text of the object.
                participant.setRosterData(getObjectFromJSON(jParticipant, "rosterData").toString());

                participant.setStatusIcon(getStringFromJSON(jParticipant, "statusIcon", ""));
                participant.setExistBoth(getStringFromJSON(jParticipant, "existBoth", ""));

                // Every parsed participant starts unchecked.
                participant.setChecked(false);
                listParticipants.add(participant);
            }
        }
        // The empty view is updated before the list reaches the adapter; a null or empty array
        // gives a count of 0.
        updateVisibilityList(listParticipants.size());

        return listParticipants;
    }

    /**
     * Shows the model's last-update time on the matching fragment's action bar, but only while
     * that fragment is visible with this key.
     */
    private void updateLastUpdate(){
        if (Action.GET_PARTICIPANT_LIST == action){
            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible){
                FragmentMelralor.updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), ParticipantListFragment.mActionBar);
            }
        }
        else if (Action.GET_PARTICIPANT_SELECT_LIST == action){
            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible){
                FragmentMelralor.updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), ParticipantSelectListFragment.mActionBar);
            }
        }
    }

    private void updateVisibilityList(int size){
        if (Action.GET_PARTICIPANT_LIST == action){
            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible){
                FragmentMelralor.setVisibilityEmptyList(ParticipantListFragment.mEmptyList, size);
            }
        }
        else if (Action.GET_PARTICIPANT_SELECT_LIST == action){
            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible){
                FragmentMelralor.setVisibilityEmptyList(ParticipantSelectListFragment.mEmptyList, size);
            }
        }
    }

    /**
     * Also checks the layout for null, because onDestroyView of the select list sets it back to
     * null.
     */
    private void showSwipeRefresh(boolean show){
        if (Action.GET_PARTICIPANT_LIST == action){
            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible
                    && ParticipantListFragment.mSwipeRefreshLayout != null){
                ParticipantListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        }
        else if (Action.GET_PARTICIPANT_SELECT_LIST == action){
            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible
                    && ParticipantSelectListFragment.mSwipeRefreshLayout != null){
                ParticipantSelectListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        }
    }

    /**
     * Replaces the list stored under the key, then writes the whole model.
     */
    private void persistData(List<ParticipantVO> participants){
        ParticipantModel.getInstance().setParticipantList(key, participants);
        ParticipantModel.getInstance().persistData();
    }

    /**
     * Sets or clears the in-flight flag for the key; executeTask reads it through getLastRefresh.
     */
    private void updateIsRefresh(boolean isRefresh){
        ParticipantModel.getInstance().setLastRefresh(key, isRefresh);
    }

    public void setKey(String key){
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setItemChecked(HashMap<String, Object> itemChecked) {
        this.itemChecked = itemChecked;
    }
}
