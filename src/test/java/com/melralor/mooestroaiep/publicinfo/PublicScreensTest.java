/*
 * Covers the screens shown before sign-in: the two-step welcome wizard, the login form's local
 * checks and its server answers, the how-to-login help, and password recovery by RUT. click runs
 * the main looper after each tap so posted UI work has finished before the next assertion.
 * lastAlert reads the message of the newest AlertDialog. Local checks show an alert and send no
 * request, while server results arrive as toasts, new views or started activities, which the tests
 * wait for.
 */
package com.melralor.mooestroaiep.publicinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.dynamicpass.DynamicPassActivity;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicScreensTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void welcomeWizardLeadsToThePublicDashboardAndIsNotShownAgain() {
        // Two next taps go through both welcome pages and start PublicInfoActivity.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome, R.id.welcome1_next);
        click(welcome, R.id.welcome2_next);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PublicInfoActivity.class.getName(), next.getComponent().getClassName());
        // firstTime is stored as false so the wizard is not shown on the next launch.
        assertFalse(BackendRule.prefs().getBoolean("firstTime", true));
    }

    @Test
    public void loginRefusesEmptyFieldsAndTheUntickedBoxThenShowsTheAnswer() throws Exception {
        // The login record is a list. The entry matching username "nuevo" answers FTL with a
        // dynamic-pass session, and the entry without params answers the other usernames with NOK
        // and its message.
        backend.record(LoginConstants.AUTH_LOGIN_CLIENT, "[{\"params\": {\"username\": \"nuevo\"}, \"response\": {\"loginResponse\":"
                + " {\"status\": \"FTL\", \"userId\": \"18999000\", \"dynamiPassInfo\": {\"detail\": {\"sessionId\": \"DP-1\"}}}}},"
                + " {\"response\": {\"loginResponse\": {\"status\": \"NOK\", \"message\": \"Usuario o contraseña incorrectos.\"}}}]");
        Activity activity = Robolectric.buildActivity(PublicInfoActivity.class).setup().get();
        // The login image on the mini dashboard opens the login form.
        click(activity, R.id.minidash_login_img);

        // With both fields empty the form shows the user-and-password alert and sends nothing.
        click(activity, R.id.login_btn);
        assertEquals(activity.getString(R.string.login_alert_user_and_pass), lastAlert());

        ((EditText) activity.findViewById(R.id.username_edit_text)).setText("ana");
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText("mala");
        // With the fields filled but the privacy box unticked, the disclaimer alert blocks the
        // login.
        click(activity, R.id.login_btn);
        assertEquals(activity.getString(R.string.login_disclaimer_alert), lastAlert());

        ((CheckBox) activity.findViewById(R.id.privacytoggle)).setChecked(true);
        // With the box ticked, "ana" matches only the NOK entry, so its message shows as a toast
        // and no session is stored.
        click(activity, R.id.login_btn);
        BackendRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Usuario o contraseña incorrectos.", ShadowToast.getTextOfLatestToast());
        assertFalse(BackendRule.prefs().getBoolean("login", false));

        ((EditText) activity.findViewById(R.id.username_edit_text)).setText("nuevo");
        // "nuevo" gets FTL, which starts DynamicPassActivity with the sessionId from
        // dynamiPassInfo.detail in the dynamicPassData extra and stores the userId.
        click(activity, R.id.login_btn);
        Intent[] next = new Intent[1];
        // The intent is kept inside the lambda because getNextStartedActivity takes it off
        // Robolectric's queue.
        BackendRule.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(DynamicPassActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("DP-1", new JSONObject(next[0].getStringExtra("dynamicPassData")).getString("sessionId"));
        assertEquals("18999000", BackendRule.prefs().getString("userId", null));
    }

    @Test
    public void howToLoginThenResetPasswordByRut() throws Exception {
        backend.record("authLoginHelpV4", "{\"response\": {\"helpResponse\": {\"status\": \"OK\", \"information\": \"Usa tu correo.\"}}}");
        backend.record("recoveryPasswordClient", "{\"params\": {\"rut\": \"17654321-K\"}, \"response\": {\"recoveryPasswordResponse\":"
                + " {\"status\": \"OK\", \"message\": \"Revisa tu correo.\"}}}");
        Activity activity = Robolectric.buildActivity(PublicInfoActivity.class).setup().get();
        click(activity, R.id.minidash_login_img);
        click(activity, R.id.howtologin_btn);
        // The help view appears only after the answer arrives, so the test waits for it to exist.
        BackendRule.await(() -> activity.findViewById(R.id.howtologin_text_view) != null);
        assertEquals("Usa tu correo.", ((TextView) activity.findViewById(R.id.howtologin_text_view)).getText().toString());

        click(activity, R.id.forgot_password_text_view);
        EditText rut = activity.findViewById(R.id.passcode_edit_text);
        // The RUT field formats as it is typed: "17654321k" becomes "17.654.321-K", with a dot
        // every three digits from the right and the upper-cased check digit after a dash. The
        // recovery record expects "17654321-K", so the value sent drops the dots.
        rut.setText("17654321k");
        assertEquals("17.654.321-K", rut.getText().toString());
        click(activity, R.id.passcode_post_button);
        BackendRule.await(() -> activity.findViewById(R.id.informationTextView) != null);
        assertEquals("Revisa tu correo.", ((TextView) activity.findViewById(R.id.informationTextView)).getText().toString());

        // The acknowledge button returns to the login form.
        click(activity, R.id.passcode_post_ack_button);
        assertTrue(activity.findViewById(R.id.login_btn).isShown());
    }
}
