/*
 * Shows one student's attendance sessions for a course, reached from the professor's student list.
 * onCreateView reads the course, the student and a key (the student id) from the arguments. It
 * shows the rows already cached for that key in AttendanceModel_Professor_Students_Detail and then
 * starts a non-forced AttendanceTask; a swipe starts a forced one. The adapter, action bar,
 * refresh layout, empty-list view and isVisible are public statics, so they stay reachable outside
 * the instance until onDestroyView clears them. onResume refreshes the last-update label and the
 * empty-list state from the same cache.
 */
package com.melralor.mooestroaiep.attendance;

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
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Students_Detail;
import com.melralor.mooestroaiep.attendance.model.AttendanceVO;
import com.melralor.mooestroaiep.attendance.model.Attendance_Professor_StudentsVO;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 
 * Student attendance dashboard.
 * 
 */


public class AttendanceProfessorStudentsDetailFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

	private static final String SCREEN_NAME = "ATTENDANCE PROFESSOR STUDENT DETAIL";
    /**
     * Static key used both to look up the model cache and to tag the task; each new instance
     * overwrites it with the key from its own arguments.
     */
    public static String key;
    private String studentId;
    public static AttendanceAdapter mAdapter;
	public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set true when the view is created and on resume, and false on pause.
     */
    public static boolean isVisible = false;
    private CourseVO courseSelected;
    private Attendance_Professor_StudentsVO studentsSelected;
    public static TextView mEmptyList;


    public AttendanceProfessorStudentsDetailFragment() {
		super();
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.attendance_professor_students_detail_fragment, container, false);
        v.setBackgroundColor(getResources().getColor(R.color.white)); 

        Bundle b = this.getArguments();
        if (b != null) {
	        // Arguments arrive as one serialized HashMap under the content entry, as built by
	        // AttendanceProfessorStudentsFragment.onItemClick: the student id as key, plus the
	        // course and student objects.
	        HashMap<String,Object> bundle = (HashMap<String, Object>) b.getSerializable("com.melralor.mooestroaiep.content");
	        key =  (String) bundle.get("com.melralor.mooestroaiep.key");
            // studentId takes the same value as key, so the cache key and the STUDENT_ID request
            // parameter always match.
            studentId =  (String) bundle.get("com.melralor.mooestroaiep.key");
            this.courseSelected =  (CourseVO) bundle.get("course");
            this.studentsSelected =  (Attendance_Professor_StudentsVO) bundle.get("student");

	    }
        
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.attendance_list_title_text_view);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.session_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
        		android.R.color.holo_green_light,
        		android.R.color.holo_orange_light,
        		android.R.color.holo_purple);
        
        // The refresh spinner starts at offset 0 and ends 24dp down, converted to pixels for the
        // screen density.
        mSwipeRefreshLayout.setProgressViewOffset(false,
                0, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                                .getDisplayMetrics()));

        
        mEmptyList =(TextView) v.findViewById(R.id.att_student_empty_list);

        // Existing cached rows for this student are shown at once, before any network result
        // arrives.
        List<AttendanceVO> attList = AttendanceModel_Professor_Students_Detail.getInstance().getAttList(key);
        mAdapter = new AttendanceAdapter(getActivity(), attList );
        ListView mListView = (ListView) v.findViewById(R.id.attenProfessorList);
        mListView.setAdapter(mAdapter);
        
        TextView courseName = (TextView) v.findViewById(R.id.course_name);
        TextView courseId = (TextView) v.findViewById(R.id.course_id);
        
        // The course header uses the course object from the arguments.
        courseName.setText(courseSelected.getCourseName());
        courseId.setText(courseSelected.getCourseCodeDisplay() + "      ");
        
        TextView percentage = (TextView) v.findViewById(R.id.attenPercentDigit);
        // The header line joins the student's name and percentage with a single space.
        percentage.setText(studentsSelected.getStudentName() + " " + studentsSelected.getPercentage());

        isVisible = true;
        
        // The first load is not forced; onRefresh passes true instead.
        executeTask(false);

		return v;

		
	}

    void executeTask(boolean forceRefresh) {
    	AttendanceTask task = new AttendanceTask(getActivity());
        task.setForceRefresh(forceRefresh);
        
        task.setKey(key);
        // The action constant and the service name tell the task which request to make; the key
        // ties the result to this student's cache entry.
        task.executeTask(Action.GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST, "attenGetListByStudentDetailClient",getParameters());
    }
    
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        // Preferences are read from the file named after the app's package, and a missing entry is
        // sent as null.
        SharedPreferences preferences = this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", preferences.getString("userId", null));
        parameters.put("userNC", preferences.getString("userNC", null));
        parameters.put("roleId", preferences.getString("profile", null));
        parameters.put("courseNC", courseSelected.getCourseNC());
        parameters.put("courseData", courseSelected.getCourseData());
        // The student id goes under the shared STUDENT_ID constant, not a literal name.
        parameters.put(AttendanceConstants.STUDENT_ID, studentId);
        parameters.put("lang", "es");
        return parameters;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onRefresh() {
        executeTask(true);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The last-update time for this key is shown in the action bar each time the screen
        // returns.
        FragmentMelralor.updateLastUpdate(AttendanceModel_Professor_Students_Detail.getInstance().getLastUpdate(key), mActionBar);
        // The empty-list view is shown or hidden from the current size of the cached list.
        setVisibilityEmptyList(mEmptyList, AttendanceModel_Professor_Students_Detail.getInstance().getAttList(key).size());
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
        // The statics are cleared only if they still point to this view's widgets, so a newer
        // instance that already reassigned them keeps its references.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.session_container)) {
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mAdapter = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }
    
}
