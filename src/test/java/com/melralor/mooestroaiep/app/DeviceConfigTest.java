/*
 * Opening the public dashboard triggers deviceConfigClientV4. Its reply is stored in preferences:
 * the refresh and sync intervals in milliseconds, and the portal and chatbot URLs under their own
 * keys. An update that is both available and mandatory raises a non-cancelable alert with no
 * negative button. Its positive button opens the store page for the app's package.
 */
package com.melralor.mooestroaiep.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.melralor.mooestroaiep.publicinfo.PublicInfoActivity;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void deviceConfigStoresIntervalsAndUrlsAndForcesAMandatoryUpdate() throws Exception {
        backend.record("deviceConfigClientV4", "{\"response\": {\"deviceConfigResponse\": {\"status\": \"OK\","
                + " \"secondsToRefreshList\": \"60\", \"secondsToSyncNotifications\": \"120\","
                + " \"urls\": {\"portal\": \"https://portal.example/\", \"chatboturl\": \"https://chat.example/bot\"},"
                + " \"hasUpdate\": \"true\", \"updateMandatory\": \"true\", \"message\": \"Hay una nueva versión\","
                + " \"btnYes\": \"Actualizar\"}}}");
        // Building the activity is what sends the recorded config request.
        PublicInfoActivity activity = Robolectric.buildActivity(PublicInfoActivity.class).setup().get();

        SharedPreferences prefs = BackendRule.prefs();
        // The wait ends once forceUpdateApp is true; only then are the other stored values read.
        BackendRule.await(() -> prefs.getBoolean("forceUpdateApp", false));
        // Seconds arrive as strings and are stored as longs in milliseconds: "60" gives 60000 and
        // "120" gives 120000.
        assertEquals(60000L, prefs.getLong("secondsToRefreshList", 0));
        assertEquals(120000L, prefs.getLong("secondsToSyncNotifications", 0));
        // urls.portal is stored under "portal", while urls.chatboturl is stored under
        // "chatBotURL", with different casing.
        assertEquals("https://portal.example/", prefs.getString("portal", null));
        assertEquals("https://chat.example/bot", prefs.getString("chatBotURL", null));

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(update);
        assertEquals("Hay una nueva versión", shadowOf(update).getMessage().toString());
        // A mandatory update cannot be dismissed: the alert is not cancelable and its negative
        // button is not shown.
        assertFalse(shadowOf(update).isCancelable());
        assertFalse(update.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
