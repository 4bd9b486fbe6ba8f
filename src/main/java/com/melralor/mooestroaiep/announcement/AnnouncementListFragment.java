/*
 * Shows the announcements cached in AnnouncementModel under a key, either for the whole dashboard
 * or for one course, and starts an AnnouncementTask that reloads them remotely. The remote method
 * and its parameters are chosen by the type argument. A swipe, a matching activity result, or the
 * static forceToRefresh flag seen in onResume each trigger a forced reload. Static fields hold the
 * adapter, views and flags, so they are shared by every instance of this fragment. Tapping a row
 * opens AnnouncementDetailFragment, and the "new" menu item leads either to CourseActivity to pick
 * a course (dashboard) or straight to AnnouncementNewFragment (course).
 */
package com.melralor.mooestroaiep.announcement;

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
import com.melralor.mooestroaiep.announcement.model.AnnouncementModel;
import com.melralor.mooestroaiep.announcement.model.AnnouncementVO;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.course.CourseActivity;
import com.melralor.mooestroaiep.course.CourseConstants;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;
import com.melralor.mooestroaiep.utils.Role;

import java.util.HashMap;
import java.util.List;

public class AnnouncementListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "ANNOUNCEMENT LIST";

    /**
     * Model key for the list, read from the arguments; it is static, so the most recently created
     * instance sets it for all.
     */
    public static String key;
    /**
     * isVisible is true while the fragment is resumed and false after onPause; updateAdapter asks
     * the next onResume to rebind the list from the model, and forceToRefresh asks the next
     * onResume for one forced reload.
     */
    public static boolean isVisible;
    public static boolean updateAdapter;
    public static boolean forceToRefresh;
    private List<AnnouncementVO> mItems;
    public static AnnouncementAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    public static ActionBar mActionBar;
    private CourseVO courseSelected;
    /**
     * Either DASH or COURSE selects the remote call in executeTask, onRefresh and the menu; any
     * other value, including null, makes those branches do nothing.
     */
    private AnnouncementConstants.TYPE type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ann_list_view_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(R.color.white));


        // The arguments must be read before executeTask runs further down, because that call
        // branches on type and sends key and courseSelected.
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString("com.melralor.mooestroaiep.key");
            type = (AnnouncementConstants.TYPE) bundle.get("com.melralor.mooestroaiep.type");
            if (bundle.containsKey("course")) {
                courseSelected = (CourseVO) getArguments().get("course");
            }
        }

        mActionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.ann_list_title_text_view);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_announcements));

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.announcement_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) v.findViewById(R.id.ann_list_empty);
        // The adapter is built on the cached list, so rows appear at once, before the task
        // returns; the same list object is indexed in onItemClick.
        mItems = AnnouncementModel.getInstance().getAnnList(key);
        mAdapter = new AnnouncementAdapter(this.getActivity(), mItems);
        // Shows or hides the empty-list text from the current item count, for example showing it
        // when the cache holds 0 items.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView listView = (ListView) v.findViewById(R.id.ann_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        isVisible = true;
        updateAdapter = false;

        // The first load is not forced, so the task may use its cached data; the course is passed
        // even for DASH, where executeTask ignores it.
        executeTask(false, courseSelected);

        setHasOptionsMenu(true);

        AnnouncementActivity activity = (AnnouncementActivity) getActivity();
        // The analytics event is sent only when AnnouncementActivity's static tag is set and reads
        // the course's BB id, so it needs courseSelected.
        if (AnnouncementActivity.tag){
            MelralorApp.sendEvent(new GaEvent("Course Interaction", "Announcements list", courseSelected.getCourseIdBB() + "||Announcement list viewed", null));
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The row position i indexes mItems directly, so the adapter must show the list in the
        // same order as mItems.
        AnnouncementVO announcementVO = mItems.get(i);

        Bundle bundle = new Bundle();
        bundle.putSerializable("announcement", announcementVO);
        bundle.putSerializable("com.melralor.mooestroaiep.key", key);
        bundle.putSerializable("course", courseSelected);

        AnnouncementDetailFragment fragmentDetail = new AnnouncementDetailFragment();
        fragmentDetail.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, fragmentDetail);
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();
        // Running pending transactions right away makes the detail fragment replace this one
        // before the method returns; "DETAIL" names the back-stack entry, and Back returns to this
        // list.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_announcement, menu);

        // The role is read from the "roleId" preference, while getParameters sends the "profile"
        // preference as roleId.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String roleId = sharedPreferences.getString("roleId", null);
        if (Role.STUDENT.getRole().equals(roleId)) {
            menu.removeItem(R.id.menu_ann_new);
        } else if (courseSelected != null){
            // For a non-student with a course, "new" stays for non-Moodle courses and for Moodle
            // courses whose LMS id starts with "sp" in any case; for example, Moodle with "SP1234"
            // keeps it and Moodle with "AB1234" removes it.
            boolean moodle = courseSelected.getTypeId().equalsIgnoreCase("moodle");
            boolean sp = courseSelected.getCourseIdLMS().substring(0,2).equalsIgnoreCase("sp");

            if (moodle && !sp) {
                menu.removeItem(R.id.menu_ann_new);
            }
        }
        // The shared menu resource also holds a send item, which only AnnouncementNewFragment
        // keeps.
        menu.removeItem(R.id.menu_ann_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_ann_new) {

            // On the dashboard no course is chosen yet, so CourseActivity is launched with a
            // nested map: the outer map opens the course list as NO_DASH with this activity's
            // class and the "announ" style, and the inner map marks the next announcement screen
            // as NEW.
            if (AnnouncementConstants.TYPE.DASH.equals(type)) {
                Intent intent = new Intent(this.getActivity(), CourseActivity.class);

                HashMap<String, Object> contentCS = new HashMap<>();
                contentCS.put("com.melralor.mooestroaiep.type", AnnouncementConstants.TYPE.NEW);
                contentCS.put("com.melralor.mooestroaiep.key", key);

                HashMap<String, Object> content = new HashMap<>();
                content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                content.put("com.melralor.mooestroaiep.key", key);
                content.put("class", this.getActivity().getClass());
                content.put("com.melralor.mooestroaiep.style", "announ");
                content.put("com.melralor.mooestroaiep.content", contentCS);

                intent.putExtra("com.melralor.mooestroaiep.content", content);
                // Request code 200 is what onActivityResult compares with the result code before
                // reloading.
                this.startActivityForResult(intent, 200);
            } else if (AnnouncementConstants.TYPE.COURSE.equals(type)) {
                // For a course the new screen opens only if the course can take a BB announcement:
                // a Moodle course needs an "sp" LMS prefix or a courseIdBB entry in its data, and
                // any other course needs courseIdBB; otherwise a toast explains why.
                if (courseSelected.getTypeId().equalsIgnoreCase("MOODLE")) {
                    if (courseSelected.getCourseIdLMS().substring(0, 2).equalsIgnoreCase("sp")) {
                        loadNewAnnouncement();
                    } else if (courseSelected.getCourseData().has("courseIdBB")) {
                        loadNewAnnouncement();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.ann_new_no_sp_course), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (courseSelected.getCourseData().has("courseIdBB")) {
                        loadNewAnnouncement();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.ann_new_no_moodle_course), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The new-announcement fragment receives only the course and no type, so its type stays null
     * and it sends a course announcement.
     */
    private void loadNewAnnouncement() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        AnnouncementNewFragment fragmentAnn = new AnnouncementNewFragment();

        Bundle bundle = new Bundle();
        if (courseSelected != null) {
            bundle.putSerializable("course", courseSelected);
        }
        fragmentAnn.setArguments(bundle);

        fragmentTransaction.replace(R.id.main_container, fragmentAnn);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onRefresh() {
        // A swipe always forces a reload; the dashboard reload sends no course parameters.
        if (AnnouncementConstants.TYPE.DASH.equals(type)) {
            executeTask(true, null);
        } else if (AnnouncementConstants.TYPE.COURSE.equals(type)) {
            executeTask(true, courseSelected);
        }
    }

    /**
     * Builds the request from stored preferences, with defaults when a key is missing: userToken
     * becomes "NOMOODLE" and numMax becomes the string "40". Language is always "es" and source is
     * always "BOTH".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", sharedPreferences.getString("userId", null));
        parameters.put("userNC", sharedPreferences.getString("userNC", null));
        parameters.put("roleId", sharedPreferences.getString("profile", null));
        parameters.put("userToken", sharedPreferences.getString("userToken", "NOMOODLE"));
        parameters.put("lang", "es");
        parameters.put("numMax", sharedPreferences.getString("numMaxList", "40"));
        parameters.put("source", "BOTH");

        parameters.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(sharedPreferences.getString("userData", null)));

        return parameters;
    }

    /**
     * Adds annSource, courseIdLMS and courseData to the base parameters; with a null course the
     * result matches getParameters().
     */
    private HashMap<String, Object> getParameters(CourseVO courseVO) {
        HashMap<String, Object> parameters =  getParameters();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        if (courseVO != null) {
            parameters.put("annSource", courseVO.getTypeId());
            parameters.put("courseIdLMS", courseVO.getCourseIdLMS());
            parameters.put("courseData", courseVO.getCourseData());
        }
        return parameters;
    }

    /**
     * The forceToRefresh parameter hides the static field of the same name; it only sets the
     * task's force flag and leaves the static flag unchanged.
     */
    private void executeTask(boolean forceToRefresh, CourseVO courseVO) {
        AnnouncementTask task = new AnnouncementTask(this.getActivity());
        task.setForceRefresh(forceToRefresh);
        task.setFragment(this);
        task.setKey(key);
        if (AnnouncementConstants.TYPE.DASH.equals(type)) {
            // The dashboard lists the user's announcements with the base parameters, while a
            // course uses the both-sources call with the course fields.
            task.executeTask(Action.GET_ANN_LIST, "annBBGetListByUserClientV5", getParameters());
        } else if (AnnouncementConstants.TYPE.COURSE.equals(type)) {
            task.executeTask(Action.GET_ANN_LIST, "annBBGetListBothSourcesForCourseClientV5", getParameters(courseVO));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isVisible = true;
        // The list reloads only when the result code equals the request code, that is when the
        // launched activity returned 200.
        if (requestCode == resultCode) {
            if (AnnouncementConstants.TYPE.DASH.equals(type)) {
                executeTask(true, null);
            } else if (AnnouncementConstants.TYPE.COURSE.equals(type)) {
                executeTask(true, courseSelected);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the last-update text in the action bar from the model's timestamp for this key
        // before any new load starts.
        FragmentMelralor.updateLastUpdate(AnnouncementModel.getInstance().getLastUpdate(key), mActionBar);
        if (forceToRefresh) {
            // The flag is cleared before the task starts, so one request to refresh gives exactly
            // one forced reload.
            forceToRefresh = false;
            if (AnnouncementConstants.TYPE.DASH.equals(type)) {
                executeTask(true, null);
            } else if (AnnouncementConstants.TYPE.COURSE.equals(type)) {
                executeTask(true, courseSelected);
            }
        }
        // Rebinds the adapter and empty-list view from the model's current list, then clears the
        // flag so the rebind is not repeated on the next resume.
        if (updateAdapter) {
            FragmentMelralor.setVisibilityEmptyList(mEmptyList, AnnouncementModel.getInstance().getAnnList(key), mAdapter);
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
        // The static views and adapter are cleared only if this fragment has no view, nothing is
        // held, or the held empty-list view belongs to this fragment's view; a newer instance that
        // already replaced them keeps its references.
        if (root == null || mEmptyList == null || root.findViewById(R.id.ann_list_empty) == mEmptyList) {
            mAdapter = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }
}
