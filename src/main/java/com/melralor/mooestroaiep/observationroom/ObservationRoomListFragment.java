/*
 * Lists the observation room entries for one key. It first shows what ObservationRoomModel already
 * holds, then asks ObservationRoomTask for fresh data: automatically on creation, and forced on
 * swipe-to-refresh. The public static fields are how the task reaches this screen, so onCreateView
 * sets them, isVisible follows resume and pause, and onDestroyView clears them. Tapping a row
 * replaces the list with ObservationRoomDetailFragment on the back stack.
 */
package com.melralor.mooestroaiep.observationroom;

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
import com.melralor.mooestroaiep.observationroom.model.ObservationRoomModel;
import com.melralor.mooestroaiep.observationroom.model.ObservationRoomVO;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment listing the observation room entries.
 *
 */
public class ObservationRoomListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared with ObservationRoomTask, which clears and refills it when a response for the same
     * key arrives while isVisible is true.
     */
    public static ObservationRoomAdapter mAdapter;
    /**
     * True from onCreateView or onResume until onPause; the task touches the views only while it
     * holds.
     */
    public static boolean                          isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView                         mEmptyList;
    public static ActionBar                        mActionBar;
    /**
     * Cache key for ObservationRoomModel and ObservationRoomTask; the task compares it with its
     * own key before updating any view.
     */
    public static String                           key;
    private List<ObservationRoomVO> mItems;
    private CourseVO courseSelected;
    private final static String SCREEN_NAME = "CLASSROOM LIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.observation_list_view_normal_pstyle1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle arguments = getArguments();
        if (arguments != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.mooestroaiep.content");
            // The key is read whether or not it is present, so a missing entry gives null. The
            // course is optional, and without it the name and code views are not filled.
            key          = (String)content.get("com.melralor.mooestroaiep.key");
            if (content.containsKey("course")) {
                courseSelected = (CourseVO) content.get("course");
                TextView course_name = (TextView) rootView.findViewById(R.id.observation_name_text_view);
                TextView course_code = (TextView) rootView.findViewById(R.id.observation_code_text_view);
                course_name.setText(courseSelected.getCourseName());
                course_code.setText(courseSelected.getCourseCodeDisplay());
            }
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.observation_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_observationroom));

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.advance_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);

        // Moves the refresh spinner's resting position 24dp down, converted to pixels with the
        // screen density; at density 2.0 that is 48 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList  = (TextView) rootView.findViewById(R.id.observation_list_empty_view);
        // Cached entries appear at once; the fetch below may replace them later.
        mItems= ObservationRoomModel.getInstance().getObservationRoomList(key);

        mAdapter = new ObservationRoomAdapter(getActivity(), mItems);

        // The empty-list view is updated from the cached count before any network result.
        setVisibilityEmptyList(mEmptyList,mItems.size());

        ListView listView = (ListView) rootView.findViewById(R.id.observation_list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        isVisible   = true;

        // Not forced, so the task contacts the service only if the refresh interval for this key
        // has passed, and only shows the spinner if a request is already running.
        executeTask(false);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private void executeTask(boolean forceRefresh){

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // User data comes from shared preferences named after the package; a missing value is sent
        // as the literal string "null", or "public" for the role.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId",sharedPreferences.getString("userId", "null"));
        parameters.put("userNC", sharedPreferences.getString("userNC", "null"));
        parameters.put("max", "20");

        // Any failure here, including no course having been selected, is caught and only printed,
        // so courseId and sectionId are then left out of the request.
        try {
            parameters.put("courseId", courseSelected.getCourseData().getString("courseId"));
            parameters.put("sectionId", courseSelected.getCourseData().getString("section"));
        }catch (Exception e) {e.printStackTrace();}

        parameters.put("roleId",sharedPreferences.getString("profile", "public"));
        parameters.put("lang", "es");

        ObservationRoomTask bulletinGetTask  = new ObservationRoomTask(getActivity());
        bulletinGetTask .setForceRefresh(forceRefresh);
        bulletinGetTask .setKey(key);
        bulletinGetTask .executeTask(null, ObservationRoomConstants.OBSERVATION_GET_ROOM_CLIENT, parameters);
    }

    @Override
    public void onRefresh() {
        // A swipe forces the call, bypassing both the refresh interval and the already-running
        // check.
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        HashMap<String, Object> parameter = new HashMap<String, Object>();
        ObservationRoomVO bulletin = mItems.get(position);
        parameter.put("course",courseSelected);
        parameter.put(ObservationRoomConstants.KEY_OBSERVATION_ROOM, bulletin);

        Bundle bulletinBundle = new Bundle();
        // Uses the same bundle key and map layout that ObservationRoomDetailFragment reads in
        // onCreateView.
        bulletinBundle.putSerializable("com.melralor.mooestroaiep.content", parameter);

        ObservationRoomDetailFragment detailFragment = new ObservationRoomDetailFragment();
        detailFragment.setArguments(bulletinBundle);

        fragmentTransaction.replace(R.id.main_container, detailFragment);
        // Added to the back stack under DETAIL, so Back returns to this list;
        // executePendingTransactions then runs the switch at once.
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While paused the task skips view updates, so the last-update display and the empty view
        // are read again from the model on each resume.
        updateLastUpdate(ObservationRoomModel.getInstance().getLastUpdate(key),mActionBar);
        setVisibilityEmptyList(mEmptyList, ObservationRoomModel.getInstance().getObservationRoomList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible   = false;
    }

    @Override
    public void onDestroyView() {
        // The statics are cleared only if the stored refresh layout belongs to this view; a newer
        // instance may already have replaced them.
        if (getView() != null && mSwipeRefreshLayout == getView().findViewById(R.id.advance_container)) {
            isVisible           = false;
            mAdapter            = null;
            mSwipeRefreshLayout = null;
            mEmptyList          = null;
            mActionBar          = null;
        }
        super.onDestroyView();
    }
}
