/*
 * Shows the survey list stored in SurveyModel under the current key and keeps it fresh.
 * onCreateView reads the key from the arguments and builds the list from cached data.
 * onActivityCreated, a pull-to-refresh and a pending forceToRefresh flag in onResume each start a
 * SurveyTask that fetches the list again. Opening the screen also sends a mark-read request for
 * unread "srv" notifications. The static view fields, key and flags can be reached without an
 * instance; they are set in onCreateView and the view fields are cleared in onDestroyView. Tapping
 * a row replaces the main container with that survey's description.
 */
package com.melralor.mooestroaiep.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.notification.NotificationTask;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.survey.model.SurveyModel;
import com.melralor.mooestroaiep.survey.model.SurveyVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyListFragment extends FragmentMelralor implements 
	SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	
	/**
	 * The same list object is given to the adapter, so onItemClick's position indexes match the
	 * rows shown.
	 */
	private List<SurveyVO> mItems;
	private static final String SCREEN_NAME = "SURVEY LIST";
	
	/**
	 * When set to true, the next onResume clears it and runs a forced refresh.
	 */
	public static boolean forceToRefresh;
	/**
	 * True from onCreateView or onResume until onPause.
	 */
	public static boolean isVisible;
	
	public static SurveyListAdapter	mAdapter;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static ActionBar mActionBar;
	public static TextView mEmptyList;
	
	/**
	 * Static, so if a new instance gets no arguments it keeps the key set by an earlier instance.
	 */
	public static String key;
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.survey_list_view_normal_p_style1, container, false);
		v.setBackgroundColor(getResources().getColor(R.color.white));
		
		Bundle params = getArguments();
		
		if ( params != null ) {
			// The key sits inside a HashMap stored in the arguments, hence the unchecked cast
			// suppressed above.
			key = ((HashMap<String, String>)params.get("com.melralor.mooestroaiep.content")).get("com.melralor.mooestroaiep.key");
		}
		
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.survey_title_text_view);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_survey));
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.survey_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
												    android.R.color.holo_green_light,
												    android.R.color.holo_orange_light,
												    android.R.color.holo_purple);
		
		// The refresh spinner settles 24dp below the top, converted to pixels for the current
		// screen density.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
				.getDisplayMetrics()));
		
		
		mEmptyList = (TextView) v.findViewById(R.id.survey_list_empty);
		mItems = SurveyModel.getInstance().getSurveyList(key);
		mAdapter = new SurveyListAdapter(getActivity(), mItems);
		
		// Called with the item count so the empty-list label can be shown when the cached list has
		// no surveys.
		setVisibilityEmptyList(mEmptyList, mItems.size());

		ListView mListView = (ListView) v.findViewById(R.id.survey_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		isVisible = true;
		
		markReadNotifications("srv");
	
		return v;
		
	}

	/**
	 * Collects every unread notification in the category that has no "gTag" field and sends their
	 * ids in a single MARK_READ request. For example, unread ids 7 and 9 build "7, 9, ", trimmed
	 * to "7, 9". mItemSelected maps each row's index in the notification array to its id. The
	 * request is sent even when nothing is unread, with an empty id string.
	 */
	private void markReadNotifications(String categoryId) {
		
		SharedPreferences app_preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		String notifications = "";
		HashMap<String, Object> params = new HashMap<String, Object>();
		HashMap<Integer, Object> mItemSelected = new HashMap<Integer, Object>();
		
		JSONArray data = NotificationCoreModel.getInstance().getNotificationList(categoryId);
		
		for ( int i = 0; i < data.length(); i++) {
			
			try {
				JSONObject row = data.getJSONObject(i);
				
				// A row that cannot be read is logged and skipped; the loop goes on to the next
				// row.
				if ( !row.has("gTag") && row.getString("status").equals("unread")) {
					
					String id = row.getString("id");
					notifications += id + ", ";
					mItemSelected.put(i, id);
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		
		if ( notifications.length() > 0 ) {
			// Drops the trailing ", " left by the last id.
			notifications = notifications.substring(0, notifications.length()-2);	
		}
		
		params.put("userNC", app_preferences.getString("userNC", ""));
		params.put("roleId", app_preferences.getString("profile", ""));
		params.put("notifications", notifications);
		params.put("categoryId", categoryId);

		NotificationTask notificationTask = new NotificationTask(getActivity());
		notificationTask.setForceRefresh(true);
		notificationTask.setCategoryId(categoryId);		
		notificationTask.setItemSelected(mItemSelected);
		notificationTask.executeTask(Action.MARK_READ, "notificationCheckRead", params);

	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// Assigned before super.onCreate so the value is already set when the base class's
    	// onCreate runs.
    	screenName = SCREEN_NAME;
    	super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
	  super.onActivityCreated(savedInstanceState);
	  // First load is not forced, so SurveyTask receives forceRefresh=false; a swipe passes true.
	  executeTask(false);
	}
	
	@Override
	public void onRefresh() {
		executeTask(true);
	}
	
	private void executeTask(boolean forceRefresh) {
		
		// The task gets this fragment and the key so it can act on this screen when the result
		// arrives.
		SurveyTask st = new SurveyTask(getActivity());
		st.setForceRefresh(forceRefresh);
		st.setFragment(this);		
		st.setKey(key);
		st.executeTask(Action.GET_SURVEY_LIST, "surveyGetListClientV4", createParams());
		
	}
	
	private HashMap<String, Object> createParams() {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		SharedPreferences app_preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		Log.d("lang+++", "lang+++"+app_preferences.getString("lang", null));
		params.put("userNC", app_preferences.getString("userNC", null));
		params.put("roleId", app_preferences.getString("profile", null));
		// If no language is stored, "es" is sent; userNC and roleId fall back to null instead.
		params.put("lang", app_preferences.getString("lang", "es"));
		
		return params;
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The flag is cleared before the task starts, so one request only causes one forced
		// refresh.
		if ( forceToRefresh ) {
			forceToRefresh = false;
			executeTask(true);
		}
		
		updateLastUpdate(SurveyModel.getInstance().getLastUpdate(key), mActionBar);
		// Reads the list from the model again because a refresh may have replaced it since
		// onCreateView.
		setVisibilityEmptyList(mEmptyList, SurveyModel.getInstance().getSurveyList(key).size());
		isVisible = true;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	    FragmentTransaction transaction = fragmentManager.beginTransaction();
	    Bundle arguments = new Bundle();
        // The item is passed as a Serializable, so SurveyVO must implement Serializable.
        arguments.putSerializable("survey", mItems.get(position));
      
	    SurveyDescriptionFragment fragmentS = new SurveyDescriptionFragment();
	    fragmentS.setArguments(arguments);
		
	    transaction.replace(R.id.main_container, fragmentS);
	    transaction.addToBackStack("SURVEY_DESCRIPTION");
	    transaction.commit();
		// Runs the replace now rather than on a later pass of the main thread.
		fragmentManager.executePendingTransactions();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The static references are cleared so they no longer hold the destroyed view or its
		// context.
		mAdapter = null;
		mSwipeRefreshLayout = null;
		mActionBar = null;
		mEmptyList = null;
	}
}
