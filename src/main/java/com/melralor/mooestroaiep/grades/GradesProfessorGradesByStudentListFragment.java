/*
 * Shows a professor one student's grades in a course. onCreateView reads the cache key, course and
 * student from the argument map, fills the header with the course and the student's name and
 * photo, and binds the list to GradesProfessorGradesByStudentModel's cached GradesVO list for that
 * key. It then starts a GradesTask, and onRefresh repeats it with a forced refresh. The adapter,
 * swipe layout, empty-list view, action bar, key and isVisible are static, so they are shared
 * across instances and hold the values from the latest onCreateView. isVisible is true from
 * creation or resume until onPause.
 */
package com.melralor.mooestroaiep.grades;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.grades.model.GradesProfessorGradesByStudentModel;
import com.melralor.mooestroaiep.grades.model.GradesVO;
import com.melralor.mooestroaiep.grades.model.StudentsVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class GradesProfessorGradesByStudentListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Assigned to screenName in onCreate before super.onCreate runs.
	 */
	private static final String SCREEN_NAME = "GRADES PROFESSOR STUDENT DETAIL";
	private ListView mList;
    public static GradesAdapter mAdapter;
    public static boolean 				isVisible   = false;
    /**
     * Cache key from the arguments; it selects the model's list and last-update time and is passed
     * to each GradesTask.
     */
    public static String 					key;
    public static ActionBar 				mActionBar;
    
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    
    /**
     * Both are set only from the arguments; getParameters dereferences them for every request.
     */
    private CourseVO courseSelected;
	private StudentsVO studentSelected;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// view
        View view = inflater.inflate (R.layout.grades_professor_grd_by_stu_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        
        Bundle bundle = getArguments();
    	if (bundle != null) {
			// Without a bundle, key keeps its previous static value and both selections stay null.
			HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
			
			key = (String) content.get("com.melralor.mooestroaiep.key");
			
				// Course details fill the header only when a course is present.
				if (content.containsKey("course")) {

					// Recover courseSelected
					this.courseSelected = (CourseVO) content .get("course");
					
					// Fill top view with course info
					TextView courseName = (TextView) view.findViewById(R.id.grades_professor_grd_by_stu_course_name_textview);
					TextView courseId = (TextView) view.findViewById(R.id.grades_professor_grd_by_stu_course_id_textview);
					
					courseName.setText(courseSelected.getCourseName());
					courseId.setText(courseSelected.getCourseCodeDisplay());
				}
	        
			
			// Recover studentSelected
			this.studentSelected = (StudentsVO) content .get("student");
    	}
    	
        // set action bar and customizations of ActionBar
    	mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    	mActionBar.setTitle(R.string.grades_list_title_text_view);
    	mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_grades));    	
    	mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    	
    	
		// Student name and image
		TextView name = (TextView) view.findViewById(R.id.grades_professor_grd_by_stu_student_textview);
		ImageView image = (ImageView) view.findViewById(R.id.grades_professor_grd_by_stu_student_imageview);
		
		// Requires a "student" entry in the arguments, since it is dereferenced here.
		name.setText(studentSelected.getStudentName());
		
		// An empty URL loads the bundled user image. Otherwise the photo is fetched from the URL,
		// with that image as placeholder and error fallback.
		if (studentSelected.getUrl().equals("")) {
			//load default image
			Picasso.with(getActivity()).load(R.drawable.user_image).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(image);
		} else {
			//load image via web
			Picasso.with(getActivity()).load(studentSelected.getUrl()).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(image);
		}
    	
		
		// swipe refresh layout 
    	mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.grades_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Ends the spinner 24dp below the top in pixels; for example, 36px at density 1.5.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        
        
		// empty list
		mEmptyList = (TextView) view.findViewById(R.id.grades_professor_grd_by_stu_empty_textview);
		
        // recover data from model
        List<GradesVO> list = GradesProfessorGradesByStudentModel.getInstance().getStudentList(key);
        mAdapter = new GradesAdapter(getActivity(), list);
        
        mList = (ListView) view.findViewById(R.id.grades_professor_grd_by_stu_list_listview);
        mList.setAdapter(mAdapter);
        
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu (true);
        
        isVisible = true;
		// false requests a normal load, not a forced refresh.
		executeTask(false, courseSelected, studentSelected);
        
        return view;
    }
    
    public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRefresh() {
		
		// Same request as on creation, but forced to refresh.
		executeTask(true, this.courseSelected, this.studentSelected);
	}

	/**
	 * Builds the request from stored preferences plus the selections. Missing preferences become
	 * null values, roleId comes from "profile", lang is always "es", and courseId is the course
	 * short name.
	 */
	private HashMap<String, Object> getParameters(CourseVO course, StudentsVO student){
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        params.put("userId", prefs.getString("userId", null));
        
        params.put("studentId", student.getStudentId());
        params.put("courseId", course.getCourseShortName());
        params.put("lang", "es");

        String userData = prefs.getString("userData", null);
        params.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(userData));
        params.put("courseData", courseSelected.getCourseData());
        
        // careerId is taken from the student so the request is for that student's career.
        params.put("careerId", studentSelected.getCareerId());
        
        return params;
    }

	private void executeTask(boolean isRecoveryData, CourseVO courseSelected, StudentsVO studentsSelected) {
		GradesTask task = new GradesTask(this.getActivity());
        task.setForceRefresh(isRecoveryData);
        task.setKey(GradesProfessorGradesByStudentListFragment.key);
        // Each call makes a new task with the force flag and the shared static key.
        task.executeTask(Action.GET_GRADES_BY_STU, "gradesGetGradesByCourseClientV4", getParameters(courseSelected, studentsSelected));
	}
	
	public void onResume() {
        super.onResume();
        // Brings the last-update display and empty-list state up to date with the model's data for
        // the key.
        updateLastUpdate(GradesProfessorGradesByStudentModel.getInstance().getLastUpdate(key), mActionBar);
        setVisibilityEmptyList(mEmptyList, GradesProfessorGradesByStudentModel.getInstance().getStudentList(key).size());
        isVisible = true;
    }

    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.grades_container)) {
            mAdapter = null;
            mActionBar = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }

}
