/*
 * Lists a course's gradable activities for a professor and opens the per-activity grade list when
 * one is tapped. onCreateView reads the cache key, the course and an optional tabs flag from the
 * arguments, binds the list GradesProfessorActivitiesModel holds for the key and starts a
 * GradesTask for GET_ACTIVITIES; a swipe reruns it with a forced refresh. Views, adapter, key and
 * visibility are public static fields set here and cleared in onDestroyView. A tap pushes
 * GradesProfessorGradesByActivityListFragment onto the back stack, keyed by the tapped activity's
 * id.
 */
package com.melralor.mooestroaiep.grades;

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
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.grades.model.ActivitiesVO;
import com.melralor.mooestroaiep.grades.model.GradesProfessorActivitiesModel;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

public class GradesProfessorActivitiesListFragment extends FragmentMelralor
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "GRADES PROFESSOR CONCEPTS";
    /**
     * True from create or resume until pause or view destruction.
     */
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    public static ActionBar mActionBar;
    public static GradesProfessorActivitiesAdapter mAdapter;
    /**
     * The same list instance is given to the adapter, so a row position indexes it directly in
     * onItemClick.
     */
    private List<ActivitiesVO> mItems;
    private CourseVO courseSelected;
    public static String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.grades_professor_activities_list_view_normal_p_style1,
                        container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        boolean isShow = false;

        getActivity().getWindow().getDecorView()
                .findViewById(R.id.main_separator);

        Bundle bundle = getArguments();
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            HashMap<String,Object> map = (HashMap<String, Object>) bundle
                    .getSerializable("com.melralor.mooestroaiep.content");
            // Key for the model cache and the task; being static, it holds the value of the last
            // screen created.
            key = ((String) map.get("com.melralor.mooestroaiep.key"));


            // The header and the tabs flag are filled only when a course was passed; the tabs flag
            // is not read otherwise.
            if (map.containsKey("course")) {
                this.courseSelected = ((CourseVO) map.get("course"));
                TextView courseName = (TextView) view
                        .findViewById(R.id.grades_professor_activities_course_name_textview);
                TextView courseId = (TextView) view
                        .findViewById(R.id.grades_professor_activities_course_id_textview);

                courseName.setText(this.courseSelected.getCourseName());
                courseId.setText(this.courseSelected.getCourseCodeDisplay());

                if (map.containsKey("com.melralor.mooestroaiep.tabs")) {
                    isShow = ((Boolean) map.get("com.melralor.mooestroaiep.tabs"));
                }

            }

        }
        // This change actionBar
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.grades_list_title_text_view);
	    mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_grades));


        // Tab navigation is switched on only when the flag asks for it and is not switched off
        // here otherwise.
        if (isShow) {
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }

        // Set Swipetoloaded
        mSwipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.activities_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Set pull down to refresh to the list
        int swipeTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        // 24dp converted to pixels (for example 72px at density 3.0) is used as the spinner's end
        // offset.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, swipeTop);

        // Set empty List
        mEmptyList = (TextView) view
                .findViewById(R.id.grades_activities_empty_list_textview);
        // Get Model Data
        mItems = GradesProfessorActivitiesModel.getInstance().getActivitiesList(key);


        // Added Adapter
        mAdapter = new GradesProfessorActivitiesAdapter(getActivity(), mItems);
        ListView mListview = (ListView) view
                .findViewById(R.id.grades_professor_activities_listview);

        // The adapter shows the model's cached activities for the key at once, before the task
        // below returns.
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(this);

        isVisible = true;
        // false means the first load does not force a refresh.
        executeTask(false,courseSelected);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        executeTask(true,courseSelected);
    }

    private HashMap<String, Object> getParameters(CourseVO courseSelected) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Request body built from identity values in preferences (null when a stored key is
        // missing), course values and a fixed "es" language.
        SharedPreferences preferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        /** --Authentication Data-- **/
        map.put("userNC", preferences.getString("userNC", null));
        map.put("roleId", preferences.getString("profile", null));
        map.put("userId", preferences.getString("userId", null));

        /** --On Session Data-- **/
        map.put("courseId", courseSelected.getCourseShortName());
        map.put("lang", "es");
        // courseId comes from the argument, while courseNC and courseData come from the field;
        // both callers pass the field, so all three describe the same course.
        map.put("courseNC", this.courseSelected.getCourseNC());

        MelralorStrtoJSONObj.getInstance();
        String userData = MelralorStrtoJSONObj.getBBuserData(preferences.getString("userData",
                null));
        map.put("userData", userData);
        map.put("courseData", this.courseSelected.getCourseData());
        return map;
    }

    /**
     * Unlike the student screen, the task receives only the key and the refresh flag, with no
     * fragment reference.
     */
    void executeTask(boolean isSwipe,CourseVO courseSelected) {
        GradesTask mGradesTask = new GradesTask(getActivity());
        mGradesTask.setForceRefresh(isSwipe);
        mGradesTask.setKey(key);
        mGradesTask.executeTask(Action.GET_ACTIVITIES,
                "gradesGetActivitiesClientV4", getParameters(courseSelected));
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentMelralor.updateLastUpdate(
                GradesProfessorActivitiesModel.getInstance().getLastUpdate(key), mActionBar);
        // Re-reads the model on each resume so the empty text follows its current size; for
        // example, zero cached activities shows it.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList,
                GradesProfessorActivitiesModel.getInstance().getActivitiesList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isVisible = false;
        // Clears the static view references so they no longer keep the destroyed view hierarchy
        // reachable.
        mSwipeRefreshLayout = null;
        mEmptyList = null;
        mActionBar = null;
        mAdapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager
                .beginTransaction();

        // The position indexes mItems directly because the adapter wraps the same list and no
        // header views are added to the ListView.
        ActivitiesVO activity = mItems.get(position);

        GradesProfessorGradesByActivityListFragment newFragment = new GradesProfessorGradesByActivityListFragment();

        HashMap<String, Object> params = new HashMap<String, Object>();

        // The activity id becomes the next screen's cache key, and the course and activity travel
        // in the same serializable map layout this fragment reads.
        params.put("com.melralor.mooestroaiep.key", activity.getActivityId());
        params.put("course", courseSelected);
        params.put("activity", activity);

        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.mooestroaiep.content", params);

        newFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, newFragment);
        // Pressing back returns to this list.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        // Runs the replace immediately instead of on the next main-loop pass.
        supportFragmentManager.executePendingTransactions();
    }
}
