/*
 * Hosts the advance course screens in one container. onCreate reads the key and course from the
 * content map in its launch extras, then immediately shows AdvanceCourseListFragment in
 * main_container. A static context field points at the live instance, and addToRemove and
 * removeModel hook into the base activity by registering this class once and clearing the
 * AdvanceCourseModel singleton.
 */
package com.melralor.mooestroaiep.advancecourse;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.advancecourse.model.AdvanceCourseModel;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;

import java.util.HashMap;

/**
 * This is the Main Class that controls the entire flow inside the advance
 * course section.
 *
 */
public class AdvanceCourseActivity extends ActivityMelralor {

    private CourseVO course;
    private String key;

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");

            // Both entries are optional; a missing one leaves its field null.
            if (map.containsKey("com.melralor.mooestroaiep.key")) {
                key = (String) map.get("com.melralor.mooestroaiep.key");
            }

            if (map.containsKey("course")) {
                course = (CourseVO) map.get("course");
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putSerializable("com.melralor.mooestroaiep.key", this.key);
        arguments.putSerializable("course", this.course);

        AdvanceCourseListFragment fragment = new AdvanceCourseListFragment();
        // The list fragment is given the launch extras themselves, so it reads the same content
        // map.
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();
        // Runs the replace now rather than later, so the fragment exists when onCreate returns.
        fragmentManager.executePendingTransactions();

    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced context; clearing only this activity's own
        // reference keeps theirs intact.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // The contains check keeps the class from being added twice across repeated calls.
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }

    }

    @Override
    public void removeModel() {
        AdvanceCourseModel.getInstance().removeModel();

    }

}
