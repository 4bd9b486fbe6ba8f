/*
 * Hosts the pre-interview screens in main_container and starts with PreInterviewListFragment,
 * which gets the intent extras as its arguments. The activity exposes itself through a static
 * context field and clears it on destroy only if it still points to this instance. On Back, if a
 * PREINTERVIEW_SUMMARY fragment is present, PreInterviewQuestionFragment's position is set to the
 * last index and its direction to 0 before the normal Back handling runs.
 */
package com.melralor.mooestroaiep.preinterview;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

public class PreInterviewActivity extends ActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        Bundle bundle = getIntent().getExtras();

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_cae));

        context = this;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = new PreInterviewListFragment();
        fragment.setArguments(bundle);

        // Added only on first creation; after recreation the fragment manager restores its
        // fragments, and adding again would create a duplicate.
        if(savedInstanceState == null) {
            fragmentTransaction.add(R.id.main_container, fragment);
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void onBackPressed() {

        Fragment returnFragment = getSupportFragmentManager().findFragmentByTag("PREINTERVIEW_SUMMARY");
        if(returnFragment != null) {
            // Example: with sizeList 5, position becomes 4.
            PreInterviewQuestionFragment.position = PreInterviewQuestionFragment.sizeList - 1;
            PreInterviewQuestionFragment.direction = 0;
        }

        super.onBackPressed();
    }

    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the field, so it is cleared only when it
        // still refers to this one.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
