/*
 * Drives the home screen's privacy-policy flow under Robolectric, with backend answers recorded
 * per test through BackendRule. One test accepts the prompt shown on the dashboard. One test loses
 * a rejection and has PolicyTask resend it. One test checks that the status is fetched on
 * returning to the foreground and that the badge count is written on leaving. Each test writes the
 * session into shared preferences before building HomeActivity, because the activity reads the
 * role, user and policy state from there when it is created. Answers are recorded before the
 * action that sends the matching request.
 */
package com.melralor.mooestroaiep.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.testing.BackendRule;
import com.melralor.mooestroaiep.utils.Action;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Signs in a student (roleId "1") whose stored policyStatus is PENDING, so the dashboard opens
     * the PRIVACY_POLICY dialog. The policy HTML links to a placeholder address that the first
     * test expects to open policyFullUrl. commit() writes synchronously, so the values are in
     * place before the activity is built.
     */
    private static HomeActivity studentWithPendingPolicy() {
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", "1").putString("userId", "17654321")
                .putString("policyHtml", "<a href=\"http://policyFullUrl/\">Política</a>").putString("policyStatus", "PENDING")
                .putString("policyFullUrl", "https://www.example/privacidad").putLong("dailyLogin", System.currentTimeMillis())
                .putBoolean("com.melralor.app-updated-sync-login", false).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Running the posted main-looper work attaches the prompt fragment before callers look it
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void pendingPolicyIsPromptedOnTheDashboardAndAcceptingSavesIt() throws Exception {
        // The recorded save carries this userId and the ACCEPTED status, so the final wait can
        // only succeed if the accept button sent those parameters.
        backend.record("policySaveStatusClient", "{\"params\": {\"userId\": \"17654321\", \"status\": \"ACCEPTED\"},"
                + " \"response\": {\"response\": {\"status\": \"OK\"}}}");
        HomeActivity home = studentWithPendingPolicy();
        DialogFragment prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY");
        assertNotNull(prompt);

        WebView policy = prompt.getView().findViewById(R.id.webview);
        // Calling the WebView client directly stands for a tap on the policy link; the placeholder
        // URL must open the full-policy dialog, which then loads policyFullUrl.
        shadowOf(policy).getWebViewClient().shouldOverrideUrlLoading(policy, "http://policyFullUrl/");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment full = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("FULL_PRIVACY_POLICY");
        WebView fullPage = full.getView().findViewById(R.id.webview);
        assertEquals("https://www.example/privacidad", shadowOf(fullPage).getLastLoadedUrl());
        // Dismissing the full page leaves the first prompt on screen so its accept button can be
        // pressed.
        full.dismiss();

        prompt.getView().findViewById(R.id.accept_button).performClick();
        // The save is asynchronous, so the test waits for policyStatus to become ACCEPTED instead
        // of checking it at once.
        BackendRule.await(() -> "ACCEPTED".equals(BackendRule.prefs().getString("policyStatus", null)));
    }

    @Test
    public void answerLostOnTheDashboardIsResentByTheBackgroundSync() throws Exception {
        HomeActivity home = studentWithPendingPolicy();
        DialogFragment prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY");
        // No save answer is recorded yet, so the reject request does not succeed, and the answer
        // is expected to be kept under PRIVACY_POLICY_ERROR.
        prompt.getView().findViewById(R.id.reject_button).performClick();
        SharedPreferences prefs = BackendRule.prefs();
        BackendRule.await(() -> "REJECTED".equals(prefs.getString("PRIVACY_POLICY_ERROR", null)));

        // The backend now reports PENDING and accepts a REJECTED save.
        backend.record("userPreferencesClient", "{\"response\": {\"response\": {\"status\": \"OK\", \"policyStatus\": \"PENDING\"}}}");
        backend.record("policySaveStatusClient", "{\"params\": {\"status\": \"REJECTED\"}, \"response\": {\"response\": {\"status\": \"OK\"}}}");
        // Resetting the local status to PENDING means only a resent answer can turn it into
        // REJECTED.
        prefs.edit().putString("policyStatus", "PENDING").commit();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", "17654321");
        // Runs the status check directly, without the dashboard; with the server at PENDING and a
        // kept REJECTED answer, the task must send that answer again.
        new PolicyTask(RuntimeEnvironment.getApplication()).executeTask(Action.GET_PRIVACY_POLICY_STATUS, "userPreferencesClient", params);
        BackendRule.await(() -> "REJECTED".equals(prefs.getString("policyStatus", null)));
    }

    @Test
    public void statusIsFetchedWhenTheAppComesBackAndTheBadgeSetWhenItLeaves() throws Exception {
        // Android creates lifecycle-process's provider as the process starts; Robolectric only when it is asked for
        // (the launcher asks for all; FileProvider's cache of paths would outlive this test's folders)
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.melralor.mooestroaiep.lifecycle-process").close();
        // The local status is ACCEPTED while the answer recorded later says REJECTED, so the final
        // wait proves that a fetch happened.
        SharedPreferences prefs = BackendRule.prefs();
        prefs.edit().putBoolean("login", true).putString("roleId", "1").putString("userId", "17654321")
                .putString("policyStatus", "ACCEPTED").putLong("dailyLogin", System.currentTimeMillis())
                .putBoolean("com.melralor.app-updated-sync-login", false).commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Recorded after setup, so the answer is there for the request made when the activity
        // comes back.
        backend.record("userPreferencesClient", "{\"params\": {\"userId\": \"17654321\"},"
                + " \"response\": {\"response\": {\"status\": \"OK\", \"policyStatus\": \"REJECTED\"}}}");

        // Stopping the activity sends the app to the background; advancing one second of looper
        // time lets delayed posted work run, including the badge write.
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The stored badge must equal the unread-notification count; the -1 default makes a
        // missing key fail.
        assertEquals(NotificationCoreModel.getInstance().getcountUnreadNotifications(), prefs.getInt("APP_BADGE_COUNT", -1));
        // Coming back to the foreground should fetch the status, which turns the local value into
        // REJECTED.
        home.start().resume();
        BackendRule.await(() -> "REJECTED".equals(prefs.getString("policyStatus", null)));
    }
}
