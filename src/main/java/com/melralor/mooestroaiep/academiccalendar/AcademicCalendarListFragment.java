/*
 * Shows the current academic calendar list inside AcademicCalendarActivity1. On view creation it
 * builds the model key from the key argument plus "-ves". It fills an AcademicCalAdapter with the
 * model's grouped list and toggles the empty-list text from its size. It then starts an
 * AcademicCalendarTask for GET_ACADEMIC_VES; pull-to-refresh runs the task again with forceRefresh
 * set. Views, flags and the key are held in public static fields that other classes can reach.
 * Those view references are cleared on view destruction only when they still belong to this
 * fragment.
 */
package com.melralor.mooestroaiep.academiccalendar;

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

public class AcademicCalendarListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * True from view creation or resume until pause.
     */
    public static boolean isVisible;
    /**
     * Reset to false on view creation. When it is true at resume, the empty-list visibility is
     * recomputed from the model and the flag is reset.
     */
    public static boolean updateAdapter;
    public static TextView mEmptyList;
    public static String key;
    public static com.melralor.mooestroaiep.academiccalendar.AcademicCalAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ActionBar mActionBar;
    private static final String SCREEN_NAME = "HISTORICAL COURSES";
    AcademicCalendarActivity1 activity1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.academic_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        Bundle args = getArguments();
        if (args != null)
            key = args.getString("com.melralor.mooestroaiep.key") + "-ves";

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.academic_cal_list_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_calendar_image));
        // The host must be AcademicCalendarActivity1, because this cast would otherwise throw
        // ClassCastException.
        activity1 = (AcademicCalendarActivity1) getActivity();
        activity1.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.academic_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Lowers the refresh spinner's end position to 24 dp, converted to pixels for the current
        // display.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) rootView.findViewById(R.id.academci_list_empty);
        // The list shown at first comes from the model before the task runs, so it may be empty
        // until a later update.
        List<AcademicCalendarVO> groupedList = AcademicCalendarModel.getInstance().getAcademicCalendarGroupedList(key, null);
        mAdapter = new com.melralor.mooestroaiep.academiccalendar.AcademicCalAdapter(this.getActivity(), groupedList);
        // Shows or hides the empty-list text based on how many grouped items there are.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, groupedList.size());
        ((ListView) rootView.findViewById(R.id.academic_list)).setAdapter(mAdapter);
        isVisible = true;
        updateAdapter = false;
        // Starts the first load without forcing a refresh; onRefresh passes true instead.
        executeTask(false);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_historical_course, menu);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The "VES" type is the only parameter sent with the request.
        params.put("type", "VES");
        return params;
    }


    private void executeTask(boolean forceRefresh) {
        AcademicCalendarTask task = new AcademicCalendarTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        // The task is told the action, the service name and this fragment's key, so its results go
        // to the same model entry that is read here.
        task.executeTask(Action.GET_ACADEMIC_VES, AcademicCalendarConstants.ACADEMIC_GET_LIST_CLIENT,
                getParameters());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the model's last-update value for this key in the action bar.
        FragmentMelralor.updateLastUpdate(AcademicCalendarModel.getInstance().getLastUpdate(key), mActionBar);
        // When the model has years for this key, the title becomes "Calendario Académico "
        // followed by them; otherwise it is the bare title.
        String years = AcademicCalendarModel.getInstance().getYear(key);
        if (years == null) {
            mActionBar.setTitle("Calendario Académico");
        } else {
            mActionBar.setTitle("Calendario Académico " + years);
        }
        isVisible = true;
        // Only the empty-list visibility is refreshed here; mAdapter itself is not replaced or
        // notified.
        if (updateAdapter) {
            List<AcademicCalendarVO> groupedList = AcademicCalendarModel.getInstance().getAcademicCalendarGroupedList(key, null);
            FragmentMelralor.setVisibilityEmptyList(mEmptyList, groupedList.size());
            updateAdapter = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        // Sets the title again on pause, using the same rule as onResume.
        String years = AcademicCalendarModel.getInstance().getYear(key);
        if (years == null) {
            mActionBar.setTitle("Calendario Académico");
        } else {
            mActionBar.setTitle("Calendario Académico " + years);
        }
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Clears the static references only if they still point to this fragment's views, so a
        // newer fragment's references are left alone.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.academic_container)) {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }
}
