/*
 * Base fragment that reports a screen view when it starts and offers static helpers shared by
 * screens. One helper writes a relative last-update time into an action bar subtitle. The others
 * toggle an empty-list label and load list items into an adapter. screenName is read in onStart,
 * and while it is null sendTracker sends nothing.
 */
package com.melralor.mooestroaiep.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.utils.MelralorDate;

import java.util.Date;
import java.util.List;

public abstract class FragmentMelralor extends Fragment {

	/**
	 * Name reported to analytics on each start; while it is left null, no screen is reported.
	 */
	protected String screenName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
    	// The profile is read from the app's private preferences and falls back to "public" when
    	// none is stored. It is sent along with the screen name.
    	final SharedPreferences sessionManager = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
    	final String profile = sessionManager.getString("profile", "public");
    	// The tracker is reached only when the global context is a MelralorApp, so a null or
    	// different context skips reporting entirely.
    	if (MelralorApp.getAppContext() instanceof MelralorApp) {
    		MelralorApp app = ((MelralorApp)MelralorApp.getAppContext());
			app.sendTracker(getActivity(), screenName, profile);
    	}
		super.onStart();
	}

	public static void updateLastUpdate(final Date lastUpdate, final ActionBar actionBarInstance) {
		if(lastUpdate != null && actionBarInstance != null) {
			// A lastUpdate equal to the epoch, new Date(0), means the data was never updated and
			// shows the "never" string. Any other date is shown as a time-ago text, and a null
			// date or action bar makes this a no-op.
			final String never = Constants.CONTEXT.getString(R.string.never);
			String lastUpdateText = !lastUpdate.equals(new Date(0)) ? MelralorDate.getTimeAgo(lastUpdate.getTime()) : never;
			actionBarInstance.setSubtitle(Constants.CONTEXT.getText(R.string.last_update) + " " + lastUpdateText);
		}
	}

	// displays TextView if list is empty, if list has values, hides TextView
	public static void setVisibilityEmptyList(final TextView emptyListTxt, final int listSize) {
		if(emptyListTxt == null) { return; }
		emptyListTxt.setVisibility(TextView.VISIBLE);
		if(listSize > 0) {
			emptyListTxt.setVisibility(TextView.GONE);
		}
	}

	// displays TextView if list is empty, if list has values, hides TextView and adds values to adapter
	public static void setVisibilityEmptyList(final TextView emptyListTxt, final List<?> list, final ArrayAdapter adapter) {
		// When the list is empty the adapter is not cleared, so it keeps whatever items it held
		// before. Only a non-empty list replaces the adapter contents.
		if(emptyListTxt == null || adapter == null || list == null) { return; }
		emptyListTxt.setVisibility(TextView.VISIBLE);
		if(list.size() > 0) {
			emptyListTxt.setVisibility(TextView.GONE);
			adapter.clear();
			for(Object item : list) {
				adapter.add(item);
			}
		}
	}
}
