/*
 * A Robolectric test walks the first-login dynamic password flow against recorded backend answers.
 * It requests an SMS key, checks it, saves a new password and email, and then logs in
 * automatically. The click, type and save helpers act on whatever screen the activity shows at
 * that moment. click idles the main looper so that each screen change has happened before the next
 * step. All backend records are set before the activity starts, each naming the params the flow is
 * expected to send.
 */
package com.melralor.mooestroaiep.dynamicpass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** First login (login answer FTL): SMS key, new password, then the automatic login. */
@RunWith(RobolectricTestRunner.class)
public class DynamicPassTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Set once the activity is built and used by every helper, so the helpers work only after that
     * point.
     */
    private Activity activity;

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the new-password screen, sends it and returns the toast it shows. */
    private String save(String pass, String confirmation, String mail) {
        type(R.id.dynamic_pass_save_pass, pass);
        type(R.id.dynamic_pass_save_pass_confirm, confirmation);
        type(R.id.dynamic_pass_save_mail, mail);
        // The same fb button submits both the key screen and the new-password screen.
        click(R.id.dynamic_pass_fb_btn);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void smsKeyThenNewPasswordThenAutomaticLogin() throws Exception {
        // The key request answer sets dynamicPassLength to 6. The test checks this later by having
        // a five-digit key rejected.
        backend.record("dynamicPassRequestKeyClientV43", "{\"params\": {\"cellphone\": \"87654321\", \"areaCode\": \"9\","
                + " \"sessionId\": \"DP-1\"}, \"response\": {\"dynamicPassRequestKeyResponse\": {\"status\": \"OK\", \"dynamicPassLength\": \"6\"}}}");
        backend.record("dynamicPassCheckKeyClientV43", "{\"params\": {\"dynamicKey\": \"123456\"},"
                + " \"response\": {\"dynamicPassCheckKeyResponse\": {\"status\": \"OK\"}}}");
        backend.record("dynamicPassSaveClientV43", "{\"params\": {\"pass\": \"clave2025\", \"email\": \"nuevo@correo.example\"},"
                + " \"response\": {\"dynamicPassSaveResponse\": {\"status\": \"OK\"}}}");
        backend.record("authLoginClientV43", "{\"params\": {\"username\": \"nuevo.alumno\", \"password\": \"clave2025\"},"
                + " \"response\": {\"loginResponse\": {\"status\": \"OK\", \"userId\": \"18999000\", \"roleId\": \"1\", \"profile\": \"student\"}}}");
        // username and userId are stored up front because the automatic login at the end sends
        // nuevo.alumno with the new password.
        BackendRule.prefs().edit().putString("username", "nuevo.alumno").putString("userId", "18999000").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicPassActivity.class);
        // dynamicPassData is a JSON string with the welcome text, the area codes, the student's
        // mobile, the session id and the email suffix that the new-password screen refuses.
        intent.putExtra("dynamicPassData", "{\"welcomeText\": \"Hola Nuevo\", \"areaCodeList\": [{\"areaCode\": \"9\","
                + " \"numberOfDigits\": \"8\"}], \"studentInfo\": {\"mobile\": \"87654321\", \"areaCode\": \"9\"},"
                + " \"sessionId\": \"DP-1\", \"emailSuffixNotAllowed\": \"aiep.example\"}");
        activity = Robolectric.buildActivity(DynamicPassActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hola Nuevo", ((TextView) activity.findViewById(R.id.dynamic_pass_welcome_text)).getText().toString());

        click(R.id.dynamic_pass_fa_btn);
        // The key screen appears after the backend answer, so the test waits for its field to
        // exist.
        BackendRule.await(() -> activity.findViewById(R.id.dynamic_pass_received) != null);
        assertEquals("87654321", ((TextView) activity.findViewById(R.id.dynamic_cellphone)).getText().toString());
        type(R.id.dynamic_pass_received, "12345");
        click(R.id.dynamic_pass_fb_btn);
        // Five digits against a required length of 6 give the max-length message as a toast.
        assertEquals(activity.getString(R.string.dynamic_pass_err_max_length), ShadowToast.getTextOfLatestToast());
        type(R.id.dynamic_pass_received, "123456");
        click(R.id.dynamic_pass_fb_btn);
        BackendRule.await(() -> activity.findViewById(R.id.dynamic_pass_save_pass) != null);

        // Each save below breaks one rule in turn: too short, confirmation differs, no lowercase
        // letter, no digit, a hyphen as a special character, and the refused email suffix.
        assertEquals(activity.getString(R.string.dynamic_pass_err_length), save("abc1", "abc1", "nuevo@correo.example"));
        assertEquals(activity.getString(R.string.dynamic_pass_err_not_equals), save("clave2025", "clave2026", "nuevo@correo.example"));
        assertEquals(activity.getString(R.string.dynamic_pass_err_lower_case), save("CLAVE2025", "CLAVE2025", "nuevo@correo.example"));
        assertEquals(activity.getString(R.string.dynamic_pass_err_one_number), save("clavenueva", "clavenueva", "nuevo@correo.example"));
        assertEquals(activity.getString(R.string.dynamic_pass_err_special_chars), save("clave-2025", "clave-2025", "nuevo@correo.example"));
        assertEquals(activity.getString(R.string.dynamic_pass_err_email_suffix, "aiep.example"), save("clave2025", "clave2025", "nuevo@aiep.example"));

        // A valid save leads to the save call and then the login. The login stores login true and
        // the new password in preferences and opens HomeActivity.
        save("clave2025", "clave2025", "nuevo@correo.example");
        BackendRule.await(() -> BackendRule.prefs().getBoolean("login", false));
        assertEquals("clave2025", BackendRule.prefs().getString("password", null));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
