/*
 * Shows a professor the students of one course in a pull-to-refresh list, and opens that student's
 * grades screen when a row is tapped. onCreateView reads a cache key and a CourseVO from the
 * argument bundle. It fills the course header, sets up the action bar and refresh layout, and
 * binds the cached students from GradesProfessorStudentsModel to an adapter. It then starts a
 * GradesTask without forcing a refresh; a swipe starts the same task with the refresh forced. The
 * adapter, refresh layout, action bar, empty-list view, key and visibility flag are static, so
 * other code can reach them.
 */
package com.melralor.mooestroaiep.grades;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.grades.model.GradesProfessorStudentsModel;
import com.melralor.mooestroaiep.grades.model.StudentsVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment to display a list of student for a professor view.
 */
public class GradesProfessorStudentsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Handed to the base class as screenName in onCreate.
     */
    private static final String SCREEN_NAME = "GRADES PROFESSOR STUDENTS";

    /**
     * The list given to the adapter; onItemClick uses the clicked position as an index into it.
     */
    private List<StudentsVO> mItems;

    public static GradesProfessorStudentsAdapter mAdapter;

    /**
     * Set to true when the view is created and on resume, and to false on pause. Because it is
     * static, it holds the state of whichever instance changed it last.
     */
    public static boolean isVisible;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Cache key for GradesProfessorStudentsModel and GradesTask, and the prefix of the key given
     * to each student's screen.
     */
    public static String key;

    public static ActionBar mActionBar;

    public static TextView mEmptyList;

    private CourseVO courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays false unless the arguments hold both a course and a tabs flag.
        boolean userTabs = false;

        View mRootView = inflater.inflate(R.layout.grades_professor_students_list_view_normal_p_style1, container, false);
        Resources r = getResources();
        mRootView.setBackgroundColor(r.getColor(R.color.white));

        FragmentActivity activity = getActivity();
        activity.getWindow().getDecorView().findViewById(R.id.main_separator);

        Bundle content = getArguments();
        if (content != null) {
            // Any non-null arguments are expected to carry the content map under this name;
            // without it, the next line throws.
            HashMap<String, Object> appData = (HashMap<String, Object>) content.getSerializable("com.melralor.mooestroaiep.content");
            key = (String) appData.get("com.melralor.mooestroaiep.key");

            // The header and the tabs flag are read only when a course is present. executeTask at
            // the end of this method needs courseSelected, so the arguments are expected to
            // include one.
            if (appData.containsKey("course")) {
                // Get the course object
                courseSelected = (CourseVO) appData.get("course");
                // Recuperamos los controles y les seteamos los valores
                TextView courseNameTextView = (TextView) mRootView.findViewById(R.id.grades_professor_students_course_name_textview);
                TextView courseCodeTextView = (TextView) mRootView.findViewById(R.id.grades_professor_students_course_id_textview);
                courseNameTextView.setText(courseSelected.getCourseName());
                courseCodeTextView.setText(courseSelected.getCourseCodeDisplay());
                if (appData.containsKey("com.melralor.mooestroaiep.tabs")) {
                    userTabs = (Boolean) appData.get("com.melralor.mooestroaiep.tabs");
                }
            }
        }


        AppCompatActivity cActivity = (AppCompatActivity) getActivity();
        mActionBar = cActivity.getSupportActionBar();
        mActionBar.setTitle(R.string.grades_list_title_text_view);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_grades));
        // Tab navigation is only switched on here; when it is not requested, the current mode is
        // left unchanged.
        if (userTabs) {
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.students_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Sets where the spinner ends up, 24dp from the top. applyDimension multiplies by the
        // screen density, so a density of 2.0 gives 48 px before the int cast.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) mRootView.findViewById(R.id.grades_students_empty_list_textview);
        // Shows the cached students at once; the task started below loads data for the same key.
        mItems = GradesProfessorStudentsModel.getInstance().getStudentsList(key);

        mAdapter = new GradesProfessorStudentsAdapter(getActivity(), mItems);
        ListView listview = (ListView) mRootView.findViewById(R.id.grades_professor_students_listview);
        listview.setAdapter(mAdapter);

        listview.setOnItemClickListener(this);

        setHasOptionsMenu(true);
        isVisible = true;

        // The first load passes false for force refresh; onRefresh passes true.
        executeTask(false, courseSelected);
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Evento refresh.
     */
    @Override
    public void onRefresh() {
        // Same request as the first load, but with force refresh set.
        executeTask(true, courseSelected);
    }

    /**
     * Builds the request parameters from the stored user data and the selected course.
     */
    private HashMap<String, Object> getParameters(CourseVO courseVO) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        Activity mainActivity = (Activity) getActivity();
        // Session values come from the app's private preferences file, named after the package; a
        // missing entry is stored as null.
        SharedPreferences mPrefs = mainActivity.getSharedPreferences(mainActivity.getPackageName(), Activity.MODE_PRIVATE);
        params.put("userNC", mPrefs.getString("userNC", null));
        params.put("roleId", mPrefs.getString("profile", null));
        params.put("userId", mPrefs.getString("userId", null));
        // Course values are read from the courseSelected field, not from the courseVO argument;
        // every call in this class passes that same field.
        params.put("courseId", courseSelected.getCourseShortName());
        params.put("courseNC", courseSelected.getCourseNC());
        params.put("lang", "es");

        // Get user data.
        MelralorStrtoJSONObj.getInstance();
        // The stored userData string is converted by MelralorStrtoJSONObj before it goes into the
        // request.
        params.put("userData", MelralorStrtoJSONObj.getBBuserData(mPrefs.getString("userData", null)));

        // Get course data
        params.put("courseData", courseSelected.getCourseData());

        return params;
    }

    private void executeTask(boolean isRefresh, CourseVO courseSelected) {
        // A new task is built for each call; setting the key ties its results to this screen's
        // cache entry.
        GradesTask task = new GradesTask(getActivity());
        task.setForceRefresh(isRefresh);
        task.setKey(key);
        task.executeTask(Action.GET_STUDENTS, "gradesGetStudentListClientV4", getParameters(courseSelected));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The position indexes mItems, the same list the adapter was built from.
        StudentsVO studentVO = mItems.get(position);

        GradesProfessorGradesByStudentListFragment newFragment = new GradesProfessorGradesByStudentListFragment();

        HashMap<String, Object> appData = new HashMap<String, Object>();
        // The child key is this key, an underscore and the student id, e.g. "k1" and "7" give
        // "k1_7", so each student's grades get their own cache entry.
        appData.put("com.melralor.mooestroaiep.key", key + "_" + studentVO.getStudentId());
        appData.put("course", courseSelected);
        appData.put("student", studentVO);

        Bundle content = new Bundle();
        content.putSerializable("com.melralor.mooestroaiep.content", appData);
        newFragment.setArguments(content);

        // Replaces the main container and adds the change to the back stack, so Back returns to
        // this list.
        ft.replace(R.id.main_container, newFragment);
        ft.addToBackStack(null);
        ft.commit();
        // Runs the committed transaction now instead of on a later main-thread pass.
        fm.executePendingTransactions();
    }

    /**
     * Actualiza la fecha de la última actualización y la lista vacía al reanudar el fragment.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reads the model again on every resume, so the last-update display matches the cache for
        // this key.
        FragmentMelralor.updateLastUpdate(GradesProfessorStudentsModel.getInstance().getLastUpdate(key), mActionBar);
        // A key with no cached list gives size 0, and the helper uses that count to decide whether
        // mEmptyList is shown.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesProfessorStudentsModel.getInstance().getStudentsList(key).size());

        isVisible = true;
    }

    /**
     * Producido cuando el fragmento está en "pausa".
     */
    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // These statics are shared by all instances. They are cleared only when the stored refresh
        // layout belongs to this view, so tearing down an older view does not wipe the references
        // of a newer instance.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.students_container)) {
            mAdapter = null;
            mSwipeRefreshLayout = null;
            mActionBar = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }
}
