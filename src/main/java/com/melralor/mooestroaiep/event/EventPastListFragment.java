/*
 * Shows past events, either for one course or for the user's dashboard, in a pull-to-refresh list.
 * The list is first filled from the events EventModel already holds under the argument key with
 * "-past" appended, and then refreshed through an EventTask. The key, widgets and flags are static
 * so EventTask can reach the live list when a response arrives. If the list is visible under the
 * same key, EventTask writes into mAdapter directly. Otherwise it sets updateAdapter, and onResume
 * then reloads the list from EventModel. Tapping a row opens EventDetailFragment, and the
 * new-event menu item starts a course picker or EventNewFragment, depending on the type.
 */
package com.melralor.mooestroaiep.event;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.CourseActivity;
import com.melralor.mooestroaiep.course.CourseConstants;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.event.model.EventModel;
import com.melralor.mooestroaiep.event.model.EventVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorDate;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;
import com.melralor.mooestroaiep.utils.Role;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 *
 * Class that manage the event list view. This view list only the past events.
 *
 */
public class EventPastListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
SwipeRefreshLayout.OnRefreshListener{

	//Constants
	private static final String SCREEN_NAME = "EVENT PAST LIST";

	/**
	 * Static cache key shared with EventTask. It is built from the argument key, so a base key
	 * "abc" becomes "abc-past", which keeps past events apart from the current list stored under
	 * the same base key.
	 */
	public static  String key;
	public static EventAdapter mAdapter;
	private static TextView mEmptyList;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static ActionBar mActionBar;
	/**
	 * Set to true in onCreateView and onResume, and to false in onPause. EventTask reads it to
	 * decide whether to fill mAdapter now or defer the update through updateAdapter.
	 */
	public static boolean isVisible;
	/**
	 * Set by EventTask when results arrive while this list is hidden or shows another key.
	 * onResume consumes it once and clears it.
	 */
	public static boolean updateAdapter;
	/**
	 * Checked and cleared in onResume, so setting it causes exactly one forced reload the next
	 * time the fragment resumes.
	 */
	public static boolean forceToRefresh;

	/**
	 * Event list taken from EventModel when the view is created; onItemClick looks up the tapped
	 * row here by its position.
	 */
	private List<EventVO> mItems;

	//Parameters
	private EventConstants.TYPE type;
	/**
	 * Stays null unless the arguments contain "course". Dashboard lists therefore run without a
	 * course.
	 */
	private CourseVO courseSelected;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState){

		//Retrieve the view and set the background
		View view = inflater.inflate(R.layout.event_list_view_normal_p_style1,
				container, false);
		view.setBackgroundColor(this.getResources().getColor(R.color.white));
		//Retrieve the parameters
		Bundle bundle = getArguments();
		if(null != bundle){
			// Bundle.getString returns null for a missing entry, and string concatenation would
			// then produce "null-past".
			key = bundle.getString("com.melralor.mooestroaiep.key")+"-past";
			this.type = (EventConstants.TYPE)bundle.get("com.melralor.mooestroaiep.type");
			if(bundle.containsKey("course")){
				courseSelected = (CourseVO)getArguments().get("course");
			}
		}
		// Get ActionBar and set title and icon
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		// Assumes the hosting activity is an AppCompatActivity with a support action bar, because
		// the result is used without a null check.
		mActionBar.setTitle(R.string.event_list_title_text_view);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_events));
		// Use tab navigation.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Set up the SwipeRefreshLayout
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.event_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple
				);
		// The spinner's end offset is 24dp converted to pixels for the device, for example 72 px
		// on a display with a density factor of 3.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, 
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));

		//Init the empty message and the list
		mEmptyList = (TextView) view
				.findViewById(R.id.event_list_empty);
		
		// Cached events show at once, so the list is not blank while the network request is still
		// running.
		mItems = EventModel.getInstance().getEventList(key);
		mAdapter = new EventAdapter(getActivity(), mItems);

		// Must run after mEmptyList is assigned, because the static helper dereferences that
		// field.
		setVisibilityEmptyList(mItems.size());
		final ListView list = (ListView) view.findViewById(R.id.event_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		
		// executeTask calls showSwipeRefresh synchronously, and that method checks isVisible and
		// key, so both must be set before the task starts.
		isVisible = true;
		updateAdapter = false;
		// Passing false lets EventTask skip the request when the refresh interval has not passed
		// and no refresh is already pending.
		executeTask(false, courseSelected);
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The row's event and the list key go to the detail screen. The transaction is added to
		// the back stack under "DETAIL", so Back returns to this list.
		EventVO event = mItems.get(position);
		Bundle args = new Bundle();
		args.putSerializable("event", event);    
		args.putSerializable("com.melralor.mooestroaiep.key", key);
		EventDetailFragment fragment = new EventDetailFragment();
		fragment.setArguments(args);
		fragmentTransaction.replace(R.id.main_container, fragment);
		fragmentTransaction.addToBackStack("DETAIL");
		fragmentTransaction.commit();
		// Forces the commit to run immediately instead of on a later pass of the main thread.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_event, menu);
		// The role comes from the SharedPreferences file named after the package. Students lose
		// the new-event item, and every role loses the add and send items.
		String profile = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("roleId", null);
		if(Role.STUDENT.getRole().equals(profile)){
			menu.removeItem(R.id.menu_event_new);
		}
		//Remove the add and send items.
		menu.removeItem(R.id.menu_event_add);
		menu.removeItem(R.id.menu_event_send);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_event_new){
			// On the dashboard no course is known yet, so CourseActivity opens with request code
			// 200. The nested map carries TYPE.NEW and this list's key as the content to use once
			// a course has been picked.
			if(EventConstants.TYPE.DASH.equals(type)){
				Intent intent = new Intent(getActivity(), CourseActivity.class);
				HashMap<String, Object> bundleContent = new HashMap<String, Object>();
				bundleContent.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.NEW);
				bundleContent.put("com.melralor.mooestroaiep.key", key);

				HashMap<String, Object> bundle = new HashMap<String, Object>();
				bundle.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
				bundle.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashProfessor");
				bundle.put("class", getActivity().getClass());
				bundle.put("com.melralor.mooestroaiep.style", "evt");
				bundle.put("com.melralor.mooestroaiep.content", bundleContent);	            
				intent.putExtra("com.melralor.mooestroaiep.content", bundle);
				startActivityForResult(intent, 200);
			}
			else if(EventConstants.TYPE.COURSE.equals(type)){
				// For a course list, creating an event is allowed when the course type is MOODLE
				// (ignoring case) or its data contains "courseIdBB"; any other course gets a
				// toast. courseSelected is dereferenced here, so a COURSE list needs the "course"
				// argument.
				if(courseSelected.getTypeId().equalsIgnoreCase("MOODLE")){
					loadNewEvent();
				}
				else if(courseSelected.getCourseData().has("courseIdBB")){
					loadNewEvent();
				}
				else{
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_info), Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Returns the superclass result even when this method handled the item.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Method that show the fragment to create a new event.
	 */
	private void loadNewEvent(){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		EventNewFragment fragment = new EventNewFragment();
		Bundle bundle = new Bundle();
		// The course is passed on only when one is known.
		if(null != courseSelected){
			bundle.putSerializable("course", courseSelected);
		}
		fragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.main_container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	/**
	 * Method that execute when the user pluck refresh the data.
	 */
	@Override
	public void onRefresh() {
		// A swipe always forces a request, whatever the refresh interval.
		executeTask(true, courseSelected);
	}

	/**
	 * Builds the request from preferences. Missing entries become null, except userToken, which
	 * defaults to "NOMOODLE", and numMax, which defaults to "40". The query is fixed to past
	 * events from both sources, days "-10", today's date as day/month/four-digit year, and FROM
	 * set to USER.
	 */
	private HashMap<String, Object> getParameters(){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		SharedPreferences preferences =this.getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		parameters.put("userId", preferences.getString("userId", null));
		parameters.put("userNC", preferences.getString("userNC", null));
		parameters.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(preferences.getString("userData", null)));
		parameters.put("roleId", preferences.getString("profile", null));
		parameters.put("userToken", preferences.getString("userToken", "NOMOODLE"));
		parameters.put("lang", "es");

		parameters.put("numMax", preferences.getString("numMaxList", "40"));
		parameters.put("SOURCE", "BOTH");
		parameters.put("TYPE", "PAST");
		parameters.put("days", "-10");
		final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		parameters.put("currentDate", formatter.format(new Date()));
		parameters.put("FROM", "USER");
		return parameters;
	}

	/**
	 * Starts from the user map and switches FROM to COURSE. With a course, SOURCE becomes the
	 * course type and its LMS id and data are added; with null, SOURCE stays "BOTH".
	 */
	private HashMap<String, Object> getParameters(CourseVO courseVO){
		HashMap<String, Object> parameters = getParameters();
		parameters.put("FROM", "COURSE");
		if(null !=  courseVO){
			parameters.put("SOURCE", courseVO.getTypeId());
			parameters.put("courseIdLMS", courseVO.getCourseIdLMS());
			parameters.put("courseData", courseVO.getCourseData());
		}
		return parameters;
	}

	/**
	 * Method that executes the event list task.
	 * @param forceToRefresh whether the data is requested even if it is not time to refresh
	 * @param courseSelected the course whose events are requested
	 */
	private void executeTask(boolean forceToRefresh, CourseVO courseSelected){
		// A new task is built for each call. The force flag, fragment and key must be set before
		// executeTask, because it reads them synchronously. DASH ignores the course and sends
		// user-level parameters, while every other type sends course parameters; both use the same
		// action and service method.
		EventTask task = new EventTask(this.getActivity());
		task.setForceRefresh(forceToRefresh);
		task.setFragment(this);
		task.setKey(key);
		if(EventConstants.TYPE.DASH.equals(type)){
			task.executeTask(Action.GET_EVENT_LIST_OLD, "eventBBGetCalendarByUserByDayClientV5", getParameters());
		}
		else{
			task.executeTask(Action.GET_EVENT_LIST_OLD, "eventBBGetCalendarByUserByDayClientV5", getParameters(courseSelected));
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		updateLastUpdate(getActivity());

		// Code to update the list when the user close this activity.
		if(forceToRefresh){
			// Cleared before the call, so one flag leads to one request.
			forceToRefresh = false;
			if(EventConstants.TYPE.DASH.equals(type)){
				// DASH passes null because executeTask ignores the course for that type.
				executeTask(true, null);
			}
			else if(EventConstants.TYPE.COURSE.equals(type)){
				executeTask(true, courseSelected);
			}
		}
		if(updateAdapter){
			// Applies results that arrived while the list was hidden.
			setVisibilityEmptyList(EventModel.getInstance().getEventList(key));
			updateAdapter = false;
		}
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// From here on, EventTask defers updates through updateAdapter instead of touching the
		// adapter.
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		View root = getView();
		// The statics are cleared only if they still point into this fragment's view. A newer
		// instance that already replaced them keeps its own references.
		if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.event_container)) {
			mSwipeRefreshLayout = null;
			mAdapter = null;
			mEmptyList = null;
			mActionBar = null;
		}
		super.onDestroyView();
	}

	/**
	 * This is a update of the action bar.
	 * @param context
	 */
	public static void updateLastUpdate(Context context){
		String sLastUpdate = context.getString(R.string.never);
		// A last-update time equal to Date(0) means no data yet and shows the "never" text; any
		// other time is shown as a relative age.
		if(!EventModel.getInstance().getLastUpdate(key).equals(new Date(0))){
			sLastUpdate = MelralorDate.getTimeAgo(EventModel.getInstance().getLastUpdate(key).getTime());
		}
		// onDestroyView nulls mActionBar, and the task can call this method after that.
		if(null != mActionBar){
			mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + sLastUpdate);
		}
	}

	/**
	 * Shows the empty message only when the list has no items.
	 * @param sizeList
	 */
	public static void setVisibilityEmptyList(int sizeList){
		// The message is visible by default and hidden for any size above zero; zero or a negative
		// size keeps it shown.
		mEmptyList.setVisibility(View.VISIBLE);
		if(sizeList > 0){
			mEmptyList.setVisibility(View.GONE);
		}
	}

	/**
	 * Method that refresh the view
	 * @param listEvent
	 */
	public static void setVisibilityEmptyList(List<EventVO> listEvent){
		// This overload also replaces the adapter contents, but only for a non-empty list. An
		// empty list shows the message and leaves the adapter unchanged.
		mEmptyList.setVisibility(View.VISIBLE);
		if(listEvent.size() > 0){
			mEmptyList.setVisibility(View.GONE);
			mAdapter.clear();
			for(EventVO actual : listEvent){
				mAdapter.add(actual);
			}
		}
	}
}
