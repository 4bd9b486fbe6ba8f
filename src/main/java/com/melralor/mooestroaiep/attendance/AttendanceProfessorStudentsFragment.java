/*
 * Lists the students of one course with their attendance, for a professor, and opens per-student
 * detail or a pie chart. onCreateView reads a key, a dashboard type and the selected course from
 * the arguments. It binds the list to AttendanceModel_Professor_Students' cached rows for that key
 * and then starts a non-forced AttendanceTask; a swipe forces the request. Tapping a row pushes
 * AttendanceProfessorStudentsDetailFragment with that student's id as the new key. The graph menu
 * item pushes AttendanceProfessorStudentsPieChartFragment with the same key. Several fields are
 * public statics; forceToRefresh lets other code request one forced reload on the next resume.
 */
package com.melralor.mooestroaiep.attendance;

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
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Students;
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


public class AttendanceProfessorStudentsFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private static final String SCREEN_NAME = "ATTENDANCE PROFESSOR";
    /**
     * Static key shared by the cache lookup, the task, the chart screen's arguments and onResume;
     * each instance overwrites it in onCreateView.
     */
    public static String key;
    public static AttendanceProfessorStudentsAdapter mAdapter;
	/**
	 * The dashboard type from the arguments; onResume compares it with PROFESSOR_DASH, and row
	 * taps pass it on to the detail screen.
	 */
	private AttendanceConstants.TYPE type;
	public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static boolean isVisible = false;
    private CourseVO courseSelected;
    /**
     * A one-shot flag that other code can set; onResume resets it and reloads only for the
     * professor dashboard.
     */
    public static boolean forceToRefresh = false;
    public static TextView mEmptyList;
    /**
     * The same list object given to the adapter, kept so onItemClick can map a tapped position to
     * its student.
     */
    private List<Attendance_Professor_StudentsVO> mItems;


    public AttendanceProfessorStudentsFragment() {
		super();
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.attendance_professor_student_fragment, container, false);
        v.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle b = this.getArguments();
        if (b != null) {
	        // Arguments are one serialized HashMap stored under the content entry, not separate
	        // bundle extras.
	        HashMap<String,Object> bundle = (HashMap<String, Object>) b.getSerializable("com.melralor.mooestroaiep.content");
	        key =  (String) bundle.get("com.melralor.mooestroaiep.key");
	        type = (AttendanceConstants.TYPE) bundle.get("com.melralor.mooestroaiep.type");
	        courseSelected =  (CourseVO) bundle.get("course");
	    }
        
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.attendance_list_title_text_view);
        // Unlike the detail screen, this screen sets an attendance background image on the action
        // bar and leaves the navigation mode unchanged.
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_attendance));
        
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.session_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
        		android.R.color.holo_green_light,
        		android.R.color.holo_orange_light,
        		android.R.color.holo_purple);
        
        // The refresh spinner moves from offset 0 to 24dp, converted to pixels for the screen
        // density.
        mSwipeRefreshLayout.setProgressViewOffset(false,
                0, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                                .getDisplayMetrics()));

        mEmptyList =(TextView) v.findViewById(R.id.att_student_empty_list);

        mItems = AttendanceModel_Professor_Students.getInstance().getAttList(key);

        mAdapter = new AttendanceProfessorStudentsAdapter(getActivity(), mItems );
        ListView mListView = (ListView) v.findViewById(R.id.attenProfessorStudentList);
        mListView.setAdapter(mAdapter);
        // Row taps go to onItemClick, which opens the per-student detail.
        mListView.setOnItemClickListener(this);
        TextView courseName = (TextView) v.findViewById(R.id.course_name);
        TextView courseId = (TextView) v.findViewById(R.id.course_id);

        courseName.setText(courseSelected.getCourseName());
        courseId.setText(courseSelected.getCourseCodeDisplay() + "      ");

        // This enables onCreateOptionsMenu, which adds the attendance menu.
        setHasOptionsMenu(true);

        isVisible = true;
        
        // The first load is not forced, so cached rows may be reused; onRefresh passes true.
        executeTask(false);

		return v;

		
	}
    
    @Override
    public void onRefresh() {
        executeTask(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.menu_attendance,menu);
      // The shared attendance menu is inflated, and its detail, save and refresh entries are
      // removed for this screen.
      menu.removeItem(R.id.menu_attendance_detail);
      menu.removeItem(R.id.menu_attendance_save);
      menu.removeItem(R.id.menu_attendance_refresh);
      
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        
        case R.id.menu_attendance_graph:
        {
        	// With no graph data for this key, a toast is shown but the chart screen still opens;
        	// that screen leaves its empty view visible when the data is null.
        	if (AttendanceModel_Professor_Students.getInstance().getGraphData(key) == null) {
        		Toast.makeText(Constants.CONTEXT, getString(R.string.attendance_students_empty), Toast.LENGTH_SHORT).show();
        	}
            HashMap<String,Object> bundle = new HashMap<String,Object>();

        	FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            AttendanceProfessorStudentsPieChartFragment newFragment = new AttendanceProfessorStudentsPieChartFragment();
            Bundle args = new Bundle();

            // The chart screen receives only the key and reads the graph data itself from the same
            // model.
            bundle.put("com.melralor.mooestroaiep.key", key);

            args.putSerializable("com.melralor.mooestroaiep.content", bundle);
            newFragment.setArguments(args);
            ft.replace(R.id.main_container, newFragment);
            // The back-stack entry is named, so back returns to this list.
            ft.addToBackStack("PIECHART");
            ft.commit();
            // This runs the pending replace at once, not later on the main loop.
            fm.executePendingTransactions();
            
        	return true;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    void executeTask(boolean forceRefresh) {
    	AttendanceTask task = new AttendanceTask(getActivity());
        task.setForceRefresh(forceRefresh);
        
        task.setKey(key);
        // The action constant and the service name select the professor's student-list request;
        // the key ties the result to this course's cache entry.
        task.executeTask(Action.GET_ATT_PROFESSOR_STUDENTS_LIST, "attenGetListProfessorClientV4",getParameters());
    }
    
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        // Preferences come from the file named after the app's package; missing values are sent as
        // null.
        SharedPreferences preferences = this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), Context.MODE_PRIVATE);
        String userId =  preferences.getString("userId", null);
        String userNC =  preferences.getString("userNC", null);
        String roleId =  preferences.getString("profile", null);
        String courseNC = courseSelected.getCourseNC();
        parameters.put("userId", userId);
        parameters.put("userNC", userNC);
        parameters.put("roleId", roleId);
        parameters.put("courseNC", courseNC);
        // The language parameter is always Spanish.
        parameters.put("lang", "es");
        // courseData is added only when a course was passed in the arguments.
        if (courseSelected != null ) {
            parameters.put("courseData", courseSelected.getCourseData());
        }
        return parameters;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
       FragmentTransaction ft = fm.beginTransaction();
       AttendanceProfessorStudentsDetailFragment newFragment = new AttendanceProfessorStudentsDetailFragment();
       Bundle args = new Bundle();
       HashMap<String,Object> bundle = new HashMap<String,Object>();
       // The student id becomes the detail screen's key, so its cache and its STUDENT_ID parameter
       // are per student.
       bundle.put("com.melralor.mooestroaiep.key", mItems.get(position).getStudentId());
       bundle.put("course", this.courseSelected);
       bundle.put("com.melralor.mooestroaiep.type", type);
       // The whole student object is passed so the detail header can show the name and percentage
       // without another request.
       bundle.put("student", mItems.get(position));
       args.putSerializable("com.melralor.mooestroaiep.content", bundle);
       newFragment.setArguments(args);
       ft.replace(R.id.main_container, newFragment);
       // The back stack keeps this list, so back returns here with its static state reassigned by
       // the new onCreateView.
       ft.addToBackStack(null);
       ft.commit();
       fm.executePendingTransactions();
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        FragmentMelralor.updateLastUpdate(AttendanceModel_Professor_Students.getInstance().getLastUpdate(key), mActionBar);
        if (forceToRefresh) {
        	// The flag is reset before the type check, so a request made on a non-dashboard screen
        	// is used up without a reload.
        	forceToRefresh = false;
        	// A forced refresh only reloads when this is the professor dashboard
        	if (AttendanceConstants.TYPE.PROFESSOR_DASH.equals(type)) {
        		executeTask(true);
        	}
        }
        // The empty-list view is updated from the size of the cached list.
        setVisibilityEmptyList(mEmptyList, AttendanceModel_Professor_Students.getInstance().getAttList(key).size());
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
        // The statics are cleared only while they still refer to this view's widgets, so a newer
        // instance's references survive.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.session_container)) {
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mAdapter = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }
    
}
