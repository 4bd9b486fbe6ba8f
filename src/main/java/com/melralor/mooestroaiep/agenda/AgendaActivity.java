/*
 * Shows the agenda as three action-bar tabs for past, today and future lists. Each tab swaps its
 * list fragment into the main container. `onCreate` builds the tabs, selects Today, creates all
 * three fragments with the activity's intent extras and shows the Today list at once. The activity
 * exposes itself and its action bar through static fields that it clears on destroy. `removeModel`
 * clears the agenda's cached data.
 */
package com.melralor.mooestroaiep.agenda;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.agenda.model.AgendaModel;
import com.melralor.mooestroaiep.app.ActivityMelralor;

public class AgendaActivity extends ActivityMelralor implements ActionBar.TabListener {

    private AgendaTodayListFragment agendaTodayListFragment;
    private AgendaPastListFragment agendaPastListFragment;
    private AgendaFutureListFragment agendaFutureListFragment;

    /**
     * Static so that other classes can reach the action bar without holding the activity. It is
     * cleared in `onDestroy`.
     */
    public static ActionBar mActionBar;
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;
        mActionBar = getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Each tab's tag is a `TYPE_LIST` value, and `onTabSelected` compares against that value
        // to choose the fragment.
        ActionBar.Tab tabPast = mActionBar.newTab()
                .setText(getString(R.string.agenda_tab_past))
                .setTag(AgendaConstants.TYPE_LIST.PAST)
                .setTabListener(this);

        ActionBar.Tab tabToday = mActionBar.newTab()
                .setText(getString(R.string.agenda_tab_today))
                .setTag(AgendaConstants.TYPE_LIST.TODAY)
                .setTabListener(this);

        ActionBar.Tab tabFuture = mActionBar.newTab()
                .setText(getString(R.string.agenda_tab_future))
                .setTag(AgendaConstants.TYPE_LIST.FUTURE)
                .setTabListener(this);

        mActionBar.addTab(tabPast);
        mActionBar.addTab(tabToday);
        mActionBar.addTab(tabFuture);
        // Index 1 is Today, the second tab added. The selection callback that fires here comes
        // before any fragment exists, so `onTabSelected` ignores it.
        mActionBar.setSelectedNavigationItem(1);

        // All three fragments receive the same extras as arguments.
        Bundle extras = getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        agendaTodayListFragment = new AgendaTodayListFragment();
        agendaTodayListFragment.setArguments(extras);

        agendaPastListFragment = new AgendaPastListFragment();
        agendaPastListFragment.setArguments(extras);

        agendaFutureListFragment = new AgendaFutureListFragment();
        agendaFutureListFragment.setArguments(extras);

        ft.replace(R.id.main_container, agendaTodayListFragment);
        ft.commit();
        // Runs the commit right away, so the Today fragment is attached before `onCreate` returns.
        fm.executePendingTransactions();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The guard skips callbacks fired during `onCreate`, before the fragments are created. The
        // method builds its own transaction instead of using the `ft` argument.
        if (agendaTodayListFragment != null) {
            FragmentManager fmTab = getSupportFragmentManager();
            FragmentTransaction ftTab = fmTab.beginTransaction();
            if (tab.getTag().equals(AgendaConstants.TYPE_LIST.PAST)) {
                ftTab.replace(R.id.main_container, agendaPastListFragment);
            } else if (tab.getTag().equals(AgendaConstants.TYPE_LIST.TODAY)) {
                ftTab.replace(R.id.main_container, agendaTodayListFragment);
            } else {
                ftTab.replace(R.id.main_container, agendaFutureListFragment);
            }
            ftTab.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Statics are cleared only if they still belong to this instance. That keeps a newer
        // `AgendaActivity` from losing its references when an older one is destroyed.
        if (context == this) {
            context = null;
            mActionBar = null;
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    protected void addToRemove() {
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        AgendaModel.getInstance().removeModel();
    }
}
