/*
 * Activity that reads the flow entry of the intent's content map into the static tag. It then puts
 * a CourseListFragment with the same extras into main_container and runs the transaction at once.
 * For the app's removal handling, it registers its class once and clears the shared CourseModel.
 */
package com.melralor.mooestroaiep.course;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.course.model.CourseModel;

import java.util.HashMap;

/**
 * Hosts the course list: the courses of the dashboard's user (DASH) or the pick of a course for
 * another module (NO_DASH). The static tag tells whether the launch came from the student's
 * dashboard flow, for the analytics events of the course screens.
 */
public class CourseActivity extends ActivityMelralor {

    public static Context context;

    /**
     * This is static, so it keeps the last launch's value until the next onCreate resets it.
     */
    public static boolean tag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        Bundle bundle = getIntent().getExtras();

        // Reset on every launch so an earlier dashboard launch does not carry over.
        tag = false;
        if (bundle != null) {
            // When extras exist they must carry the content map. Without it, content is null and
            // containsKey throws.
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
            if (content.containsKey("com.melralor.mooestroaiep.flow")) {
                String tagFlow = (String) content.get("com.melralor.mooestroaiep.flow");
                if (tagFlow.equalsIgnoreCase("com.melralor.mooestroaiep.dashStudent")) {
                    tag = true;
                }
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CourseListFragment courseListFragment = new CourseListFragment();
        courseListFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, courseListFragment);
        fragmentTransaction.commit();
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
        // Checked first so the class is listed only once, however often the screen opens.
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        CourseModel.getInstance().removeModel();
    }
}
