/*
 * Shows a professor the grades for one activity in a course, with pull-to-refresh and an edit/send
 * menu that swaps the grades between read-only text and editable fields. onCreateView reads the
 * cache key, course and activity from the argument map, fills the header, and binds the list to
 * the model's cached list for that key before starting a GradesTask. onRefresh runs the same task
 * with a forced refresh. The adapter, swipe layout, empty-list view, action bar, key and isVisible
 * are static, so they are shared across instances and hold whatever the most recent onCreateView
 * set. isVisible is true from view creation or resume until onPause.
 */
package com.melralor.mooestroaiep.grades;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.grades.model.ActivitiesVO;
import com.melralor.mooestroaiep.grades.model.GradesByActivityVO;
import com.melralor.mooestroaiep.grades.model.GradesProfessorGradesByActivityModel;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment that shows the list of grades from a specific activity.
 */
public class GradesProfessorGradesByActivityListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Copied into screenName in onCreate before super.onCreate runs, so the base class already
	 * sees it.
	 */
	private static final String SCREEN_NAME = "GRADES PROFESSOR CONCEPT DETAIL";
	private ListView mList;
    /**
     * Static and replaced on every onCreateView, so it always refers to the adapter of the latest
     * view.
     */
    public static GradesProfessorGradesByActivityAdapter mAdapter;
    public static boolean 				isVisible   = false;
    private View view;
    /**
     * Cache key taken from the arguments; it selects the model's list and last-update time and is
     * passed to every GradesTask.
     */
    public static String 					key;
    public static ActionBar 				mActionBar;

    /**
     * Set in onCreateOptionsMenu; onOptionsItemSelected keeps exactly one of edit and send visible
     * and enabled.
     */
    private MenuItem mEditMenu;
    private MenuItem mSendMenu;
    
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    
    /**
     * Both are filled only from the arguments; getParameters dereferences them, so every task
     * needs them to be set.
     */
    private CourseVO courseSelected;
	private ActivitiesVO activitySelected;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// view
        view = inflater.inflate (R.layout.grades_professor_grd_by_act_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator);
        
        
        // The arguments carry a serializable HashMap under "com.melralor.mooestroaiep.content"; with
        // no bundle, key keeps its previous static value and the two selections stay null.
        Bundle bundle = getArguments();
    	if (bundle != null) {
			HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
			
			key = (String) content.get("com.melralor.mooestroaiep.key");
			
				// The header is filled only when a course is present.
				if (content.containsKey("course")) {

					// Recover courseSelected
					this.courseSelected = (CourseVO) content .get("course");
					
					// Fill top view with course info
					TextView courseName = (TextView) view.findViewById(R.id.grades_professor_grd_by_act_course_name_textview);
					TextView courseId = (TextView) view.findViewById(R.id.grades_professor_grd_by_act_course_id_textview);
					
					courseName.setText(courseSelected.getCourseName());
					courseId.setText(courseSelected.getCourseCodeDisplay());
				}
	        
			
			// Recover activitySelected
			this.activitySelected = (ActivitiesVO) content .get("activity");
    	}
    	
        // set action bar and customizations of ActionBar
    	mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    	// Resets the shared action bar's title, background and navigation mode each time this view
    	// is built.
    	mActionBar.setTitle(R.string.grades_list_title_text_view);
    	mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_grades));    	
    	mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    	
    	
		// Set activity name
		TextView activity = (TextView) view.findViewById(R.id.grades_professor_grd_by_act_activity_text_view);
		
		// Dereferences activitySelected, so the arguments must include an "activity" entry.
		activity.setText(activitySelected.getActivityName());
    	
		
		// swipe refresh layout 
    	mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.grades_professor_grd_by_act_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner cycles through these four colours while refreshing.
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Ends the spinner 24dp below the top, converted to pixels; for example, at density 2.0
        // that is 48px, and the int cast truncates any fraction.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        
        
		// empty list
		mEmptyList = (TextView) view.findViewById(R.id.grades_professor_grd_by_act_empty_textview);
		
        // recover data from model
        List<GradesByActivityVO> list = GradesProfessorGradesByActivityModel.getInstance().getActivityList(key);
        mAdapter = new GradesProfessorGradesByActivityAdapter(getActivity(), list);
        
        mList = (ListView) view.findViewById(R.id.grades_professor_grd_by_act_listview);
        // Lets the EditTexts inside the rows take focus once edit mode shows them.
        mList.setItemsCanFocus(true);
        
        mList.setAdapter(mAdapter);
        
        setHasOptionsMenu(true);
        isVisible = true;
		// false means a normal load rather than a forced refresh.
		executeTask(false, courseSelected, activitySelected);
        
        return view;
    }
    
    public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRefresh() {
		
		// Same request as on creation, but forced to refresh.
		executeTask(true, this.courseSelected, this.activitySelected);
	}

	/**
	 * Builds the request from stored user preferences and the selections. A preference that is
	 * absent becomes a null value. roleId comes from the "profile" preference, and lang is always
	 * "es".
	 */
	private HashMap<String, Object> getParameters(CourseVO course, ActivitiesVO activities){
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        params.put("userId", prefs.getString("userId", null));
        
        // courseId is the course short name; the course NC is sent separately as courseNC.
        params.put("courseId", course.getCourseShortName());
        params.put("activityId", activities.getActivityId());
        params.put("courseNC", courseSelected.getCourseNC());
        params.put("lang", "es");

        String userData = prefs.getString("userData", null);
        // The stored userData string is converted by getBBuserData before it is sent.
        params.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(userData));
        params.put("courseData", courseSelected.getCourseData());
        
        return params;
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_grades, menu);
		
		mEditMenu = menu.findItem(R.id.menu_grades_edit);
		
        mSendMenu = menu.findItem(R.id.menu_grades_send);
        // Send starts hidden, so edit is the only grade action until edit mode begins.
        mSendMenu.setVisible(false);
	}

	 @Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_grades_edit:
			
			// Edit mode: each position's row view is fetched from mList through the adapter, and
			// its grade text is moved into the EditText.
			for (int index = 0; index < mAdapter.getCount(); index++) {
                
                // get cell view of item
                View itemView = mAdapter.getViewByPosition(index, mList);
                
                TextView tvGrade = (TextView) itemView.findViewById(R.id.grades_grd_by_act_grade_list_textview);
                // Edit grade
                EditText gradeEdit = (EditText) itemView.findViewById(R.id.grade_edit_grade);
                gradeEdit.setVisibility(View.VISIBLE);
                
                // INVISIBLE rather than GONE keeps the text's space, so the row layout does not
                // shift while the editor covers it.
                tvGrade.setVisibility(View.INVISIBLE);
                gradeEdit.setText(tvGrade.getText().toString());
                
            }
			
			mEditMenu.setEnabled(false);
	        mEditMenu.setVisible(false);
	        
	        mSendMenu.setEnabled(true);
	        mSendMenu.setVisible(true);
			

			break;
		case R.id.menu_grades_send:

			// Send: hides every editor and shows the grade text again, then swaps the menu back to
			// edit.
			for (int index = 0; index < mAdapter.getCount(); index++) {
                
				// get cell view of item
                View itemView = mAdapter.getViewByPosition(index, mList);
                
                TextView tvGrade = (TextView) itemView.findViewById(R.id.grades_grd_by_act_grade_list_textview);
                // Hide grade editor
                EditText gradeEdit = (EditText) itemView.findViewById(R.id.grade_edit_grade);
                gradeEdit.setVisibility(View.INVISIBLE);
                
                tvGrade.setVisibility(View.VISIBLE);
            }
            
			mEditMenu.setEnabled(true);
	        mEditMenu.setVisible(true);
	        
	        mSendMenu.setEnabled(false);
	        mSendMenu.setVisible(false);
			
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard that may still be open from typing in an editor.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Both handled items reach here and consume the event; other items go to the superclass.
		return true;
	}

	private void executeTask(boolean isRecoveryData, CourseVO courseSelected, ActivitiesVO activitiesSelected) {
		// A new task is made per call, with the force flag and the shared static key.
		GradesTask task = new GradesTask(this.getActivity());
        task.setForceRefresh(isRecoveryData);
        task.setKey(GradesProfessorGradesByActivityListFragment.key);
        task.executeTask(Action.GET_GRADES_BY_ACT, "gradesGetGradeListByActivityClientV4", getParameters(courseSelected, activitiesSelected));
	}
	
	public void onResume() {
        super.onResume();
        // Refreshes the last-update display and the empty-list state from the model's data for the
        // current key.
        updateLastUpdate(GradesProfessorGradesByActivityModel.getInstance().getLastUpdate(key), mActionBar);
        setVisibilityEmptyList(mEmptyList, GradesProfessorGradesByActivityModel.getInstance().getActivityList(key).size());
        isVisible = true;
    }

    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drop the shared references only if they still belong to this view.
        if (mList != null && mAdapter == mList.getAdapter()) {
            mAdapter = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mActionBar = null;
        }
    }

}
