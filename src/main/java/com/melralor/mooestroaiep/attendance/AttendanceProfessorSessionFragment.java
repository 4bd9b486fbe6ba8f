/*
 * Lists a course's attendance sessions for a professor from AttendanceModel_Professor_Session,
 * using the model key passed in the arguments. onCreateView sets up the tabbed action bar,
 * pull-to-refresh and the list adapter, then calls executeTask(false); onRefresh and onResume call
 * executeTask(true). forceToRefresh is a static flag other screens can set, such as the detail
 * screen's OK dialog, and onResume consumes it once. As in the detail screen, most fields are
 * static and reflect the last instance created.
 */
package com.melralor.mooestroaiep.attendance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Session;
import com.melralor.mooestroaiep.attendance.model.Attendance_Professor_SessionVO;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.List;

public class AttendanceProfessorSessionFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public static TextView mEmptyList;

    public static AttendanceProfessorSessionAdapter mAdapter;
    private List<Attendance_Professor_SessionVO> mItems;

    private CourseVO courseSelected;

    public static String key;


    public static ActionBar mActionBar;
    public static boolean isVisible;
    public static boolean forceToRefresh = false;
    private static final String SCREEN_NAME = "ATTENDANCE PROFESSOR SESSION LIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.attendance_professor_session_fragment, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // Hide the main separator
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        Bundle args = getArguments();
        // Without arguments, the static key keeps the value from an earlier instance and
        // courseSelected stays null.
        if (args != null) {
            HashMap itemSelected = (HashMap) args.getSerializable("com.melralor.mooestroaiep.content");
            key = (String) itemSelected.get("com.melralor.mooestroaiep.key");
            courseSelected = (CourseVO) itemSelected.get("course");
        }


        // Set up the action bar.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.attendance_list_title_text_view);
        // Tabs mode here, while the detail screen switches to standard mode.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.session_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // 24 dp in pixels for this screen, e.g. 48 px at density 2.0; unlike the detail screen,
        // swipe refresh stays enabled so onRefresh can fire.
        final int swipeRefreshLayoutOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, swipeRefreshLayoutOffset);

        mEmptyList = (TextView) view.findViewById(R.id.att_student_empty_list);

        // The adapter is built over the list the model returns for this key.
        mItems = AttendanceModel_Professor_Session.getInstance().getAttList( key );
        mAdapter = new AttendanceProfessorSessionAdapter(getActivity(), mItems);

        ListView attendanceList = (ListView) view.findViewById(R.id.attenProfessorSessionList);
        attendanceList.setAdapter(mAdapter);
        attendanceList.setOnItemClickListener(this);

        TextView courseName = (TextView) view.findViewById(R.id.course_name);
        TextView courseId = (TextView) view.findViewById(R.id.course_id);
        courseName.setText(courseSelected.getCourseName());
        courseId.setText(courseSelected.getCourseCodeDisplay() + "      ");

        setHasOptionsMenu(true);

        isVisible = true;

        // Runs with forceRefresh false on every view creation; pull-to-refresh and the flag check
        // in onResume pass true.
        executeTask(false);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AttendanceProfessorSessionDetailFragment newFragment = new AttendanceProfessorSessionDetailFragment();
        Bundle args = new Bundle();
        HashMap<String, Object> bundle = new HashMap<String, Object>();
        // One roll per session of this course
        bundle.put("com.melralor.mooestroaiep.key", key + "-" + mItems.get(position).getSessionId());
        bundle.put("course", courseSelected);
        bundle.put(AttendanceConstants.KEY_SESSION, mItems.get(position));
        args.putSerializable("com.melralor.mooestroaiep.content", bundle);
        newFragment.setArguments(args);
        ft.replace(R.id.main_container, newFragment);
        ft.addToBackStack(null);
        ft.commit();
        fm.executePendingTransactions();
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", preferences.getString("userId", null));
        parameters.put("userNC", preferences.getString("userNC", null));
        parameters.put("roleId", preferences.getString("profile", null));
        parameters.put("courseNC", courseSelected.getCourseNC());
        parameters.put("courseData", courseSelected.getCourseData());
        parameters.put("lang", "es");
        return parameters;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the name is in place when the base class's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    public void onResume() {
        super.onResume();

        FragmentMelralor.updateLastUpdate( AttendanceModel_Professor_Session.getInstance().getLastUpdate( key ), mActionBar);
        // Cleared before executeTask(true), so one setting of the flag causes exactly one forced
        // call.
        if(forceToRefresh){
            forceToRefresh = false;
            executeTask(true);
        }
        // Empty-list visibility uses the model's current list size for the key, read after any
        // forced call.
        final int elementsSize = AttendanceModel_Professor_Session.getInstance().getAttList( key ).size();
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, elementsSize);

        isVisible = true;
    }

    public void onPause(){
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.session_container)) {
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mAdapter = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }

    void executeTask(boolean forceRefresh) {
        AttendanceTask task = new AttendanceTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(Action.GET_ATT_PROFESSOR_SESSION_LIST, "attenGetListCourseSessionsClient", getParameters());
    }
}
