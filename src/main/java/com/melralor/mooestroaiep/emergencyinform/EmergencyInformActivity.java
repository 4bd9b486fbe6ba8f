/*
 * Shows the emergency report screen by placing one EmergencyInformFragment2 into the main
 * container, with the launching intent's extras as its arguments.
 */
package com.melralor.mooestroaiep.emergencyinform;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

/**
 * Hosts the emergency report screen (EmergencyInformFragment2), opened from the student dashboard.
 */
public class EmergencyInformActivity extends ActivityMelralor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // On recreation the fragment manager has already restored the fragment, so returning here
        // keeps a second copy from being added on top of it.
        if (savedInstanceState != null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        EmergencyInformFragment2 fragment = new EmergencyInformFragment2();
        // The fragment reads its input from these arguments; a launch with no extras passes null.
        fragment.setArguments(getIntent().getExtras());
        ft.add(R.id.main_container, fragment);
        ft.commit();
        // Runs the committed add at once, so the fragment is attached before onCreate returns
        // rather than on a later pass.
        fm.executePendingTransactions();
    }

    /**
     * Both hooks are left empty because the activity keeps no model of its own to remove.
     */
    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }
}
