/*
 * Hosts the job search flow. On creation it sets the screen name, publishes itself through a
 * static context and adds a JobSearchFragment into main_container, passing the launching intent's
 * extras as that fragment's arguments. onDestroy clears the static reference only if it still
 * points to this instance. removeModel empties the shared JobModel.
 */
package com.melralor.mooestroaiep.jobsearch;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.jobsearch.model.JobModel;

public class JobActivity extends ActivityMelralor {

	private static final String SCREEN_NAME = "JOB";
	public static Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Static handle to the current instance, reachable from code that has no context of its
		// own.
		JobActivity.context = this;
		
		FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction mainFragment = fragmentManager.beginTransaction();
        JobSearchFragment mainFrag =  new JobSearchFragment();
        mainFrag.setArguments(getIntent().getExtras());
        mainFragment.add(R.id.main_container, mainFrag);
        mainFragment.commit();
        // Runs the add right away rather than at some later point.
        fragmentManager.executePendingTransactions();
	}
	
	@Override
	protected void onDestroy() {
		// The identity check stops an older instance being destroyed from erasing a newer
		// instance's reference.
		if (JobActivity.context == this)
			JobActivity.context = null;
		super.onDestroy();
	}
	
	@Override
	protected void addToRemove() {
		 // The contains check keeps each activity class in the list at most once.
		 if (!activities.contains(this.getClass()))
			 activities.add(this.getClass());
	}
	
	@Override
	public void removeModel() {
		JobModel.getInstance().removeModel();	
    }
	

}
