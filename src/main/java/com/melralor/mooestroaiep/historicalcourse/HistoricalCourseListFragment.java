/*
 * Shows a pull-to-refresh list of a student's historical courses. The list is filled first from
 * the HistoricalCourseModel entry cached under a key built from the passed content, then refreshed
 * by HistoricalCourseTask. The fragment publishes its adapter, empty-list view, swipe layout,
 * action bar, key and visibility flag as static fields. The task reads these to update the screen,
 * but only while the same key is shown. A menu entry starts a second task that fetches academic
 * info and opens the detail screen.
 */
package com.melralor.mooestroaiep.historicalcourse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.historicalcourse.model.HistoricalCourseModel;
import com.melralor.mooestroaiep.historicalcourse.model.HistoricalCourseVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

public class HistoricalCourseListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Static so HistoricalCourseTask can refill the list when a response arrives; set back to null
	 * in onDestroyView.
	 */
	public static HistoricalCourseAdapter mAdapter;

	/**
	 * Cache key in the model for this list; the task compares its own key with this one before
	 * touching any view.
	 */
	public static String key;

	public static TextView mEmptyList;
	private static final String SCREEN_NAME = "HISTORICAL COURSES";
	public static SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * True from onCreateView or onResume until onPause; the task skips view updates while it is
	 * false, and onResume re-reads the model to catch up.
	 */
	public static boolean isVisible = false;
	public static ActionBar mActionBar;

	private HashMap<String, Object> content;

	/**
	 * Null when the arguments hold no career; then no initial load runs and careerId is sent as an
	 * empty string.
	 */
	private CareerVO careerSelected;
	private ProgressDialog mProgressDialog;
	
	public HistoricalCourseListFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.historical_course_list_view_normal_p_style1, container,
				false);
		
		rootView.setBackgroundColor(getResources().getColor(R.color.white));
		
		Bundle bundle = this.getArguments();

		if (bundle != null){			
			content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");

			// Key example: a stored key entry of "abc" with career id 7 gives "abc-7"; without a
			// career it becomes "abc- NOCAREER", so each career gets its own cache slot.
			if(content.containsKey("career"))
			{
				careerSelected = (CareerVO) content.get("career");
				key = content.get("com.melralor.mooestroaiep.key") + "-" + careerSelected.getCareerId(); 
			}
			else
			{
				key = content.get("com.melralor.mooestroaiep.key") + "- NOCAREER"; 
			}
		}

		// Prepara el ActionBar de la aplicación
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.historical_course_list_title);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_image));
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.historical_course_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// Muestra en orden los colores del indicador
		mSwipeRefreshLayout.setColorSchemeResources(
		android.R.color.holo_blue_bright, android.R.color.holo_green_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_purple);
		// Pone el indicador de carga a una altura dada 
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		mEmptyList = (TextView) rootView.findViewById(R.id.historical_course_list_empty);

		// Shows the cached list at once, before any network call, so the screen isn't blank while
		// a refresh runs.
		List<HistoricalCourseVO> list = HistoricalCourseModel.getInstance().getHistoricalCourseList(key);
		mAdapter = new HistoricalCourseAdapter(getActivity(), list);

		FragmentMelralor.setVisibilityEmptyList(mEmptyList, list.size());

		final ListView listView = (ListView) rootView.findViewById(R.id.historical_course_list);

		listView.setAdapter(mAdapter);

		isVisible = true;

		if(careerSelected != null)
		{
			// Non-forced load: the task calls the service only when the cached data is due for
			// refresh and no request is already running for this key.
			executeTask(false);
		}

		final String message = this.getString(R.string.loading);

		// Handed only to the info task from the menu; it can't be cancelled by the user, so it
		// closes only when the task dismisses it.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		
		setHasOptionsMenu(true);

		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_historical_course, menu);
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_historical_detail:

				// The info task gets the dialog, a key with "-INFO" appended (e.g. "abc-7-INFO")
				// so the info is cached apart from the list, and this fragment, whose activity it
				// uses to open the detail screen.
				HistoricalCourseTask task = new HistoricalCourseTask(getActivity());
				// Pone el progress dialog
				task.setmProgressDialog(mProgressDialog);
				task.setKey(key+"-INFO");
				task.setHistoricalCourseListFragment(HistoricalCourseListFragment.this);
				
				final SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
				
				final HashMap<String, Object> parameters = new HashMap<String, Object>();						
				parameters.put("userId",preferences.getString("userId", null));
	    		MelralorStrtoJSONObj.getInstance();
				parameters.put("userData", MelralorStrtoJSONObj.getBBuserData(preferences.getString("userData", null)));
				parameters.put("roleId", preferences.getString("profile", null));
				if(careerSelected != null)
				{
					parameters.put("careerId", careerSelected.getCareerId());
				}
				else
				{
					parameters.put("careerId", "");
				}
				// Unlike the list request, this one sends userToken, defaulting to "NOMOODLE" when
				// none is stored, and omits userNC.
				parameters.put("userToken", preferences.getString("userToken", "NOMOODLE"));
				parameters.put("lang", "es");
				// Not forced: cached info that is still in date opens the detail screen without a
				// network call.
				task.setForceRefresh(false);
				task.executeTask(Action.GET_HISTORICAL_INFO, "courseGetHistoricalAcademicInfoClientV4", parameters);

				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh() {
		// The swipe gesture forces a call even when the cache is fresh.
		executeTask(true);
	}

	/**
	 * Builds the list request from the stored session values; a missing preference is sent as
	 * null.
	 */
	private HashMap<String, Object> getParameters(){
		final HashMap<String, Object> parameters = new HashMap<String, Object>();
		final SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		parameters.put("userId",preferences.getString("userId", null));
		parameters.put("userNC",preferences.getString("userNC", null));
		parameters.put("roleId", preferences.getString("profile", null));
		MelralorStrtoJSONObj.getInstance();
		parameters.put("userData", MelralorStrtoJSONObj.getBBuserData(preferences.getString("userData", null)));
		
		if(careerSelected != null)
		{
			parameters.put("careerId",careerSelected.getCareerId());
		}
		else
		{
			parameters.put("careerId","");
		}
		parameters.put("lang", "es");
		
		return parameters;
	}
	
	private void executeTask(boolean forceRefresh) {
		final HistoricalCourseTask task = new HistoricalCourseTask(getActivity());
		task.setForceRefresh(forceRefresh);
		task.setKey(key);
		task.executeTask(Action.GET_HISTORICAL_COURSE, "courseGetHistoricalCoursesClientV4", getParameters());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resyncs the title and the empty view from the model, because a response that arrived
		// while paused updated only the model.
		FragmentMelralor.updateLastUpdate(HistoricalCourseModel.getInstance().getLastUpdate(key), mActionBar);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList,
				HistoricalCourseModel.getInstance().getHistoricalCourseList(key).size());
		isVisible = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		final View view = getView();
		// Clears the shared statics only if they still point at this view, so destroying an older
		// instance doesn't wipe references set by a newer one.
		if (view != null && mSwipeRefreshLayout == view.findViewById(R.id.historical_course_container)) {
			mAdapter = null;
			mEmptyList = null;
			mSwipeRefreshLayout = null;
			mActionBar = null;
		}
		super.onDestroyView();
	}
}
