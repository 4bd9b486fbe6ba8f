/*
 * Tests the notification screen on top of one category sync. Before each test the shared model is
 * cleared, the sync reply is recorded, NotificationCore.syncNotifications runs, and the test waits
 * until the category list holds three entries. The tests read a category and one notification,
 * bulk mark read and then have unread refused in edit mode, uncheck a row after select all, and
 * return to the category list with a single receiver registered.
 */
package com.melralor.mooestroaiep.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * One group with two categories. gnr has n1 unread and n2 read, and nud has one unread item
     * with nudge fields. The category list length of 3 is the group header plus these two
     * categories.
     */
    public static final String SYNC = "{\"params\":{\"userNC\":\"nc1\",\"roleId\":\"student\"},\"response\":{\"notificationSyncCategoriesResponse\":"
            + "{\"status\":\"OK\",\"timestampLastView\":\"1714557600\",\"categories\":["
            + "{\"categoryId\":\"gnr\",\"name\":\"General\",\"icon\":\"list_notification_icon\",\"group\":\"Institución\",\"notifications\":["
            + "{\"id\":\"n1\",\"title\":\"Matrícula abierta\",\"text\":\"<p>Ya puedes matricularte</p>\",\"timeSent\":\"01-05-2024\",\"status\":\"unread\"},"
            + "{\"id\":\"n2\",\"title\":\"Cambio de sala\",\"text\":\"<p>Sala 204</p>\",\"timeSent\":\"30-04-2024\",\"status\":\"read\"}]},"
            + "{\"categoryId\":\"nud\",\"name\":\"Avisos\",\"icon\":\"list_alerts_icon\",\"group\":\"Institución\",\"notifications\":["
            + "{\"id\":\"d1\",\"title\":\"Sigue a AIEP\",\"text\":\"<p>Redes</p>\",\"timeSent\":\"01-05-2024\",\"status\":\"unread\","
            + "\"gTag\":\"camp1\",\"bLabel\":\"Ir a redes\",\"isLink\":\"0\",\"androidUrl\":\"melralor://social.Social\"}]}]}}}";

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Singleton model that the sync fills and the screen reads.
     */
    private final NotificationCoreModel model = NotificationCoreModel.getInstance();

    @Before
    public void logIn() throws Exception {
        model.removeModel();
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("userId", "u1")
                .putString("userNC", "nc1").commit();
        backend.record("notificationSyncCategories", SYNC);
        // The sync is asynchronous, hence the await on the category list length.
        NotificationCore.syncNotifications();
        BackendRule.await(() -> model.getCategoryList().length() == 3);
        // The flag is cleared after the sync. The first test expects isRefresh to be false from
        // this state.
        BackendRule.prefs().edit().putBoolean("com.melralor.app-updated-sync-categories", false).commit();
    }

    @Test
    public void syncedCategoriesListAndReadOne() throws Exception {
        assertFalse(model.isRefresh("student"));
        // The last-view time is kept as the raw string from the reply.
        assertEquals("1714557600", model.getLastTimeView());
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView categories = activity.findViewById(R.id.notif_list);
        assertEquals(3, categories.getAdapter().getCount());
        View group = categories.getAdapter().getView(0, null, categories);
        // Position 0 is the group header, so the first category is at position 1.
        assertEquals("Institución", text(group, R.id.notification_list_group_name));
        View general = categories.getAdapter().getView(1, null, categories);
        assertEquals("General", text(general, R.id.notification_cat_title_list_text_view));
        // Only n1 is unread in General, so its badge shows 1.
        assertEquals("1", text(general, R.id.notification_cat_unread_list_text_view));

        // Opening a category replaces the list in the same notif_list view, so the lookup below
        // returns the notifications list.
        shadowOf(categories).performItemClick(1);
        ListView notifications = activity.findViewById(R.id.notif_list);
        assertEquals(2, notifications.getAdapter().getCount());
        View unread = notifications.getAdapter().getView(0, null, notifications);
        // Row 0 is n1, recorded unread, so its unread marker shows.
        assertEquals(View.VISIBLE, unread.findViewById(R.id.notification_tab_mark_unread).getVisibility());

        // Opening n1 must send a read check for category gnr with that single id.
        backend.record("notificationCheckRead", "{\"params\":{\"categoryId\":\"gnr\",\"notifications\":\"n1\"},"
                + "\"response\":{\"notificationCheckReadResponse\":{\"status\":\"OK\"}}}");
        shadowOf(notifications).performItemClick(0);
        assertEquals("Matrícula abierta", ((TextView) activity.findViewById(R.id.notif_detail_title_text_view)).getText().toString());
        // The read check answers asynchronously, so the unread count is polled down to 0.
        BackendRule.await(() -> model.countUnread("gnr", null) == 0);
    }

    @Test
    public void selectAllAndMarkReadThenUnreadRefused() throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        shadowOf((ListView) activity.findViewById(R.id.notif_list)).performItemClick(1);
        shadowOf(activity).clickMenuItem(R.id.menu_notifications_edit);
        // Edit mode is shown by the footer becoming visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_edit_footer).getVisibility());

        // With select all, the ids are sent joined by a comma and a space: "n1, n2".
        backend.record("notificationCheckRead", "{\"params\":{\"notifications\":\"n1, n2\"},"
                + "\"response\":{\"notificationCheckReadResponse\":{\"status\":\"OK\"}}}");
        activity.findViewById(R.id.notification_select_all).performClick();
        activity.findViewById(R.id.notification_mark_read).performClick();
        // On success the footer hides, which means edit mode has ended.
        BackendRule.await(() -> activity.findViewById(R.id.notification_edit_footer).getVisibility() == View.GONE);
        assertEquals(0, model.countUnread("gnr", null));

        shadowOf(activity).clickMenuItem(R.id.menu_notifications_edit);
        // The unread call answers NOK under the read-response key. It has no params, so any
        // request gets it.
        backend.record("notificationCheckUnread", "{\"response\":{\"notificationCheckReadResponse\":"
                + "{\"status\":\"NOK\",\"message\":\"No se pudo marcar\"}}}");
        activity.findViewById(R.id.notification_select_all).performClick();
        activity.findViewById(R.id.notification_mark_unread).performClick();
        BackendRule.await(() -> "No se pudo marcar".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the count stays 0 and the footer stays visible, so edit mode is kept.
        assertEquals(0, model.countUnread("gnr", null));
        assertTrue(activity.findViewById(R.id.notification_edit_footer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void uncheckingARowAfterSelectAllDropsItFromTheSelection() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        shadowOf((ListView) activity.findViewById(R.id.notif_list)).performItemClick(1);
        shadowOf(activity).clickMenuItem(R.id.menu_notifications_edit);
        activity.findViewById(R.id.notification_select_all).performClick();

        ListView list = activity.findViewById(R.id.notif_list);
        // Cast to reach the adapter's selection map and item check flags.
        NotificationListAdapter adapter = (NotificationListAdapter) list.getAdapter();
        View first = adapter.getView(0, null, list);
        // Both rows are bound first, then the checkbox of row 0 is unchecked.
        adapter.getView(1, null, list);
        ((CheckBox) first.findViewById(R.id.notification_check)).setChecked(false);
        // Selection keys are row positions. After unchecking row 0 only position 1 remains.
        assertEquals(Collections.singleton(1), adapter.getItems().keySet());
        assertFalse(adapter.getItem(0).isChecked());
        assertTrue(adapter.getItem(1).isChecked());
    }

    @Test
    public void categoryListRebuiltFromTheBackStackKeepsOneReceiver() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        shadowOf((ListView) activity.findViewById(R.id.notif_list)).performItemClick(1);
        // Returns true only if a back stack entry was popped, which brings back the category list.
        assertTrue(activity.getSupportFragmentManager().popBackStackImmediate());
        assertEquals(3, ((ListView) activity.findViewById(R.id.notif_list)).getAdapter().getCount());
        // The rebuilt category list must leave exactly one NotificationReceiver registered,
        // counted by receiver type among all registered receivers.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof NotificationReceiver).count());
    }

    /**
     * Returns the text of the given TextView in the row as a String.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
