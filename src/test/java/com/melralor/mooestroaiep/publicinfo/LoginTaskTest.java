/*
 * Runs LoginTask against recorded login answers and checks what it stores in shared preferences
 * and which screen it opens. With a wrong password no record matches, so the error answer comes
 * back: the default error toast shows and no session is stored. With the right password the task
 * stores the session fields, fills CareerModel with the user's careers, starts HomeActivity and
 * finishes the public screen.
 */
package com.melralor.mooestroaiep.publicinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.career.model.CareerModel;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.testing.BackendRule;
import com.melralor.mooestroaiep.utils.Action;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** LoginTask through the zubron replacement to the backend stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The recorded answer lists only username and password, so lang plays no part in choosing it.
     */
    private static HashMap<String, Object> credentials(String username, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("lang", "es");
        return params;
    }

    @Test
    public void goodCredentialsStoreTheSessionAndTheErrorAnswerStoresNothing() throws Exception {
        backend.record(LoginConstants.AUTH_LOGIN_CLIENT, "{\"params\": {\"username\": \"ana\", \"password\": \"s3cret\"},"
                + " \"response\": {\"loginResponse\": {\"status\": \"OK\", \"userId\": \"17654321\", \"roleId\": \"1\","
                + " \"userNC\": \"anarojas\", \"name\": \"Ana Rojas\", \"profile\": \"student\", \"rut\": \"17654321-K\","
                + " \"userData\": {\"bbUserId\": \"_1_1\"}, \"chatBotURL\": \"https://chat.example/\","
                + " \"careersList\": [{\"careerId\": \"ING-INF\", \"careerName\": \"Informática\"}]}}}");
        PublicInfoActivity activity = Robolectric.buildActivity(PublicInfoActivity.class).setup().get();
        SharedPreferences prefs = BackendRule.prefs();

        // no record answers this password: the backend's error answer
        new LoginTask(activity, true).executeTask(Action.LOGIN, LoginConstants.AUTH_LOGIN_CLIENT, credentials("ana", "wrong"));
        // The test waits for any toast to appear, then compares its exact text.
        BackendRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.defaultError), ShadowToast.getTextOfLatestToast());
        // A failed login must leave both the login flag and userId unset.
        assertFalse(prefs.getBoolean("login", false));
        assertNull(prefs.getString("userId", null));

        new LoginTask(activity, true).executeTask(Action.LOGIN, LoginConstants.AUTH_LOGIN_CLIENT, credentials("ana", "s3cret"));
        BackendRule.await(() -> prefs.getBoolean("login", false));
        assertEquals("17654321", prefs.getString("userId", null));
        assertEquals("1", prefs.getString("roleId", null));
        assertEquals("student", prefs.getString("profile", null));
        assertEquals("anarojas", prefs.getString("userNC", null));
        // userData is stored as compact JSON text, not as separate keys.
        assertEquals("{\"bbUserId\":\"_1_1\"}", prefs.getString("userData", null));
        // The password, the fixed token and the PENDING policy status are not in the response, so
        // these values come from the task itself.
        assertEquals("s3cret", prefs.getString("password", null));
        assertEquals("NOMOODLE", prefs.getString("userToken", null));
        assertEquals("PENDING", prefs.getString("policyStatus", null));
        assertEquals("https://chat.example/", prefs.getString("chatBotURL", null));
        assertFalse(prefs.getBoolean("isMultiprofile", true));
        // Careers are stored under the userId, and the list keeps the backend's order.
        assertEquals("ING-INF", CareerModel.getInstance().getCareerList("17654321").get(0).getCareerId());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // On success the public screen starts HomeActivity and finishes itself, so back does not
        // return to the login form.
        assertTrue(activity.isFinishing());
    }
}
