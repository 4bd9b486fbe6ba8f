package com.melralor.mooestroaiep.jobsearch;

/**
 * Back handling of the job screens: goes back to the previous fragment of the activity.
 */
public class BaseBackPressedListener implements JobSearchResultFragment.OnBackPressedListener {

	private final JobWelcomeActivity activity;

	public BaseBackPressedListener(JobWelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doBack() {
		activity.getSupportFragmentManager().popBackStack();
	}
}
