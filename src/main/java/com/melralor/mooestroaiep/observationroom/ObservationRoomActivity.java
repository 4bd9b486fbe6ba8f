/*
 * Hosts the observation room screens. It reads an optional key and course from the intent's
 * content map, then puts ObservationRoomListFragment into main_container, and that fragment later
 * swaps in the detail fragment itself. A static context points at the live instance, and
 * removeModel hands cleanup to ObservationRoomModel.
 */
package com.melralor.mooestroaiep.observationroom;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.observationroom.model.ObservationRoomModel;

import java.util.HashMap;

public class ObservationRoomActivity extends ActivityMelralor {

    private CourseVO course;
    private String     key;

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        // Static reference used outside this class; onDestroy clears it only while it still points
        // at this instance.
        context = this;

        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
            // Both entries are optional; a missing one leaves key or course null.
            if (content.containsKey("com.melralor.mooestroaiep.key")) {
                key = (String) content.get("com.melralor.mooestroaiep.key");
            }
            if (content.containsKey("course")) {
                course = (CourseVO) content.get("course");
            }
        }
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        Bundle args = new Bundle();
        args.putSerializable("com.melralor.mooestroaiep.key", key);
        args.putSerializable("course", course);
        ObservationRoomListFragment listFragment = new ObservationRoomListFragment();
        // The fragment gets the intent extras themselves, so it finds the same map under
        // com.melralor.mooestroaiep.content.
        listFragment.setArguments(bundle);


        fragmentTransaction.replace(R.id.main_container, listFragment);
        fragmentTransaction.commit();
        // Runs the replace at once, so the list fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already hold the static slot; it is left alone in that case.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // Adds this class to the inherited activities list once; repeated calls add no duplicate.
        if(!activities.contains(getClass())){
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        ObservationRoomModel.getInstance().removeModel();
    }
}
