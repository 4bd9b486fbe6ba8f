/*
 * Hosts the historical course list: it shows the main container layout and adds a
 * HistoricalCourseListFragment that receives this activity's intent extras as its arguments. It
 * also registers its class in the shared activities list and clears HistoricalCourseModel on
 * removeModel.
 */
package com.melralor.mooestroaiep.historicalcourse;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.historicalcourse.model.HistoricalCourseModel;

public class HistoricalCourseActivity extends ActivityMelralor {

    public static Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Static reference to the running activity, reassigned on every onCreate.
        context = this;
        Bundle bundle = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            HistoricalCourseListFragment historicalCourseListFragment = new HistoricalCourseListFragment();
            historicalCourseListFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.main_container, historicalCourseListFragment);
            fragmentTransaction.commit();
            // Runs the add at once, so the fragment is attached before onCreate returns.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // The contains check keeps the class from being added twice when the activity is created
        // again.
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        HistoricalCourseModel.getInstance().removeModel();
    }
}
