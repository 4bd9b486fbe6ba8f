/*
 * Launch activity that shows the splash layout, syncs notifications when opened from a push, then
 * routes the user from a background thread after about one second. A logged-in user goes to
 * HomeActivity, carrying payment data from a deep link or nudge extras from a notification. Other
 * users go to WelcomeActivity on first run or PublicInfoActivity afterwards. The splash activity
 * is finished on every path, including an interrupted wait.
 */
package com.melralor.mooestroaiep.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.publicinfo.PublicInfoActivity;
import com.melralor.mooestroaiep.publicinfo.WelcomeActivity;

import java.util.HashMap;

/**
 * Activity that sign on application for a specific time suitable for the
 * organization to be recognized by the user. When splash is off starts a main
 * activity.
 * 
 */
public class SplashScreen extends Activity {
	private Activity activity;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		// Notifications are synced only when the push extra is present and set to true.
		if (getIntent().hasExtra(Constants.UPDATE_NOTIFICATION_FROM_PUSH)
				&& getIntent().getBooleanExtra(
						Constants.UPDATE_NOTIFICATION_FROM_PUSH, false)) {
			NotificationCore.syncNotifications();
		}
		final SharedPreferences sessionManager = getSharedPreferences(
				getPackageName(), Context.MODE_PRIVATE);
		final boolean isLogin = sessionManager.getBoolean("login",
				false);
		// firstTime defaults to true, so a user with no stored value is sent to the welcome
		// screen.
		final boolean isFirstTime = sessionManager.getBoolean(
				"firstTime", true);
		sessionManager.getString("profile",
				"public");

		// Kept so the worker thread can read this activity's intent data.
		activity = this;

		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Ten sleeps of 100 ms give a wait of 1000 ms before routing.
					while (waited < 1000) {
						sleep(100);
						waited += 100;
					}
					if (isLogin) {

						final Uri PARAMS = activity.getIntent().getData();
						Intent i = new Intent(SplashScreen.this,
								HomeActivity.class);
						// intentFromWeb is set false first and becomes true only for a
						// hierarchical URI whose host is non-null and differs from "melralor". A
						// missing or non-hierarchical URI also leaves it false.
						if (PARAMS != null && PARAMS.isHierarchical()) {
							HomeActivity.intentFromWeb = false;
							String host = PARAMS.getHost();
							if (host != null && !host.equals("melralor")) {
								HomeActivity.intentFromWeb = true;
								Uri PAYMENT_DATA = activity.getIntent()
										.getData();
								// Each payment field is copied from the URI query, and any
								// parameter absent from the URI is stored as null.
								HashMap<String, Object> purchaseData = new HashMap<String, Object>();
								purchaseData.put("purchaseOrder",
										PAYMENT_DATA
												.getQueryParameter("purchaseOrder"));
								purchaseData.put("amount",
										PAYMENT_DATA.getQueryParameter("amount"));
								purchaseData
										.put("authorizationCode",
												PAYMENT_DATA
														.getQueryParameter("authorizationCode"));
								purchaseData
										.put("transactionDate",
												PAYMENT_DATA
														.getQueryParameter("transactionDate"));
								purchaseData
										.put("amountQuotasNumber",
												PAYMENT_DATA
														.getQueryParameter("amountQuotasNumber"));
								purchaseData
										.put("cardEndNumber",
												PAYMENT_DATA
														.getQueryParameter("cardEndNumber"));
								purchaseData.put("paymentType",
										PAYMENT_DATA.getQueryParameter("paymentType"));
								purchaseData
										.put("transbankPaymentType",
												PAYMENT_DATA
														.getQueryParameter("transbankPaymentType"));
								purchaseData
										.put("transbankPaymentDescription",
												PAYMENT_DATA
														.getQueryParameter("transbankPaymentDescription"));
								purchaseData
										.put("quotasType",
												PAYMENT_DATA.getQueryParameter("quotasType"));
								purchaseData
										.put("quotasTypeNumber",
												PAYMENT_DATA
														.getQueryParameter("quotasTypeNumber"));
								purchaseData
										.put("billNumber",
												PAYMENT_DATA
														.getQueryParameter("billNumber"));

								// The map reaches HomeActivity through a static field rather than
								// the intent, so it has to be set before the startActivity call
								// below.
								HomeActivity.parametersRenegotiate = purchaseData; // Parametros para renegociacion

							}

						} else {
							HomeActivity.intentFromWeb = false;
						}

						// With a nudgeId extra, the nudge and category extras are forwarded and
						// CLEAR_TOP is set only when nudgeId is non-empty. An empty or null
						// nudgeId starts Home with no extras or flags. Without the extra,
						// CLEAR_TOP plus SINGLE_TOP reuse an existing Home instance.
						if (getIntent().hasExtra("nudgeId")) {
							String nudgeId = getIntent().getStringExtra(
									"nudgeId");
							String notificationId = getIntent()
									.getStringExtra("notificationId");
							if (nudgeId != null && !nudgeId.isEmpty()) {
								String nudgeTitle = getIntent().getStringExtra(
										"nudgeTitle");

								i.putExtra("categoryId", getIntent()
										.getStringExtra("categoryId"));
								i.putExtra("notificationId", notificationId);
								i.putExtra("nudgeId", nudgeId);
								i.putExtra("nudgeTitle", nudgeTitle);

								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							}
						} else {
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						}
						startActivity(i);
						finish();
					} else {
						if (isFirstTime) {
							startActivity(new Intent(SplashScreen.this,
									WelcomeActivity.class));
						} else {
							startActivity(new Intent(SplashScreen.this,
									PublicInfoActivity.class));
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Runs after every path, so the splash is finished even when the sleep is
					// interrupted or the user is not logged in.
					finish();
				}
			}
		};
		splashTread.start();
	}
}
