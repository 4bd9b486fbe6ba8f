/*
 * Hosts the academic calendar with two action-bar tabs: current entries and past entries. It reads
 * a key and a type from a serialized HashMap stored under the content extra. It then puts them,
 * with course, into one argument Bundle. For the DASH type it builds both list fragments with that
 * shared Bundle and shows the current one. Selecting a tab swaps the container between the two
 * fragments. The static context and action bar are set here and cleared again on destroy.
 */
package com.melralor.mooestroaiep.academiccalendar;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.academiccalendar.model.AcademicCalendarModel;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.event.EventConstants;

import java.util.HashMap;

public class AcademicCalendarActivity extends ActivityMelralor implements ActionBar.TabListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance.
     */
    public static Context context;
    public static ActionBar mActionBar;
    private Bundle extra;
    private EventConstants.TYPE type;
    private String key;
    private AcademicCalendarListFragment academicCalendarListFragment;
    private AcademicCalendarPevListFragment academicCalendarPevListFragment;
    private CourseVO course;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        context = this;

        //Gets bundle with information
        extra = getIntent().getExtras();

        if (extra != null) {
            // When the intent has extras, the content entry must be present; otherwise extras is
            // null and containsKey throws a NullPointerException.
            HashMap extras = (HashMap) extra.getSerializable("com.melralor.mooestroaiep.content");
            if (extras.containsKey("com.melralor.mooestroaiep.key")) {
                key = (String) extras.get("com.melralor.mooestroaiep.key");
            }
            if (extras.containsKey("com.melralor.mooestroaiep.type")) {
                type = (EventConstants.TYPE) extras.get("com.melralor.mooestroaiep.type");
            }

        }

        mActionBar = this.getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab tabActual = mActionBar
                .newTab()
                .setText(getString(R.string.academic_tab_ves))
                .setTag("ACTUAL")
                .setTabListener(this);

        ActionBar.Tab tabPast = mActionBar
                .newTab()
                .setText(getString(R.string.event_tab_pev))
                .setTag("PAST")
                .setTabListener(this);

        // The first tab added becomes selected and triggers onTabSelected. At that point the
        // fragments are still null, so the guard there does nothing.
        mActionBar.addTab(tabActual);

        mActionBar.addTab(tabPast);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        Bundle args = new Bundle();
        args.putSerializable("com.melralor.mooestroaiep.key", key);
        args.putSerializable("com.melralor.mooestroaiep.type", type);
        args.putSerializable("course", course);
        // Only DASH creates fragments. For other types the container stays empty and tab selection
        // has no effect.
        switch (type) {
            case DASH:
                this.academicCalendarListFragment = new AcademicCalendarListFragment();
                this.academicCalendarPevListFragment = new AcademicCalendarPevListFragment();
                this.academicCalendarListFragment.setArguments(args);
                this.academicCalendarPevListFragment.setArguments(args);
                trans.add(R.id.main_container, this.academicCalendarListFragment);
                trans.commit();
                // Runs the add right away, so the current fragment is attached before onCreate
                // returns.
                fm.executePendingTransactions();

                break;
        }

    }

    @Override
    protected void onDestroy() {
        // The check stops an older instance being destroyed from wiping the values of a newer
        // instance that already replaced them.
        if (context == this) {
            context = null;
            mActionBar = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (this.academicCalendarListFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            // Any tag other than "ACTUAL" shows the past fragment. replace removes whichever
            // fragment is currently in the container.
            if (tab.getTag().equals("ACTUAL")) {
                trans.replace(R.id.main_container, this.academicCalendarListFragment);
                trans.commit();
            } else {
                trans.replace(R.id.main_container, this.academicCalendarPevListFragment);
                trans.commit();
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
        // Adds this class to the inherited activities list, at most once.
        if (!activities.contains(this.getClass()))
            activities.add(this.getClass());
    }

    @Override
    public void removeModel() {
        // Hands model cleanup to the shared AcademicCalendarModel instance.
        AcademicCalendarModel.getInstance().removeModel();
    }

}
