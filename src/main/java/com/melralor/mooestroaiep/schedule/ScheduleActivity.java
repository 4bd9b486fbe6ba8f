/*
 * Entry screen for the schedule list: shows ScheduleListFragment with the intent extras. It
 * exposes two static fields: the live activity as context, and a tag flag that tells whether the
 * flow extra names the student dashboard.
 */
package com.melralor.mooestroaiep.schedule;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.schedule.model.ScheduleModel;

public class ScheduleActivity extends ActivityMelralor {
	
	public static Context context;
	public static Boolean tag = false;
	
	@Override
	protected void addToRemove() {
		
		// Registers the class only once, however many instances are created.
		if (!activities.contains(this.getClass()))
			activities.add(this.getClass());
	}

	@Override
	public void removeModel() {
		
		ScheduleModel.getInstance().removeModel();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.main_activity);
    	
    	context = this;
    	
    	Bundle bundle = this.getIntent().getExtras();
    	
    	// Reset on each creation, so an earlier launch from the dashboard does not carry over.
    	// Extras must be present, since containsKey is called on the bundle without a null check.
    	tag = false;
    	if (bundle.containsKey("com.melralor.mooestroaiep.flow")) {
    		if (bundle.getString("com.melralor.mooestroaiep.flow").equalsIgnoreCase("com.melralor.mooestroaiep.dashStudent")) {
    			tag = true;
    		}
    	}
         	
    	FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
    	
    	ScheduleListFragment scheduleFragment = new ScheduleListFragment();
    
    	scheduleFragment.setArguments(bundle);
    	
    	// On recreation the fragment manager restores the existing fragment, so adding it again
    	// would stack a second copy.
    	if (savedInstanceState == null) {
	    	ft.add(R.id.main_container, scheduleFragment);
		    ft.commit();
		    fragmentManager.executePendingTransactions();
    	}
    }

    @Override
    protected void onDestroy() {
    	
    	// Clears the reference only while it still points to this instance, so a newer activity
    	// that has already set it keeps its value.
    	if (context == this)
    		context = null;
    	
    	super.onDestroy();
    }
}
