/*
 * Loads the academic calendar for one agenda key and pushes the result into the agenda list
 * fragments through their static fields. A fragment sets the key and the force flag, then calls
 * executeTask, which either shows the spinner for a refresh already flagged in AgendaModel or
 * starts the mashup when the interval has expired or the refresh is forced. The finish callbacks
 * parse the reply into past, today and future lists, store and persist them in AgendaModel, and
 * refill whichever fragment is visible. Every finish path clears the model's refreshing flag, so a
 * later call can request data again.
 */
package com.melralor.mooestroaiep.agenda;

import android.content.Context;

import androidx.appcompat.app.ActionBar;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.agenda.model.AgendaModel;
import com.melralor.mooestroaiep.agenda.model.AgendaVO;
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

public class AgendaTask extends MelralorTask {

    /**
     * Set through setForceRefresh before executeTask; a forced call bypasses the expiry check and
     * also turns on showError.
     */
    private boolean forceRefresh;
    /**
     * Agenda key for every AgendaModel read and write in this task, so setKey must be called
     * before executeTask.
     */
    private String key;
    private Action action;

    public AgendaTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> parameters) {

        // A true flag means an earlier request for this key has not reported back yet, so no
        // second mashup is started and only the spinner is shown.
        boolean isRefreshing = AgendaModel.getInstance().getLastRefresh(key);

        this.action = action;

        // Si no se ha forzado el refresco, sólo se hará si ha expirado el tiempo
        this.showError = forceRefresh;
        // showError is on only for forced refreshes, so automatic refreshes happen without error
        // messages.
        this.forceToResponse = true;

        // Se muestra el refrescando si forzamos el refresco, o si se sale de la app en un estado de refresco
        if (isRefreshing) {
            showSwipeRefresh(true);

        } else if (isTimeToRefresh(AgendaModel.getInstance().getLastUpdate(key)) || forceRefresh) {

            // The spinner and the refreshing flag are set only when callMashup reports that the
            // call started; otherwise the spinner is hidden at once.
            if (callMashup(mashupName, parameters)) {
                showSwipeRefresh(true);
                updateIsRefresh(true);
            } else
                showSwipeRefresh(false);
        }

        // Always returns false, whichever branch ran.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(final Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        showSwipeRefresh(false);

        // this.response is read after the super call and is used as a JSON object; when it is
        // null, the lists and the last-update text are left as they are.
        if (this.response != null) {
            try {
                JSONObject obj = this.response.getJSONObject("academicCalenderListResponse");

                if (obj != null) {
                    switch (obj.getString("status")) {
                        case "OK":
                            JSONArray pastCalendar = null, todayCalendar = null, futureCalendar = null;
                            try {
                                // Each of the three arrays is read separately, so a missing one
                                // stays null and becomes an empty list while the others are still
                                // used.
                                pastCalendar = obj.getJSONArray("pastCalendar");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                todayCalendar = obj.getJSONArray("todayCalendar");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                futureCalendar = obj.getJSONArray("futureCalendar");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            List<AgendaVO> listPastAgenda = getListAgenda(pastCalendar);
                            List<AgendaVO> listTodayAgenda = getListAgenda(todayCalendar);
                            List<AgendaVO> listFutureAgenda = getListAgenda(futureCalendar);

                            // The model is stored and persisted before the UI is touched, so a
                            // fragment that is not visible picks up the new lists from AgendaModel
                            // later.
                            AgendaModel.getInstance().setAgendaList(key, listPastAgenda, listTodayAgenda, listFutureAgenda);
                            AgendaModel.getInstance().persistData();

                            // Detectamos la lista donde se está mostrando las agendas.
                            // Se refresca el adaptador y se muestra el resultado sólo si se está en la misma lista.
                            if (AgendaPastListFragment.isVisible) {
                                AgendaPastListFragment.mAdapter.clear();
                                for (AgendaVO agenda : listPastAgenda)
                                    AgendaPastListFragment.mAdapter.add(agenda);
                                AgendaPastListFragment.mAdapter.notifyDataSetChanged();
                                updateVisibilityList(listPastAgenda.size());
                            } else if (AgendaTodayListFragment.isVisible) {
                                AgendaTodayListFragment.mAdapter.clear();
                                for (AgendaVO agenda : listTodayAgenda)
                                    AgendaTodayListFragment.mAdapter.add(agenda);
                                AgendaTodayListFragment.mAdapter.notifyDataSetChanged();
                                updateVisibilityList(listTodayAgenda.size());
                            } else if (AgendaFutureListFragment.isVisible) {
                                AgendaFutureListFragment.mAdapter.clear();
                                for (AgendaVO agenda : listFutureAgenda)
                                    AgendaFutureListFragment.mAdapter.add(agenda);
                                AgendaFutureListFragment.mAdapter.notifyDataSetChanged();
                                updateVisibilityList(listFutureAgenda.size());
                            }
                            break;

                        case "NOK":
                            // A NOK status shows the server's message field, or the default error
                            // text when that field is absent.
                            showToast(getStringFromJSON(obj, "message", getContext().getString(R.string.defaultError)));
                            break;

                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                }
            } catch (JSONException e) {
                // A missing response object or status field lands here and shows the default
                // error, but the last-update text below is still refreshed.
                e.printStackTrace();
                showToast(getContext().getString(R.string.defaultError));
            }

            // Actualizar datos de la petición en la actionbar y en el Model
            updateLastUpdate();
        }
        // Runs whether or not a response arrived, so the refreshing flag set in executeTask is
        // always cleared and persisted.
        AgendaModel.getInstance().setLastRefresh(key, false);
        AgendaModel.getInstance().persistData();
    }

    @Override
    public void mashupFinishedWithError(final Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
        showSwipeRefresh(false);

        // Without clearing the flag here, the next executeTask for this key would only show the
        // spinner and never call the mashup again.
        AgendaModel.getInstance().setLastRefresh(key, false);
        AgendaModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(final Object error) throws MelralorException {
        super.mashupNetworkError(error);
        showSwipeRefresh(false);

        AgendaModel.getInstance().setLastRefresh(key, false);
        AgendaModel.getInstance().persistData();
    }

    /**
     * Builds one AgendaVO for each array element, using an empty string for missing text fields
     * and false for destacado; a null array gives an empty list.
     */
    private ArrayList<AgendaVO> getListAgenda(JSONArray list) {
        ArrayList<AgendaVO> agendaList = new ArrayList<>();

        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = null;
                try {
                    obj = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AgendaVO agenda = new AgendaVO();
                agenda.setTitle(getStringFromJSON(obj, "title", ""));
                agenda.setPlace(getStringFromJSON(obj, "place", ""));
                agenda.setDestacado(getBooleanFromJSON(obj, "destacado", false));
                agenda.setDay(getStringFromJSON(obj, "day", ""));
                agenda.setMonth(getStringFromJSON(obj, "month", ""));
                agenda.setYear(getStringFromJSON(obj, "year", ""));

                agendaList.add(agenda);
            }
        }
        return agendaList;
    }

    private void updateLastUpdate(){
        ActionBar ab = null;
        // Uses the past or today action bar only when it is non-null and its fragment is visible;
        // in every other case the future fragment's action bar is passed.
        if(AgendaPastListFragment.mActionBar != null && AgendaPastListFragment.isVisible)
            ab = AgendaPastListFragment.mActionBar;
        else if(AgendaTodayListFragment.mActionBar != null && AgendaTodayListFragment.isVisible)
            ab = AgendaTodayListFragment.mActionBar;
        else
            ab = AgendaFutureListFragment.mActionBar;

        FragmentMelralor.updateLastUpdate(AgendaModel.getInstance().getLastUpdate(key), ab);
    }

    private void updateVisibilityList(int listSize){
        // Same fallback as updateLastUpdate: when neither past nor today is visible, the future
        // fragment's empty view is used.
        if(AgendaPastListFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(AgendaPastListFragment.mEmptyList, listSize);
        else if(AgendaTodayListFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(AgendaTodayListFragment.mEmptyList, listSize);
        else
            FragmentMelralor.setVisibilityEmptyList(AgendaFutureListFragment.mEmptyList, listSize);
    }

    private void showSwipeRefresh(boolean show){
        // When none of the three fragments is visible, nothing is changed.
        if(AgendaPastListFragment.isVisible)
            AgendaPastListFragment.mSwipeRefreshLayout.setRefreshing(show);
        else if(AgendaTodayListFragment.isVisible)
            AgendaTodayListFragment.mSwipeRefreshLayout.setRefreshing(show);
        else if(AgendaFutureListFragment.isVisible)
            AgendaFutureListFragment.mSwipeRefreshLayout.setRefreshing(show);
    }

    private void updateIsRefresh(boolean isRefresh) {
        // Only sets the flag in memory; it is persisted later by the persistData calls in the
        // finish callbacks.
        AgendaModel.getInstance().setLastRefresh(key, isRefresh);
    }

    public void setForceRefresh(boolean force) {
        this.forceRefresh = force;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
