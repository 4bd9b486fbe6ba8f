package com.melralor.mooestroaiep.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The app's analytics (MelralorAnalytics). No analytics service is reachable here, so screens and
 * events are written to the log.
 */
public class AnalyticsMelralor implements MelralorAnalytics {

	private static final String TAG = AnalyticsMelralor.class.getSimpleName();

	private final Context context;

	public AnalyticsMelralor(Context context) {
		this.context = context;
	}

	@Override
	public void sendScreen(Activity activityCaller, String screenName, String profile) {
		Log.i(TAG, context.getPackageName() + " screen: " + screenName + " (" + profile + ")");
	}

	@Override
	public void sendEvent(String category, String action, String label, String value) {
		Log.i(TAG, context.getPackageName() + " event: " + category + " / " + action + " / " + label + " / " + value);
	}
}
