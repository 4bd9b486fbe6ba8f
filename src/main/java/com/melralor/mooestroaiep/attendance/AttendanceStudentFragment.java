/*
 * Shows one student's attendance summary for a course. onCreateView reads the cache key, screen
 * type and optional career, course and student from a serializable argument map, fills the course
 * header and action bar, builds an adapter from the list cached in AttendanceModel, then starts an
 * AttendanceTask that sends the parameters built by getParameters. The static setData fills the
 * summary and draws a pie chart through static view fields, so it only works after onCreateView
 * has assigned them; each new instance overwrites them. The static isVisible flag is true from
 * creation or resume until pause.
 */
package com.melralor.mooestroaiep.attendance;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel;
import com.melralor.mooestroaiep.attendance.model.AttendanceVO;
import com.melralor.mooestroaiep.attendance.model.Attendance_Professor_StudentsVO;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;

import java.util.HashMap;
import java.util.List;

public class AttendanceStudentFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    public HashMap<String, Object> AttendanceData;
    /**
     * Cache key shared by the model lookups and the task; static, so it holds the value from the
     * most recently created instance.
     */
    public static String key;
    private AttendanceConstants.TYPE type;
    public static ActionBar mActionBar;
    /**
     * Set true in onCreateView and onResume, false in onPause.
     */
    public static boolean isVisible;

    private CareerVO careerSelected;
    private CourseVO courseSelected;
    private Attendance_Professor_StudentsVO studentSelected;

    private static final String SCREEN_NAME = "ATTENDANCE STUDENT";


    /**
     * Static view references let the static setData update the most recently inflated layout
     * without an instance.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static AttendanceAdapter mAdapter;
    public static LinearLayout linearLayout;
    public static TextView mEmptyList;
    private static TextView mEmptyMessage;
    private static TextView attendance_module;
    private static TextView attendance_justify;
    private static TextView attendance_percent;
    private static WebView graph;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendance_student_fragment, container, false);
        view.setBackgroundColor(this.getResources().getColor(R.color.white));
        TextView mCourseName =  view.findViewById(R.id.course_name);
        TextView mCourseId   =  view.findViewById(R.id.course_id);

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            // All inputs arrive in one map under the content entry; career, course and student
            // entries are optional and are only read when present.
            HashMap<String, Object> params = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
            key = (String) params.get("com.melralor.mooestroaiep.key");
            type = (AttendanceConstants.TYPE) params.get("com.melralor.mooestroaiep.type");

            if(params.containsKey("career")){
                this.careerSelected = (CareerVO) params.get("career");
            }
            if(params.containsKey("course")){
                this.courseSelected = (CourseVO) params.get("course");

                if(this.courseSelected != null) {
                    mCourseName.setText(this.courseSelected.getCourseName());
                    // The course code is padded with six trailing spaces, e.g. "MAT101" is shown
                    // as "MAT101      ".
                    String idDisplay = courseSelected.getCourseCodeDisplay() + "      ";
                    mCourseId.setText(idDisplay);
                }
            }
            if(params.containsKey("student")){
                this.studentSelected = (Attendance_Professor_StudentsVO) params.get("student");
            }
        }


        // Assumes the host is an AppCompatActivity with a support action bar.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.attendance_list_title_text_view);
        mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_image_attendance));
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        mEmptyMessage = (TextView) view.findViewById(R.id.attendance_empty_message);
        mEmptyList = (TextView) view.findViewById(R.id.att_student_empty_list);
        linearLayout = (LinearLayout) view.findViewById(R.id.justify);

        // The model creates an empty entry for a new key, so this is an empty list rather than
        // null before any fetch.
        List<AttendanceVO> arrayAttendance = AttendanceModel.getInstance().getAttList(key);
        mAdapter = new AttendanceAdapter(getActivity(), arrayAttendance);
        ListView listView = (ListView) view.findViewById(R.id.att_student_list);
        listView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.session_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        attendance_module = (TextView) view.findViewById(R.id.att_student_module);
        attendance_justify = (TextView) view.findViewById(R.id.att_student_justify);
        attendance_percent = (TextView) view.findViewById(R.id.att_student_uptodate);
        graph = (WebView) view.findViewById(R.id.chartWebview);


        // Shows "-" placeholders until setData receives results.
        loadEmptyData();


        this.setHasOptionsMenu(true);
        isVisible = true;
        // Starts a fetch without forcing a refresh.
        executeTask(false);

        AttendanceActivity activity = (AttendanceActivity) getActivity();
        // The analytics event is sent only when AttendanceActivity.tag is set, and then
        // courseSelected must be non-null.
        if (AttendanceActivity.tag) {
            MelralorApp.sendEvent(new GaEvent("Course Interaction", "Attendance viewed",
                    courseSelected.getCourseIdBB() + "||Attendance viewed", null));
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu pMenu, MenuInflater pMenuInflater) {
        super.onCreateOptionsMenu(pMenu, pMenuInflater);
        pMenuInflater.inflate(R.menu.menu_attendance, pMenu);
        // Masking screenLayout gives the size class, so the detail item stays only on small
        // screens, while every other size class removes it.
        int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        if(screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL){
            pMenu.removeItem(R.id.menu_attendance_detail);
        }
        // Save and graph items are always removed from this screen.
        pMenu.removeItem(R.id.menu_attendance_save);
        pMenu.removeItem(R.id.menu_attendance_graph);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        switch (pItem.getItemId()) {
            case R.id.menu_attendance_detail:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The detail fragment gets the same key, type, course and career, so it reads the
                // same cached entry; the student is not passed on.
                Fragment attendanceDetailFragment = new AttendanceStudentDetailFragment();
                Bundle bn = new Bundle();
                bn.putSerializable("com.melralor.mooestroaiep.key", key);
                bn.putSerializable("com.melralor.mooestroaiep.type", type);
                bn.putSerializable("course", courseSelected);
                bn.putSerializable("career", careerSelected);
                attendanceDetailFragment.setArguments(bn);

                transaction.replace(R.id.main_container, attendanceDetailFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                // Runs the replace at once instead of on a later main-loop pass.
                fragmentManager.executePendingTransactions();
                return true;
            case R.id.menu_attendance_refresh:
                executeTask(true);
                return true;
            default:
                return super.onOptionsItemSelected(pItem);
        }
    }

    private void executeTask(boolean forceRefresh) {
        AttendanceTask task = new AttendanceTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        // The task is keyed with the same key so its results land in the model entry this screen
        // reads.
        task.executeTask(Action.GET_ATT_STUDENT_LIST, "attenGetListStudentClientV4", this.getParameters());
    }

    /**
     * userNC and roleId come from the app's private preferences (roleId from the profile entry),
     * language is fixed to "es", and career and course fields are added only when those selections
     * exist.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences sh = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userNC", sh.getString("userNC", null));
        parameters.put("roleId", sh.getString("profile", null));
        parameters.put("lang", "es");

        if(this.careerSelected != null){
            parameters.put("careerId", this.careerSelected.getCareerId());
        }
        if(this.courseSelected != null) {
            parameters.put("courseData", this.courseSelected.getCourseData());
            parameters.put("activePeriodId", this.courseSelected.getActivePeriodId());
            parameters.put("courseNC", this.courseSelected.getCourseNC());
        }
        // On the student dashboard the signed-in user is queried; for any other type the id comes
        // from the selected student, which must then be set.
        if (AttendanceConstants.TYPE.STUDENT_DASH == type) {
            parameters.put("userId", sh.getString("userId", null));
        } else {
            parameters.put("userId", this.studentSelected.getStudentId());
        }

        return parameters;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Hides the empty message first; a null map then leaves the placeholders as they are. Writes
     * through the static view fields, so it must run after onCreateView.
     */
    static void setData(HashMap<String, Object> att_data) {
        mEmptyMessage.setVisibility(View.GONE);
        if (att_data != null) {

            if (att_data.get("attendance_module") == null) {attendance_module.setText("-"); }
            else {attendance_module.setText(att_data.get("attendance_module")+""); }

            // A justify value of "-" hides the whole justify row; the entry must be present, since
            // equals is called on it.
            if (att_data.get("attendance_justify").equals("-")){
                    linearLayout.setVisibility(View.GONE);

            } else {
                linearLayout.setVisibility(View.VISIBLE);
                attendance_justify.setText(att_data.get("attendance_justify")+"");
            }

            if (att_data.get("attendance_percent") == null) {attendance_percent.setText("-"); }
            else {
                attendance_percent.setText(att_data.get("attendance_percent")+"");
            }

            // Accepts "85%" or "85": a trailing percent sign is stripped, then the value and its
            // complement feed the chart, e.g. "85%" gives att 85.0 and att_z 15.0. A non-numeric
            // value makes Float.parseFloat throw NumberFormatException.
            if (att_data.get("attendance_percent") != null) {
                String percentage = att_data.get("attendance_percent").toString();
                float att;
                float att_z;

                if(percentage.endsWith("%")) {
                    percentage = percentage.substring(0, percentage.length()-1);
                    att = Float.parseFloat(percentage);
                    att_z = 100 - att;
                } else {
                    att = Float.parseFloat(percentage);
                    att_z = 100 - att;
                }

                // The page loads the visualization script over the network and draws a two-slice
                // pie, green for attendance and red for absence, with no legend and Spanish
                // labels.
                String dataTable = "<html>" +
                        "<head><script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>" +
                        "<script type=\"text/javascript\">" +
                        "google.load(\"visualization\", \"1\", {packages:[\"corechart\"]});" +
                        "google.setOnLoadCallback(drawChart);function drawChart() {" +
                        "var data = google.visualization.arrayToDataTable([" +
                        "['Asistencia', 'Porcentaje']," +
                        "['Asistencia', "+ att +"],['Inasistencia', "+ att_z +"],]);" +
                        " var options = {fontSize:22,is3D:true,chartArea:{width:'100%',height:'100%'},colors: ['green','red'],legend: 'none'};" +
                        "var chart = new google.visualization.PieChart(document.getElementById('piechart'));" +
                        " chart.draw(data,options);" +
                        "}</script>" +
                        "</head>" +
                        "<body>" +
                        "<div id=\"piechart\" style=\"width: 100%; height: 100%; overflow:hidden\"></div>" +
                        "</body>" +
                        "</html>";

                // The chart is built entirely by script, so it draws nothing with JavaScript off.
                graph.getSettings().setJavaScriptEnabled(true);
                graph.setWebViewClient(new webClient());

                // On API levels above 10 the WebView renders with a software layer.
                if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1){
                    graph.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                }
                graph.loadData(dataTable, "text/html", "UTF-8");
            }
        } // fin data != null
    } // fin del metodo setData

    private static class webClient extends WebViewClient{ // keeps page loads inside the WebView
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url){
            return false;
        }
    }

    /**
     * Resets module and percent to "-"; the justify text is left unchanged.
     */
    private void loadEmptyData() {
        attendance_module.setText("-");
        attendance_percent.setText("-");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the last-update display and the empty-list label from the cache for key before
        // resuming the chart WebView.
        FragmentMelralor.updateLastUpdate(AttendanceModel.getInstance().getLastUpdate(key), mActionBar);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, AttendanceModel.getInstance().getAttList(key).size());
        isVisible = true;
        graph.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        graph.onPause();
    }
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while FragmentMelralor.onCreate
        // runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
