/*
 * Robolectric tests for Office 365 mail sign-in and session upkeep, run against the test server
 * set up by Office365TestBase. The first test goes from the dashboard's e-mail tile, through the
 * backend's single-sign-on answer and the authorize web view, to a stored session and the mail
 * screen's next start. The second test expires that session, checks the dashboard's offline state,
 * token refresh and unread badge, then rejects a refresh token. Both tests share the
 * AuthenticationManager singleton, which the base class resets before each test, and they wait on
 * background work through pump.
 */
package com.melralor.mooestroaiep.office365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Office365SignInTest extends Office365TestBase {

    /**
     * Kept as a field because the pump lambdas assign it, which a local variable used in a lambda
     * would not allow; it holds the last intent captured there.
     */
    private Intent started;

    @Test
    public void signsInFromTheEmailTile() throws Exception {
        // Same URL that authorizeRedirect requests, built on the test server's base URL; the web
        // view's last loaded URL must equal this exact string.
        String authorize = backend.server().baseUrl()
                + "/common/oauth2/v2.0/authorize?client_id=x&response_type=code&redirect_uri=urn:ietf:wg:oauth:2.0:oob";
        // Two recorded answers: the first carries params for userNC 1, ana and password pw, the
        // second carries no params and answers NOK with a message; with password "otra" the test
        // expects that message as a toast.
        backend.record("emailSSOGetURLClientV43", "[{\"params\":{\"userNC\":\"1\",\"username\":\"ana\",\"password\":\"pw\"},"
                + "\"response\":{\"emailSSOResponse\":{\"status\":\"OK\",\"url\":\"" + authorize + "\"}}},"
                + "{\"response\":{\"emailSSOResponse\":{\"status\":\"NOK\",\"message\":\"Tu cuenta no tiene correo.\"}}}]");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // the backend refuses this user: its message is shown
        BackendRule.prefs().edit().putString("password", "otra").commit();
        home.findViewById(R.id.dash_email365_btn).performClick();
        pump(() -> ShadowToast.showedToast("Tu cuenta no tiene correo."));

        BackendRule.prefs().edit().putString("password", "pw").commit();
        home.findViewById(R.id.dash_email365_btn).performClick();
        // The assignment inside the condition leaves the started intent in the field once pump
        // returns.
        pump(() -> (started = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(EmailActivity.class.getName(), started.getComponent().getClassName());
        EmailActivity mail = Robolectric.buildActivity(EmailActivity.class, started).setup().get();
        WebView web = mail.findViewById(R.id.detail_webview_token_email);
        assertEquals(authorize, shadowOf(web).getLastLoadedUrl());

        // the sign-in page sends the web view to the redirect with the code as its last parameter
        String redirect = authorizeRedirect();
        // The match requires the code to be the only and last query parameter; the redirect itself
        // is the failure message.
        assertTrue(redirect, redirect.matches("urn:ietf:wg:oauth:2\\.0:oob\\?code=[^&]+"));
        // The sign-in page is never rendered here, so the redirect reaches the web view's client
        // by calling its override hook by hand.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        pump(() -> AuthenticationManager.getInstance().hasValidSession());
        pump(() -> (started = shadowOf(mail).getNextStartedActivity()) != null);
        // The mail screen's next start must carry KEY back and clear the stack above its target.
        assertEquals(KEY, started.getStringExtra("com.melralor.mooestroaiep.key"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void refreshesAnExpiredSessionAndTheBadgeFollowsTheInbox() throws Exception {
        // One inbox folder and one unread message in it, so the badge later shows "1".
        office("folders.json", "[{\"id\":\"f-in\",\"displayName\":\"Bandeja de entrada\",\"wellKnownName\":\"inbox\"}]");
        office("messages.json", "[" + message("m1", "f-in", "Notas", "2024-03-02T10:00:00Z", false, "") + "]");
        signIn();
        EmailActivity mail = openMail();
        // The adapter is static, so it is read without holding the fragment.
        pump(() -> EmailListFragment.mAdapter.getCount() == 1);
        mail.finish();

        // an expired access token: the dashboard shows the mail as offline and refreshes the token
        String expired = AuthenticationManager.getInstance().getAccessToken();
        // The whole text is replaced by the first refresh token, e.g.
        // ..."refreshTokens":["rt-9"]... gives rt-9; with no match replaceAll returns the text
        // unchanged.
        String refresh = kept("sessions.json").replaceAll(".*\"refreshTokens\":\\[\"([^\"]+)\".*", "$1");
        // Same tokens with an expiry one second in the past, so the next dashboard sees an expired
        // session.
        AuthenticationManager.getInstance().setAccessToken(expired, refresh, System.currentTimeMillis() - 1000);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView badge = home.get().findViewById(R.id.dash_badge_email);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.dash_email_offline).getVisibility());
        assertEquals(View.INVISIBLE, badge.getVisibility());
        pump(() -> AuthenticationManager.getInstance().hasValidSession());
        assertNotEquals(expired, AuthenticationManager.getInstance().getAccessToken());

        // The badge is checked after a pause and resume, once the refreshed session is valid.
        home.pause().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // reading the unread message empties the badge
        mail = openMail();
        pump(() -> EmailListFragment.mAdapter.getCount() == 1);
        ((ListView) mail.findViewById(R.id.email365_list)).performItemClick(null, 0, 0);
        // Waits until the server's messages record shows the message as read, i.e. the item click
        // reached the server.
        pump(() -> kept("messages.json").contains("\"isRead\":true"));
        home.pause().resume();
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // a refresh token the sign-in service rejects ends the session
        AuthenticationManager.getInstance().setAccessToken("at-old", "rt-unknown", System.currentTimeMillis() - 1000);
        AuthenticationManager.getInstance().refreshToken();
        pump(() -> AuthenticationManager.getInstance().getAccessToken() == null);
    }

}
