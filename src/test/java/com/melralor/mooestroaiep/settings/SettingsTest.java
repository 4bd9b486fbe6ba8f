/*
 * Exercises the settings screen for a logged-in student: logout, notification categories, the
 * items-per-list value, the about and help pages, and the privacy policy switch. openSettings
 * seeds the session and builds SettingsActivity before each test. items is the settings list, and
 * its positions open each page: 1 items per list, 2 notifications, 4 about, 5 help, and 6 the
 * privacy switch row. popBackStackImmediate leaves a page and returns to the list.
 */
package com.melralor.mooestroaiep.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.settings.model.SettingsHelpVO;
import com.melralor.mooestroaiep.testing.BackendRule;
import com.melralor.mooestroaiep.utils.CustomSwitch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private SettingsActivity activity;
    private ListView items;

    @Before
    public void openSettings() {
        // timeToGetStatusCAE is set to now, unlike the zero that ScholarshipStatusTest uses to
        // make a status check due. policyStatus ACCEPTED is what makes the privacy switch start
        // checked.
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("roleId", "1")
                .putString("userId", "u1").putString("userNC", "nc1").putString("name", "Ana Pérez").putString("password", "secreta")
                .putString("policyStatus", "ACCEPTED").putLong("timeToGetStatusCAE", System.currentTimeMillis())
                .putBoolean("com.melralor.app-updated-sync-categories", false)
                .putLong("dateSyncNotifications", System.currentTimeMillis()).commit();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        items = activity.findViewById(R.id.settings_list);
    }

    @Test
    public void logoutClearsTheSessionAndTheModels() throws Exception {
        // One unread notification is seeded, so the zero count after logout shows that logout
        // emptied the model.
        NotificationCoreModel.getInstance().setNotifications(new JSONObject(
                "{\"categories\":{\"gnr\":{\"categoryId\":\"gnr\",\"notifications\":[{\"id\":\"1\",\"status\":\"unread\"}]}}}"));
        activity.findViewById(R.id.settings_logout_button_btn).performClick();
        // Logout first asks for confirmation, and only the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirmation before any state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = BackendRule.prefs();
        assertFalse(prefs.getBoolean("login", true));
        // Logout overwrites the session values rather than removing them. userId and profile
        // become "public", and name and password become empty. The null defaults below would
        // expose a removed key.
        assertEquals("public", prefs.getString("userId", ""));
        assertEquals("public", prefs.getString("profile", ""));
        assertEquals("", prefs.getString("password", null));
        assertEquals("", prefs.getString("name", null));
        assertEquals(0, NotificationCoreModel.getInstance().getcountUnreadNotifications());
        assertTrue(activity.isFinishing());
        // The activity finishes with result code 100 for its caller.
        assertEquals(100, shadowOf(activity).getResultCode());
    }

    @Test
    public void notificationCategoriesAreLoadedToggledAndSaved() throws Exception {
        backend.record("notificationGetCategories", "{\"params\":{\"userNC\":\"nc1\",\"roleId\":\"student\"},\"response\":{\"catNotification\":"
                + "{\"status\":\"OK\",\"list\":[{\"checked\":\"1\",\"name\":\"Académico\",\"id\":\"acd\"},{\"checked\":\"0\",\"name\":\"General\",\"id\":\"gnr\"}]}}}");
        backend.record("notifSaveUserPreference", "{\"params\":{\"itemsSel\":\"{\\\"categories\\\":[{\\\"id\\\":\\\"acd\\\"},{\\\"id\\\":\\\"gnr\\\"}]}\"},"
                + "\"response\":{\"status\":\"OK\"}}");
        // Position 2 opens the notification categories. Their list appears only after the recorded
        // reply is handled, hence the wait.
        shadowOf(items).performItemClick(2);
        BackendRule.await(() -> activity.findViewById(R.id.settings_notif_list) != null);
        ListView categories = activity.findViewById(R.id.settings_notif_list);
        assertEquals(2, categories.getAdapter().getCount());

        // populateItems makes the ListView create its rows, so the click at position 1 reaches the
        // row of the second category, which the reply sends unchecked ("0"). The recorded save
        // params list both acd and gnr, as expected once it is toggled on.
        shadowOf(categories).populateItems();
        shadowOf(categories).performItemClick(1);
        // Saving goes through the options menu, and the test waits for the confirmation toast.
        shadowOf(activity).clickMenuItem(R.id.menu_settings_select);
        BackendRule.await(() -> activity.getString(R.string.settings_notif_save_changes).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void itemsPerListAboutAndHelp() {
        shadowOf(items).performItemClick(1);
        ((EditText) activity.findViewById(R.id.settings_performance_edit_text)).setText("25");
        // The typed value is expected to be stored as numMaxList by the time the page is popped.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals("25", BackendRule.prefs().getString("numMaxList", ""));

        shadowOf(items).performItemClick(4);
        String version = ((TextView) activity.findViewById(R.id.settings_version_name)).getText().toString();
        // The version text is also the failure message, so a mismatch shows the actual value.
        assertTrue(version, version.endsWith("1.0"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        shadowOf(items).performItemClick(5);
        BackendRule.settle(50);
        ListView help = activity.findViewById(R.id.settings_help_list);
        // The help page has 25 entries with no recorded reply. The loop checks that their names
        // are in ascending order by String.compareTo, which is case-sensitive.
        assertEquals(25, help.getAdapter().getCount());
        for (int i = 1; i < help.getAdapter().getCount(); i++) {
            String previous = ((SettingsHelpVO) help.getAdapter().getItem(i - 1)).getName();
            assertTrue(previous.compareTo(((SettingsHelpVO) help.getAdapter().getItem(i)).getName()) <= 0);
        }
    }

    @Test
    public void typingOverTheItemsPerListValueKeepsTheNewNumber() {
        shadowOf(items).performItemClick(1);
        EditText perList = activity.findViewById(R.id.settings_performance_edit_text);
        // Replacing the whole Editable range acts like typing over the current value, and the new
        // number must be kept as typed.
        perList.getText().replace(0, perList.length(), "25");
        assertEquals("25", perList.getText().toString());
    }

    @Test
    public void rejectingThePrivacyPolicyIsSavedAndTheSwitchStaysOff() throws Exception {
        backend.record("policySaveStatusClient", "{\"params\":{\"userId\":\"u1\",\"status\":\"REJECTED\"},"
                + "\"response\":{\"response\":{\"status\":\"OK\"}}}");
        // Row 6 holds the privacy switch, which starts checked because ACCEPTED was seeded.
        CustomSwitch privacy = items.getAdapter().getView(6, null, items).findViewById(R.id.settings_switch);
        assertTrue(privacy.isChecked());
        // Unchecking the switch opens a confirmation dialog. Its positive button sends the
        // REJECTED status that the recorded params expect.
        privacy.setChecked(false);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendRule.await(() -> "REJECTED".equals(BackendRule.prefs().getString("policyStatus", "")));

        // The static adapter is refreshed, so the freshly inflated row reflects the stored status
        // and not the earlier view state.
        SettingsListFragment.mAdapter.notifyDataSetChanged();
        CustomSwitch shown = items.getAdapter().getView(6, null, items).findViewById(R.id.settings_switch);
        assertFalse(shown.isChecked());
    }
}
