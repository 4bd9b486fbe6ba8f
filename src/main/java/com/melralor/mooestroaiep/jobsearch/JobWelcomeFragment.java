/*
 * Shows the job search landing screen and decides what happens when the user taps the start text.
 * onCreateView inflates the layout, styles the shared action bar, installs a back-press listener
 * on the host activity and builds one progress dialog. The click listener reads a preference flag
 * and the last-update time that JobModel keeps under the dashStudent key. From those it either
 * starts a JobTask that fetches job filters from the server, or replaces the main container with
 * the result list.
 */
package com.melralor.mooestroaiep.jobsearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.jobsearch.model.JobModel;
import com.melralor.mooestroaiep.utils.Action;

import java.util.Date;
import java.util.HashMap;

public class JobWelcomeFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "JOB WELCOME ";
	/**
	 * Static, so it is shared across instances; it holds a value only between onCreateView and
	 * onDestroyView, and is null outside that window.
	 */
	public static ActionBar mActionBar;
	TextView jobStart;
	private ProgressDialog mProgressDialog;
	
	JobWelcomeActivity activity;
    private SharedPreferences user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // screenName is inherited from FragmentMelralor and is assigned before super.onCreate
        // runs.
        screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.job_search_view_normal_p_style1,
				container, false);
		v.setBackgroundColor(getResources().getColor(R.color.white));
		((AppCompatActivity) getActivity()).getSupportActionBar().show(); 


        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.dash_job);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_image_job));
		mActionBar.setSubtitle(null);

        // The host must be a JobWelcomeActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (JobWelcomeActivity) getActivity();
		activity.setOnBackPressedListener(new BaseBackPressedListener(activity));
        // This is the same package-named private preferences file that onClick and isTimeToRefresh
        // open again.
        user = getActivity().getSharedPreferences(getActivity()
                .getPackageName(), Context.MODE_PRIVATE);

        String message = getString(R.string.loading);

		// Built once here and handed to each JobTask; it cannot be cancelled, so the user waits
		// for the task.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		jobStart = (TextView) v.findViewById(R.id.jobstart);

		jobStart.setOnClickListener(loadJobs);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		mActionBar = null;
		super.onDestroyView();
	}

	private View.OnClickListener loadJobs = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Defaults to true, so if the flag was never written, the filters are always fetched.
			boolean showFilter = user.getBoolean("showFilterOption", true);

			// getLastUpdate creates a default entry dated at epoch 0 when the key is absent, so
			// the result is never null, and on a first run it counts as stale.
			Date lastUpdate = JobModel.getInstance().getLastUpdate("com.melralor.mooestroaiep.dashStudent");

			if(showFilter){
				JobTask task = new JobTask(getActivity(), mProgressDialog);
				SharedPreferences preferences = getActivity()
						.getSharedPreferences(
								getActivity().getPackageName(),
								Context.MODE_PRIVATE);
				task.setKey("com.melralor.mooestroaiep.dashStudent");
				HashMap<String, Object> data = new HashMap<String, Object>();
				// If no userId was ever stored, the literal string "null" is sent.
				data.put("userId",
						preferences.getString("userId", "null"));
				data.put("lang", "es");
				task.executeTask(Action.GET_JOB_FILTERS, "jobGetDataFilterClientV4",
						data);
			}else if(isTimeToRefresh(lastUpdate)) {

				JobTask task = new JobTask(getActivity(), mProgressDialog);
				SharedPreferences preferences = getActivity()
						.getSharedPreferences(
								getActivity().getPackageName(),
								Context.MODE_PRIVATE);
				task.setKey("com.melralor.mooestroaiep.dashStudent");
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("userId",
						preferences.getString("userId", "null"));
				data.put("lang", "es");
				// This is the only difference from the first branch: the task is told to refresh
				// even though the filter screen is off.
				task.setForceToRefresh(true);
				task.executeTask(Action.GET_JOB_FILTERS, "jobGetDataFilterClientV4",
						data);
			}else{
				// The cached data is still fresh, so the result list opens directly;
				// executePendingTransactions applies the replacement immediately rather than
				// waiting for the next frame.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				new Bundle();
				JobSearchResultFragment nextFrag= new JobSearchResultFragment();
				nextFrag.setArguments(null);
				ft.replace(R.id.main_container, nextFrag);
				ft.addToBackStack("DETAIL");
				ft.commit();
				fm.executePendingTransactions();
			}

		}
	};

	/**
	 * Subtracts the date's getTime from the current getTime and compares the difference directly
	 * with the stored secondsToRefreshList value. For example, a date 10000 ahead of the last
	 * update against a stored 5000 returns true, while equal values return false.
	 */
	protected boolean isTimeToRefresh(Date date) {
		SharedPreferences user = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		return (new Date().getTime() - date.getTime()) > user.getLong("secondsToRefreshList", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST);}


}
