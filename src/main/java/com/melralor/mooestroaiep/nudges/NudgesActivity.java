/*
 * Hosts the nudge list: onCreate places a NudgesListFragment into main_container, passing the
 * launch intent's extras as its arguments. The activity keeps itself in a static context field
 * until it is destroyed.
 */
package com.melralor.mooestroaiep.nudges;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

public class NudgesActivity extends ActivityMelralor {


    //
    // Public / Initialize
    // ---------------------------------------------------------------------------------------------

    /** Context */
    public static Context context;


//
// Override / ActivityMelralor
// ---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Static reference to the newest instance; onDestroy clears it only if it still points
        // here, so a newer instance's value is not wiped.
        context = this;

        Bundle extras = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        NudgesListFragment fragment = new NudgesListFragment();
        fragment.setArguments(extras);
        ft.replace(R.id.main_container, fragment);
        ft.commit();
        // Runs the replace at once, so the list fragment is attached before onCreate returns.
        fm.executePendingTransactions();


    }

    @Override
    protected void addToRemove() {

    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }


    //
    // Implement / Lifecycle
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void removeModel() {

    }
}
