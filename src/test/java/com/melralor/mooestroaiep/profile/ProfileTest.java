/*
 * Opens the profile from the dashboard and checks which fragment shows the credential, that a
 * loaded profile is reused, that a refusal appears as a toast, and that a reply with no answer
 * closes the loading dialog. setUp writes a signed-in session and clears ProfileModel's singleton,
 * so each test starts with nothing cached. Each test sets roleId itself. roleId "1" with profile
 * "student" gives ProfileFragment, and "3" with "alumni" gives CredentialFragment.
 */
package com.melralor.mooestroaiep.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentTest;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.profile.model.ProfileModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private static final String PROFILE = "{\"params\":{\"typeProfile\":\"A\"},\"response\":{\"profileResponse\":{"
            + "\"status\":\"OK\",\"detail\":{\"fullName\":\"Ana Rojas Soto\",\"Rut\":\"11.111.111-1\",\"barCode\":\"111111111\","
            + "\"barCodeURL\":\"http://127.0.0.1:1/barcode.png\",\"email\":\"Ana.Rojas@Correo.cl\"}}}}";

    @Before
    public void setUp() {
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student")
                .putString("userId", "11111111-1").putString("userNC", "nc1").putString("blockStatus", "NO").commit();
        // Without this, a profile cached by an earlier test would be shown, and the recorded
        // answer would never be requested.
        ProfileModel.getInstance().removeModel();
    }

    /**
     * Tapping the dashboard button loads the profile and then starts ProfileActivity. Earlier
     * started intents are cleared so that AutoEnrollmentTest.started finds this one. The activity
     * is then built from that intent so its fragment can be inspected.
     */
    private Fragment openFrom(HomeActivity home) {
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.dash_profile_btn).performClick();
        Intent intent = AutoEnrollmentTest.started(home, ProfileActivity.class);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // main_container holds the fragment chosen for the role.
        return profile.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDigitalCredentialAndReusesItUntilItIsStale() throws Exception {
        BackendRule.prefs().edit().putString("roleId", "1").commit();
        backend.record("profileGetPrivateProfileClientV4", PROFILE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment fragment = openFrom(home);
        assertTrue(fragment instanceof ProfileFragment);
        assertEquals("Ana Rojas Soto", text(fragment, R.id.profile_name));
        // The email is shown in lower case, although the backend sends it mixed-case.
        assertEquals("ana.rojas@correo.cl", text(fragment, R.id.profile_email));
        // The Rut value is shown in the profile_program_name view.
        assertEquals("11.111.111-1", text(fragment, R.id.profile_program_name));

        // a fresh cached credential opens without asking the backend again
        backend.record("profileGetPrivateProfileClientV4", "{\"response\":{\"profileResponse\":{\"status\":\"NOK\",\"message\":\"x\"}}}");
        // The NOK answer now recorded would leave no name, so seeing the same name shows that the
        // cached profile was reused without a new request.
        assertEquals("Ana Rojas Soto", text(openFrom(home), R.id.profile_name));
    }

    @Test
    public void alumniGetTheCredentialLayoutAndRefusalsShowTheMessage() throws Exception {
        BackendRule.prefs().edit().putString("roleId", "3").putString("profile", "alumni").commit();
        backend.record("profileGetPrivateProfileClientV4", PROFILE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment fragment = openFrom(home);
        assertTrue(fragment instanceof CredentialFragment);
        assertEquals("Ana Rojas Soto", text(fragment, R.id.profile_name));

        // Clearing the model forces a new request, which now gets the NOK answer.
        ProfileModel.getInstance().removeModel();
        backend.record("profileGetPrivateProfileClientV4",
                "{\"response\":{\"profileResponse\":{\"status\":\"NOK\",\"message\":\"Credencial no disponible\"}}}");
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.dash_profile_btn).performClick();
        // On NOK the backend's message is shown as a toast, and the test waits because the request
        // is asynchronous.
        BackendRule.await(() -> ShadowToast.showedToast("Credencial no disponible"));
    }

    @Test
    public void aReplyWithoutAnAnswerClosesTheLoadingDialog() throws Exception {
        BackendRule.prefs().edit().putString("roleId", "1").commit();
        // The record has params but no response object, so the reply lacks profileResponse; the
        // loading dialog must still close.
        backend.record("profileGetPrivateProfileClientV4", "{\"params\":{\"typeProfile\":\"A\"}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.dash_profile_btn).performClick();
        // The loading dialog is already showing when the tap returns, before any answer arrives.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        BackendRule.await(() -> !loading.isShowing());
    }
}
