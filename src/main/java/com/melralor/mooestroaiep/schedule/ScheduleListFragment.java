/*
 * Shows one schedule list inside the schedule screen: either a professor's attention hours or a
 * grouped class schedule, depending on the type passed in the arguments. onCreateView reads the
 * arguments and fills the list from the data the singleton model already holds for the key. It
 * then starts a ScheduleTask whose action, remote method name and parameter map depend on the
 * type, and pull-to-refresh reruns that task with forced refresh. Views, adapters, the action bar,
 * key and type live in public static fields shared by all instances. isVisible is true from view
 * creation or resume until pause.
 */
package com.melralor.mooestroaiep.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.schedule.model.ScheduleModel;
import com.melralor.mooestroaiep.schedule.model.ScheduleStudentModel;
import com.melralor.mooestroaiep.schedule.model.ScheduleStudentVO;
import com.melralor.mooestroaiep.schedule.model.ScheduleVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ScheduleListFragment extends FragmentMelralor implements
		SwipeRefreshLayout.OnRefreshListener {

	private static final String SCREEN_NAME = "SCHEDULE LIST";
	private static final String SCREEN_NAME_SCHEDULE_PROFESSOR = "SCHEDULE PROFESSOR";

	/**
	 * Static, so the last fragment to create its view decides which branch onResume and
	 * executeTask take for every instance.
	 */
	private static ScheduleConstants.TYPE type;

	/**
	 * Cache key into ScheduleModel or ScheduleStudentModel, also handed to the task.
	 */
	public static String key;
	private String careerId;
	
	public static SwipeRefreshLayout mSwipeRefreshLayout;

	public static ScheduleAdapter mAdapter;
	public static ScheduleStudentAdapter mAdapter1;
	public static ActionBar mActionBar;

	public static TextView mEmptyList;
	private List<ScheduleVO> mItems;
	private List<ScheduleStudentVO> mItems1;
	
	public static boolean isVisible = false;
	private CourseVO courseSelected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.schedule_list_view_normal_p_style1,
				container, false);

		view.setBackgroundColor(getResources().getColor(R.color.white));
		Bundle bundle = this.getArguments();

		if (bundle != null) {
			key = bundle.getString("com.melralor.mooestroaiep.key");
			type = (ScheduleConstants.TYPE) bundle.get("com.melralor.mooestroaiep.type");
			careerId = bundle.getString("careerId");
			
			// The course argument is optional; without it courseSelected stays null and both
			// parameter builders skip their course fields.
			if(bundle.containsKey("course"))
				courseSelected = (CourseVO) this.getArguments().get("course");
			
		}

		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		
		// Only the professor type gets the student list title; every other type shares the
		// schedule title.
		if(ScheduleConstants.TYPE.PROFESSOR_SCHEDULE == type)
			mActionBar.setTitle(R.string.schedule_student_list_title);
		else
			mActionBar.setTitle(R.string.schedule_list_title);
		mActionBar.show();
		
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_schedule));

		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.schedule_container);

		mSwipeRefreshLayout.setOnRefreshListener(this);

		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		// Offset the swipe-to-refresh progress indicator by 24dp
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));

		mEmptyList = (TextView) view.findViewById(R.id.schedule_empty);

		boolean isGrid;
		
		//Schedule teacher
		if(ScheduleConstants.TYPE.PROFESSOR_SCHEDULE == type){
			// The list comes from the model's data held for this key, which may be empty until the
			// task below delivers data.
			mItems1 = ScheduleStudentModel.getInstance().getScheduleStudentList(key);
			
			mAdapter1 = new ScheduleStudentAdapter(getActivity(),mItems1);
			
			FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems1.size());
			mEmptyList.setVisibility(View.VISIBLE);
			
			ListView listView1 = (ListView) view.findViewById(R.id.schedule_list);
			listView1.setAdapter(mAdapter1);
			listView1.setTextFilterEnabled(false);
			
		}else{ //Schedule normal
			mItems = ScheduleModel.getInstance().getScheduleGroupedList(key, null, null);
			// Only GRID asks the adapter for grid rows; DASH and COURSE get the plain grouped
			// layout.
			isGrid = type == ScheduleConstants.TYPE.GRID ? true : false;
			
			mAdapter = new ScheduleAdapter(getActivity(), mItems, isGrid);

			FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());
			mEmptyList.setVisibility(View.VISIBLE);
			
			ListView listView = (ListView) view.findViewById(R.id.schedule_list);
			listView.setAdapter(mAdapter);
			listView.setTextFilterEnabled(false);
		}
		
		isVisible = true;

		// The first load does not force a refresh, unlike onRefresh.
		executeTask(false);
		
		//Save into GA the course usage
		ScheduleActivity scheduleActivity = (ScheduleActivity) getActivity();
		// The course interaction event is sent only while the static ScheduleActivity.tag flag is
		// set; its label is the course id followed by "||Course schedule viewed".
		if(ScheduleActivity.tag)
			MelralorApp.sendEvent(new GaEvent("Course Interaction", 
					"Course schedule viewed", courseSelected.getCourseIdBB()
					+ "||Course schedule viewed", null));
				
		
		return view;
	}



	/**
	 * The screen name is chosen before super.onCreate runs; only the presence of the
	 * PROFESSOR_SCHEDULE key matters, not its value, and without arguments the inherited name is
	 * left as it is.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set the screen name depending on whether this is the professor schedule
		// or the schedule list
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			if(bundle.containsKey("PROFESSOR_SCHEDULE"))
				this.screenName = SCREEN_NAME_SCHEDULE_PROFESSOR;
			else
				this.screenName = SCREEN_NAME;
		}

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onRefresh() {
		executeTask(true);
	}
	
	/**
	 * Builds the request map from the app's private preferences file, named after the package,
	 * plus the career id and the selected course.
	 */
	private HashMap<String, Object> getParameters() {

		final HashMap<String, Object> parameters = new HashMap<String, Object>();
		final SharedPreferences sp;

		sp = getActivity().getSharedPreferences(getActivity().getPackageName(),
				Context.MODE_PRIVATE);

		parameters.put("userId", sp.getString("userId", null));
		parameters.put("userData", sp.getString("userId", null));
		parameters.put("userNC", sp.getString("userNC", null));
		parameters.put("roleId", sp.getString("profile", null));
		parameters.put("careerId", careerId);
		// The language is always sent as Spanish.
		parameters.put("lang", "es");
		if(courseSelected != null){
    		parameters.put("courseNC", courseSelected.getCourseNC());
    		parameters.put("courseData", courseSelected.getCourseData());
        }
		return parameters;
	}
	
	//get Parameters
	private HashMap<String, Object> getParametersStudent() {

		// Builds the professor-schedule request: the user fields plus professor code, campus and
		// course type read from the course JSON.
		final HashMap<String, Object> parameters = new HashMap<String, Object>();
		final SharedPreferences sp;

		sp = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);

		parameters.put("userId", sp.getString("userId", null));
		
		parameters.put("userNC", sp.getString("userNC", null));
		parameters.put("roleId", sp.getString("profile", null));
		parameters.put("lang", "es");
		if(courseSelected != null){
			// On a JSONException the keys put before the failing read remain; for example, if
			// "campus" is missing, profCode is sent but sede and courseType are not.
			try {
				parameters.put("profCode", courseSelected.getCourseData().getString("professor_code"));
				parameters.put("sede", courseSelected.getCourseData().getString("campus"));
				parameters.put("courseType", courseSelected.getCourseData().getString("tipo_curso"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
		
		return parameters;
	}
	

	/**
	 * Maps the type to an action, a remote method name and a parameter map; DASH and the default
	 * GRID case call the same remote method under different actions, and only PROFESSOR_SCHEDULE
	 * uses getParametersStudent.
	 */
	private void executeTask(boolean refresh) {
		ScheduleTask task = new ScheduleTask(getActivity());
		task.setForceRefresh(refresh);
		task.setKey(key);

		if (ScheduleConstants.TYPE.DASH == type)
			task.executeTask(Action.GET_SCHEDULE_DASH, "scheduleGridClientV4",
					getParameters());
		else if (ScheduleConstants.TYPE.COURSE == type)
			task.executeTask(Action.GET_SCHEDULE_COURSE, "scheduleByCourseClientV4",
					getParameters());
		else if(ScheduleConstants.TYPE.PROFESSOR_SCHEDULE == type)
			task.executeTask(Action.GET_SCHEDULE_STUDENT, "attentionScheduleTeacherClientV4",
					getParametersStudent());
		else
			task.executeTask(Action.GET_SCHEDULE_GRID, "scheduleGridClientV4",
					getParameters());
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		// On every resume the last-update text and the empty-list state are read again from the
		// model for the key, so data that arrived while paused is reflected.
		if(ScheduleConstants.TYPE.PROFESSOR_SCHEDULE == type){
			FragmentMelralor.updateLastUpdate(ScheduleStudentModel.getInstance().getLastUpdate(key),mActionBar);
			FragmentMelralor.setVisibilityEmptyList(mEmptyList, ScheduleStudentModel.getInstance().getSizeList(key));
			isVisible = true;
		}else{
			FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key),mActionBar);
			FragmentMelralor.setVisibilityEmptyList(mEmptyList, ScheduleModel.getInstance().getSizeList(key));
			isVisible = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The statics are cleared only when mEmptyList still points at this fragment's view, so a
		// newer instance's views and adapters are not dropped.
		if (mEmptyList == getView().findViewById(R.id.schedule_empty)) {
			mSwipeRefreshLayout = null;
			mAdapter = null;
			mAdapter1 = null;
			mActionBar = null;
			mEmptyList = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the saved state with a "rotate" flag alongside the default state.
		outState.putString("rotate", "true");
	}
}
