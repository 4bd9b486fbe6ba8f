/*
 * Drives one step of a professional-scheduling flow, with the step chosen by the "type" argument:
 * type of professional, professional, purpose, schedule time or schedule date. onCreateView stores
 * the "key" and "type" arguments in static fields and sets up the action bar, swipe refresh,
 * empty-list text and an empty adapter. manageLayout then shows a summary of earlier choices, read
 * from element 0 of the ScheduleSelectedModel list "KEY_MASTER_SELECTED_DATA". executeTask then
 * starts a ScheduleTask whose request map is built by getParameter from that same element and from
 * shared preferences. Several view and state fields are static, so they are shared across
 * instances until onDestroyView clears them.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ProfessionalVO;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ScheduleSearchListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    //----- Util ---------------------------------------------------------------------------------------------
    private static final String SCREEN_NAME = "SCHEDULE WITH PROFESSOR LIST";
    /**
     * Static flag. It is set true in onCreateView and onResume, and set false in onDestroyView
     * only when this instance still owns the shared adapter.
     */
    public static boolean isVisible;
    /**
     * Static step selector used by every switch in this class. If a later fragment's arguments
     * lack "type", the value left by the previous instance stays in place.
     */
    public static String type;
    /**
     * Static identifier handed to both the adapter and the ScheduleTask; like type, it keeps its
     * old value when the argument is absent.
     */
    public static String key;
    /**
     * Replaced by the model's selection list each time getParameter runs; the initial empty list
     * is not read.
     */
    private List<ScheduleSelectedVO> mItem = new ArrayList<ScheduleSelectedVO>();

    //----- UI Resource --------------------------------------------------------------------------------------
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static views and the action bar are shared with other instances and set to null in
     * onDestroyView.
     */
    public static TextView mEmptyList;
    /**
     * Created in setAdapter with an empty list, so the ListView starts empty until something else
     * fills the adapter.
     */
    public static ScheduleAdapter mAdapter;
    public ListView mList;
    public static ActionBar mActionBar;
    public LinearLayout dateSelectedLinearLayout;
    public LinearLayout previousSelectedLinearLayout;
    public LinearLayout currentSelectedLinearLayout;
    public TextView typeOfProfessionalTextView;
    public TextView professionalTextView;
    public TextView titleTextView;
    public TextView dateTextView;

    //--------------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's returned view is attached by the fragment
        // manager.
        View view = inflater.inflate(R.layout.schedule_search_list_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each value is copied only when its key is present, so a missing argument leaves the
            // static field unchanged.
            if (bundle.containsKey("com.melralor.mooestroaiep.key")) {
                key = bundle.getString("com.melralor.mooestroaiep.key");
            }
            if (bundle.containsKey("com.melralor.mooestroaiep.type")) {
                type = bundle.getString("com.melralor.mooestroaiep.type");
            }
        }
        //----- Action bar -----
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle(R.string.schedule_with_professor_dash_title);
        mActionBar.setSubtitle(null);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_schedule_with_professor));
        //----- Swipe Refresh -----
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.scheduleWithProfessorContainer);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Converts 24 dp to pixels for the current screen density. For example, density 2.0 gives
        // 48.0, which the cast below truncates to 48.
        final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        int progressBarStartMargin = (int) scale;
        // false means the spinner is not scaled; it travels from offset 0 to the computed pixel
        // offset.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, progressBarStartMargin);
        //----- Empty list text view -----
        mEmptyList = (TextView) view.findViewById(R.id.scheduleWithProfessorListEmptyTextView);
        // There is no default case, so "KEY_SCHEDULE_DATE" or any other value keeps whatever text
        // the layout defines.
        switch (type) {
            case "KEY_TYPE_OF_PROFESSIONAL":
                mEmptyList.setText(getString(R.string.type_of_professor_empty_list));
                break;
            case "KEY_PROFESSIONAL":
                mEmptyList.setText(getString(R.string.type_professor_empty_list));
                break;
            case "KEY_PURPOSE":
                mEmptyList.setText(getString(R.string.type_purpose_empty_list));
                break;
            case "KEY_SCHEDULE_TIME":
                mEmptyList.setText(getString(R.string.type_time_empty_list));
                break;
        }
        //----- List -----
        setAdapter();
        mList = (ListView) view.findViewById(R.id.scheduleWithProfessorList);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        //----- Select Stages -----
        dateSelectedLinearLayout = (LinearLayout) view.findViewById(R.id.dateSelectedLinearLayout);
        previousSelectedLinearLayout = (LinearLayout) view.findViewById(R.id.previousSelectedLinearLayout);
        currentSelectedLinearLayout = (LinearLayout) view.findViewById(R.id.currentSelectedLinearLayout);
        typeOfProfessionalTextView = (TextView) view.findViewById(R.id.typeOfProfessionalTextView);
        professionalTextView = (TextView) view.findViewById(R.id.professionalTextView);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        // Runs after all the stage views are looked up, because it sets their visibility and text.
        manageLayout();
        //----- Tasks -----
        isVisible = true;
        // Each time the view is created, a task is started with forceRefresh true.
        executeTask(type, true);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh() {
        Log.d("", "");
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

    }

    //--------------------------------------------------------------------------------------------------------
    public String getKey() {
        return key;
    }

    //--------------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // The subtitle is cleared again on resume, since the shared action bar may have been
        // changed while this fragment was in the background.
        mActionBar.setSubtitle(null);
        isVisible = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static references are cleared only if this fragment's list still uses the current
        // static adapter. If another instance has since replaced mAdapter, that instance's
        // references are left alone. A null mList means no view was ever built.
        if (mList != null && mAdapter == mList.getAdapter()) {
            isVisible = false;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mAdapter = null;
            mActionBar = null;
        }
    }

    //--------------------------------------------------------------------------------------------------------
    private void manageLayout() {
        // Element 0 holds the choices made in earlier steps; the branches below that read it
        // expect the list to be non-empty.
        List<ScheduleSelectedVO> listScheduleSelectedVO = ScheduleSelectedModel.getInstance().getScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA");
        switch (type) {
            case "KEY_TYPE_OF_PROFESSIONAL":
                // First step: no earlier choice exists, so only the current-stage block is shown.
                previousSelectedLinearLayout.setVisibility(View.GONE);
                dateSelectedLinearLayout.setVisibility(View.GONE);
                currentSelectedLinearLayout.setVisibility(View.VISIBLE);
                titleTextView.setText(getString(R.string.schedule_with_professor_list_subtitle1));
                break;
            case "KEY_PROFESSIONAL":
                // Second step: the chosen professional type is shown. The professional label is
                // INVISIBLE, not GONE, so it still takes its layout space.
                previousSelectedLinearLayout.setVisibility(View.VISIBLE);
                dateSelectedLinearLayout.setVisibility(View.GONE);
                currentSelectedLinearLayout.setVisibility(View.VISIBLE);
                titleTextView.setText(getString(R.string.schedule_with_professor_list_subtitle2));
                professionalTextView.setVisibility(View.INVISIBLE);
                typeOfProfessionalTextView.setText(listScheduleSelectedVO.get(0).getTypeOfProfessional().getName());
                break;
            case "KEY_PURPOSE":
                // Purpose step: both the chosen type and the chosen professional are shown.
                previousSelectedLinearLayout.setVisibility(View.VISIBLE);
                dateSelectedLinearLayout.setVisibility(View.GONE);
                currentSelectedLinearLayout.setVisibility(View.VISIBLE);
                titleTextView.setText(getString(R.string.schedule_with_professor_list_subtitle3));
                professionalTextView.setVisibility(View.VISIBLE);
                typeOfProfessionalTextView.setText(listScheduleSelectedVO.get(0).getTypeOfProfessional().getName());
                professionalTextView.setText(listScheduleSelectedVO.get(0).getProfessional().getName());
                break;
            case "KEY_SCHEDULE_TIME":
                // Time step: the summary of earlier choices is replaced by the chosen date block.
                previousSelectedLinearLayout.setVisibility(View.GONE);
                dateSelectedLinearLayout.setVisibility(View.VISIBLE);
                currentSelectedLinearLayout.setVisibility(View.VISIBLE);
                titleTextView.setText(getString(R.string.schedule_with_professor_list_subtitle4));
                // The result is the localized weekday name, a space, then the date as
                // day/month/year.
                String day = getDay(listScheduleSelectedVO.get(0).getScheduleDate());
                String date = convertDate(listScheduleSelectedVO.get(0).getScheduleDate(), "dd/MM/yyyy");
                dateTextView.setText(day + " " + date);
                break;
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public static String convertDate(long timeInMilis, String format) {
        // DateFormat.format applies the pattern to the millisecond timestamp in the device's
        // default time zone.
        return DateFormat.format(format, timeInMilis).toString();
    }

    //--------------------------------------------------------------------------------------------------------
    public String getDay(long timeInMillis) {
        // Calendar.getInstance uses the default time zone, so the weekday matches the one
        // convertDate displays. DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so one case
        // always matches, and the empty initial value is only a fallback.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        String day = "";
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = getActivity().getString(R.string.calendar_sun_text);
                break;
            case Calendar.MONDAY:
                day = getActivity().getString(R.string.calendar_mon_text);
                break;
            case Calendar.TUESDAY:
                day = getActivity().getString(R.string.calendar_tue_text);
                break;
            case Calendar.WEDNESDAY:
                day = getActivity().getString(R.string.calendar_wed_text);
                break;
            case Calendar.THURSDAY:
                day = getActivity().getString(R.string.calendar_thu_text);
                break;
            case Calendar.FRIDAY:
                day = getActivity().getString(R.string.calendar_fri_text);
                break;
            case Calendar.SATURDAY:
                day = getActivity().getString(R.string.calendar_sat_text);
                break;
        }
        return day;
    }

    //--------------------------------------------------------------------------------------------------------
    private void executeTask(String type, boolean forceRefresh) {
        // A new task is created on each call; the refresh flag and key are set before executeTask
        // starts it.
        ScheduleTask mTask = new ScheduleTask(getActivity());
        mTask.setForceRefresh(forceRefresh);
        mTask.setKey(key);
        // Each step pairs an Action constant with a service name and its request map. Professional
        // and purpose share a service name and differ only in the Action passed.
        switch (type) {
            case "KEY_TYPE_OF_PROFESSIONAL":
                mTask.executeTask(Action.GET_TYPE_OF_PROFESSIONAL_LIST,
                        "agendaGetTypeOfProfessionalsListClient",
                        getParameter("KEY_TYPE_OF_PROFESSIONAL"));
                break;
            case "KEY_PROFESSIONAL":
                mTask.executeTask(Action.GET_PROFESSIONAL,
                        "agendaGetProfessionalsListClient",
                        getParameter("KEY_PROFESSIONAL"));
                break;
            case "KEY_PURPOSE":
                mTask.executeTask(Action.GET_PURPOSE,
                        "agendaGetProfessionalsListClient",
                        getParameter("KEY_PURPOSE"));
                break;
            case "KEY_SCHEDULE_TIME":
                mTask.executeTask(Action.GET_TIME,
                        "agendaGetProfessionalTimesListClient",
                        getParameter("KEY_SCHEDULE_TIME"));
                break;
            case "KEY_SCHEDULE_DATE":
                mTask.executeTask(Action.GET_DATE,
                        "agendaGetProfessionalDatesListClient",
                        getParameter("KEY_SCHEDULE_DATE"));
        }
    }

    //--------------------------------------------------------------------------------------------------------
    private void setAdapter() {
        // Every case falls through to default, so each type gets the same adapter: an empty
        // ProfessionalVO list plus the current type and key.
        switch (type) {
            case "KEY_TYPE_OF_PROFESSIONAL":
            case "KEY_PROFESSIONAL":
            case "KEY_PURPOSE":
            case "KEY_SCHEDULE_TIME":
            default:
                mAdapter = new ScheduleAdapter(getActivity(), new ArrayList<ProfessionalVO>(), type, key);
                break;
        }
    }

    //--------------------------------------------------------------------------------------------------------
    private HashMap<String, Object> getParameter(String type) {
        // The selection list is reloaded from the model on every call, so the parameters reflect
        // the choices stored most recently.
        mItem = ScheduleSelectedModel.getInstance().getScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA");
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // The preferences file is named after the package. A missing sessionId or rut is sent as
        // an empty string.
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("sessionId", pref.getString("sessionId", ""));
        switch (type) {
            case "KEY_TYPE_OF_PROFESSIONAL":
                // The first step sends only the student identifier stored under "rut".
                parameters.put("rutStudent", pref.getString("rut", ""));
                break;
            case "KEY_PROFESSIONAL":
            case "KEY_PURPOSE":
                // Professional and purpose requests send the chosen type's id, and its getSeed
                // value under "sede".
                parameters.put("professionalType", mItem.get(0).getTypeOfProfessional().getId());
                parameters.put("sede", mItem.get(0).getTypeOfProfessional().getSeed());
                break;
            case "KEY_SCHEDULE_DATE":
            case "KEY_SCHEDULE_TIME":
                // Date and time requests send the chosen professional's id and the stored date as
                // yyyy-MM-dd, unlike the dd/MM/yyyy format used for display.
                parameters.put("rutProfessor", mItem.get(0).getProfessional().getId());
                parameters.put("date", convertDate(mItem.get(0).getScheduleDate(), "yyyy-MM-dd"));
                break;
        }
        return parameters;
    }
}
