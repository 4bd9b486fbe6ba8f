/*
 * Hosts the attendance screens in one container and picks the fragment to show from a map passed
 * in the launching intent's extras. onCreate reads the type, tabs and flow entries from that map
 * and may turn on action-bar tab navigation. It then adds either the student fragment or one of
 * two professor fragments, handing the same Bundle to each fragment as its arguments. With tabs
 * on, onTabSelected swaps between the session and students fragments kept from onCreate, by tab
 * position. The static tag flag and action bar reference can be read by other classes, and
 * removeModel resets the attendance model singletons.
 */
package com.melralor.mooestroaiep.attendance;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Session;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Session_Detail;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Students;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Students_Detail;

import java.util.HashMap;
import java.util.Map;

public class AttendanceActivity extends ActivityMelralor implements ActionBar.TabListener {

    /**
     * Static, so its value outlives this instance: reset to false on each launch that has extras,
     * and set to true only when the flow entry equals the student-dash value, ignoring case.
     */
    public static Boolean tag = false;
    public static ActionBar mActionBar;
    /**
     * True when the professor session and students views are shown as two action-bar tabs instead
     * of a single students list.
     */
    boolean tabs;
    private AttendanceConstants.TYPE type;

    AttendanceProfessorSessionFragment attendanceProfessorSessionFragment;
    AttendanceProfessorStudentsFragment attendanceProfessorStudentsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        tabs = false;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // All launch parameters travel as one serialized map under a single key rather than as
            // separate extras.
            Map<String, Object> params = (HashMap<String, Object>)b.getSerializable("com.melralor.mooestroaiep.content");
            if (params.containsKey("com.melralor.mooestroaiep.type")) {
                type = (AttendanceConstants.TYPE)params.get("com.melralor.mooestroaiep.type");
            }

            tabs = (Boolean) params.get("com.melralor.mooestroaiep.tabs");

            tag = false;
            // The containsKey test keeps the String cast and comparison off a missing entry, and
            // equalsIgnoreCase lets a value that differs only in case still count.
            if(params.containsKey("com.melralor.mooestroaiep.flow") && (((String) params.get(("com.melralor.mooestroaiep.flow"))).equalsIgnoreCase("com.melralor.mooestroaiep.dashStudent")))
                tag = true;
        }

        //Set tabs on top if its professor dash
        if(tabs)
        {
            // Tab is select from top of screen
            mActionBar = getSupportActionBar();
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // Tab order matters: onTabSelected treats position 0 as sessions and any other
            // position as students. The ACTUAL and PAST tags are attached here, but tab switching
            // does not read them.
            ActionBar.Tab tab1 = mActionBar.newTab()
                    .setText(getString(R.string.attendence_tab_session_text_view))
                    .setTag(AttendanceConstants.ACTUAL).setTabListener(this);
            ActionBar.Tab tab2 = mActionBar.newTab().setText(
                    getString(R.string.attendence_tab_student_text_view))
                    .setTag(AttendanceConstants.PAST).setTabListener(this);
            mActionBar.addTab(tab1);
            mActionBar.addTab(tab2);
        }
        FragmentManager fmgr = getSupportFragmentManager();
        FragmentTransaction ft = fmgr.beginTransaction();

        switch (type) {
            case STUDENT_DASH:
                AttendanceStudentFragment studentFragment = new AttendanceStudentFragment();
                studentFragment.setArguments(b);
                // On recreation the fragment manager restores the earlier fragment, so adding only
                // when there is no saved state avoids a second copy in the container.
                if (savedInstanceState == null) {
                    ft.add(R.id.main_container, studentFragment);
                    ft.commit();
                    // Runs the commit at once so the student fragment is attached before onCreate
                    // returns.
                    fmgr.executePendingTransactions();
                }
                break;
            case PROFESSOR_DASH:
                attendanceProfessorStudentsFragment = new AttendanceProfessorStudentsFragment();
                attendanceProfessorStudentsFragment.setArguments(b);
                if (tabs) {
                    // The first tab (sessions) is selected before the fragments exist
                    attendanceProfessorSessionFragment = new AttendanceProfessorSessionFragment();
                    attendanceProfessorSessionFragment.setArguments(b);
                }
                // Unlike the student case, this runs even with saved state, and replace swaps out
                // whatever the container holds. Sessions are shown first when tabs are on,
                // matching the first tab.
                ft.replace(R.id.main_container, tabs ? attendanceProfessorSessionFragment : attendanceProfessorStudentsFragment);
                ft.commit();

                break;
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        FragmentManager fmgr = getSupportFragmentManager();
        // Builds and commits its own transaction, replacing the container's content with one of
        // the two fragments kept from onCreate.
        FragmentTransaction ft1 = fmgr.beginTransaction();

        // The first tab is selected while addTab runs in onCreate, before either fragment field is
        // set. This check makes that early call do nothing, and onCreate places the first fragment
        // itself.
        if((attendanceProfessorSessionFragment != null) || (attendanceProfessorStudentsFragment != null))
        {
            if (tab.getPosition() == 0)
            {
                ft1.replace(R.id.main_container, attendanceProfessorSessionFragment);
                ft1.commit();
            } else {
                ft1.replace(R.id.main_container, attendanceProfessorStudentsFragment);
                ft1.commit();
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    protected void addToRemove() {
        // activities comes from the base class; the contains test keeps this class from being
        // listed twice.
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        // Calls removeModel on all five attendance model singletons: the student model and the
        // professor session, session-detail, students and students-detail models.
        AttendanceModel.getInstance().removeModel();
        AttendanceModel_Professor_Session.getInstance().removeModel();
        AttendanceModel_Professor_Session_Detail.getInstance().removeModel();
        AttendanceModel_Professor_Students.getInstance().removeModel();
        AttendanceModel_Professor_Students_Detail.getInstance().removeModel();
    }
}
