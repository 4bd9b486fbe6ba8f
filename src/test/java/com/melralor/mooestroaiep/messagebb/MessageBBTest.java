/*
 * Exercises the message inbox and sent screens against recorded list, mark-read, reply and
 * new-message replies. Before each test the shared MessageBBModel is cleared and one list reply is
 * recorded per folder: three inbox messages, two of them unread, and one sent message. Helpers
 * open the dashboard inbox, tap rows and pop the back stack, and each helper gives queued work a
 * short settle afterwards. The tests cover read marking with a server refusal, reply and reply-all
 * landing on the sent tab, forwarding through the course picker content, the background unread
 * count notifying NotificationCore observers, opening from a nudge URI, and a reply sent after
 * pause and resume.
 */
package com.melralor.mooestroaiep.messagebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.course.CourseActivity;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.message.MessageActivity;
import com.melralor.mooestroaiep.messagebb.model.MessageBBModel;
import com.melralor.mooestroaiep.messagebb.model.MessageBBVO;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.nudges.NudgeActions;
import com.melralor.mooestroaiep.participant.model.ParticipantVO;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MessageBBTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private static final String DASH = "com.melralor.mooestroaiep.dashStudent";
    /**
     * Set by openDashboardInbox or directly by a test. list(), tap and back all read it, so they
     * need an activity built first.
     */
    private MessageBBActivity activity;

    /**
     * Builds one message JSON item in which only id, desc and read flag vary. Content becomes
     * "<p>Texto " plus the id, which the reply body check relies on. The recipients string is what
     * the sent list and the reply form show.
     */
    private static String message(String id, String desc, String read) {
        return "{\"id\":\"" + id + "\",\"desc\":\"" + desc + "\",\"content\":\"<p>Texto " + id + "</p>\",\"hasBeenRead\":\"" + read + "\","
                + "\"hasAttachement\":\"false\",\"courseCode\":\"GAS101\",\"dateTimeShow\":\"02/03 10:00\",\"senderName\":\"Prof. Soto\","
                + "\"recepients\":\"Ana Pérez; Luis Rojas\"}";
    }

    /**
     * Wraps the items in an OK messageListResponse envelope. An empty argument list yields an
     * empty array.
     */
    private static String list(String... messages) {
        return "{\"messageListResponse\":{\"status\":\"OK\",\"list\":[" + String.join(",", messages) + "]}}";
    }

    @Before
    public void setUp() throws Exception {
        // The singleton stores lists under dashboard key plus folder. It is cleared so a list from
        // an earlier test cannot satisfy the load awaits.
        MessageBBModel.getInstance().removeModel();
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("roleId", "1")
                .putString("userId", "u1").putString("userNC", "nc1").commit();
        // One entry per folder param: inbox gets m1, m2 and m3, and sent gets s1.
        backend.record("msgBBListUserClientV5", "[{\"params\":{\"folder\":\"inbox\"},\"response\":"
                + list(message("m1", "Horario", "false"), message("m2", "Prueba", "true"), message("m3", "Taller", "false")) + "},"
                + "{\"params\":{\"folder\":\"sent\"},\"response\":" + list(message("s1", "Consulta", "true")) + "}]");
    }

    private void openDashboardInbox() {
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.key", DASH);
        content.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.DASH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageBBActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        activity = Robolectric.buildActivity(MessageBBActivity.class, intent).setup().get();
        // The list loads asynchronously. Waiting for a non-empty adapter ensures rows exist before
        // any tap.
        BackendRule.await(() -> list().getAdapter().getCount() > 0);
    }

    private ListView list() {
        return activity.findViewById(R.id.messages_list);
    }

    private MessageBBVO inbox(int position) {
        // Reads the model directly under DASH + "inbox". It reflects flag changes even when no row
        // view has been rebuilt.
        return MessageBBModel.getInstance().getMessageList(DASH + "inbox").get(position);
    }

    private void tap(int position) {
        shadowOf(list()).performItemClick(position);
        // Item clicks replace fragments through queued work, so the test settles before inspecting
        // the detail view.
        BackendRule.settle(50);
    }

    private void back() {
        // Returns from the detail fragment to the list. The settle lets the list fragment come
        // back before rows are rebuilt.
        activity.getSupportFragmentManager().popBackStack();
        BackendRule.settle(50);
    }

    @Test
    public void inboxReadMarksReadAndSentTab() throws Exception {
        // m1 marked read with setRead true gets OK. m3 gets NOK, which the second tap relies on.
        backend.record("msgBBMarkReadClientV5", "[{\"params\":{\"messageId\":\"m1\",\"setRead\":\"true\"},\"response\":{\"messageMarkReadResponse\":{\"status\":\"OK\"}}},"
                + "{\"params\":{\"messageId\":\"m3\"},\"response\":{\"messageMarkReadResponse\":{\"status\":\"NOK\"}}}]");
        openDashboardInbox();
        assertEquals(3, list().getAdapter().getCount());
        // Row 0 is m1, recorded unread, so only the unread icon is visible.
        View row = list().getAdapter().getView(0, null, list());
        assertEquals(View.VISIBLE, row.findViewById(R.id.msgbb_icon_unread).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.msgbb_icon_read).getVisibility());

        tap(0);
        assertEquals("Horario", ((TextView) activity.findViewById(R.id.msgbb_desc_text_view)).getText().toString());
        // Opening the detail marks the message read in the model. The flag is the string "true",
        // not a boolean.
        assertEquals("true", inbox(0).getHasBeenRead());
        back();
        row = list().getAdapter().getView(0, null, list());
        // The row rebuilt after returning reads the updated model flag, so the read icon now
        // shows.
        assertEquals(View.VISIBLE, row.findViewById(R.id.msgbb_icon_read).getVisibility());

        // the server refuses: the message is unread again
        tap(2);
        // The refusal arrives after the tap, so the flag is polled instead of checked once.
        BackendRule.await(() -> "false".equals(inbox(2).getHasBeenRead()));
        back();

        // Index 1 is the sent folder. The list view is replaced, so the await checks list() for
        // null before counting rows.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        BackendRule.await(() -> list() != null && list().getAdapter().getCount() == 1);
        TextView recipients = list().getAdapter().getView(0, null, list()).findViewById(R.id.message_title_list_text_view);
        // Sent rows put the recipients string in the title view.
        assertEquals("Ana Pérez; Luis Rojas", recipients.getText().toString());
    }

    /**
     * Records the reply answer, then opens row 1 (m2, desc "Prueba") and presses the given button.
     * The form must show "RE:" followed by two spaces and the desc as title. The body must start
     * with a newline and the original content with its HTML tags removed, giving "Texto m2". The
     * participants must be the recipients string. Sending must then select the sent tab.
     */
    private void reply(int button, String record) throws Exception {
        backend.record("msgBBReplyClientV5", record);
        tap(1);
        activity.findViewById(button).performClick();
        BackendRule.settle(50);
        assertEquals("RE:  Prueba", ((EditText) activity.findViewById(R.id.message_new_title_edit_text)).getText().toString());
        assertTrue(((EditText) activity.findViewById(R.id.message_new_edit_text)).getText().toString()
                .startsWith("\nRE: Mensaje original: Texto m2"));
        assertEquals("Ana Pérez; Luis Rojas", ((TextView) activity.findViewById(R.id.message_new_participants)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_messages_send);
        // Success must both select navigation index 1 and put the sent-list fragment in the main
        // container.
        BackendRule.await(() -> activity.getSupportActionBar().getSelectedNavigationIndex() == 1
                && activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MessageBBListSentFragment);
    }

    @Test
    public void replyGoesToTheSenderAndReplyAllToEveryone() throws Exception {
        openDashboardInbox();
        String ok = "\"response\":{\"newMessageResponse\":{\"status\":\"OK\"}}}";
        // A plain reply is expected to carry the message id, course code GAS101 and replyToAll
        // "false".
        reply(R.id.msgbb_reply_click, "{\"params\":{\"messageId\":\"m2\",\"courseId\":\"GAS101\",\"replyToAll\":\"false\"}," + ok);

        // The first reply leaves the sent tab selected, so the inbox tab is reselected before row
        // 1 can be tapped again.
        activity.getSupportActionBar().setSelectedNavigationItem(0);
        BackendRule.settle(50);
        reply(R.id.msgbb_replyall_click, "{\"params\":{\"messageId\":\"m2\",\"replyToAll\":\"true\"}," + ok);
    }

    @Test
    public void forwardToANewMessage() throws Exception {
        // The forward path is run under a professor profile with roleId 2.
        BackendRule.prefs().edit().putString("profile", "professor").putString("roleId", "2").commit();
        openDashboardInbox();
        tap(1);
        activity.findViewById(R.id.msgbb_fwd_click).performClick();
        Intent courses = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), courses.getComponent().getClassName());
        // The forward content map is nested: the content extra holds a content entry, which in
        // turn holds the message map.
        HashMap<?, ?> content = (HashMap<?, ?>) courses.getSerializableExtra("com.melralor.mooestroaiep.content");
        HashMap<?, ?> message = (HashMap<?, ?>) ((HashMap<?, ?>) content.get("com.melralor.mooestroaiep.content")).get("com.melralor.mooestroaiep.content");

        // the course and participant pickers hand the same content on, with their choices
        CourseVO course = new CourseVO();
        course.setCourseName("Cocina I");
        course.setCourseCodeDisplay("GAS101");
        course.setCourseData("{\"courseIdBB\":\"_12_1\"}");
        ParticipantVO participant = new ParticipantVO();
        participant.setName("Ana Pérez");
        participant.setRosterData("{\"roster_id\":\"7\"}");
        HashMap<Integer, ParticipantVO> participants = new HashMap<>();
        participants.put(0, participant);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> newMessage = (HashMap<String, Object>) message;
        newMessage.put("course", course);
        newMessage.put("participant", participants);
        // Only a title of "FWD: Prueba" matches this reply, so the title prefilled from the desc
        // must be sent unchanged.
        backend.record("msgBBNewClientV5", "{\"params\":{\"title\":\"FWD: Prueba\"},\"response\":{\"newMessageResponse\":{\"status\":\"OK\"}}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageBBActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.content", newMessage);
        MessageBBActivity form = Robolectric.buildActivity(MessageBBActivity.class, intent).setup().get();
        assertEquals("Ana Pérez", ((TextView) form.findViewById(R.id.message_new_participants)).getText().toString());
        EditText title = form.findViewById(R.id.message_new_title_edit_text);
        assertEquals("FWD: Prueba", title.getText().toString());

        // An empty title is blocked locally with the empty-title alert before any send.
        title.setText("");
        shadowOf(form).clickMenuItem(R.id.menu_messages_send);
        assertEquals(form.getString(R.string.message_error_empty_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        title.setText("FWD: Prueba");
        shadowOf(form).clickMenuItem(R.id.menu_messages_send);
        BackendRule.await(form::isFinishing);
        assertEquals(200, shadowOf(form).getResultCode());
    }

    @Test
    public void backgroundInboxFetchFeedsTheDashboardBadge() {
        BackendRule.prefs().edit().putString("profile", "professor").commit();
        AtomicBoolean notified = new AtomicBoolean();
        // The observer only records that NotificationCore notified. It is removed in finally so
        // the global observable does not keep it for later tests.
        Observer observer = (observable, arg) -> notified.set(true);
        NotificationCore.getObservableObject().addObserver(observer);
        try {
            // The fetch runs from a static method with just the application context, with no
            // message screen open.
            MessageActivity.getBBMessageByUser("com.melralor.mooestroaiep.dashProfessor", RuntimeEnvironment.getApplication(), false);
            BackendRule.await(notified::get);
            // m1 and m3 are recorded unread, so the count is 2. It is stored under the professor
            // dashboard key plus "inbox" because that key was passed in.
            assertEquals(2, MessageBBModel.getInstance().getTotalUnreadMessages("com.melralor.mooestroaiep.dashProfessorinbox"));
        } finally {
            NotificationCore.getObservableObject().deleteObserver(observer);
        }
    }

    @Test
    public void nudgeOpensTheInbox() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The nudge URI makes the host start an intent. That intent alone builds
        // MessageBBActivity, which must load all three inbox messages.
        new NudgeActions(host, Uri.parse("melralor://messagebb.MessageBB")).load();
        Intent intent = shadowOf(host).getNextStartedActivity();
        activity = Robolectric.buildActivity(MessageBBActivity.class, intent).setup().get();
        BackendRule.await(() -> list().getAdapter().getCount() == 3);
    }

    @Test
    public void replyAfterPauseAndResumeReturnsToTheSentTab() throws Exception {
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.key", DASH);
        content.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.DASH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageBBActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        // The controller is kept so the activity can be paused and resumed while the reply form is
        // open.
        ActivityController<MessageBBActivity> c = Robolectric.buildActivity(MessageBBActivity.class, intent).setup();
        activity = c.get();
        BackendRule.await(() -> list().getAdapter().getCount() > 0);
        backend.record("msgBBReplyClientV5", "{\"params\":{\"messageId\":\"m2\"},\"response\":{\"newMessageResponse\":{\"status\":\"OK\"}}}");
        tap(1);
        activity.findViewById(R.id.msgbb_reply_click).performClick();
        BackendRule.settle(50);
        // Pausing and resuming between opening the reply form and sending must not lose the form.
        // The send still has to land on the sent tab without finishing the activity.
        c.pause().resume();
        shadowOf(activity).clickMenuItem(R.id.menu_messages_send);
        BackendRule.await(() -> activity.getSupportActionBar().getSelectedNavigationIndex() == 1
                && activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MessageBBListSentFragment);
        assertTrue(!activity.isFinishing());
    }
}
