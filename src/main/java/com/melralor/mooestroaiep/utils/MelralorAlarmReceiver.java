/*
 * Broadcast receiver whose onReceive does nothing; loading the class only stores MelralorApp's
 * application context in a static field.
 */
package com.melralor.mooestroaiep.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melralor.mooestroaiep.app.MelralorApp;

public class MelralorAlarmReceiver extends BroadcastReceiver {

	private static final Context CONTEXT = MelralorApp.getAppContext();
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
