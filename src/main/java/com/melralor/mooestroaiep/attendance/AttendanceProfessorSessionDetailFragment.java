/*
 * Shows one class session's student roll for a professor and lets the professor toggle each
 * student's attendance, keeping a running "attended / total" count. onCreateView loads two lists
 * for the same key from AttendanceModel_Professor_Session_Detail: mItems, which the adapter
 * displays, and mItemsTemp, which taps edit. It also keeps studentsList, a JSONArray of {attended,
 * studentId} entries held by list position. Saving sends studentsList through AttendanceTask.
 * Leaving with unsaved taps offers to keep them as a draft, which copies the edits back into
 * mItems by studentId and persists both models. Many fields are static, so they hold whatever the
 * most recently created instance assigned.
 */
package com.melralor.mooestroaiep.attendance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Session;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Session_Detail;
import com.melralor.mooestroaiep.attendance.model.Attendance_Professor_SessionVO;
import com.melralor.mooestroaiep.attendance.model.Attendance_Professor_Session_DetailVO;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceProfessorSessionDetailFragment extends FragmentMelralor  implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public static TextView mEmptyList;

    public static AttendanceProfessorSessionDetailAdapter mAdapter;
    /**
     * mItems is the list the adapter shows; mItemsTemp is a second list from getAttListCopied for
     * the same key, and onItemClick edits mItemsTemp by the tapped position, so both must keep the
     * same order and length.
     */
    public static List<Attendance_Professor_Session_DetailVO> mItems;
    public static List<Attendance_Professor_Session_DetailVO> mItemsTemp;
    public static Attendance_Professor_SessionVO sessionSelected;

    private CourseVO courseSelected;

    private TextView attendanceTotal;
    /**
     * Entry i mirrors row i of the list last passed to fillStudentArray; onItemClick overwrites
     * the entry at the tapped position and the save action sends the whole array.
     */
    private JSONArray studentsList = new JSONArray() ;
    /**
     * Recomputed from the item statuses by updateCountAttendance, then moved by one on each tap;
     * only totalCourse comes straight from the session.
     */
    private int attended;
    private int totalCourse;

    /**
     * Set by a row tap and cleared by a confirmed refresh or a saved draft; onBack uses it to
     * decide whether to ask about a draft.
     */
    private boolean listHasChanged;

    public static String key;


    public static ActionBar mActionBar;
    public static boolean isVisible;
    private static final String SCREEN_NAME = "ATTENDANCE PROFESSOR SESSION DETAIL";
    public static ProgressDialog mProgressDialog;
    /**
     * Its OK button flags the session list for a forced refresh and pops the whole back stack.
     */
    public static AlertDialog.Builder alert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.attendance_professor_session_detail_fragment, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // Arguments carry a HashMap under the content key holding the model key, the course and
        // the session; without arguments the static key and sessionSelected keep whatever was last
        // assigned, while courseSelected stays null.
        Bundle args = getArguments();
        if (args != null) {
            HashMap itemSelected = (HashMap) args.getSerializable("com.melralor.mooestroaiep.content");
            key = (String) itemSelected.get("com.melralor.mooestroaiep.key");
            courseSelected = (CourseVO) itemSelected.get("course");
            sessionSelected = (Attendance_Professor_SessionVO) itemSelected.get("session");
        }


        // Set up the action bar.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.attendance_detail_list_title_text_view);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.session_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // 24 dp converted to pixels for the current screen, e.g. 72 px at a density of 3.0, used
        // as the end position of the refresh spinner.
        final int swipeRefreshLayoutOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, swipeRefreshLayoutOffset);
        // Pull-to-refresh is turned off here; refreshes come from the menu instead.
        mSwipeRefreshLayout.setEnabled(false);

        mItems = AttendanceModel_Professor_Session_Detail.getInstance().getAttList(key);
        mAdapter = new AttendanceProfessorSessionDetailAdapter(getActivity(), mItems);
        // Taps edit this copied list, so mItems keeps its loaded values until a draft is saved.
        mItemsTemp = AttendanceModel_Professor_Session_Detail.getInstance().getAttListCopied(key);
        listHasChanged = false;


        mEmptyList = (TextView) view.findViewById(R.id.att_student_empty_list);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView attendanceList = (ListView) view.findViewById(R.id.attenProfessorList);
        attendanceList.setAdapter(mAdapter);
        attendanceList.setOnItemClickListener(this);


        TextView courseName = (TextView) view.findViewById(R.id.course_name);
        TextView courseId = (TextView) view.findViewById(R.id.course_id);
        courseName.setText(courseSelected.getCourseName());
        courseId.setText(courseSelected.getCourseCodeDisplay() + "      ");

        TextView attendanceDate = (TextView) view.findViewById(R.id.attendance_date);
        TextView attendanceStart = (TextView) view.findViewById(R.id.attendance_start);
        TextView attendanceEnd = (TextView) view.findViewById(R.id.attendance_end);
        attendanceTotal = (TextView) view.findViewById(R.id.attendance_total);
        attendanceDate.setText(sessionSelected.getDate());
        attendanceStart.setText(sessionSelected.getStartTime());
        attendanceEnd.setText(sessionSelected.getEndTime());
        // Both counts are parsed as integers, so a non-numeric value from the session throws
        // NumberFormatException; the parsed attended value is replaced at once by the count taken
        // from the items.
        attended = Integer.parseInt(sessionSelected.getAttended());
        totalCourse = Integer.parseInt(sessionSelected.getTotalCourse());

        // E.g. 18 items marked "true" and a course total of 25 show "18 / 25".
        updateCountAttendance(mItems);

        String okText = getString(R.string.ok);
        String sendingText = getString(R.string.sending);

        // The progress and alert dialogs are only built here; nothing in this method shows them,
        // and they are kept in static fields.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sendingText);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Force refresh
                AttendanceProfessorSessionFragment.forceToRefresh = true;
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }
        });

        setHasOptionsMenu(true);

        //BACK BUTTON
        if(sessionSelected.getEditable().equals("true")) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Reacting on the key-up half of the event (any action other than ACTION_DOWN)
                    // and returning true consumes it, so onBack decides the navigation.
                    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBack();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        isVisible = true;

        // A saved draft is not loaded again
        if(!sessionSelected.getDraft()){
            executeTask(false);
        }

        // studentsList starts as a snapshot of the loaded statuses, so a tap only has to replace
        // the entry at its position.
        fillStudentArray(mItems);


        return view;
    }

    /**
     * Only renders the current counters; callers must update attended first.
     */
    private void countAttendance(){
        attendanceTotal.setText(attended + " / " + totalCourse);
    }

    /**
     * Resets attended and counts items whose status is exactly the string "true"; "false", other
     * text or other case all count as absent, and an item with a null status throws. Then it
     * redraws the total.
     */
    public void updateCountAttendance(List<Attendance_Professor_Session_DetailVO> list){
        attended = 0;

        for (Attendance_Professor_Session_DetailVO item: list) {
            String status = item.getStudentAttended();

            if ( status.equals("true") ) {
                attended++;
            }
        }

        countAttendance();
    }

    /**
     * Writes entry pos for each item in list order, replacing entries 0..n-1; entries beyond the
     * list's size are left untouched. A JSONException on one item is printed and that position
     * skipped, while pos still advances so later items keep their indexes.
     */
    private void fillStudentArray(List<Attendance_Professor_Session_DetailVO> list){
        int pos = 0;
        for (Attendance_Professor_Session_DetailVO item : list) {
            JSONObject temp = new JSONObject();
            try {
                temp.put("attended", item.getStudentAttended());
                temp.put("studentId", item.getStudentId());

                studentsList.put(pos, temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pos++;
        }
    }

    /**
     * Copies each studentsList status into the first mItems item with the same studentId, scanning
     * all of mItems for every entry, then recounts from mItems. Entries with no matching student
     * are ignored, and an entry that cannot be read is printed and skipped.
     */
    public void updateModelList(){

        //Update list
        for (int i = 0; i < studentsList.length(); i++){

            for ( Attendance_Professor_Session_DetailVO item : mItems ){
                String attended;
                try {
                    attended = studentsList.getJSONObject(i).getString("attended");
                    String studentId = studentsList.getJSONObject(i).getString("studentId");

                    if (item.getStudentId().equals(studentId) ){
                        item.setStudentAttended(attended);
                        break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        updateCountAttendance(mItems);

    }

    /**
     * The shared attendance menu is inflated and its detail and graph items dropped; the save item
     * is dropped only when editable is exactly "false".
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_attendance, menu);
        menu.removeItem(R.id.menu_attendance_detail);
        menu.removeItem(R.id.menu_attendance_graph);


        if(sessionSelected.getEditable().equals("false")){
            menu.removeItem(R.id.menu_attendance_save);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {

            // An editable session goes through the confirmation dialog in refreshList, which also
            // clears listHasChanged on confirm; a read-only one calls executeTask(true) at once.
            case R.id.menu_attendance_refresh:
                if(sessionSelected.getEditable().equals("true")) {
                    refreshList();
                }else {
                    executeTask(true);
                }
                return true;

            case R.id.menu_attendance_save:

                // studentsList is rebuilt from the edited copy so the request carries the current
                // taps; getParameters gives the user, course and session of the roll.
                fillStudentArray(mItemsTemp);
                HashMap<String, Object> parameters = getParameters();
                parameters.put("studentList", studentsList);

                // The fragment is handed to the task before executeTask, so the task holds a
                // reference to it while sending.
                AttendanceTask att = new AttendanceTask( getActivity() );
                att.setAttendanceProfessorSessionDetailFragment( this );
                att.executeTask( Action.SEND_STUDENT_SESSION , "attenSaveSessionClient" , parameters);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", preferences.getString("userId", null));
        parameters.put("userNC", preferences.getString("userNC", null));
        parameters.put("roleId", preferences.getString("profile", null));
        parameters.put("courseNC", courseSelected.getCourseNC());
        parameters.put("courseData", courseSelected.getCourseData());
        parameters.put(AttendanceConstants.SESSION_ID, sessionSelected.getSessionId());
        parameters.put("lang", "es");
        return parameters;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id1) {

        // The row is looked up in mItemsTemp by adapter position, which relies on it matching
        // mItems row for row.
        Attendance_Professor_Session_DetailVO item = mItemsTemp.get(position);

        // Marked before the editable check, so a tap on a read-only session also sets it; its
        // readers act only for editable sessions.
        listHasChanged = true;
        if(sessionSelected.getEditable().equals("true")) {
            ImageView img = (ImageView) view.findViewById(R.id.attenprofsessiondetailstudentattended);
            // The tapped item's status holds the toggle state: "true" maps to "ON" and becomes
            // "OFF", and anything else becomes "ON". E.g. with 12 / 20 shown, tapping an "ON" row
            // sets the student to "false", writes {attended:"false"} at that position in
            // studentsList and shows 11 / 20.
            final Object status = "true".equals(item.getStudentAttended()) ? "ON" : "OFF";

            if (status.equals("ON")) {
                img.setImageResource(R.drawable.attendance_unattendance_icon);
                img.setTag("OFF");
                item.setStudentAttended("false");

                attended--;

                JSONObject temp = new JSONObject();
                try {
                    temp.put("attended", "false");
                    temp.put("studentId", item.getStudentId());
                    studentsList.put(position, temp);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                img.setImageResource(R.drawable.attendance_attendance_icon);
                img.setTag("ON");
                item.setStudentAttended("true");

                attended++;

                JSONObject temp = new JSONObject();
                try {
                    temp.put("attended", "true");
                    temp.put("studentId", item.getStudentId());
                    studentsList.put(position, temp);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            countAttendance();
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the name is already set when the base class's onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    public void onResume() {
        super.onResume();


        // The last-update time and the empty-list label are read from the model by key on every
        // resume rather than from mItems.
        FragmentMelralor.updateLastUpdate( AttendanceModel_Professor_Session_Detail.getInstance().getLastUpdate( key ), mActionBar);
        final int elementsSize = AttendanceModel_Professor_Session_Detail.getInstance().getAttList( key ).size();
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, elementsSize);

        isVisible = true;
    }

    public void onPause(){
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.session_container)) {
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mAdapter = null;
            mActionBar = null;
            mProgressDialog = null;
            alert = null;
        }
        super.onDestroyView();
    }

    private void executeTask(boolean forceRefresh) {
        AttendanceTask task = new AttendanceTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.setAttendanceProfessorSessionDetailFragment(this);
        task.executeTask(Action.GET_ATT_PROFESSOR_SESSION_DETAIL_LIST, "attenGetListDetailForProfessorClient", getParameters());
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private void onBack(){

        // With unsaved taps the user chooses between keeping them as a draft and discarding them;
        // both choices then pop the entire back stack, not just this screen.
        if(listHasChanged) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.attendance_back_title);
            builder.setMessage(R.string.attendance_back_message);


            builder.setPositiveButton(getString(R.string.attendance_back_option1), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    saveDraft();
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });

            builder.setNegativeButton(getString(R.string.attendance_back_option2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Log.e("BACK", "NO");
                    // Cancel Option
                    fillStudentArray(mItems);
                    Log.e("FILL", ": " + mItems);
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });

            builder.show();
        }else{
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Order matters: studentsList must be rebuilt from the edited copy before updateModelList
     * copies it into mItems, and the session's draft flag is set before both models persist; on a
     * later open that flag makes onCreateView skip executeTask(false).
     */
    private void saveDraft() {
        Log.e("BACK", "YES");
        fillStudentArray(mItemsTemp);
        Log.e("FILL", ": " + mItemsTemp);
        updateModelList();
        sessionSelected.setDraft(true);
        AttendanceModel_Professor_Session.getInstance().persistData();
        AttendanceModel_Professor_Session_Detail.getInstance().persistData();
    }

    /**
     * Confirming runs executeTask(true) and clears listHasChanged, so a later back press leaves
     * without the draft prompt; cancelling changes nothing.
     */
    private void refreshList(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.attendance_refresh_title);
        builder.setMessage(R.string.attendance_refresh_message);


        builder.setPositiveButton(getString(R.string.attendance_refresh_option1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                executeTask(true);
                listHasChanged = false;
            }
        });

        builder.setNegativeButton(getString(R.string.attendance_refresh_option2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Log.e("REFRESH", "NO");
                // Cancel Option
            }
        });

        builder.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pending edits of an editable session are stored as a draft and the flag cleared, so the
        // draft is written once until the next tap.
        if(sessionSelected.getEditable().equals("true") && listHasChanged) {
            saveDraft();
            listHasChanged=false;
        }
    }
}
