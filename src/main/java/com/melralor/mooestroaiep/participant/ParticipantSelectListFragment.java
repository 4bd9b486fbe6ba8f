/*
 * Shows the participants cached under a key, lets the user pick participants, and forwards the
 * picks to another activity. onCreateView reads the key, course and target activity from the
 * arguments. It fills the list from ParticipantModel's cache and starts a ParticipantTask that may
 * refresh it from the server. The static fields are shared with ParticipantTask, which writes to
 * the adapter, spinner, empty view, subtitle and menu only while isVisible is true and its key
 * equals this key. A selection, made through the menu item or by a student's row tap, reaches
 * callAfterSelection, which starts the target activity with request code 200.
 */
package com.melralor.mooestroaiep.participant;

import android.app.AlertDialog;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.participant.model.ParticipantModel;
import com.melralor.mooestroaiep.participant.model.ParticipantVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;
import com.melralor.mooestroaiep.utils.Role;

import java.util.HashMap;
import java.util.List;

public class ParticipantSelectListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener  {

    private SharedPreferences sharedPref;
    /**
     * Static so ParticipantTask can write the last-update subtitle; onDestroyView sets it back to
     * null.
     */
    public static ActionBar mActionBar;
    private static final String SCREEN_NAME = "PARTICIPANT SELECT LIST";
    private List<ParticipantVO> mItems;
    /**
     * Static so ParticipantTask can clear it and refill it with freshly parsed participants.
     */
    public static ParticipantAdapter mAdapter;
    /**
     * Set to true in onCreateView and onResume and to false in onPause; ParticipantTask leaves
     * every view here alone while it is false.
     */
    public static boolean isVisible = false;
    public static TextView mEmptyList;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static, so it outlives any single instance: if a new argument bundle has no key entry, the
     * key from the previous instance stays in use for the model lookup and the task.
     */
    public static String key = null;
    private CourseVO courseSelected;
    public static Menu mOptionsMenu;
    /**
     * Activity started once a selection is made; while it is null the select menu item does
     * nothing.
     */
    private Class<?> classToLoad;
    /**
     * Extras forwarded to classToLoad; starts empty and is replaced by the nested content map when
     * the arguments carry a class.
     */
    private HashMap<String, Object> contentToLoad = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        Bundle bundleExtra =  getArguments();
        if(bundleExtra != null){
            HashMap<String, Object> contentExtra = (HashMap<String, Object>) bundleExtra.getSerializable("com.melralor.mooestroaiep.content");

            if(contentExtra.containsKey("com.melralor.mooestroaiep.key")){
                key = (String) contentExtra.get("com.melralor.mooestroaiep.key");
            }
            if(contentExtra.containsKey("course")){
                courseSelected = (CourseVO) contentExtra.get("course");
            }
            if(contentExtra.containsKey("class")){
                classToLoad = (Class<?>) contentExtra.get("class");
                // The forwarded extras sit inside the argument map under the same key name as the
                // outer content map.
                contentToLoad = (HashMap<String, Object>) contentExtra.get("com.melralor.mooestroaiep.content");
            }
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.participant_list_title_msg);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_message));

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.participant_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // 24dp converted to pixels for this screen, e.g. 48px at density 2.0, so the refresh
        // spinner comes to rest that far below the top.
        final int swipeOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, swipeOffset);

        mEmptyList = (TextView) view.findViewById(R.id.participant_list_empty);

        // The cached list is shown at once, before any network refresh.
        mItems = ParticipantModel.getInstance().getParticipantList(key);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        // The cached objects are shared with the model, so any check marks left from an earlier
        // visit are cleared here before the adapter sees them.
        for(ParticipantVO item : mItems){
            item.setChecked(false);
        }
        mAdapter = new ParticipantAdapter(getActivity(), mItems,
                R.layout.participant_list_cell_select_normal_p_style1, sharedPref.getString("roleId", ""), this);

        ListView listView = (ListView) view.findViewById(R.id.participant_list);
        listView.setAdapter(mAdapter);
        listView.setEmptyView(view.findViewById(R.id.participant_list_empty));

        // Only students get single-tap selection through onItemClick; for other roles this
        // fragment adds no row click handler.
        if (sharedPref.getString("roleId", "").equalsIgnoreCase(Role.STUDENT.getRole())){
            listView.setOnItemClickListener(this);
        }

        isVisible = true;
        // Not forced, so the task calls the server only when the cache is due for a refresh or a
        // request is already running.
        executeTask(false);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // screenName, inherited from FragmentMelralor, is assigned before the superclass onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept static so showItemMenu can run again after ParticipantTask receives a new list.
        mOptionsMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_participant, mOptionsMenu);

        // Whether the select item shows depends on the cached list at the moment the menu is
        // built.
        showItemMenu(mItems.size() > 0);
    }

    /**
     * Shows the select item, disabled, when the list has entries, and hides it otherwise. It needs
     * onCreateOptionsMenu to have stored mOptionsMenu first.
     */
    public static void showItemMenu(boolean show){
        MenuItem itemSelect = mOptionsMenu.findItem(R.id.menu_participant_select);

        if (show) {
            itemSelect.setVisible(true);
            itemSelect.setEnabled(false);
        } else {
            itemSelect.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_participant_select) {
            // With no target activity the tap is still consumed, because the method returns true.
            if(classToLoad != null){
                if((mAdapter.getItemSelected() != null) && (mAdapter.getItemSelected().size() > 0)){
                    callAfterSelection(mAdapter.getItemSelected());
                }
                else{
                    String buttonText = getString(R.string.ok);
                    String message = getString(R.string.participant_empty_send);
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    builder2.setMessage(message);
                    builder2.setPositiveButton(buttonText, null);
                    builder2.show();
                }
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // callAfterSelection starts the child with request code 200. If the child returns result
        // code 200, this activity also returns 200 and finishes; any other result code leaves it
        // open.
        if (requestCode == resultCode) {
            Intent intent = new Intent();
            getActivity().setResult(200, intent);
            getActivity().finish();
        }
    }

    /**
     * Builds the request parameters from stored preferences. The course fields are added only when
     * a course was passed in the arguments.
     */
    private HashMap<String, Object> getParameters(){
        HashMap<String, Object> params = new HashMap<String, Object>();

        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // The roleId parameter is filled from the "profile" preference, not from the "roleId"
        // preference that the adapter and student check use.
        params.put("roleId", sharedPref.getString("profile", null));
        params.put("userId", sharedPref.getString("userId", null));
        // When no token is stored, the literal NOMOODLE is sent in its place.
        params.put("userToken", sharedPref.getString("userToken", "NOMOODLE"));
        params.put("lang", "es");
        MelralorStrtoJSONObj melralorStrtoJSONObj = MelralorStrtoJSONObj.getInstance();
        params.put("userData", melralorStrtoJSONObj.getBBuserData(sharedPref.getString("userData", null)));

        if(courseSelected != null){
            params.put("courseNC", courseSelected.getCourseNC());
            params.put("courseIdLMS", courseSelected.getCourseIdLMS());
            params.put("courseData", courseSelected.getCourseData());
            params.put("courseCodeDisplay", courseSelected.getCourseCodeDisplay());
        }

        return params;
    }

    /**
     * A new task is made for each call. mAdapter must already exist, because its checked-item map
     * is handed to the task.
     */
    private void executeTask(boolean forceRefresh) {

        ParticipantTask mTask = new ParticipantTask(getActivity());
        mTask.setForceRefresh(forceRefresh);
        mTask.setKey(key);
        mTask.setItemChecked(mAdapter.getItemChecked());
        mTask.executeTask(Action.GET_PARTICIPANT_SELECT_LIST, "msgBBRecipentListClientV5", getParameters());
    }

    @Override
    public void onRefresh() {
        // A pull to refresh forces the request even when the cache is still fresh; forceRefresh
        // also sets the task's showError flag.
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped row is copied field by field into a new object, so the forwarded participant
        // is not the instance held in the cache.
        ParticipantVO participantVO = new ParticipantVO();
        participantVO.setUsername(mItems.get(i).getUsername());
        participantVO.setDeltaSeconds(mItems.get(i).getDeltaSeconds());
        participantVO.setEmail(mItems.get(i).getEmail());
        participantVO.setFullImage(mItems.get(i).getFullImage());
        participantVO.setIconImage(mItems.get(i).getIconImage());
        participantVO.setId(mItems.get(i).getId());
        participantVO.setLastSeen(mItems.get(i).getLastSeen());
        participantVO.setName(mItems.get(i).getName());
        participantVO.setProfileName(mItems.get(i).getProfileName());
        participantVO.setRosterData(mItems.get(i).getRosterData());
        participantVO.setStatusIcon(mItems.get(i).getStatusIcon());
        participantVO.setExistBoth(mItems.get(i).getExistBoth());

        // Keyed by row position to match the adapter's selection map, e.g. tapping the third row
        // sends {2: copy}.
        HashMap<Integer, ParticipantVO> participants = new HashMap<Integer, ParticipantVO>();
        participants.put(i, participantVO);

        callAfterSelection(participants);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subtitle and empty view are rebuilt from the model, since the task may have changed
        // the cache while this screen was paused.
        FragmentMelralor.updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), mActionBar);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, ParticipantModel.getInstance().getParticipantList(key).size());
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
        // The static view references are set to null so that nothing outside keeps destroyed
        // views; ParticipantTask checks mSwipeRefreshLayout for null before using it.
        mSwipeRefreshLayout = null;
        mEmptyList = null;
        mAdapter = null;
        mActionBar = null;
    }

    /**
     * The same contentToLoad map is reused for every call, so the course and participant entries
     * are overwritten on each selection. The child activity is started with request code 200,
     * which onActivityResult compares against the result code.
     */
    public void callAfterSelection(HashMap<Integer, ParticipantVO> participants){
        Intent data = new Intent (getActivity(), classToLoad);
        contentToLoad.put("course", courseSelected);
        contentToLoad.put("participant", participants);
        data.putExtra("com.melralor.mooestroaiep.content", contentToLoad);
        startActivityForResult(data, 200);
    }
}
