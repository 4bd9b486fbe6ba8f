/*
 * Checks how HomeActivity picks its dashboard from the role stored at login, how the multiprofile
 * chooser logs in, how a refused daily re-login logs out, and where dashboard tiles lead. home
 * seeds preferences for a signed-in user with the given roleId and launches the activity. shown
 * reads the fragment in the main container, and tap clicks a tile, drains the main looper and
 * returns the next started intent. Tests assert on that intent's component, on preferences written
 * by the login code and on the registered broadcast receivers.
 */
package com.melralor.mooestroaiep.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ChatWebActivity;
import com.melralor.mooestroaiep.app.SplashScreen;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.news.NewsActivity;
import com.melralor.mooestroaiep.notification.NotificationReceiver;
import com.melralor.mooestroaiep.offercourse.OfferCourseActivity;
import com.melralor.mooestroaiep.publicinfo.PublicInfoActivity;
import com.melralor.mooestroaiep.settings.SettingsActivity;
import com.melralor.mooestroaiep.testing.BackendRule;
import com.melralor.mooestroaiep.utils.WebviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private static HomeActivity home(String roleId) {
        // dailyLogin is set to now, unlike the re-login test below, which leaves it out and
        // records the light login call instead.
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", roleId)
                .putString("userId", "17654321").putString("userNC", "anarojas").putString("name", "Ana")
                .putBoolean("com.melralor.app-updated-sync-login", false).putLong("dailyLogin", System.currentTimeMillis())
                .commit();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs pending main-thread work so the dashboard is already in the container when callers
        // look.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static Intent tap(Activity activity, int tile) {
        activity.findViewById(tile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the next queued started intent, which is null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dashboardFollowsTheRoleStoredAtLogin() {
        // Role 1 maps to the student dashboard, 2 to professor, 3 to alumni, and an empty role to
        // the profile chooser.
        assertTrue(shown(home("1")) instanceof DashboardStudentFragment);
        assertTrue(shown(home("2")) instanceof DashboardProfessorFragment);
        assertTrue(shown(home("3")) instanceof DashboardAlumniFragment);
        assertTrue(shown(home("")) instanceof LoginMultiprofileFragment);
    }

    @Test
    public void multiprofileButtonsLogInAsTheRoleTheyShow() throws Exception {
        // Two recordings in one array, told apart by the profile param, so the student button must
        // get T-S and the alumni button T-A.
        backend.record("authLoginMultiprofileClient", "[{\"params\": {\"username\": \"anarojas\", \"profile\": \"student\"},"
                + " \"response\": {\"loginMultiprofileResponse\": {\"status\": \"OK\", \"userToken\": \"T-S\"}}},"
                + " {\"params\": {\"username\": \"anarojas\", \"profile\": \"alumni\"},"
                + " \"response\": {\"loginMultiprofileResponse\": {\"status\": \"OK\", \"userToken\": \"T-A\"}}}]");
        HomeActivity chooser = home("");
        chooser.findViewById(R.id.multiprofile_student_btn).performClick();
        BackendRule.await(() -> "T-S".equals(BackendRule.prefs().getString("userToken", null)));
        // Logging in as student stores roleId 1 and profile student, then restarts HomeActivity to
        // load that dashboard.
        assertEquals("1", BackendRule.prefs().getString("roleId", null));
        assertEquals("student", BackendRule.prefs().getString("profile", null));
        assertEquals(HomeActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        // home rewrites roleId to empty, so the second click starts again from the chooser.
        chooser = home("");
        chooser.findViewById(R.id.multiprofile_alumni_btn).performClick();
        BackendRule.await(() -> "T-A".equals(BackendRule.prefs().getString("userToken", null)));
        // Alumni maps to roleId 3.
        assertEquals("3", BackendRule.prefs().getString("roleId", null));
        assertEquals("alumni", BackendRule.prefs().getString("profile", null));
    }

    @Test
    public void dailyReloginRefusedLogsOutToThePublicDashboard() throws Exception {
        // A NOK status refuses the re-login.
        backend.record("authLoginLightClientV7", "{\"response\": {\"loginResponse\": {\"status\": \"NOK\"}}}");
        // Unlike home, no dailyLogin timestamp is stored, while a saved username and password are.
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", "3").putString("userId", "17654321")
                .putString("username", "ana").putString("password", "old").commit();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Default true, so the wait ends only once login is written false.
        BackendRule.await(() -> !BackendRule.prefs().getBoolean("login", true));
        // Logging out replaces the user id with public and sets the daily alert flag before
        // opening the public info screen.
        assertEquals("public", BackendRule.prefs().getString("userId", null));
        assertTrue(BackendRule.prefs().getBoolean("showAlertDaily", false));
        assertEquals(PublicInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentTilesOpenTheirScreensAndLogoutReturnsToTheSplash() {
        // chatBotShow SI is what makes the chat tile visible, checked below.
        BackendRule.prefs().edit().putString("chatBotShow", "SI").commit();
        HomeActivity activity = home("1");
        assertEquals(NewsActivity.class.getName(), tap(activity, R.id.dash_news_btn).getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dash_chat_btn).getVisibility());
        assertEquals(ChatWebActivity.class.getName(), tap(activity, R.id.dash_chat_btn).getComponent().getClassName());

        Intent settings = tap(activity, R.id.dash_adjustments_btn);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Result code 100 from settings sends the app back to the splash screen and finishes home.
        shadowOf(activity).receiveResult(settings, 100, null);
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void studentDashboardRebuiltFromTheBackStackKeepsOneReceiver() {
        HomeActivity activity = home("1");
        // Change profile puts the chooser on the back stack over the student dashboard.
        activity.findViewById(R.id.change_profile_btn).performClick();
        assertTrue(shown(activity) instanceof LoginMultiprofileFragment);
        assertTrue(activity.getSupportFragmentManager().popBackStackImmediate());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof DashboardStudentFragment);
        // Popping rebuilds the dashboard, yet exactly one NotificationReceiver must remain
        // registered, so the rebuilt dashboard does not add a second.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof NotificationReceiver).count());
    }

    @Test
    public void alumniTilesOpenTheirScreens() {
        // The RadioAIEP preference supplies the URL that the radio tile passes on as a Uri extra.
        BackendRule.prefs().edit().putString("RadioAIEP", "https://radio.example/").commit();
        HomeActivity activity = home("3");
        Intent offers = tap(activity, R.id.dash_offers_btn);
        assertEquals(OfferCourseActivity.class.getName(), offers.getComponent().getClassName());
        HashMap<?, ?> content = (HashMap<?, ?>) offers.getSerializableExtra("com.melralor.mooestroaiep.content");
        // Offers open with the DASH type inside the content map.
        assertEquals(EventConstants.TYPE.DASH, content.get("com.melralor.mooestroaiep.type"));

        Intent radio = tap(activity, R.id.dash_radio_btn);
        assertEquals(WebviewActivity.class.getName(), radio.getComponent().getClassName());
        assertEquals(Uri.parse("https://radio.example/"), radio.getParcelableExtra("URL"));
    }
}
