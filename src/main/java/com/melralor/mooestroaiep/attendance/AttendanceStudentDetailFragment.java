/*
 * Shows the signed-in user's own attendance sessions for one course, with pull-to-refresh.
 * Arguments arrive as plain bundle extras: a key, and optional course and career objects that fill
 * the header and the request parameters. The list is bound to AttendanceModel's cached rows for
 * the key, and then a non-forced AttendanceTask runs; a swipe forces it. Adapter, action bar,
 * refresh layout, empty-list view and isVisible are public statics, set in onCreateView and
 * cleared without condition in onDestroyView. onResume refreshes the last-update label and the
 * empty-list state from the model.
 */
package com.melralor.mooestroaiep.attendance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class AttendanceStudentDetailFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

	private static final String SCREEN_NAME = "ATTENDANCE STUDENT DETAIL";
    /**
     * Static cache and task key; each new instance overwrites it from its arguments.
     */
    public static String key;
    public static AttendanceAdapter mAdapter;
	public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static boolean isVisible = false;
	public static TextView mEmptyList;
    private CourseVO courseSelected;
    private CareerVO careerSelected;

    public AttendanceStudentDetailFragment() {
		super();
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View v = inflater.inflate(R.layout.attendance_detail_list_small_screen, container, false);
        v.setBackgroundColor(getResources().getColor(R.color.white));

        TextView courseName = (TextView) v.findViewById(R.id.course_name);
        TextView courseId = (TextView) v.findViewById(R.id.course_id);

        Bundle b = this.getArguments();
        if (b != null) {
	        // Unlike the professor screens, the key, course and career are read straight from the
	        // bundle, not from a wrapped HashMap.
	        key =  b.getString("com.melralor.mooestroaiep.key");
            this.courseSelected = (CourseVO) b.get("course");
            this.careerSelected = (CareerVO) b.get("career");
            // The course header is filled only when a course was passed; otherwise it keeps the
            // layout's text.
            if (this.courseSelected != null) {
                courseName.setText(courseSelected.getCourseName());
                courseId.setText(courseSelected.getCourseCodeDisplay() + "      ");
	        }
        }
        
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // No navigation-mode change or refresh colours are set here, unlike the professor detail
        // screen.
        mActionBar.setTitle(R.string.attendance_detail_list_title_text_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.session_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mEmptyList = (TextView) v.findViewById(R.id.att_student_empty_list);

        // Cached rows for the key are shown before the network result arrives.
        mAdapter = new AttendanceAdapter(getActivity(), AttendanceModel.getInstance().getAttList(key));
        ListView listView = (ListView) v.findViewById(R.id.att_student_list);
        listView.setAdapter(mAdapter);
        isVisible = true;
        
        // The first load is not forced; onRefresh passes true.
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
      // The attendance menu is inflated without the detail and save entries, but it appears only
      // if options-menu support was turned on for this fragment.
      menu.removeItem(R.id.menu_attendance_detail);
      menu.removeItem(R.id.menu_attendance_save);
      
    }
    
    private void executeTask(boolean forceRefresh) {
    	AttendanceTask task = new AttendanceTask(getActivity());
        task.setForceRefresh(forceRefresh);
        
        task.setKey(key);
        // The action constant and the service name select the student's own attendance request for
        // this key.
        task.executeTask(Action.GET_ATT_STUDENT_LIST, "attenGetListStudentClientV4",getParameters());
    }
    
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // Preferences are read from the file named after the package; missing values are sent as
        // null.
        SharedPreferences sh = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userNC", sh.getString("userNC", null));
        parameters.put("roleId", sh.getString("profile", null));
        parameters.put("lang", "es");
        // careerId is sent only when a career was passed.
        if (this.careerSelected != null) {
            parameters.put("careerId", this.careerSelected.getCareerId());
        }
        // The three course fields are sent together, and only when a course is present.
        if (this.courseSelected != null) {
            parameters.put("courseData", this.courseSelected.getCourseData());
            parameters.put("activePeriodId", this.courseSelected.getActivePeriodId());
            parameters.put("courseNC", this.courseSelected.getCourseNC());
        }
        parameters.put("userId", sh.getString("userId", null));
        return parameters;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // The last-update time for this key is shown in the action bar each time the screen comes
        // back.
        FragmentMelralor.updateLastUpdate(AttendanceModel.getInstance().getLastUpdate(key), mActionBar);
        // The empty-list view is shown or hidden from the size of the cached list.
        setVisibilityEmptyList(mEmptyList, AttendanceModel.getInstance().getAttList(key).size());

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // The statics are cleared with no ownership check, so a newer instance that already set
        // them would lose its references here.
        super.onDestroyView();
        isVisible = false;
        mAdapter = null;
        mActionBar = null;
        mSwipeRefreshLayout = null;
        mEmptyList = null;
    }
}
