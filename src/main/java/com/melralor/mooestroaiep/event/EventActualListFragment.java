/*
 * Shows the current events for a key, with pull-to-refresh, a detail screen on tap and a new-event
 * action for non-students. The list first comes from the EventModel singleton under the incoming
 * key with -actual appended, then EventTask fetches it again with parameters built from
 * SharedPreferences and, outside DASH mode, from the selected course. The adapter, refresh layout,
 * action bar, empty-list view and key are public static fields that the static helpers at the end
 * use, so those helpers need a created view. The static flags forceToRefresh and updateAdapter are
 * consumed in onResume.
 */
package com.melralor.mooestroaiep.event;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.CourseActivity;
import com.melralor.mooestroaiep.course.CourseConstants;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.event.model.EventModel;
import com.melralor.mooestroaiep.event.model.EventVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorDate;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;
import com.melralor.mooestroaiep.utils.Role;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventActualListFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "EVENT ACTUAL LIST";
    
    /**
     * Static view references are shared by every instance; the latest onCreateView overwrites them
     * and onDestroyView clears them only if they are still its own.
     */
    public static EventAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ActionBar mActionBar;
    public static TextView mEmptyList;

    /**
     * When set true, the next onResume resets it and runs a forced fetch.
     */
    public static boolean forceToRefresh;
    /**
     * Static, so the key of the last created instance, already suffixed with -actual, is what
     * updateLastUpdate reads.
     */
    public static String key;
    private CourseVO courseSelected;
    private EventConstants.TYPE type;
    private List<EventVO> mItems;

    /**
     * Set true on view creation, resume and activity result, and false on pause.
     */
    public static boolean isVisible;
    /**
     * When true, the next onResume reloads the adapter from the model and resets it.
     */
    public static boolean updateAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.event_list_view_normal_p_style1,
                container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle bundle = getArguments();

        if (bundle != null) {
            key = bundle.getString("com.melralor.mooestroaiep.key");
            // The suffix keeps this list apart in EventModel, e.g. key dash becomes dash-actual.
            key += "-actual";
            type = (EventConstants.TYPE) bundle.get("com.melralor.mooestroaiep.type");
            if (bundle.containsKey("course")) {
                courseSelected = (CourseVO) getArguments().get("course");
            }
        }

        mActionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        mActionBar.setTitle(R.string.event_list_title_text_view);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.action_image_events));
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Gets the list view item
        mSwipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.event_container);

        // Sets the listener onRefresh(), when the user has released the pull
        // and made a gesture to refresh
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Spinner end offset in dp; applyDimension converts it to pixels, e.g. 24 dp at a density
        // of 2.0 gives 48 px.
        int size = 24;
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        size, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view
                .findViewById(R.id.event_list_empty);
        // Starts from whatever the model already holds for this key, so stored events show
        // immediately.
        mItems = EventModel.getInstance().getEventList(key);

        mAdapter = new EventAdapter(getActivity(), mItems);

        // Needs mEmptyList assigned above, since the static helper reads it.
        setVisibilityEmptyList(mItems.size());

        ListView listview = (ListView) view.findViewById(R.id.event_list);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);

        isVisible = true;
        updateAdapter = false;
        // The first fetch is not forced, unlike pull-to-refresh, an activity result or a resume
        // with forceToRefresh, which all pass true.
        executeTask(false, courseSelected);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos,
            long arg3) {

        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // pos indexes mItems, the list the adapter was created with.
        EventVO event = mItems.get(pos);

        Bundle bundle = new Bundle();
        bundle.putSerializable("event", event);
        bundle.putSerializable("com.melralor.mooestroaiep.key", key);

        EventDetailFragment detailFragment = new EventDetailFragment();
        detailFragment.setArguments(bundle);

        transaction.replace(R.id.main_container, detailFragment);
        // The back stack entry lets Back return to this list from the detail.
        transaction.addToBackStack("DETAIL");
        transaction.commit();

        fragmentManager.executePendingTransactions();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_event, menu);

        SharedPreferences pref = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        String rol = pref.getString("roleId", null);

        // Comparing from the constant side means a missing roleId preference, read as null, simply
        // keeps the new item.
        if (Role.STUDENT.getRole().equals(rol)) {
            menu.removeItem(R.id.menu_event_new);
        }
        // The add and send items are removed for every role.
        menu.removeItem(R.id.menu_event_add);
        menu.removeItem(R.id.menu_event_send);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == R.id.menu_event_new) {
            // In DASH mode CourseActivity is started for a course pick with a nested map: the
            // outer one sets up the course list in NO_DASH mode with the caller class and style
            // evt, and the inner one, under the content key, carries type NEW and this list's key.
            if (EventConstants.TYPE.DASH.equals(type)) {
                Intent courseList = new Intent(getActivity(),
                        CourseActivity.class);

				HashMap<String, Object> mapEventExchange = new HashMap<String, Object>();
                mapEventExchange.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.NEW);
                mapEventExchange.put("com.melralor.mooestroaiep.key", key);

				HashMap<String, Object> mapCourseExchange = new HashMap<String, Object>();
                mapCourseExchange.put("com.melralor.mooestroaiep.type",
                        CourseConstants.TYPE.NO_DASH);
                mapCourseExchange.put("com.melralor.mooestroaiep.key",
                        "com.melralor.mooestroaiep.dashProfessor");
                mapCourseExchange.put("class", getActivity().getClass());
                mapCourseExchange.put("com.melralor.mooestroaiep.style", "evt");
                mapCourseExchange.put("com.melralor.mooestroaiep.content", mapEventExchange);

                courseList.putExtra("com.melralor.mooestroaiep.content", mapCourseExchange);
                // Request code 200 comes back in onActivityResult, which refreshes only if the
                // result code also equals 200.
                startActivityForResult(courseList, 200);

            } else if (EventConstants.TYPE.COURSE.equals(type)) {
                // MOODLE courses, matched ignoring case, always allow a new event; other courses
                // need a courseIdBB entry in their course data, else a no-info toast is shown.
                if (courseSelected.getTypeId().equalsIgnoreCase("MOODLE")) {
                    loadNewEvent();
                    
                } else {
                    if (courseSelected.getCourseData().has("courseIdBB")) {
                        loadNewEvent();
                        
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), 
                                getString(R.string.no_info), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }

        // The base handler runs for every item, including menu_event_new.
        return super.onOptionsItemSelected(item);
    }
    
    private void loadNewEvent() {
        FragmentManager fragmentManager = getActivity()
            .getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        
        EventNewFragment fragNew = new EventNewFragment();
        Bundle bundleFile = new Bundle();
        
        // The course is passed to the form only when one is selected.
        if (courseSelected != null) {
            bundleFile.putSerializable("course", courseSelected);
        }
        
        fragNew.setArguments(bundleFile);
        
        transaction.replace(R.id.main_container, fragNew);
        // A null back stack name still lets Back return to the list.
        transaction.addToBackStack(null);
        transaction.commit();
        
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onRefresh() {
        executeTask(true, courseSelected);
    }
    
    /**
     * Values come from the preferences file named after the package; missing entries become null,
     * except userToken, which defaults to NOMOODLE, and numMax, which defaults to 40.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        
        SharedPreferences pref = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        
        parameters.put("userId", pref.getString("userId", null));
        parameters.put("userNC", pref.getString("userNC", null));
        parameters.put("userData", MelralorStrtoJSONObj.getInstance().
                getBBuserData(pref.getString("userData", null)));
        // The roleId parameter is filled from the profile preference, not from the roleId
        // preference the menu reads.
        parameters.put("roleId", pref.getString("profile", null));
        
        parameters.put("userToken",
                pref.getString("userToken", "NOMOODLE"));
        
        parameters.put("lang", "es"); //Set language

        
        parameters.put("numMax", pref.getString("numMaxList", 
                "40"));
        parameters.put("SOURCE", "BOTH");
        parameters.put("TYPE", "ACTUAL");
        // Fixed query values: SOURCE BOTH, TYPE ACTUAL, days 10, today's date as currentDate in
        // dd/MM/yyyy, and FROM USER.
        parameters.put("days", "10");
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        parameters.put("currentDate", sdf.format(new Date()));
        parameters.put("FROM", "USER");
    
        return parameters;
    }
    
    private HashMap<String, Object> getParameters(final CourseVO courseVO) {
        HashMap<String, Object> parameters = getParameters();
        
        // FROM is always switched to COURSE; with a null course, SOURCE stays BOTH and no course
        // fields are added.
        parameters.put("FROM", "COURSE");
        
        if (courseVO != null) {
            parameters.put("SOURCE", courseVO.getTypeId());
            parameters.put("courseIdLMS", courseVO.getCourseIdLMS());
            parameters.put("courseData", courseVO.getCourseData());
            
        }
        return parameters;
    }
    
    
    /**
     * Executes the task that runs the web service
     * 
     * @param forceToRefresh
     *            - Boolean value if the list have to be refreshed
     */
    private void executeTask(final boolean forceToRefresh, 
            final CourseVO courseVO) {
               
        EventTask task = new EventTask(this.getActivity());
        
        task.setForceRefresh(forceToRefresh);
        
        // Sets the current fragment to be notified when it finish
        task.setFragment(this);
        // The task receives the same suffixed key the list reads from the model.
        task.setKey(key);
        
        // Only DASH uses the user-only parameters; COURSE, NEW and a null type all go through the
        // course variant with the given course.
        if (EventConstants.TYPE.DASH.equals(type)) {
            task.executeTask(Action.GET_EVENT_LIST_NEW,
                    "eventBBGetCalendarByUserByDayClientV5", 
                    getParameters());
        } else {
            task.executeTask(Action.GET_EVENT_LIST_NEW,
                    "eventBBGetCalendarByUserByDayClientV5", 
                    getParameters(courseVO));
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        isVisible = true;
        // A refresh happens only when the result code equals the request code: request 200
        // answered with 200 refreshes, while RESULT_OK, which is -1, does not.
        if (requestCode == resultCode) {
            if (EventConstants.TYPE.DASH.equals(type)) {
                executeTask(true, null);
            } else if (EventConstants.TYPE.COURSE.equals(type)) {
                executeTask(true, courseSelected);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the subtitle's time-ago text stays current.
        updateLastUpdate(getActivity()); //Update last update event in titlebar

        if (forceToRefresh) {
            // Cleared before fetching so one refresh request triggers one forced fetch.
            forceToRefresh = false;
            if (EventConstants.TYPE.DASH.equals(type)) {
                executeTask(true, null);
            } else if (EventConstants.TYPE.COURSE.equals(type)) {
                executeTask(true, courseSelected);
            }
        }

        if (updateAdapter) {
            // Pushes the model's current list for the static key into the adapter.
            setVisibilityEmptyList(EventModel.getInstance()
                    .getEventList(key));
            updateAdapter = false;
        }

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;

    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Clears the statics only if they still belong to this view, so another instance that has
        // since created its view keeps its references.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.event_container)) {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }

    /**
     * Updates the last update into ActionBar status
     * 
     * @param context
     *            - Context of the application
     */
    public static void updateLastUpdate(Context context) {

        //Sets default lastUpdate string
        String lastUpdate = context.getString(R.string.never);

        // new Date(0) marks a key with no server data yet, which shows the never string; any other
        // date is shown as time ago.
        if (!EventModel.getInstance().getLastUpdate(key)
                .equals(new Date(0))) {

            //If have data from server updates format of date
            lastUpdate = MelralorDate.getTimeAgo(EventModel
                    .getInstance().getLastUpdate(key).getTime());
        }

        // The subtitle is skipped when no view has set the action bar.
        if (mActionBar != null) {
            mActionBar.setSubtitle(context.getText(R.string.last_update)
                    + " " + lastUpdate);
        }
    }

    /**
     * Updates the visibility from TextView with the info that list is empty
     * 
     * @param size
     *            - Size of the new list to update
     */
    public static void setVisibilityEmptyList(int size) {

        // Shown by default and hidden for any positive size, e.g. 0 shows the empty message and 3
        // hides it; mEmptyList must already be set by onCreateView.
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the visibility from TextView with the info that list is empty.
     * Also updates the adapter list with new events from model
     * 
     * @param eventList
     *            - List object with new data
     */
    public static void setVisibilityEmptyList(List<EventVO> eventList) {

        // A non-empty list replaces the adapter's rows one by one; an empty list only shows the
        // empty message and leaves the current rows in place.
        mEmptyList.setVisibility(View.VISIBLE);
        if (eventList.size() > 0) {

            mEmptyList.setVisibility(View.GONE);
            mAdapter.clear();
            for (EventVO event : eventList) {
                mAdapter.add(event);
            }
        }
    }

}
