/*
 * Sends announcement requests through the MelralorTask lifecycle and handles their outcome.
 * executeTask decides from the chosen Action whether to call the server, and the three mashup
 * callbacks react to that same Action. For a listing, the reply is mapped to AnnouncementVO
 * objects and pushed into AnnouncementListFragment's static adapter when that screen shows the
 * same key. The listing is also cached per key in the AnnouncementModel singleton. Creating an
 * announcement shows a progress dialog, then on success closes the activity or pops the back
 * stack. The callbacks read key and fragment, so the setters belong before executeTask.
 */
package com.melralor.mooestroaiep.announcement;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.announcement.model.AnnouncementModel;
import com.melralor.mooestroaiep.announcement.model.AnnouncementVO;
import com.melralor.mooestroaiep.app.FragmentMelralor;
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

/**
 * Handler for {@link AnnouncementModel}
 */
public class AnnouncementTask extends MelralorTask
{
	/**
	 * Stored by executeTask so each callback can branch on the request that was actually sent.
	 */
	private Action action;
	private Fragment fragment;
	private String key;
	/**
	 * Makes a listing request go out even when isTimeToRefresh is false.
	 */
	private boolean forceRefresh;


	/**
	 * Constructor
	 * @param context Context of the application
	 */
	public AnnouncementTask(Context context) {
		super(context);
	}

	// ================================================================================
	//  Overridden methods
	// ================================================================================

	@Override
	public boolean executeTask(Action action, String servletName, HashMap<String, Object> data)
	{
		this.action = action;
		// showError is inherited; for a listing it follows forceRefresh, while the creation
		// actions set it to true once their request is sent.
		showError = forceRefresh;

		switch (action) {
			case GET_ANN_LIST:
				Date lastUpdate = AnnouncementModel.getInstance().getLastUpdate(key);
				boolean isRefresh = AnnouncementModel.getInstance().getLastRefresh(key);

				// isRefresh is the persisted in-flight flag for this key: while it is true, only
				// the spinner is shown and no second request is made.
				if (isRefresh) {
					showSwipeRefresh(true);
					return false;
				}

				// A key with no cached entry gets a lastUpdate of Date(0) from checkIfKeyExists.
				if (isTimeToRefresh(lastUpdate) || this.forceRefresh) {
					// When callMashup returns true, the flag is set so later calls wait at the
					// isRefresh check until a callback clears it.
					if (callMashup(servletName, data)) {
						showSwipeRefresh(true);
						updateIsRefresh(true);
						return false;
					}

					// callMashup returned false, so no callback will come to stop the spinner.
					showSwipeRefresh(false);
				}
				break;
			case NEW_ANN_DASH:
				if (callMashup(servletName, data)) {
					showError = true;
					showProgressBar();
				}
				break;
			case NEW_ANN_COURSE:
				if (callMashup(servletName, data)) {
					showError = true;
					showProgressBar();
				}
				break;
		}

		// Every path returns false.
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object responsePayload) throws MelralorException
	{
		super.mashupFinishedWithResponse(responsePayload);

		// Clearing the flag here matters: if it stayed true, every later listing call would stop
		// at the isRefresh check without sending a request.
		if (response == null) {
			if (Action.GET_ANN_LIST.equals(action)) {
				showSwipeRefresh(false);
				AnnouncementModel.getInstance().setLastRefresh(key, false);
				AnnouncementModel.getInstance().persistData();
			}
			return;
		}

		// Stays "ERR" when no status is read, which falls to the default case and its generic
		// error toast.
		String mashupStatus = "ERR";

		switch (action) {
			case GET_ANN_LIST:
				JSONObject annListResponse = null;
				JSONArray jArray = null;

				try {
					annListResponse = response.getJSONObject("annListResponse");
					if (annListResponse != null) {
						if (annListResponse.has("list")) {
							jArray = annListResponse.getJSONArray("list");
						}

						// getString throws JSONException when "status" is absent, which the catch
						// below turns into the generic error.
						mashupStatus = annListResponse.getString("status");
					}

					switch (mashupStatus) {
						case "OK":
							List<AnnouncementVO> announcementsVo = getListAnnouncement(jArray);
							// The adapter is refilled only when the visible list screen shows this
							// key; otherwise updateAdapter is raised for the list screen to act
							// on.
							if (AnnouncementListFragment.key.equals(key) && AnnouncementListFragment.isVisible) {
								AnnouncementListFragment.mAdapter.clear();
								for (AnnouncementVO item : announcementsVo) {
									AnnouncementListFragment.mAdapter.add(item);
								}

								FragmentMelralor.setVisibilityEmptyList(AnnouncementListFragment.mEmptyList, announcementsVo.size());
							} else {
								AnnouncementListFragment.updateAdapter = true;
							}

							// The cache is written on every OK, even when the adapter was left
							// alone; setAnnList also stamps lastUpdate and resets isRefresh.
							persistData(announcementsVo);

							break;
						case "NOK":
							showToast(getStringFromJSON(annListResponse, "message", getContext().getString(R.string.defaultError)));
							break;
						default:
							showToast(getContext().getString(R.string.defaultError));
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getContext().getString(R.string.defaultError));
				}


				// Runs after every status and after a JSON failure, so the spinner and the
				// in-flight flag are always cleared for a listing.
				showSwipeRefresh(false);
				AnnouncementModel.getInstance().setLastRefresh(key, false);
				AnnouncementModel.getInstance().persistData();

				// Update last update label
				updateLastUpdate();

				break;
			case NEW_ANN_DASH:
				// Dismissed before parsing so the dialog closes on every outcome.
				hideProgressBar();

				try {
					JSONObject announcementResponse = response.getJSONObject("annResponse");

					if (announcementResponse != null)
						mashupStatus = announcementResponse.getString("status");

					switch (mashupStatus) {
						case "OK":
							NotificationCore.syncNotifications();

							Intent intent = new Intent();
							// Hands result code 200 back to the calling activity before finishing
							// it.
							fragment.getActivity().setResult(200, intent);
							fragment.getActivity().finish();

							break;
						case "NOK":
							showAlert(getStringFromJSON(announcementResponse, "message", getContext().getString(R.string.defaultError)));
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
			case NEW_ANN_COURSE:
				hideProgressBar();

				try {
					JSONObject announcementResponse = response.getJSONObject("annResponse");

					if (announcementResponse != null)
						mashupStatus = announcementResponse.getString("status");

					switch (mashupStatus) {
						case "OK":
							NotificationCore.syncNotifications();

							// Tells the list screen to reload; popBackStack with a null name and
							// POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
							AnnouncementListFragment.forceToRefresh = true;
							fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							break;
						case "NOK":
							showAlert(getStringFromJSON(announcementResponse, "message", getContext().getString(R.string.defaultError)));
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
		}

	}

	@Override
	public void mashupFinishedWithError(Object responsePayload) throws MelralorException
	{
		super.mashupFinishedWithError(responsePayload);

		// Same cleanup as for a null response, so a failed listing does not leave isRefresh set.
		if (Action.GET_ANN_LIST.equals(action)) {
			showSwipeRefresh(false);
			AnnouncementModel.getInstance().setLastRefresh(key, false);
			AnnouncementModel.getInstance().persistData();
		} else if (Action.NEW_ANN_DASH.equals(action) || Action.NEW_ANN_COURSE.equals(action)) {
			hideProgressBar();
		}
	}

	@Override
	public void mashupNetworkError(Object responsePayload) throws MelralorException
	{
		super.mashupNetworkError(responsePayload);

		if (Action.GET_ANN_LIST.equals(action)) {
			showSwipeRefresh(false);
			AnnouncementModel.getInstance().setLastRefresh(key, false);
			AnnouncementModel.getInstance().persistData();
		} else if (Action.NEW_ANN_DASH.equals(action) || Action.NEW_ANN_COURSE.equals(action)) {
			hideProgressBar();
		}
	}

	// ================================================================================
	//  Private methods
	// ================================================================================

	private List<AnnouncementVO> getListAnnouncement(JSONArray jArray)
	{
		List<AnnouncementVO> announcements = new ArrayList<>();

		// A null or empty array yields an empty list.
		if (jArray != null && jArray.length() > 0) {
			for (int i = 0; i < jArray.length(); i++) {
				AnnouncementVO anno = new AnnouncementVO();

				JSONObject dis = null;
				try {
					// A failed element read is logged and dis stays null; the loop does not skip
					// that index.
					dis = jArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Each server field is read with "" as its fallback.
				anno.setId(getStringFromJSON(dis, "discussion_id", ""));
				anno.setTitle(getStringFromJSON(dis, "discussion_title", ""));
				anno.setDescription(getStringFromJSON(dis, "discussion_message", ""));
				anno.setDate(getStringFromJSON(dis, "discussion_str_date", ""));
				anno.setCode(getStringFromJSON(dis, "codeToDeploy", ""));
				anno.setReference(getStringFromJSON(dis, "course_name", ""));

				announcements.add(anno);
			}
		}

		return announcements;
	}

	private void persistData(List<AnnouncementVO> ann)
	{
		// Replaces the key's whole cache entry, then writes the model to disk.
		AnnouncementModel.getInstance().setAnnList(key, ann);
		AnnouncementModel.getInstance().persistData();
	}

	private void updateLastUpdate()
	{
		// The label is touched only when the visible list screen shows this key.
		if (AnnouncementListFragment.key.equals(key) && AnnouncementListFragment.isVisible) {
			FragmentMelralor.updateLastUpdate(AnnouncementModel.getInstance().getLastUpdate(key), AnnouncementListFragment.mActionBar);
		}
	}

	private void updateIsRefresh(boolean isRefresh)
	{
		AnnouncementModel.getInstance().setLastRefresh(key, isRefresh);
	}

	/**
	 * A visible list screen takes the spinner state only for its own key; when it is not visible,
	 * the state is set whatever the key.
	 */
	private void showSwipeRefresh(boolean show)
	{
		if (AnnouncementListFragment.isVisible) {
			if (AnnouncementListFragment.key.equals(key)) {
				if (AnnouncementListFragment.mSwipeRefreshLayout != null) {
					AnnouncementListFragment.mSwipeRefreshLayout.setRefreshing(show);
				}
			}
		}
		else {
			if (AnnouncementListFragment.mSwipeRefreshLayout != null) {
				AnnouncementListFragment.mSwipeRefreshLayout.setRefreshing(show);
			}
		}
	}

	private void showProgressBar()
	{
		AnnouncementNewFragment.mProgressDialog.show();
	}

	private void hideProgressBar()
	{
		if (AnnouncementNewFragment.mProgressDialog != null)
			AnnouncementNewFragment.mProgressDialog.dismiss();
	}

	/**
	 * The message is dropped when the creation screen has no alert set.
	 */
	private void showAlert(String message) {
		if (AnnouncementNewFragment.alert == null)
			return;
		AnnouncementNewFragment.alert.setMessage(message);
		AnnouncementNewFragment.alert.show();
	}

	// ================================================================================
	//  Setters and Getters
	// ================================================================================

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}
}
