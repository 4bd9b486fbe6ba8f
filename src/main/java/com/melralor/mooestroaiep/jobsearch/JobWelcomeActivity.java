/*
 * Hosts the job-search screens in main_container, starting with JobWelcomeFragment, which receives
 * the launching intent's extras. It exposes the running instance through the static context field
 * and clears that field when the instance is destroyed. It also registers its class in the
 * inherited activities list and clears JobModel through removeModel.
 */
package com.melralor.mooestroaiep.jobsearch;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.jobsearch.model.JobModel;

public class JobWelcomeActivity extends ActivityMelralor {

	public static Context context;
	private static final String SCREEN_NAME = "PROFILE";
	protected JobSearchResultFragment.OnBackPressedListener onBackPressedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the superclass runs.
		screenName = SCREEN_NAME;
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_activity);
		
		context = this;
		
		final FragmentManager fragmentManager = getSupportFragmentManager();
		
		FragmentTransaction ft = fragmentManager.beginTransaction();
		JobWelcomeFragment jobFragment = new JobWelcomeFragment();
		jobFragment.setArguments(getIntent().getExtras());
		
		// Tagged WELCOME and not added to the back stack, so it stays as the base screen under
		// later entries.
		ft.replace(R.id.main_container, jobFragment, "WELCOME");
		ft.commit();
		fragmentManager.executePendingTransactions();
	}

	@Override
	protected void addToRemove() {
		// The contains check keeps the class from being listed twice.
		if (!activities.contains(getClass())) {
			activities.add(getClass());
		}
	}

	@Override
	public void removeModel() {
		JobModel.getInstance().removeModel();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this instance, so a newer activity that already
		// replaced it keeps its reference.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	
	public void setOnBackPressedListener(
			JobSearchResultFragment.OnBackPressedListener onBackPressedListener) {
		this.onBackPressedListener = onBackPressedListener;
	}
}
