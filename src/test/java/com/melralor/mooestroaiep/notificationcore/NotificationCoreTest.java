/*
 * Exercises the notification core against a fake backend. One test drives the sync error banner of
 * the notification screen through a failed and then a successful category sync. The other loads a
 * fixed notification set into the shared model and checks badge counts per tile, per course
 * reference and after marking items read. Both tests share the singleton model, so each starts by
 * clearing it and writing a logged-in student profile into preferences.
 */
package com.melralor.mooestroaiep.notificationcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.notification.NotificationActivity;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class NotificationCoreTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The model is a process-wide singleton fetched once here; it is the same instance the code
     * under test reads, which is why the assertions can inspect it directly.
     */
    private final NotificationCoreModel model = NotificationCoreModel.getInstance();

    @Before
    public void logIn() {
        // Clearing first keeps notifications, flags and view times left by an earlier test in this
        // process out of this one.
        model.removeModel();
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("userNC", "nc1")
                .putBoolean("com.melralor.app-updated-sync-categories", false).commit();
    }

    @Test
    public void backgroundSyncFailureShowsTheBannerAndATapSyncsAgain() throws Exception {
        backend.record("notificationSyncCategories", "{\"response\":{\"notificationSyncCategoriesResponse\":{\"status\":\"NOK\"}}}");
        // Building the activity through setup starts its background sync, which meets the NOK
        // answer recorded just above.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        View banner = activity.findViewById(R.id.notif_sync_error);
        // The banner appears asynchronously after the sync answer arrives, so the test polls
        // instead of asserting at once.
        BackendRule.await(() -> banner.getVisibility() == View.VISIBLE);
        assertTrue(model.hasSyncError("student"));

        // This is recorded before the tap because the tap starts a new sync that must find this
        // UPTODATE answer, whose params carry an empty lastTimeView.
        backend.record("notificationSyncCategories", "{\"params\":{\"lastTimeView\":\"\"},\"response\":"
                + "{\"notificationSyncCategoriesResponse\":{\"status\":\"UPTODATE\",\"timestampLastView\":\"1714557600\"}}}");
        banner.performClick();
        BackendRule.await(() -> banner.getVisibility() == View.GONE);
        assertFalse(model.hasSyncError("student"));
        assertFalse(model.isRefresh("student"));
        // Once the sync succeeds, the server's view timestamp becomes the model's last view time.
        assertEquals("1714557600", model.getLastTimeView());
    }

    @Test
    public void badgesCountUnreadAndMarkReadGoesByReference() throws Exception {
        // There are five unread items: two in ann (references C1 and C2), and one each in evt, grd
        // and gnr; the single item in acd is read and must add nothing.
        model.setNotifications(new JSONObject("{\"categories\":{"
                + "\"ann\":{\"categoryId\":\"ann\",\"notifications\":[{\"id\":\"1\",\"reference\":\"C1\",\"subReference\":\"a1\",\"status\":\"unread\"},"
                + "{\"id\":\"2\",\"reference\":\"C2\",\"subReference\":\"a2\",\"status\":\"unread\"}]},"
                + "\"evt\":{\"categoryId\":\"evt\",\"notifications\":[{\"id\":\"3\",\"reference\":\"C1\",\"subReference\":\"e1\",\"status\":\"unread\"}]},"
                + "\"grd\":{\"categoryId\":\"grd\",\"notifications\":[{\"id\":\"4\",\"reference\":\"C1\",\"status\":\"unread\"}]},"
                + "\"gnr\":{\"categoryId\":\"gnr\",\"notifications\":[{\"id\":\"5\",\"status\":\"unread\"}]},"
                + "\"acd\":{\"categoryId\":\"acd\",\"notifications\":[{\"id\":\"6\",\"status\":\"read\"}]}}}"));
        HashMap<String, TextView> dashboard = new HashMap<>();
        for (String key : new String[]{"ann", "crs", "COMMUNICATION", "gnr", "srv"}) {
            dashboard.put(key, new TextView(RuntimeEnvironment.getApplication()));
        }
        // Per the assertions, ann shows its own 2. crs sums the list argument (ann 2 + evt 1 + grd
        // 1 = 4). COMMUNICATION sums the array (evt 1 + ann 2 = 3). gnr sums the last list (acd 0,
        // lst nothing, gnr 1 = 1). srv matches nothing and is hidden.
        NotificationCore.highlightingIcon(dashboard, new ArrayList<>(Arrays.asList("ann", "evt", "grd")),
                new String[]{"evt", "ann"}, new ArrayList<>(Arrays.asList("acd", "lst", "gnr")));
        assertEquals("2", dashboard.get("ann").getText().toString());
        assertEquals("4", dashboard.get("crs").getText().toString());
        assertEquals("3", dashboard.get("COMMUNICATION").getText().toString());
        assertEquals("1", dashboard.get("gnr").getText().toString());
        assertEquals(View.INVISIBLE, dashboard.get("srv").getVisibility());

        HashMap<String, TextView> course = new HashMap<>();
        course.put("ann", new TextView(RuntimeEnvironment.getApplication()));
        // With a course reference, only items carrying that reference count: ann has one item with
        // C2, so its badge reads 1.
        NotificationCore.highlightingIcon(course, "C2");
        assertEquals("1", course.get("ann").getText().toString());

        final ArrayList<Object> updates = new ArrayList<>();
        Observer observer = (observable, arg) -> updates.add(arg);
        NotificationCore.getObservableObject().addObserver(observer);
        // The first call matches by sub-reference and the second by reference; each is expected to
        // notify observers once with the notification package name.
        NotificationCore.markRead("ann", "a1", null);
        NotificationCore.markRead("grd", null, "C1");
        NotificationCore.getObservableObject().deleteObserver(observer);
        assertEquals(Arrays.asList("com.melralor.mooestroaiep.notification", "com.melralor.mooestroaiep.notification"), updates);
        assertFalse(model.isNotificationUnread("ann", null, "a1"));
        assertTrue(model.isNotificationUnread("ann", null, "a2"));
        assertFalse(model.isNotificationUnread("grd", "C1", null));
        // Five unread minus a1 and the C1 item in grd leaves 3; a2 and the C1 items in evt and ann
        // stay unread.
        assertEquals(3, model.getcountUnreadNotifications());
    }
}
