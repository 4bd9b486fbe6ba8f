/*
 * Hosts the notification screens. On creation it sets the main layout and places a
 * NotificationCatListFragment in main_container, passing the launching intent's extras as that
 * fragment's arguments. While alive, it exposes itself through the static context field.
 */
package com.melralor.mooestroaiep.notification;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

public class NotificationActivity extends ActivityMelralor {

    /**
     * Points at the live instance from onCreate to onDestroy and is null otherwise, so readers
     * must check for null.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context=this;
        Bundle bundle = getIntent().getExtras();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NotificationCatListFragment notificationCatListFragment = new NotificationCatListFragment();
        notificationCatListFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, notificationCatListFragment);
        fragmentTransaction.commit();
        // Runs the replace immediately, so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still refers to this instance, so a newer activity that already
        // replaced it keeps its reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }
}
