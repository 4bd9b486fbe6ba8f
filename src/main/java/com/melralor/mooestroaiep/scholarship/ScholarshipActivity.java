/*
 * Hosts one of two scholarship screens, picked from the launching intent's extras. The extras
 * carry a "content" map whose "type" entry chooses the screen: "summary" shows the summary list
 * fragment and "ammount" shows the request fragment. The activity, its fragment manager and both
 * fragment instances are published through public static fields. They are cleared on destroy only
 * when this instance is still the one stored there. Without extras, no fragment is placed in the
 * container.
 */
package com.melralor.mooestroaiep.scholarship;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.scholarship.model.ScholarshipSummaryModel;

import java.util.HashMap;

public class ScholarshipActivity extends ActivityMelralor {

    public static Context context;

    @Override
    protected void addToRemove() {
        // Keeps the shared activities list free of duplicate entries for this class.
        if (!activities.contains(getClass()))
            activities.add(getClass());
    }

    public static FragmentManager fm;

    public static ScholarshipSummaryListFragment scholarshipSummaryListFragment;
    public static ScholarshipRequestFragment scholarshipRequestFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_activity);
        context = this;
        fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        scholarshipSummaryListFragment = new ScholarshipSummaryListFragment();
        scholarshipRequestFragment = new ScholarshipRequestFragment();

        // Both fragments are created on every onCreate, but only the one matching the type is
        // added; the other stays detached.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
            String s = content.get("com.melralor.mooestroaiep.type").toString();
            // Any type value other than "summary" or "ammount" leaves the container unchanged,
            // though the empty transaction is still committed.
            if (s.equals("summary")) {
                scholarshipSummaryListFragment.setArguments(bundle);
                ft.replace(R.id.main_container, scholarshipSummaryListFragment);
            } else if (s.equals("ammount")) {
                scholarshipRequestFragment.setArguments(bundle);
                ft.replace(R.id.main_container, scholarshipRequestFragment);
            }
            ft.commit();
            // Runs the replace at once, so the chosen fragment is attached before onCreate
            // returns.
            fm.executePendingTransactions();
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have overwritten the statics before this one is destroyed;
        // the identity check keeps its references intact.
        if (context == this) {
            context = null;
            fm = null;
            scholarshipSummaryListFragment = null;
            scholarshipRequestFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void removeModel() {
        // Delegates model cleanup to the summary model singleton.
        ScholarshipSummaryModel.getInstance().removeModel();
    }

}
