/*
 * Sends event service requests for the event lists and the new-event screen, and applies the
 * answers. executeTask records the action and, for list actions, calls the service only when no
 * refresh is pending for the key and the interval has passed or a refresh is forced. A started
 * call marks the key as refreshing in EventModel. mashupFinishedWithResponse parses the reply,
 * stores the events under the key, and either fills the static adapter of EventActualListFragment
 * or EventPastListFragment or sets that fragment's updateAdapter flag. The error callbacks stop
 * the spinner or progress dialog and clear the refreshing mark. setKey, setFragment and
 * setForceRefresh must be called before executeTask.
 */
package com.melralor.mooestroaiep.event;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.event.model.EventModel;
import com.melralor.mooestroaiep.event.model.EventVO;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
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

public class EventTask extends MelralorTask {

	/**
	 * EventModel key for this request; it is compared with the fragments' static keys before their
	 * views are touched.
	 */
	private String key;

	/**
	 * Lets list requests bypass the refresh interval, and is also copied into the inherited
	 * showError.
	 */
	private boolean forceRefresh;

	/**
	 * Used only by the new-event callbacks, to finish the activity or pop the back stack.
	 */
	private Fragment fragment;

	/**
	 * Stored by executeTask so the asynchronous callbacks know which branch to run.
	 */
	private Action action;

	/**
	 * Constructor of the Task.
	 * @param context
	 */
	public EventTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(Action action, String methodName, HashMap<String, Object> parameters) {
		this.action = action;
		showError = forceRefresh;
		switch(action){
		case GET_EVENT_LIST_NEW:
			Date lastUpdate = EventModel.getInstance().getLastUpdate(key);
			// A true lastRefresh means an earlier request for this key has not finished. Only the
			// spinner is shown and no second call is sent.
			if(EventModel.getInstance().getLastRefresh(key)){
				showSwipeRefresh(true);
			}
			else if (isTimeToRefresh(lastUpdate) || forceRefresh){
				// The key is marked as refreshing only when callMashup returns true. Every
				// completion and error path for list actions clears that mark again.
				if(callMashup(methodName, parameters)){
					showSwipeRefresh(true);
					updateIsRefresh(true);
				}
				else{
					showSwipeRefresh(false);
				}	
			}	
			break;
		// Same logic as the branch above; the difference appears in the callbacks, which target
		// EventPastListFragment.
		case GET_EVENT_LIST_OLD:
			Date lastUpdateOld = EventModel.getInstance().getLastUpdate(key);
			if(EventModel.getInstance().getLastRefresh(key)){
				showSwipeRefresh(true);
			}
			else if (isTimeToRefresh(lastUpdateOld) || forceRefresh){
				if(callMashup(methodName, parameters)){
					showSwipeRefresh(true);
					updateIsRefresh(true);
				}
				else{
					showSwipeRefresh(false);
				}
			}
			break;	
		case NEW_EVENT_DASH:
			if(callMashup(methodName, parameters)){
				showProgressBar();
			}
			break;
		case NEW_EVENT_COURSE:
			if(callMashup(methodName, parameters)){
				showProgressBar();
			}
			break;
		default:
			break;
		}
		// Returns false in every case, whether or not a call was started.
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object result) throws MelralorException {
		super.mashupFinishedWithResponse(result);
		if(null != response)
		{
			JSONObject eventResponse = null;
			JSONArray listEvent = null;
			// Starting at "ERR" sends a reply without a readable status to the default branch.
			String sStatus = "ERR";
			switch(action){
			case GET_EVENT_LIST_NEW:
				try {
					eventResponse = response.getJSONObject("eventListResponse");
					if(null != eventResponse){
						listEvent = eventResponse.getJSONArray("eventList");
						sStatus = eventResponse.getString("status");
					}
					switch(sStatus){
					case "OK":
						List<EventVO> eventList = getListEvent(listEvent);
						persistData(eventList);
						// The adapter is written directly only when the current list is visible
						// and shows this key. Otherwise the update is deferred to that fragment's
						// next onResume.
						if(EventActualListFragment.key.equals(key) && EventActualListFragment.isVisible){
							EventActualListFragment.mAdapter.clear();
							for(EventVO event : eventList){
								EventActualListFragment.mAdapter.add(event);
							}
							EventActualListFragment.setVisibilityEmptyList(eventList.size());
						}
						else{
							EventActualListFragment.updateAdapter = true;
						}
						break;
					case "NOK":
						showToast(this.getStringFromJSON(eventResponse, "message", getContext().getString(R.string.defaultError)));
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getContext().getString(R.string.defaultError));
				}
				// Runs after every status and after a parse failure, so the spinner always stops
				// and the key is never left marked as refreshing.
				showSwipeRefresh(false);
				EventModel.getInstance().setLastRefresh(key, false);
				EventModel.getInstance().persistData();
				updateLastUpdate();
				break;
			case GET_EVENT_LIST_OLD:
				try {
					eventResponse = response.getJSONObject("eventListResponse");
					if(null != eventResponse){
						listEvent = eventResponse.getJSONArray("eventList");
						sStatus = eventResponse.getString("status");
					}
					switch(sStatus){
					case "OK":
						List<EventVO> eventList = getListEvent(listEvent);
						persistData(eventList);
						// Same routing as above, for the past list.
						if(EventPastListFragment.key.equals(key) && EventPastListFragment.isVisible){
							EventPastListFragment.mAdapter.clear();
							for(EventVO event : eventList){
								EventPastListFragment.mAdapter.add(event);
							}
							EventPastListFragment.setVisibilityEmptyList(eventList.size());
						}
						else{
							EventPastListFragment.updateAdapter = true;
						}
						break;
					case "NOK":
						showToast(this.getStringFromJSON(eventResponse, "message", getContext().getString(R.string.defaultError)));
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getContext().getString(R.string.defaultError));
				}
				showSwipeRefresh(false);
				EventModel.getInstance().setLastRefresh(key, false);
				EventModel.getInstance().persistData();
				updateLastUpdate();
				break;	
			case NEW_EVENT_DASH:
				hideProgressBar();
				try{
					eventResponse = response.getJSONObject("eventResponse");
					if(null != eventResponse){
						sStatus = eventResponse.getString("status");
					}
					switch(sStatus){
					case "OK":
						// On success the current list is flagged for a forced reload. Result 200
						// is returned to the activity that started course selection, and this
						// activity is finished.
						NotificationCore.syncNotifications();
						// I force the refresh of the events.
						EventActualListFragment.forceToRefresh = true;
						Intent intent = new Intent();
						fragment.getActivity().setResult(200, intent);
						fragment.getActivity().finish();
						break;
					case "NOK":
						showAlert(getStringFromJSON(eventResponse, "message", getContext().getString(R.string.defaultError)));
						break;
					default:
						showAlert(getContext().getString(R.string.defaultError));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showAlert(getContext().getString(R.string.defaultError));
				}
				break;	
			case NEW_EVENT_COURSE:
				hideProgressBar();
				try{
					eventResponse = response.getJSONObject("eventResponse");
					if(null != eventResponse){
						sStatus = eventResponse.getString("status");
					}
					switch(sStatus){
					case "OK":
						NotificationCore.syncNotifications();
						// I force the refresh of the events.
						EventActualListFragment.forceToRefresh = true;
						// Pops the whole back stack, so the user leaves the new-event screen and
						// everything stacked below it.
						fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						break;
					case "NOK":
						showAlert(getStringFromJSON(eventResponse, "message", getContext().getString(R.string.defaultError)));
						break;
					default:
						showAlert(getContext().getString(R.string.defaultError));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showAlert(getContext().getString(R.string.defaultError));
				}
				break;	
			default:
				break;
			}
		}
		else if(Action.GET_EVENT_LIST_NEW.equals(action) || Action.GET_EVENT_LIST_OLD.equals(action)){
			// Even with no response body, list actions must clear the spinner and the refreshing
			// mark, or later requests for the key would be blocked.
			showSwipeRefresh(false);
			EventModel.getInstance().setLastRefresh(key, false);
			EventModel.getInstance().persistData();
		}
	}

	@Override
	public void mashupFinishedWithError(Object error) throws MelralorException {
		super.mashupFinishedWithError(error);
		// List actions release the refreshing mark so the next request can run; new-event actions
		// close the progress dialog.
		if(Action.GET_EVENT_LIST_NEW.equals(action) || Action.GET_EVENT_LIST_OLD.equals(action)){
			showSwipeRefresh(false);
			EventModel.getInstance().setLastRefresh(key, false);
			EventModel.getInstance().persistData();
		}
		else if(Action.NEW_EVENT_DASH.equals(action) || Action.NEW_EVENT_COURSE.equals(action)){
			hideProgressBar();
		}
	}

	@Override
	public void mashupNetworkError(Object error) throws MelralorException {
		super.mashupNetworkError(error);
		// Same cleanup as the error callback, for network failures.
		if(Action.GET_EVENT_LIST_NEW.equals(action) || Action.GET_EVENT_LIST_OLD.equals(action)){
			showSwipeRefresh(false);
			EventModel.getInstance().setLastRefresh(key, false);
			EventModel.getInstance().persistData();
		}
		else if(Action.NEW_EVENT_DASH.equals(action) || Action.NEW_EVENT_COURSE.equals(action)){
			hideProgressBar();
		}

	}

	/**
	 * Maps each array entry to an EventVO, with absent fields read as "". The field "codeToDeploy"
	 * fills both reference and code. A null array gives an empty list.
	 */
	private List<EventVO> getListEvent(JSONArray listEvent){
		List<EventVO> eventList = new ArrayList<EventVO>();
		if(null != listEvent){
			for(int i = 0; i < listEvent.length();i++){
				EventVO event = new EventVO();
				JSONObject eventJSON = null;
				try {
					eventJSON = listEvent.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				event.setSubreference(getStringFromJSON(eventJSON, "id", ""));
				event.setReference(getStringFromJSON(eventJSON, "codeToDeploy", ""));
				event.setTitle(getStringFromJSON(eventJSON, "name", ""));
				event.setDateStart(getStringFromJSON(eventJSON, "dateStart", ""));
				event.setDateEnd(getStringFromJSON(eventJSON, "dateEnd", ""));
				event.setTimeStart(getStringFromJSON(eventJSON, "timeStart", ""));
				event.setTimeEnd(getStringFromJSON(eventJSON, "timeEnd", ""));
				event.setCode(getStringFromJSON(eventJSON, "codeToDeploy", ""));
				event.setDescription(getStringFromJSON(eventJSON, "description", ""));
				event.setTimestart(getStringFromJSON(eventJSON, "timestart", ""));
				event.setStrTimeEnd(getStringFromJSON(eventJSON, "str_timeEnd", ""));
				eventList.add(event);
			}
		}
		return eventList;
	}

	/**
	 * Method that updates the last update header of the visible event list.
	 */
	private void updateLastUpdate(){
		// The subtitle is refreshed only when the matching fragment is visible and shows this key.
		if(Action.GET_EVENT_LIST_NEW == action){
			if(EventActualListFragment.key.equals(key) && EventActualListFragment.isVisible){
				EventActualListFragment.updateLastUpdate(getContext());
			}
		}
		else if(Action.GET_EVENT_LIST_OLD == action){
			if(EventPastListFragment.key.equals(key) && EventPastListFragment.isVisible){
				EventPastListFragment.updateLastUpdate(getContext());
			}
		}
	}

	/**
	 * If the list fragment is visible, its spinner changes only when the key matches. If it is
	 * hidden, whatever layout remains is updated regardless of key. The null checks cover views
	 * already released by onDestroyView.
	 */
	private void showSwipeRefresh(boolean show){
		if(Action.GET_EVENT_LIST_NEW == action){
			if(EventActualListFragment.isVisible){
				if(EventActualListFragment.key.equals(key) && EventActualListFragment.mSwipeRefreshLayout != null){
					EventActualListFragment.mSwipeRefreshLayout.setRefreshing(show);
				}
			}
			else{
				if(EventActualListFragment.mSwipeRefreshLayout != null){
					EventActualListFragment.mSwipeRefreshLayout.setRefreshing(show);
				}
			}
		}
		if(Action.GET_EVENT_LIST_OLD == action){
			if(EventPastListFragment.isVisible){
				if(EventPastListFragment.key.equals(key) && EventPastListFragment.mSwipeRefreshLayout != null){
					EventPastListFragment.mSwipeRefreshLayout.setRefreshing(show);
				}
			}
			else{
				if(EventPastListFragment.mSwipeRefreshLayout != null){
					EventPastListFragment.mSwipeRefreshLayout.setRefreshing(show);
				}
			}
		}
	}

	/**
	 * Stores the list under the key, then saves the whole model.
	 */
	private void persistData(List<EventVO> eventList){
		EventModel.getInstance().setEventList(key, eventList);
		EventModel.getInstance().persistData();
	}

	private void updateIsRefresh(boolean refresh){
		EventModel.getInstance().setLastRefresh(key, refresh);
	}

	/**
	 * Shows the progress dialog of the new event screen.
	 */
	private void showProgressBar() {
		// Uses EventNewFragment's static dialog, so the NEW_EVENT actions expect that screen to
		// have created it.
		EventNewFragment.mProgressDialog.show();
	}

	private void hideProgressBar(){
		EventNewFragment.mProgressDialog.dismiss();
	}

	private void showAlert(String message){
		EventNewFragment.alert.setMessage(message);
		EventNewFragment.alert.show();
	}

	/**
	 * @param fragment the fragment to set
	 */
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @param forceRefresh the forceRefresh to set
	 */
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}


}
