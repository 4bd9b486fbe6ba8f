/*
 * Hosts ScheduleAcceptFragment in the main container under the schedule action bar image, and
 * passes it the launching intent's extras as its arguments.
 */
package com.melralor.mooestroaiep.schedule;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

public class ScheduleAcceptActivity extends ActivityMelralor{
	
	/**
	 * Both hooks required by ActivityMelralor are left empty for this screen.
	 */
	@Override
	protected void addToRemove() {
		
	}

	@Override
	public void removeModel() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_activity);
		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_schedule));
		
		Bundle bundle = this.getIntent().getExtras();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		
		ScheduleAcceptFragment scheduleAcceptFragment = new ScheduleAcceptFragment();
		scheduleAcceptFragment.setArguments(bundle);
		
		ft.add(R.id.main_container, scheduleAcceptFragment);
		ft.commit();
	    // Runs the add at once, so the fragment is attached before onCreate returns.
	    fragmentManager.executePendingTransactions();
	    
	}
}
