/*
 * Checks how starting the settings screen fetches the scholarship status and stores its flags in
 * shared preferences. An OK reply sets the interview and amount flags and a refresh interval. A
 * NOK reply leaves the stored flag alone while the next check is not yet due. Once that check time
 * is reset to zero, the NOK reply clears the flag and shows its message as a toast.
 */
package com.melralor.mooestroaiep.scholarship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.melralor.mooestroaiep.settings.SettingsActivity;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScholarshipStatusTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void logIn() {
        // Each run starts from a logged-in student session kept in the preferences that
        // BackendRule.prefs returns.
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("roleId", "1")
                .putString("userId", "u1").putString("userNC", "nc1").putBoolean("com.melralor.app-updated-sync-categories", false)
                .putLong("dateSyncNotifications", System.currentTimeMillis()).commit();
    }

    @Test
    public void backgroundStatusShowsTheCaeButtonsAndSetsTheNextCheck() throws Exception {
        backend.record("scholarshipGetStatusClientV4", "{\"params\":{\"userId\":\"u1\",\"roleId\":\"student\"},"
                + "\"response\":{\"scholarshipResponse\":{\"status\":\"OK\",\"visibilityInterview\":true,"
                + "\"visibilityCAEAmount\":true,\"secondsToRefresh\":\"600\"}}}");
        Robolectric.buildActivity(SettingsActivity.class).setup();
        SharedPreferences prefs = BackendRule.prefs();
        // The status call finishes asynchronously, so the test waits for showCAEAmmount to turn
        // true before reading the other stored values.
        BackendRule.await(() -> prefs.getBoolean("showCAEAmmount", false));
        assertTrue(prefs.getBoolean("showPreInteriew", false));
        // The reply gives 600 as a string of seconds, and it is stored as 600 × 1000 = 600000
        // milliseconds.
        assertEquals(600000L, prefs.getLong("secondsToGetStatusCAE", 0));

        backend.record("scholarshipGetStatusClientV4", "{\"response\":{\"scholarshipResponse\":{\"status\":\"NOK\",\"message\":\"Sin datos CAE\"}}}");
        Robolectric.buildActivity(SettingsActivity.class).setup();
        // The NOK reply was recorded just before this second start, yet the flag stays true,
        // because no new check was due.
        assertTrue(prefs.getBoolean("showCAEAmmount", false));

        // Zeroing the stored check time makes a check due, so the third start requests the status
        // again and gets the NOK reply.
        prefs.edit().putLong("timeToGetStatusCAE", 0).commit();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        BackendRule.await(() -> "Sin datos CAE".equals(ShadowToast.getTextOfLatestToast()));
        // The default here is true, so the assertion passes only if false was actually stored.
        assertFalse(prefs.getBoolean("showCAEAmmount", true));
    }
}
