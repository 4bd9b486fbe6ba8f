/*
 * Lists the progress entries of one course. onCreateView reads the key and course from its
 * arguments, binds an adapter over the model's list for that key, shows the empty view by item
 * count, and requests a fresh list from the server; swipe-to-refresh repeats the request with
 * force set. Tapping an entry replaces the main container with AdvanceCourseDetailFragment,
 * passing the course and entry in a content map. The swipe layout, adapter, empty view, action
 * bar, key and visibility flag are static fields shared by all instances; onResume and onPause
 * toggle isVisible, and onDestroyView releases the view statics.
 */
package com.melralor.mooestroaiep.advancecourse;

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
import com.melralor.mooestroaiep.advancecourse.model.AdvanceCourseModel;
import com.melralor.mooestroaiep.advancecourse.model.AdvanceCourseVO;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;

import java.util.HashMap;
import java.util.List;

public class AdvanceCourseListFragment extends FragmentMelralor
    implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private List<AdvanceCourseVO> mItems;
    /**
     * True from view creation or resume until onPause; shared by every instance because it is
     * static.
     */
    public static boolean isVisible = false;
    /**
     * Static and read back in executeTask, so the request is tagged with the last key any instance
     * loaded.
     */
    public static String key;
    private CourseVO courseSelected;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public static AdvanceCourseAdapter mAdapter;
    public static TextView mEmptyList;
    public static ActionBar mActionBar;

    private static final String SCREEN_NAME = "ADVANCE COURSE LIST";

    public AdvanceCourseListFragment() {
        // Mandatory empty constructor for fragment manager to instantiate the
        // fragment (e.g. upon screen orientation changes).
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.advance_list_view_normal_p_style1, container, false);

        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle bundle = getArguments();
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
            key = (String) map.get("com.melralor.mooestroaiep.key");

            // The course is optional: without it courseSelected stays null, the header keeps its
            // layout text, executeTask sends no courseId or sectionId, and a tapped entry reaches
            // the detail screen with a null course.
            if (map.containsKey("course")) {
                courseSelected = (CourseVO) map.get("course");

                TextView courseName = (TextView) rootView.findViewById(R.id.advance_course_name_text_view);
                TextView courseCode = (TextView) rootView.findViewById(R.id.advance_course_code_text_view);
                courseName.setText(courseSelected.getCourseName());
                courseCode.setText(courseSelected.getCourseCodeDisplay());
            }

        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.advance_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_advance_course));
        //Swipe Layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.advance_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_purple);
        // The indicator comes to rest 24dp below the top, converted to pixels by display density;
        // at density 2.0 that is 48 pixels.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) rootView.findViewById(R.id.advance_list_empty_view);

        // ArrayAdapter keeps the list it is given, so mItems and the adapter share the model's
        // list object for this key.
        mItems = AdvanceCourseModel.getInstance().getAdvanceCourseList(key);
        mAdapter = new AdvanceCourseAdapter(getActivity(), mItems);

        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mListView = (ListView) rootView.findViewById(R.id.advance_list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        isVisible = true;

        // The first request is not forced; only a swipe refresh passes true.
        executeTask(false);

        return rootView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);

    }

    /**
     * This method is used to trigger the task that requests the course advance
     * information from the server.
     *
     * @param force indicates if the request should be forced from server.
     */
    //peticion de servicio para obtener lista de avance actualizada
    private void executeTask(boolean force) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(),
            Context.MODE_PRIVATE);

        //parametros del servicio
        params.put("userId", sharedPreferences.getString("userId", "null"));
        // Missing preferences are sent as the text "null", as with userId above, while roleId
        // below falls back to "public". All values, even max, are strings.
        params.put("userNC", sharedPreferences.getString("userNC", "null"));
        params.put("max", "40");

        // Any exception here, including one from a null courseSelected, is printed and the request
        // still goes out; courseId stays set if only the section lookup fails.
        try {
            params.put("courseId", courseSelected.getCourseData().getString("courseId"));
            params.put("sectionId", courseSelected.getCourseData().getString("section"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        params.put("roleId", sharedPreferences.getString("profile", "public"));
        params.put("lang", "es");

        AdvanceCourseTask task = new AdvanceCourseTask(getActivity());
        task.setForceRefresh(force);
        // Tagged with the same static key that onCreateView used to read the model list.
        task.setKey(AdvanceCourseListFragment.key);
        // The service name is the same text as AdvanceCourseConstants.ADVANCE_GET_COURSE_CLIENT.
        task.executeTask(null, "classProgressGetListClientV4", params);

    }

    @Override
    public void onRefresh() {
        executeTask(true);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        HashMap<String, Object> map = new HashMap<String, Object>();

        // Positions index mItems directly because the adapter is backed by that same list.
        AdvanceCourseVO advanceCourseVO = mItems.get(position);
        map.put("course", courseSelected);
        map.put("com.melralor.mooestroaiep.advancecourse.key", advanceCourseVO);
        bundle.putSerializable("com.melralor.mooestroaiep.content", map);

        AdvanceCourseDetailFragment fragment = new AdvanceCourseDetailFragment();
        fragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.main_container, fragment);
        // The back-stack entry lets Back pop the detail screen and show this list again.
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the last update time and the list size from the model on each resume.
        FragmentMelralor.updateLastUpdate(AdvanceCourseModel.getInstance().getLastUpdate(key), mActionBar);
        setVisibilityEmptyList(mEmptyList, AdvanceCourseModel.getInstance().getAdvanceCourseList(key).size());
        isVisible = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;

    }

    @Override
    public void onDestroyView() {
        // Clears the statics only while they still hold this view's swipe layout, so a newer
        // instance's views are not nulled; getView may be null if no view was created.
        if (getView() != null && mSwipeRefreshLayout == getView().findViewById(R.id.advance_container)) {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }

}
