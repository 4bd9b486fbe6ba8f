/*
 * Hosts the scheduling flow in a single container. onCreate shows a ScheduleFragment built from
 * the launching Intent's extras, and a static context field points at the live instance. Back
 * presses are ignored while the booking confirmation fragment is shown, and removeModel clears the
 * ScheduleModel singleton.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleModel;

public class ScheduleActivity extends ActivityMelralor {

    // Non-GUI objects
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        // The static reference lets other classes reach the current activity. onDestroy clears it
        // only if it still points here, so a newer instance that has already replaced it is kept.
        context =  this;

        Bundle bundle = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ScheduleFragment scheduleFragment = new ScheduleFragment();

        scheduleFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, scheduleFragment);
        fragmentTransaction.commit();
        // Runs the replace at once, so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();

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

        Class actual = getClass();
        // Adds this class to the inherited activities list at most once.
        if(!activities.contains(actual)){
            activities.add(actual);
        }
    }

    @Override
    public void removeModel() {
        ScheduleModel.getInstance().removeModel();
    }

    @Override
    public void onBackPressed() {

        Fragment scheduleAckFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);

        // Back is ignored when the container is empty or shows ScheduleAckFragment, which leaves
        // its Done button as the way off that screen.
        if((scheduleAckFragment != null) && !(scheduleAckFragment instanceof ScheduleAckFragment))
            super.onBackPressed();

    }

}
