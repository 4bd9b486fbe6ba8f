/*
 * Follows a student whose login reply carries blockStatus YES, from the login task to the
 * dashboard. First LoginTask runs against recorded login and block-service replies. The test
 * checks that the blocked feature names reach BlockFeatureModel and that HomeActivity is started
 * next. It then builds HomeActivity itself and checks the overdue-payment dialog, the paymentDue
 * flag and the badges on each tile. Last, it taps a blocked tile: no screen opens, and the
 * blocked-option dialog's accept button opens the portal URL from the login reply.
 */
package com.melralor.mooestroaiep.bloque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.bloque.model.BlockFeatureModel;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.publicinfo.LoginConstants;
import com.melralor.mooestroaiep.publicinfo.LoginTask;
import com.melralor.mooestroaiep.publicinfo.PublicInfoActivity;
import com.melralor.mooestroaiep.testing.BackendRule;
import com.melralor.mooestroaiep.utils.Action;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** A student with overdue payments: login answers blockStatus YES, the blocked features come from bloqueMashup. */
@RunWith(RobolectricTestRunner.class)
public class BlockTaskTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void blockedStudentGetsThePaymentDialogAndBlockedTiles() throws Exception {
        backend.record(LoginConstants.AUTH_LOGIN_CLIENT, "{\"response\": {\"loginResponse\": {\"status\": \"OK\","
                + " \"userId\": \"16111222\", \"roleId\": \"1\", \"profile\": \"student\", \"blockStatus\": \"YES\","
                + " \"aiepPortalURL\": \"https://portal.example/pagos\", \"policyStatus\": \"ACCEPTED\"}}}");
        // blockedAppList has one entry whose blocked array names grades and certificate. The two
        // messages are the texts later checked in the overdue dialog and the blocked-option
        // dialog.
        backend.record("bloqueMashup", "{\"response\": {\"bloqueServiceResponse\": {\"status\": \"OK\","
                + " \"messages\": {\"general_blocked_msg\": \"Tienes pagos pendientes.\", \"blocked_option_msg\": \"Opción bloqueada.\"},"
                + " \"blockedAppList\": [{\"blocked\": [{\"grades\": \"1\"}, {\"certificate\": \"1\"}]}]}}}");
        PublicInfoActivity login = Robolectric.buildActivity(PublicInfoActivity.class).setup().get();
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", "luis");
        params.put("password", "x");
        // The test waits on the login flag in prefs rather than on the task, since the replies are
        // delivered asynchronously.
        new LoginTask(login, true).executeTask(Action.LOGIN, LoginConstants.AUTH_LOGIN_CLIENT, params);
        BackendRule.await(() -> BackendRule.prefs().getBoolean("login", false));
        // The blocked features keep the order of the reply's array: grades, then certificate.
        assertEquals("[grades, certificate]", BlockFeatureModel.getInstance().getBlockMainVO("block").getBlockedFeatures().toString());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // These values are written before HomeActivity is built, so they are in place when it
        // starts.
        BackendRule.prefs().edit().putLong("dailyLogin", System.currentTimeMillis())
                .putBoolean("com.melralor.app-updated-sync-login", false).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the work queued on the main looper, so anything shown during start-up exists before
        // the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog overdue = ShadowDialog.getLatestDialog();
        assertEquals("Tienes pagos pendientes.",
                ((TextView) overdue.findViewById(R.id.block_payment_overdue_text)).getText().toString());
        assertTrue(BackendRule.prefs().getBoolean("paymentDue", false));
        // Grades is in the blocked list and gets a badge. News is not in the list, so its badge
        // stays GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.dash_block_badge_grades).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.dash_block_badge_news).getVisibility());

        home.findViewById(R.id.dash_grades_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a blocked tile shows a dialog instead of starting a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog blocked = ShadowDialog.getLatestDialog();
        assertEquals("Opción bloqueada.", ((TextView) blocked.findViewById(R.id.block_feature_text)).getText().toString());
        blocked.findViewById(R.id.block_feature_accept_button).performClick();
        // Accepting opens the payment portal URL from the login reply as the intent's data.
        assertEquals("https://portal.example/pagos", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
