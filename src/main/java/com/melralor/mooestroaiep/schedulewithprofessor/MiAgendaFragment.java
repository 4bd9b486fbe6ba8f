/*
 * Hosts two tabs, the current agenda and the cancelled agenda, and swaps the matching list
 * fragment into the frame container each time a tab is selected. Both child fragments are created
 * once per view creation. Before each swap they receive this fragment's own arguments, so they
 * read the same key. On resume it looks up the model's last-update time for that key and shows it
 * through the action bar.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleModel;

import java.util.Date;
import java.util.HashMap;

public class MiAgendaFragment extends FragmentMelralor {
    MiAgendaCurrentListFragment miAgendaCurrentListFragment;
    MiAgendaCancelListFragment miAgendaCancelListFragment;
    public static Context context;
    /**
     * Kept so replaceFragment can pass it to the children and onResume can read the key from it.
     */
    Bundle arguments;

    public static ActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.schedule_mi_agenda_main_activity, container, false);
        mActionBar = ((ActivityMelralor) getActivity()).getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        arguments = getArguments();

        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // The listener is registered before the tabs are added, so adding the first tab as
        // selected fires onTabSelected and the current list appears without a tap.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setCurrentTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        miAgendaCurrentListFragment = new MiAgendaCurrentListFragment();
        miAgendaCancelListFragment = new MiAgendaCancelListFragment();

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.schedule_mi_agneda_tab1_title)), true);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.schedule_mi_agneda_tab2_title)));

        return rootView;
    }

    private void setCurrentTabFragment(int tabPosition) {
        // Positions follow the order of the addTab calls: 0 is the current list and 1 the
        // cancelled list. Any other position does nothing.
        switch (tabPosition) {
            case 0 : {
                replaceFragment(miAgendaCurrentListFragment);
                break;
            }
            case 1 : {
                replaceFragment(miAgendaCancelListFragment);
                break;
            }
        }
    }

    public void replaceFragment(Fragment someFragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Both children get the same bundle, so whichever one is shown reads the same key.
        someFragment.setArguments(arguments);
        transaction.replace(R.id.frame_container, someFragment);
        // commit schedules the replacement on the main thread instead of running it immediately.
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Precondition: the bundle and its content map exist and the key is stored as a String,
        // since both are cast and used without null checks.
        Date lastUpdate = ScheduleModel.getInstance().getLastUpdate((String) ((HashMap) arguments.getSerializable("com.melralor.mooestroaiep.content")).get("com.melralor.mooestroaiep.key"));
        FragmentMelralor.updateLastUpdate(lastUpdate, mActionBar);
    }

    @Override
    public void onDestroyView() {
        // The static is cleared only while it still refers to the activity's current action bar.
        if (mActionBar == ((ActivityMelralor) getActivity()).getSupportActionBar()) {
            mActionBar = null;
        }
        super.onDestroyView();
    }
}
