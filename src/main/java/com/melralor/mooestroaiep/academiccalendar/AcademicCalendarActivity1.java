/*
 * Shows the academic calendar with a Material TabLayout instead of action-bar tabs. It reads a key
 * and a type from the serialized content HashMap and shares them with both list fragments through
 * one Bundle. Each tab uses its own inflated custom view, and the text and indicator colours of
 * the two views are swapped on selection to mark the active tab. For the DASH type the
 * current-list fragment is added first, and selecting a tab replaces the container with the
 * matching fragment.
 */
package com.melralor.mooestroaiep.academiccalendar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.event.EventConstants;

import java.util.HashMap;

public class AcademicCalendarActivity1 extends ActivityMelralor implements TabLayout.OnTabSelectedListener {

    /**
     * Set in onCreate and never cleared in this class.
     */
    public static Context context;
    private Bundle extra;
    private EventConstants.TYPE type;
    private String key;
    private AcademicCalendarListFragment academicCalendarListFragment;
    private AcademicCalendarPevListFragment academicCalendarPevListFragment;
    /**
     * Kept as fields so onTabSelected can recolour both custom tab views.
     */
    private View view1;
    private View view2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.academic_activity);

        getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        context = this;

        //Gets bundle with information
        extra = getIntent().getExtras();

        if (extra != null) {
            // When the intent has extras, the content entry must be present, because containsKey
            // is called on the result.
            HashMap extras = (HashMap) extra.getSerializable("com.melralor.mooestroaiep.content");
            if (extras.containsKey("com.melralor.mooestroaiep.key")) {
                key = (String) extras.get("com.melralor.mooestroaiep.key");
            }
            if (extras.containsKey("com.melralor.mooestroaiep.type")) {
                type = (EventConstants.TYPE) extras.get("com.melralor.mooestroaiep.type");
            }

        }
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);
        // The listener is registered before any tabs are added. Adding the first tab selects it
        // and calls onTabSelected, which does nothing because the fragments are still null.
        tabLayout.setOnTabSelectedListener(this);
        TabLayout.Tab tabActual = tabLayout.newTab();
        TabLayout.Tab tabPast = tabLayout.newTab();

        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both tabs inflate the same layout, so their child ids repeat. Each lookup therefore goes
        // through its own tab view.
        view1 = li.inflate(R.layout.event_tab, null);
        view2 = li.inflate(R.layout.event_tab, null);
        (view1.findViewById(R.id.tab)).setBackgroundColor(Color.parseColor("#FFFFFF"));
        (view2.findViewById(R.id.tab)).setBackgroundColor(Color.parseColor("#FFFFFF"));
        ((TextView)view1.findViewById(R.id.text1)).setText(getString(R.string.academic_tab_ves));
        ((TextView)view2.findViewById(R.id.text1)).setText(getString(R.string.event_tab_pev));
        ((TextView)view1.findViewById(R.id.text1)).setTextColor(Color.parseColor("#000000"));
        ((TextView)view2.findViewById(R.id.text1)).setTextColor(Color.parseColor("#9B9B9B"));
        (view1.findViewById(R.id.viewIndicator)).setBackgroundColor(Color.parseColor("#0072BC"));
        (view2.findViewById(R.id.viewIndicator)).setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The custom views replace the default tab content, so text and colours are controlled
        // only through view1 and view2.
        tabActual.setCustomView(view1);
        tabPast.setCustomView(view2);
        // onTabSelected branches on these tags: "ACTUAL" shows the current list and anything else
        // shows the past one.
        tabActual.setTag("ACTUAL");
        tabPast.setTag("PAST");
        tabLayout.addTab(tabActual);
        tabLayout.addTab(tabPast);
        // Matches the blue used on the custom view indicator of the selected tab.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#0072BC"));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        Bundle args = new Bundle();
        args.putSerializable("com.melralor.mooestroaiep.key", key);
        args.putSerializable("com.melralor.mooestroaiep.type", type);

        // Only DASH creates the fragments. For other types both fields stay null, and tab
        // selection does nothing.
        switch (type) {
            case DASH:
                this.academicCalendarListFragment = new AcademicCalendarListFragment();
                this.academicCalendarPevListFragment = new AcademicCalendarPevListFragment();
                this.academicCalendarListFragment.setArguments(args);
                this.academicCalendarPevListFragment.setArguments(args);
                trans.add(R.id.main_container, this.academicCalendarListFragment);
                trans.commit();
                // Attaches the current fragment immediately instead of waiting for the next
                // main-loop pass.
                fm.executePendingTransactions();

                break;
        }

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Null until the DASH branch of onCreate has run, so the colour changes below are skipped
        // too.
        if (this.academicCalendarListFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            // In the current tab's styling, the selected tab gets black text and a blue indicator,
            // and the other tab gets grey text and a white indicator. The else branch mirrors this
            // for the past tab.
            if (tab.getTag().equals("ACTUAL")) {
                (view1.findViewById(R.id.tab)).setBackgroundColor(Color.parseColor("#FFFFFF"));
                (view2.findViewById(R.id.tab)).setBackgroundColor(Color.parseColor("#FFFFFF"));
                ((TextView)view1.findViewById(R.id.text1)).setTextColor(Color.parseColor("#000000"));
                ((TextView)view2.findViewById(R.id.text1)).setTextColor(Color.parseColor("#9B9B9B"));
                (view1.findViewById(R.id.viewIndicator)).setBackgroundColor(Color.parseColor("#0072BC"));
                (view2.findViewById(R.id.viewIndicator)).setBackgroundColor(Color.parseColor("#FFFFFF"));
                // Swaps the past list out for the current list in the shared container.
                trans.replace(R.id.main_container, this.academicCalendarListFragment);
                trans.commit();
            } else {
                (view1.findViewById(R.id.tab)).setBackgroundColor(Color.parseColor("#FFFFFF"));
                (view2.findViewById(R.id.tab)).setBackgroundColor(Color.parseColor("#FFFFFF"));
                ((TextView)view1.findViewById(R.id.text1)).setTextColor(Color.parseColor("#9B9B9B"));
                ((TextView)view2.findViewById(R.id.text1)).setTextColor(Color.parseColor("#000000"));
                (view1.findViewById(R.id.viewIndicator)).setBackgroundColor(Color.parseColor("#FFFFFF"));
                (view2.findViewById(R.id.viewIndicator)).setBackgroundColor(Color.parseColor("#0072BC"));
                trans.replace(R.id.main_container, this.academicCalendarPevListFragment);
                trans.commit();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Left empty: this activity adds nothing to the activities list and clears no model.
     */
    @Override
    protected void addToRemove() {
    }

    @Override
    public void removeModel() {
    }
}
