/*
 * Application class that, on process start, stores the global context and creates the analytics
 * sender. It detects a new install or upgrade to reset push registration and set resync flags,
 * fills default sync intervals, overrides fonts and updates the security provider. It also watches
 * the whole process lifecycle: on foreground it requests privacy-policy status for a logged-in
 * student, and on background it writes the unread count to the launcher badge. Static helpers
 * share the context, one chatbot web view, a device identifier and analytics reporting, all backed
 * by the preferences file named after the package.
 */
package com.melralor.mooestroaiep.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.melralor.mooestroaiep.notificationcore.RegisterUser;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.policy.PolicyTask;
import com.melralor.mooestroaiep.publicinfo.model.HowToLoginVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.FontsOverride;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorWebView;
import com.melralor.mooestroaiep.utils.Role;

import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MelralorApp extends MultiDexApplication {
	
	/**
	 * Set in onCreate; getAppContext returns null before that.
	 */
	private static Context context;

	private static final boolean ACTIVE_TRACKER = true;
	protected static AnalyticsMelralor melralorAnalytics;
	
	private static MelralorWebView melralorWebView;
	/**
	 * Created lazily by getWebView and kept until clear() drops the reference.
	 */
	private static ChatbotWebview mWebView;

	private static MelralorApp instance;

	private static final HowToLoginVO howToLoginVO = new HowToLoginVO();
	/**
	 * Checked when the app goes to background; false resets the badge to zero instead of showing
	 * the unread count.
	 */
	public static boolean hasAppBadge = true;

	/**
	 * Returns the cached chatbot web view, creating it on the first call and loading the URL
	 * stored under chatBotURL. If that key was never stored, the literal default "chatBotURL" is
	 * loaded. Later calls ignore the context argument and return the same instance.
	 */
	public static ChatbotWebview getWebView(Context context) {

		if (mWebView == null) {
			synchronized (ChatbotWebview.class) {
				mWebView = new ChatbotWebview(context);
				final SharedPreferences sessionManager =
						getAppContext().getSharedPreferences(getAppContext().getPackageName(), Context.MODE_PRIVATE);
				String chatBotURL;
				chatBotURL = sessionManager.getString("chatBotURL", "chatBotURL");
				Log.d("====", "===" + chatBotURL);
				mWebView.loadUrl(chatBotURL);
			}
		}
		return mWebView;
	}

	public void clear() {
		mWebView = null;
	};

	public static Context getAppContext() {
		return MelralorApp.context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MelralorApp.context = getApplicationContext();
		Constants.CONTEXT = MelralorApp.context;
		MelralorApp.melralorAnalytics = new AnalyticsMelralor(this);
		SharedPreferences sessionManager = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// -1 marks that no version was ever stored, as on the first launch after install or after
		// data was cleared.
		int sharedVersion = sessionManager.getInt("version", -1);
		try {
			SharedPreferences.Editor appUpdateEditor = sessionManager.edit();
			int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			appUpdateEditor.putInt("version", currentVersion);
			// Example: stored 41 with installed 42, or stored -1, enters this branch. Stored 42
			// with installed 42 skips it, and so does a downgrade, though the lower version is
			// still saved.
			if (sharedVersion == -1 || currentVersion > sharedVersion) {
				String sharedUserNC =  sessionManager.getString("userNC", null);
				// isRegister=false and the new version are committed here, so they are on disk
				// before push registration runs.
				appUpdateEditor.putBoolean("isRegister", false);
				appUpdateEditor.commit();
				// Push registration receives the saved userNC, or null when none is stored.
				if(sharedUserNC != null) {
					RegisterUser.registerForPushNotification(sharedUserNC);
				}else{
					RegisterUser.registerForPushNotification(null);
				}

				// These flags mark each data set as needing a resync after the update and are
				// persisted by the commit below.
				appUpdateEditor.putBoolean("com.melralor.app-updated-sync-device", true);
				appUpdateEditor.putBoolean("com.melralor.app-updated-sync-login", true);
				appUpdateEditor.putBoolean("com.melralor.app-updated-sync-categories", true);
				appUpdateEditor.putBoolean("com.melralor.app-updated-sync-user", true);
				appUpdateEditor.putBoolean("com.melralor.app-updated-load_notif", true);
				Log.d(MelralorApp.class.getSimpleName(), "App updated");
			}
			appUpdateEditor.commit();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(MelralorApp.class.getSimpleName(), "Error getting version app. Error: " + e.getMessage());
		}
		this.setDefaultConfig();

		/* OverRide de Fonts */
		try {
			// Any failure while overriding fonts, not only the reflection exceptions, is logged
			// and start-up continues.
			FontsOverride.setDefaultFonts(context);
		} catch (NoSuchFieldException e) {
			FontsOverride.logFontError(e);
		} catch (IllegalAccessException e) {
			FontsOverride.logFontError(e);
		} catch (Throwable e) {
			FontsOverride.logFontError(e);
		}

		try {
			// Updates the security provider through Google Play services; failures are only
			// printed, and start-up goes on without the update.
			ProviderInstaller.installIfNeeded(this);
		} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}

		setupLifecycleListener();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Each interval is read with its Constants default and written back. Values already stored
	 * therefore stay as they are, and only missing ones receive the defaults.
	 */
	private void setDefaultConfig(){
		final SharedPreferences sessionManager = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sessionManager.edit();
		editor.putLong("secondsToSyncDeviceConfig", sessionManager.getLong("secondsToSyncDeviceConfig", Constants.DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG));
		editor.putLong("secondsToCheckDailyLogin", sessionManager.getLong("secondsToCheckDailyLogin", Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN));
		editor.putLong("secondsToRefreshList", sessionManager.getLong("secondsToRefreshList", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST));
		editor.commit();
	}
	
	public static HowToLoginVO getHowtologinvo() {
		return howToLoginVO;
	}
	
	/**
	 * Returns the ANDROID_ID setting, and only when that is null falls back to the Wi-Fi MAC
	 * address reported by WifiManager.
	 */
	public static String getUUID(final Context context){
		final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId != null){
			return androidId;
		}else{
			final WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
			final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return wifiInfo.getMacAddress();
		}
	}
	
	/**
	 * Uppercases the first character and lowercases the rest, so "hELLO" becomes "Hello". An empty
	 * string is returned as is.
	 */
	public static String capitalize(final String str) {
	    if(str.length() == 0) return str;
	    return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
	}
	
	/**
	 * True when Double.parseDouble accepts the text, so "3.5" and "-2e3" count as numeric while
	 * "abc" does not.
	 */
	public static boolean isNumeric(final String s) {  
	    try {  
	        Double.parseDouble(s);  
	        return true;
	    } catch(NumberFormatException e) {  
	        return false;  
	    }  
	}
	
	/**
	 * Method to report a new screen in the Google Analytics API
	 * @param activityCaller
	 * @param screenName
	 */
	public void sendTracker(final Activity activityCaller, final String screenName, final String profile) {
		// Reports only while tracking is on, the analytics sender exists (after onCreate) and a
		// screen name is given.
		if(ACTIVE_TRACKER && MelralorApp.melralorAnalytics != null && screenName != null) {
			MelralorApp.melralorAnalytics.sendScreen(activityCaller, screenName, profile);
		}
	}
	
	/**
	 * Method to report a new event in the Google Analytics API
	 * @param category 
	 * @param action
	 * @param label
	 * @param campaignUrl
	 */
	public static void sendEvent(final String category, final String action, final String label, final String campaignUrl) {
		// The event is dropped silently unless all four strings are non-null.
		if(ACTIVE_TRACKER && MelralorApp.melralorAnalytics != null && category != null && action != null && label != null && campaignUrl != null) {
			MelralorApp.melralorAnalytics.sendEvent(category, action, label, campaignUrl);
		}
	}

	/**
	 * Method to report a new event in the Google Analytics API
	 * @param event object with data to report
	 */
	public static void sendEvent(final GaEvent event) {
		if(ACTIVE_TRACKER && MelralorApp.melralorAnalytics != null && event != null) {
			MelralorApp.melralorAnalytics.sendEvent(event.getCategory(), event.getAction(), event.getLabel(), event.getCampaignUrl());
		}
	}

	LinearLayout linearLayout;
	PopupWindow popupWindow;

	private void setupLifecycleListener() {
		ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
	}

	/**
	 * Observes process-wide start and stop events. It fires when the app as a whole enters or
	 * leaves the foreground, not once per activity.
	 */
	LifecycleObserver lifecycleObserver = new LifecycleObserver() {
		@OnLifecycleEvent(Lifecycle.Event.ON_START)
		public void onMoveToForeground() {
			// App is in foreground
			getPrivacyStatus();
		}

		@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
		public void onMoveToBackground() {
			// App moved to background
			final SharedPreferences sessionManager = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			// Only a logged-in user with badges enabled gets the unread count shown, and that
			// count is also saved under APP_BADGE_COUNT. In every other case the badge is reset to
			// 0.
			if (hasAppBadge && sessionManager.getBoolean("login", false)) {
				final int countUnreadNotifications = NotificationCoreModel.getInstance().getcountUnreadNotifications();
				SharedPreferences.Editor editor = sessionManager.edit();
				editor.putInt("APP_BADGE_COUNT", countUnreadNotifications);
				editor.commit();
				ShortcutBadger.applyCount(MelralorApp.this.getApplicationContext(), countUnreadNotifications);
			} else {
				try {
					ShortcutBadger.applyCount(MelralorApp.this.getApplicationContext(), 0);
				} catch (NoClassDefFoundError ncdferror) {
					Log.d("ActivityMelralor", "Cannot clear the app badge because the library is not loaded in build.gradle of your app");
				}
			}

		}
	};

	/**
	 * Requests privacy-policy status only for a logged-in user whose stored roleId matches the
	 * student role; roleId defaults to "0" when absent. The request body carries the stored userId
	 * and userNC, each null when missing.
	 */
	private void getPrivacyStatus() {
		SharedPreferences sessionManager = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		boolean isLogged = sessionManager.getBoolean("login", false);
		String roleId = sessionManager.getString("roleId","0");

		if (isLogged && Role.STUDENT.getRole().equals(roleId)) {
			final SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

			final HashMap<String, Object> body = new HashMap<String, Object>();
			body.put("userId", sharedPreferences.getString("userId", null));
			body.put("userNC", sharedPreferences.getString("userNC", null));

			final PolicyTask policyTask = new PolicyTask(
					getApplicationContext());
			policyTask.executeTask(Action.GET_PRIVACY_POLICY_STATUS, "userPreferencesClient", body);
		}
	}
}
