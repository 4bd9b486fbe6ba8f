/*
 * Covers nudges, which are notification items in category nud that carry an action. The tests open
 * a detail popup from the notification screen, and follow the route that opens the nudge list, a
 * nudge's detail and the detail's link. Setup clears the shared model and stores a logged-in
 * student with a current sync time. It also records the sync and read-check answers and starts the
 * notification activity that both tests drive.
 */
package com.melralor.mooestroaiep.nudges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.notification.NotificationActivity;
import com.melralor.mooestroaiep.notification.NotificationTest;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.social.SocialActivity;
import com.melralor.mooestroaiep.testing.BackendRule;
import com.melralor.mooestroaiep.utils.MelralorWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NudgesTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final NotificationCoreModel model = NotificationCoreModel.getInstance();
    private NotificationActivity activity;

    @Before
    public void logIn() throws Exception {
        model.removeModel();
        // With the sync time set to now, the popup test still sees its progress view after
        // settling and only gets content after an explicit syncNotifications call.
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("userId", "u1")
                .putString("userNC", "nc1").putBoolean("com.melralor.app-updated-sync-categories", false)
                .putLong("dateSyncNotifications", System.currentTimeMillis()).commit();
        backend.record("notificationSyncCategories", NotificationTest.SYNC);
        // The read-check answer is recorded for the calls made when a shown nudge is marked read.
        backend.record("notificationCheckRead", "{\"response\":{\"notificationCheckReadResponse\":{\"status\":\"OK\"}}}");
        activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
    }

    @Test
    public void popUpWaitsForTheSyncShowsTheNudgeAndRoutesItsAction() {
        // This asks for nudge d1 of campaign camp1 before its data is in the model, so the popup
        // must show its progress view and wait.
        activity.loadNudgesDetailDialog("d1", "camp1", "nud");
        BackendRule.settle(100);
        DialogFragment popUp = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(NudgeDetailDialogFragment.TAG);
        View view = popUp.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.message_progress).getVisibility());

        // The sync loads the recorded SYNC answer; the popup is expected to fill in from it, and
        // showing the nudge leaves no unread item in nud.
        NotificationCore.syncNotifications();
        BackendRule.await(() -> "Sigue a AIEP".equals(text(view, R.id.nudge_title)));
        assertEquals("Ir a redes", text(view, R.id.nudge_action));
        assertEquals(0, model.countUnread("nud", null));

        // The action button routes to the social screen with a serializable extra under the nudges
        // key.
        view.findViewById(R.id.nudge_action).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialActivity.class.getName(), route.getComponent().getClassName());
        assertNotNull(route.getSerializableExtra("com.melralor.mooestroaiep.nudges"));
    }

    @Test
    public void nudgeRouteOpensTheListAndTheDetailLinkOpensTheWebView() throws Exception {
        // The model gets one unread nudge whose isLink is "1" and whose sourceURL is the page the
        // detail's action button must open.
        model.setNotifications(new JSONObject("{\"categories\":{\"nud\":{\"categoryId\":\"nud\",\"notifications\":["
                + "{\"id\":\"d2\",\"title\":\"Encuesta docente\",\"text\":\"<p>Responde</p>\",\"timeSent\":\"02-05-2024\",\"status\":\"unread\","
                + "\"gTag\":\"camp2\",\"bLabel\":\"Responder\",\"isLink\":\"1\",\"sourceURL\":\"https://encuesta.example/1\"}]}}}"));
        new NudgeActions(activity, Uri.parse("melralor://nudges.Nudges")).load();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(NudgesActivity.class.getName(), route.getComponent().getClassName());

        NudgesActivity nudges = Robolectric.buildActivity(NudgesActivity.class, route).setup().get();
        ListView list = nudges.findViewById(R.id.nudges_list_view);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the only row shows its detail in the same activity and marks the nudge read
        // asynchronously, hence the wait below.
        shadowOf(list).performItemClick(0);
        assertEquals("Encuesta docente", text(nudges.findViewById(android.R.id.content), R.id.nudge_title_textview));
        BackendRule.await(() -> model.countUnread("nud", null) == 0);

        nudges.findViewById(R.id.action_button_textview).performClick();
        // A link nudge opens the in-app web view with the URL under melralor.KEY_URL.
        Intent web = shadowOf(nudges).getNextStartedActivity();
        assertEquals(MelralorWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://encuesta.example/1", web.getStringExtra("melralor.KEY_URL"));
    }

    /**
     * Reads the text of the TextView found under root; the cast fails if the id names another kind
     * of view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
