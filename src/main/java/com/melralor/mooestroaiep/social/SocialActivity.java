/*
 * Hosts the social list screen: it places a SocialListFragment in the main container, passes it
 * the intent's extras, and keeps an optional nudge from those extras in a static field that the
 * fragment reads in onStart. The static context points at the running instance and is cleared on
 * destroy only by that same instance.
 */
package com.melralor.mooestroaiep.social;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.social.model.SocialModel;

public class SocialActivity extends ActivityMelralor {

    public static NotificationVO nudge;
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        Bundle arguments = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        SocialListFragment socialListFragment = new SocialListFragment();
        socialListFragment.setArguments(arguments);

        Bundle bundle = getIntent().getExtras();
        // Reset on every launch so a nudge from an earlier launch is not reused.
        nudge = null;
        if (bundle != null && bundle.containsKey("com.melralor.mooestroaiep.nudges")) {
            nudge = (NotificationVO) bundle.getSerializable("com.melralor.mooestroaiep.nudges");
        }

        fragTransaction.replace(R.id.main_container, socialListFragment);
        fragTransaction.commit();
        // Runs the replace right away instead of leaving it queued for later on the main thread.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // Compared first so that a newer instance, which has already taken over the static field,
        // is not cleared.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // Keeps the class in the shared activities list at most once.
        if(!activities.contains(this.getClass()))
            activities.add(this.getClass());
    }

    @Override
    public void removeModel() {
        SocialModel.getInstance().removeModel();
    }
}
