/*
 * Lists the participants stored under a key read from the incoming content map, optionally scoped
 * to a course. Items come from the ParticipantModel singleton for that key. A ParticipantTask runs
 * when the view is created and again, forced, on pull-to-refresh, with parameters built from
 * shared preferences and the course. Tapping a row swaps in ParticipantDetailFragment on the back
 * stack. The swipe layout, action bar, empty label, adapter, key and visibility flag are static,
 * so every instance and other classes share them. The view references are nulled in onDestroyView,
 * and isVisible follows view creation, resume and pause.
 */
package com.melralor.mooestroaiep.participant;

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
import com.melralor.mooestroaiep.participant.model.ParticipantModel;
import com.melralor.mooestroaiep.participant.model.ParticipantVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

/**
 * Class that show the [ParticipantVO] list
 *
 */
public class ParticipantListFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The model's list for the current key; the adapter shows this same list object, and
     * onItemClick indexes it by row position.
     */
    private List<ParticipantVO> mItems;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public static ActionBar mActionBar;

    private SharedPreferences sharedPref;

    /**
     * Static, so it keeps the most recently read key across instances and after the view is
     * destroyed.
     */
    public static String key;

    public static TextView mEmptyList;

    public static ParticipantAdapter mAdapter;

    public static boolean isVisible;

    private CourseVO courseSelected;

    private final static String SCREEN_NAME = "PARTICIPANT LIST";

    /**
     * This method executes the task to get the participants using the
     * {@link ParticipantTask} class.
     */
    private void executeTask(boolean forceRefresh) {
        // forceRefresh is false on first display and true from a swipe; the task uses the same key
        // that the model is read with.
        ParticipantTask mTask = new ParticipantTask(getActivity());
        mTask.setForceRefresh(forceRefresh);
        mTask.setKey(key);
        mTask.executeTask(Action.GET_PARTICIPANT_LIST, ParticipantConstants.MSG_RECIPENT_LIST_CLIENT, getParameters());
    }

    @Override
    public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View mView = mLayoutInflater.inflate(R.layout.participant_list_view_normal_p_style1, viewGroup, false);
        mView.setBackgroundColor(getResources().getColor(R.color.white));


        Bundle args = getArguments();
        // Arguments are the activity's extras passed on by ParticipantActivity. When a key is
        // absent, the static key keeps its earlier value, while courseSelected stays null.
        if (args != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> content = (HashMap<String, Object>) args.getSerializable("com.melralor.mooestroaiep.content");
            if (content.containsKey("com.melralor.mooestroaiep.key")) {
                key = (String) content.get("com.melralor.mooestroaiep.key");
            }

            if (content.containsKey("course")) {
                courseSelected = (CourseVO) content.get("course");
            }
        }


        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.participant_list_title);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.participant_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner offset set below is 24dp converted to pixels for this screen, for example 48
        // px at a density of 2.0.
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Set the progress spinner offset
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                        getResources().getDisplayMetrics()));

        mEmptyList = (TextView) mView.findViewById(R.id.participant_list_empty);

        mItems = ParticipantModel.getInstance().getParticipantList(key);

        sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // The adapter's profile comes from the "roleId" preference, whereas getParameters sends
        // the "profile" preference under roleId.
        String profile = sharedPref.getString("roleId", "");

        mAdapter = new ParticipantAdapter(getActivity(), mItems, R.layout.participant_list_cell_item_normal_p_style1, profile, this);
        // The empty label first reflects whatever the model already holds for this key, before the
        // task runs.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mListView = (ListView) mView.findViewById(R.id.participant_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        isVisible = true;
        // The cached list is shown right away while the non-forced fetch runs.
        executeTask(false);

        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstance);
    }

    /**
     * This method returns the parameters used to generate
     * the request on resume or refresh
     *
     * @return map with parameters
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);
        parameters.put("roleId", preferences.getString("profile", null));
        parameters.put("userId", preferences.getString("userId", null));
        // A missing token defaults to the literal "NOMOODLE"; a missing role or user id is sent as
        // null, and lang is always "es".
        parameters.put("userToken", preferences.getString("userToken",
                "NOMOODLE"));
        parameters.put("lang", "es");
        MelralorStrtoJSONObj.getInstance();
        parameters.put("userData", MelralorStrtoJSONObj.getBBuserData(preferences.getString("userData", null)));

        // Course fields go into the request only when a course arrived in the arguments.
        if (courseSelected != null) {
            parameters.put("courseNC", courseSelected.getCourseNC());
            parameters.put("courseIdLMS", courseSelected.getCourseIdLMS());
            parameters.put("courseData", courseSelected.getCourseData());
            parameters.put("courseCodeDisplay", courseSelected.getCourseCodeDisplay());
        }


        return parameters;
    }

    @Override
    public void onRefresh() {
        // Execute models task
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Bundle args = new Bundle();
        // Row position i indexes mItems directly, because the adapter displays that same list; the
        // participant and course go into a new Bundle under the keys ParticipantDetailFragment
        // reads.
        args.putSerializable("com.melralor.mooestroaiep.key", mItems.get(i));
        args.putSerializable("course", courseSelected);

        ParticipantDetailFragment fragment = new ParticipantDetailFragment();
        fragment.setArguments(args);


        ft.replace(R.id.main_container, fragment);
        // The back stack entry lets Back return to this list, and executePendingTransactions
        // applies the replacement at once instead of on a later pass.
        ft.addToBackStack("PARTICIPANT_DESCRIPTION");
        ft.commit();
        fm.executePendingTransactions();


    }

    @Override
    public void onResume() {
        super.onResume();
        // update last update value
        FragmentMelralor.updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), mActionBar);
        // The list is read again from the model rather than from mItems, so the empty label
        // follows the model's current data for the key.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, ParticipantModel.getInstance().getParticipantList(key).size());
        isVisible = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Together with onCreateView and onResume, this keeps isVisible true only from view
        // creation or resume until pause.
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling these statics stops them from keeping the destroyed view and adapter reachable;
        // key and isVisible are not reset.
        mSwipeRefreshLayout = null;
        mEmptyList = null;
        mAdapter = null;
        mActionBar = null;
    }
}
