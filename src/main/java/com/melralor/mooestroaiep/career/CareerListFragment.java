/*
 * Shows the current user's careers and acts on a tapped row according to the "type" argument.
 * "schedule" opens the schedule grid, "scholarship" runs a ScholarshipTask for the CAE amount,
 * "historical" opens the historical course screen, and any other type opens the course screen.
 * onCreateView reads the argument map, sets the action-bar title and a background chosen by
 * "style", then loads careers from CareerModel for the userId saved in SharedPreferences. Several
 * fields are static so other classes can reach the live screen. MessageBBTask.fragmentCareer is
 * pointed at this fragment.
 */
package com.melralor.mooestroaiep.career;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.career.model.CareerModel;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.course.CourseActivity;
import com.melralor.mooestroaiep.course.CourseConstants;
import com.melralor.mooestroaiep.historicalcourse.HistoricalCourseActivity;
import com.melralor.mooestroaiep.messagebb.MessageBBTask;
import com.melralor.mooestroaiep.schedule.ScheduleGridActivity;
import com.melralor.mooestroaiep.scholarship.ScholarshipTask;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.List;

public class CareerListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener{
	
	private static final String SCREEN_NAME = "CAREER LIST";
	/**
	 * content is the argument map and becomes the extra for the next screen once "career" or
	 * "careerId" is added; contentToLoad is the nested map sent to the schedule screen.
	 */
	private HashMap<String, Object> content, contentToLoad;
	public static boolean isVisible = false;
	public static ActionBar mActionBar;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	private Class<?> classToLoad;
	private String key;
	private String type;
    private List<CareerVO> mItems;
	public static CareerAdapter mAdapter;
	public static TextView mEmptyList;
	public static boolean isRefresh;
	private String items_styles;
	private String userId;
	
	/**
	 * Both maps start empty, so the put calls in onItemClick work even when no arguments were
	 * given.
	 */
	public CareerListFragment(){
		content = new HashMap<>();
		contentToLoad = new HashMap<>();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       	View view = inflater.inflate(R.layout.career_list_view_normal_p_style1, container, false);
       	view.setBackgroundColor(getResources().getColor(R.color.white));
    	MessageBBTask.fragmentCareer = this;
       	Bundle bundle = getArguments();
    	if(bundle != null){
    		// Arguments, when present, must hold the map under this key; otherwise content is null
    		// and the next check throws.
    		content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
    		if(content.containsKey("com.melralor.mooestroaiep.key"))
    			key = (String)content.get("com.melralor.mooestroaiep.key");
    		if(content.containsKey("com.melralor.mooestroaiep.type")){
    			// onItemClick calls type.equals, so a type entry is needed before any row is
    			// tapped.
    			type = content.get("com.melralor.mooestroaiep.type").toString();
    			// This is an identity comparison, so it matches only when the stored value is the
    			// very NO_DASH object.
    			if(CourseConstants.TYPE.NO_DASH == content.get("com.melralor.mooestroaiep.type"))
    				classToLoad = (Class<?>)content.get("class");
    			if(content.containsKey("com.melralor.mooestroaiep.content"))
    				contentToLoad = (HashMap<String, Object>)content.get("com.melralor.mooestroaiep.content");
    		}
    		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
    		mActionBar.setTitle(R.string.career_list_title);
    		// An unknown style keeps the default background, but the style entry must still exist,
    		// because items_styles below calls toString on it.
    		if("course".equals(content.get("com.melralor.mooestroaiep.style")))
    			mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_course));
    		else if("grd".equals(content.get("com.melralor.mooestroaiep.style")))
    			mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_grades));
    		else if("evt".equals(content.get("com.melralor.mooestroaiep.style")))
    			mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_events));
    		else if("announ".equals(content.get("com.melralor.mooestroaiep.style")))
    			mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_announcements));
    		else if("msg".equals(content.get("com.melralor.mooestroaiep.style")))
    			mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_message));
    		else if("attend".equals(content.get("com.melralor.mooestroaiep.style")))
    			mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_attendance));
    		else if("schedule".equals(content.get("com.melralor.mooestroaiep.style")))
    			mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_schedule));
    		else if("historical".equals(content.get("com.melralor.mooestroaiep.style")))
    			mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image));
    		else if("scholarship".equals(content.get("com.melralor.mooestroaiep.style")))
    			mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_cae));

    		items_styles = content.get("com.melralor.mooestroaiep.style").toString();

    	}

    	mEmptyList = (TextView) view.findViewById(R.id.career_list_empty);

    	// Reads the preferences file named after the package; userId falls back to "" when it is
    	// not stored.
    	userId = getActivity().getApplicationContext().getSharedPreferences(getActivity().getApplicationContext().getPackageName(),
				Context.MODE_PRIVATE).getString("userId", "");

     	mItems = CareerModel.getInstance().getCareerList(userId);
		mAdapter = new CareerAdapter(getActivity(),  mItems, items_styles); 
		// Shows or hides the empty-list label according to the item count.
		FragmentMelralor.setVisibilityEmptyList(mEmptyList,mItems.size());
		ListView listView = (ListView)view.findViewById(R.id.career_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		isVisible= true;
    	return view;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the value is already in place when the base onCreate runs.
		super.screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

		// The position indexes mItems, which is the list the adapter displays.
		CareerVO career = mItems.get(position);
		if(type.equals("schedule")){
			Intent intent = new Intent(getActivity(), ScheduleGridActivity.class);
			// The career id goes into the nested map, because only contentToLoad is forwarded to
			// the schedule screen.
			contentToLoad.put("careerId", career.getCareerId());
			intent.putExtra("com.melralor.mooestroaiep.content", contentToLoad);
			startActivity(intent);
		}else if(type.equals("scholarship")){
			// Must come before executeTask, because getParameters reads careerId from content to
			// fill "carrerId".
			content.put("careerId", career.getCareerId());
			ScholarshipTask scholarshipTask = new ScholarshipTask(getActivity());
			scholarshipTask.setForceRefresh(true);
			scholarshipTask.setKey("com.melralor.mooestroaiep.dashStudent");
			scholarshipTask.setFragment(this);
			scholarshipTask.setSelectedCareerId(career.getCareerId());
			scholarshipTask.executeTask(Action.GET_SCHOLARSHIP_CAE_AMMOUNT, "scholarshipGetCAEAmmountClientV4", getParameters());
		}else if(type.equals("historical")){
			Intent intent = new Intent(getActivity(), HistoricalCourseActivity.class);
			// content travels as a Serializable extra, so the CareerVO put here must be
			// serializable too. The entry stays in content for later taps.
			content.put("career",career);
			intent.putExtra("com.melralor.mooestroaiep.content", content);
			startActivity(intent);
		}else{
			Intent intent = new Intent(getActivity(), CourseActivity.class);
			content.put("career",career);
			intent.putExtra("com.melralor.mooestroaiep.content", content);
			startActivity(intent);
		}


	}

	@Override 
	public void onResume() {
		super.onResume();
		// Re-reads the size from CareerModel so the empty label reflects changes made while
		// paused; the adapter's list is not reloaded here.
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, CareerModel.getInstance().getSizeList(userId));
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		View root = getView();
		// Clears the static fields only while mEmptyList still points to this view's label, so a
		// newer instance's references are not wiped.
		if (root != null && mEmptyList == root.findViewById(R.id.career_list_empty)) {
			mEmptyList = null;
			mAdapter = null;
			mActionBar = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the two codes are equal, the host activity finishes with result 200 and an empty
		// intent.
		if(requestCode == resultCode) {
			Intent intent = new Intent();
			getActivity().setResult(200, intent);
			getActivity().finish();
		}
	}

	private HashMap<String, Object> getParameters() {

		HashMap<String, Object> parameters 	  = new HashMap<String, Object>();
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(),
				Context.MODE_PRIVATE);
		// A missing preference gives null. userData repeats userId, roleId comes from "profile",
		// and lang is always "es".
		parameters.put("userId",     sharedPreferences.getString("userId", null));
		parameters.put("userNC",     sharedPreferences.getString("userNC", null));
		parameters.put("userData",   sharedPreferences.getString("userId", null));
		parameters.put("roleId",     sharedPreferences.getString("profile", null));
		parameters.put("lang",       "es");
		// Sends "" when no career has been chosen yet.
		parameters.put("carrerId",   content.containsKey("careerId") ? content.get("careerId").toString() : "");
		return parameters;
	}

}
