/*
 * Checks where SplashScreen sends each launch. A first launch goes to WelcomeActivity. Once
 * firstTime is false, a logged-out launch goes to PublicInfoActivity. A logged-in launch from a
 * link goes to HomeActivity. A payment-return link also fills HomeActivity's static intentFromWeb
 * flag and parametersRenegotiate map from its query. routeOf builds the splash and polls the
 * application for the next started intent.
 */
package com.melralor.mooestroaiep.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.publicinfo.PublicInfoActivity;
import com.melralor.mooestroaiep.publicinfo.WelcomeActivity;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /** Launches the splash with the intent and returns the screen it starts once its second has passed. */
    private static String routeOf(Intent launch) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found intent back out.
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent from the application's shadow, and the wait ends
        // on the first non-null one.
        BackendRule.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void loggedOutLaunchShowsTheWelcomeWizardFirstThenThePublicDashboard() {
        // No firstTime flag is stored yet, so the default sends the launch to the welcome wizard.
        assertEquals(WelcomeActivity.class.getName(), routeOf(new Intent(Intent.ACTION_MAIN)));

        BackendRule.prefs().edit().putBoolean("firstTime", false).commit();
        assertEquals(PublicInfoActivity.class.getName(), routeOf(new Intent(Intent.ACTION_MAIN)));
    }

    @Test
    public void paymentReturnLinkReachesTheDashboardWithItsParameters() {
        Uri link = Uri.parse("https://pagos.aiep.example/app/retorno?purchaseOrder=OC-88&amount=45000"
                + "&authorizationCode=A1&billNumber=B-77");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving a browsable VIEW intent for the payment URL must find SplashScreen as its
        // first handler.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(SplashScreen.class.getName(), handlers.get(0).activityInfo.name);

        // A stored login with role 1 makes links reach the dashboard.
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", "1").commit();
        assertEquals(HomeActivity.class.getName(), routeOf(view));
        // The query values land in HomeActivity's static map, so billNumber gives "B-77" and
        // amount gives "45000".
        assertTrue(HomeActivity.intentFromWeb);
        assertEquals("B-77", HomeActivity.parametersRenegotiate.get("billNumber"));
        assertEquals("45000", HomeActivity.parametersRenegotiate.get("amount"));

        // A custom-scheme link with host melralor sets the static intentFromWeb flag back to
        // false, so these assertions depend on running after the payment link.
        assertEquals(HomeActivity.class.getName(), routeOf(new Intent(Intent.ACTION_VIEW, Uri.parse("melralor://melralor/home"))));
        assertFalse(HomeActivity.intentFromWeb);
        // A link without a host opens the dashboard as a plain start.
        assertEquals(HomeActivity.class.getName(), routeOf(new Intent(Intent.ACTION_VIEW, Uri.parse("melralor:/home"))));
    }
}
