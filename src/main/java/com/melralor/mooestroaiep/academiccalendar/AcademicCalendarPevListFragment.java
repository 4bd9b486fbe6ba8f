/*
 * Shows the PEV academic calendar as a pull-to-refresh list, filling it first from cached model
 * data and then asking AcademicCalendarTask to fetch fresh data. The fragment publishes its key,
 * views, adapter and visibility through public static fields, which the task reads and writes when
 * the response arrives, so the task can refill the adapter or set updateAdapter for onResume to
 * handle. onCreateView sets key and the static views before it starts the task, and onDestroyView
 * clears the static views and action bar again.
 */
package com.melralor.mooestroaiep.academiccalendar;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.melralor.mooestroaiep.academiccalendar.model.AcademicCalendarModel;
import com.melralor.mooestroaiep.academiccalendar.model.AcademicCalendarVO;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.List;

public class AcademicCalendarPevListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "HISTORICAL COURSES";
    /**
     * Model key for this screen, shared with AcademicCalendarTask, which compares it with its own
     * key before touching this screen's views.
     */
    public static String key;

    public static ActionBar mActionBar;
    public static AcademicCalAdapter mAdapter;
    /**
     * Set by the task when new data arrives while this screen is hidden or shows another key;
     * onResume reads it and clears it.
     */
    public static boolean updateAdapter;
    /**
     * True from onCreateView or onResume until onPause; the task refills the adapter only while it
     * is true.
     */
    public static boolean isVisible;
    public static TextView mEmptyList;
    AcademicCalendarActivity1 activity1;
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.academic_list_view_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(R.color.white));
        Bundle args = getArguments();
        if (args != null) {
            // The key from the arguments gets a "-pev" suffix, e.g. "x" becomes "x-pev"; without
            // arguments the static key keeps its previous value.
            key = args.getString("com.melralor.mooestroaiep.key");
            key = key + "-pev";
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.academic_cal_list_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_calendar_image));

        activity1 = (AcademicCalendarActivity1)getActivity();
        activity1.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.academic_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Moves the spinner's end position 24 dp down, converted to pixels for the current screen
        // density.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        mEmptyList = (TextView) v.findViewById(R.id.academci_list_empty);

        // The cached grouped list for this key fills the adapter at once, before any network
        // result arrives.
        List<AcademicCalendarVO> list = AcademicCalendarModel.getInstance().getAcademicCalendarGroupedList(key,
                null);

        mAdapter = new AcademicCalAdapter(getActivity(), list);
        setVisibilityEmptyList(mEmptyList, list.size());

        ListView mListView = (ListView) v.findViewById(R.id.academic_list);
        mListView.setAdapter(mAdapter);

        isVisible = true;
        updateAdapter = false;

        // Not forced, so the task calls the server only when its refresh rules allow it.
        executeTask(false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        this.screenName = SCREEN_NAME;

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_historical_course, menu);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh forces a server call whatever the last update time is.
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("type", "PEV");
        return parameters;
    }

    private void executeTask(boolean forceRefresh) {
        AcademicCalendarTask task = new AcademicCalendarTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(Action.GET_ACADEMIC_PEV, "academicCalendarGetListClientV4", getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update last_update
        FragmentMelralor.updateLastUpdate(AcademicCalendarModel.getInstance().getLastUpdate(key),
                mActionBar);

        // The title shows the year stored for the key, or only the base title when no year is
        // stored yet.
        String year = AcademicCalendarModel.getInstance().getYear(key);
        if(year == null)
            mActionBar.setTitle("Calendario Académico");
        else
            mActionBar.setTitle("Calendario Académico " + year);

        // Only the empty-list message is recomputed here, from the size of the model's grouped
        // list for this key.
        if (updateAdapter) {
            AcademicCalendarModel model = AcademicCalendarModel.getInstance();
            int size = model.getAcademicCalendarGroupedList(key, null).size();
            FragmentMelralor.setVisibilityEmptyList(mEmptyList, size);
            updateAdapter = false;
        }
        isVisible = true;
    }


    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        mActionBar.setTitle("Calendario Académico " + "");
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // The statics are cleared only if they still point at this fragment's views, so a newer
        // instance that already replaced them keeps its references.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.academic_container)) {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }
}
