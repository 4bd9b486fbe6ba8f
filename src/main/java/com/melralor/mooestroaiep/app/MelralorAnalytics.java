/*
 * Contract for sending screen views with the caller's activity and profile, and category, action,
 * label and value events.
 */
package com.melralor.mooestroaiep.app;

import android.app.Activity;

public interface MelralorAnalytics {
	public void sendScreen(Activity activityCaller, String screenName, String profile);
	public void sendEvent(String category, String action, String label, String value);
}
