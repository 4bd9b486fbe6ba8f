package com.melralor.mooestroaiep.app;

import android.content.Context;
import android.os.Build;

/**
 * Values shared by the whole app. CONTEXT holds the application context from MelralorApp.onCreate on;
 * every DEFAULT_SECONDS_TO_* value is in milliseconds (the name is the preference's).
 */
public class Constants {

	public static Context CONTEXT = MelralorApp.getAppContext();

	public static final int API = Build.VERSION.SDK_INT;

	public static final Long DEFAULT_SECONDS_TO_REFRESH_LIST = 5 * 60 * 1000L;
	public static final long DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG = 24 * 60 * 60 * 1000L;
	public static final long DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN = 24 * 60 * 60 * 1000L;
	public static final long DEFAULT_SECONDS_TO_SYNC_NOTIFICATIONS = 5 * 60 * 1000L;
	public static final long DEFAULT_SECONDS_TO_GET_STATUS_CAE = 60 * 60 * 1000L;
	public static final long DEFAULT_SECONDS_TO_CHECK_PROFESSOR_EVALUATION_STATUS = 60 * 60 * 1000L;
	public static final long DEFAULT_SECONDS_TO_CHANGE_BACKGROUND = 60 * 1000L;

	/** Boolean Intent extra: the app was opened from a push message that asks for a notification sync. */
	public static final String UPDATE_NOTIFICATION_FROM_PUSH = "com.melralor.mooestroaiep.UPDATE_NOTIFICATION_FROM_PUSH";
}
