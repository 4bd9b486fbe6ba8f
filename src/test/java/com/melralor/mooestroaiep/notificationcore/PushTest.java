/*
 * Drives the push messaging service directly. A new token must reach the registration calls and be
 * stored in preferences. An incoming data message must sync notifications and then either post a
 * system notification or, while an app screen is visible, send a local broadcast offering the
 * nudge instead. Setup clears the shared notification model, writes a logged-in student into
 * preferences and creates the service once per test.
 */
package com.melralor.mooestroaiep.notificationcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.SplashScreen;
import com.melralor.mooestroaiep.notification.NotificationTest;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private FCMMessagingService service;

    @Before
    public void logIn() throws Exception {
        // The model is a singleton, so unread counts from earlier tests would otherwise leak into
        // these assertions.
        NotificationCoreModel.getInstance().removeModel();
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("userNC", "nc1")
                .putBoolean("com.melralor.app-updated-sync-categories", false).commit();
        // RegisterUser keeps the Application it first saw; the app has one per process, the tests one per test.
        Field context = RegisterUser.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // The service is created after the context field is reset, so its setup sees this test's
        // Application.
        service = Robolectric.setupService(FCMMessagingService.class);
    }

    @Test
    public void aNewTokenIsRegisteredThroughZubron() throws Exception {
        backend.record("register", "{\"params\":{\"registrationId\":\"tok-1\",\"enable\":true},\"response\":{\"status\":\"OK\"}}");
        backend.record("utilRegisterUser", "{\"params\":{\"username\":\"nc1\"},\"response\":{\"melralorStatus\":{\"status\":\"success\"}}}");
        // Registration finishes off the calling thread, so the test waits on the IS_REGISTER
        // preference before checking that the token was saved under registerId.
        service.onNewToken("tok-1");
        BackendRule.await(() -> BackendRule.prefs().getBoolean(NotificationCoreConstants.IS_REGISTER, false));
        assertEquals("tok-1", BackendRule.prefs().getString("registerId", ""));
    }

    @Test
    public void aPushSyncsThenNotifiesOrOffersTheNudgeOnScreen() throws Exception {
        backend.record("notificationSyncCategories", NotificationTest.SYNC);
        // The bundle carries a title and body for display, plus the nudge, category and
        // notification ids that the tap intent and the broadcast must carry.
        Bundle data = new Bundle();
        data.putString("title", "Sigue a AIEP");
        data.putString("body", "Redes");
        data.putString("nudgeId", "camp1");
        data.putString("categoryId", "nud");
        data.putString("notificationId", "d1");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // isVisible is a static flag; false selects the background path that posts to the
        // notification manager.
        ActivityMelralor.isVisible = false;
        service.onMessageReceived(new RemoteMessage(data));
        BackendRule.await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        // The push triggers a sync that loads the recorded SYNC answer, leaving one unread item in
        // category nud.
        assertEquals(1, NotificationCoreModel.getInstance().countUnread("nud", null));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sigue a AIEP", shadowOf(notification).getContentTitle());
        // The pending intent must target the splash screen and carry both the push flag and the
        // notification id.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra(Constants.UPDATE_NOTIFICATION_FROM_PUSH, false));
        assertEquals("d1", opens.getStringExtra("notificationId"));

        List<Intent> offered = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                offered.add(intent);
            }
        }, new IntentFilter("MELRALOR_NOTIFICATION"));
        // With a screen visible, the same message must go out as a MELRALOR_NOTIFICATION broadcast
        // instead of a system notification.
        ActivityMelralor.isVisible = true;
        try {
            service.onMessageReceived(new RemoteMessage(data));
            BackendRule.await(() -> offered.size() == 1);
        } finally {
            // The reset sits in finally because the static flag would otherwise stay true for
            // later tests if the wait failed.
            ActivityMelralor.isVisible = false;
        }
        assertEquals("camp1", offered.get(0).getStringExtra("nudgeId"));
        // The count is still one because the push on the visible path posted no new notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
