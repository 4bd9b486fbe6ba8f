/*
 * Holds the key string for the notification-preference setting.
 */
package com.melralor.mooestroaiep.settings;

public class SettingsConstants {

	// Flags
	public static final String NOTIF_SAVE_USER_PREFERENCE = "notifSaveUserPreference";
}
