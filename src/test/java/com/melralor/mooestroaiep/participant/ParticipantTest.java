/*
 * Robolectric tests for the participant screens. One group starts the selection list as a course's
 * message list would, and picks recipients by checkbox as a professor or by tap as a student. It
 * then checks the names that the new-message screen shows for the chosen ones. The other group
 * opens a course's participants from the course hub, opens one participant's detail, and offers
 * mail apps or sends a message. Every list comes from one recorded answer of three people, in the
 * order Rosa Pérez, Ana Soto, Luis Rojas, so list positions 0, 1 and 2 always mean the same
 * person. Activities are started through AcademicFixtures, and background calls are waited on with
 * BackendRule.
 */
package com.melralor.mooestroaiep.participant;

import static com.melralor.mooestroaiep.attendance.AcademicFixtures.start;
import static com.melralor.mooestroaiep.attendance.AcademicFixtures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.attendance.AcademicFixtures;
import com.melralor.mooestroaiep.course.CourseFixtures;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.message.MessageActivity;
import com.melralor.mooestroaiep.messagebb.MessageBBActivity;
import com.melralor.mooestroaiep.messagebb.MessageBBConstants;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ParticipantTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Course N1; its LMS id is the key extra of both the selection list and the message it leads
     * to.
     */
    private final CourseVO course = CourseFixtures.course("N1", "Álgebra");

    /**
     * The answer is tied to courseNC and a courseCodeDisplay of "COD-" plus that code, so only a
     * call for that course gets the list.
     */
    private void recordParticipants(String courseNC) throws Exception {
        // Rosa (u1) is a professor, Ana (s1) exists on both platforms, and Luis (s2) has existBoth
        // "false".
        backend.record("msgBBRecipentListClientV5", "{\"params\":{\"courseNC\":\"" + courseNC + "\",\"courseCodeDisplay\":\"COD-" + courseNC + "\"},"
                + "\"response\":{\"recipentResponse\":{\"status\":\"OK\",\"list\":["
                + person("u1", "Rosa Pérez", "Profesor", "true") + "," + person("s1", "Ana Soto", "Alumno", "true") + ","
                + person("s2", "Luis Rojas", "Alumno", "false") + "]}}}");
    }

    private static String person(String id, String name, String profile, String existBoth) {
        return "{\"userId\":\"" + id + "\",\"fullName\":\"" + name + "\",\"userName\":\"" + id + "\",\"email\":\"" + id
                + "@aiep.cl\",\"profileName\":\"" + profile + "\",\"lastSeen\":\"hace 2 días\",\"deltaSeconds\":\"172800\","
                + "\"rosterData\":{\"id\":\"" + id + "\"},\"statusIcon\":\"userActive.png\",\"existBoth\":\"" + existBoth + "\"}";
    }

    /**
     * ParticipantActivity as the course's message list starts it to pick recipients. Its options menu is built on
     * the first frame, so the participants come here from a pull after that frame (the opening call finds no record).
     */
    private ParticipantActivity selectList() throws Exception {
        // Inner map: the new-message content that is handed on once recipients are chosen.
        HashMap<String, Object> message = new HashMap<>();
        message.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.NEW);
        message.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
        // Outer map: the selection list's own extras, naming the course and the activity class to
        // open next.
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
        content.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
        content.put("course", course);
        content.put("class", MessageBBActivity.class);
        content.put("com.melralor.mooestroaiep.content", message);
        ParticipantActivity activity = start(ParticipantActivity.class, content);
        BackendRule.settle(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        recordParticipants("N1");
        ((ParticipantSelectListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        ListView list = activity.findViewById(R.id.participant_list);
        // Waits for all three recorded participants.
        BackendRule.await(() -> list.getAdapter().getCount() == 3);
        return activity;
    }

    /**
     * getView with no recycled view builds a new row each call. The box is ticked and returned so
     * the caller can see whether the tick stayed; the tests expect it to revert for rows that
     * cannot be chosen.
     */
    private static CheckBox check(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        CheckBox box = row.findViewById(R.id.participant_check);
        box.setChecked(true);
        return box;
    }

    /** The new-message screen that the selection opens, and the names its recipients line shows when tapped. */
    private static String chosenShown(Intent newMessage) {
        // Opens the new-message screen from the intent the selection produced, taps its recipients
        // line and reads the names in the participant screen that opens.
        MessageBBActivity message = start(newMessage, MessageBBActivity.class);
        message.findViewById(R.id.message_new_participants).performClick();
        ParticipantActivity chosen = start(shadowOf(message).getNextStartedActivity(), ParticipantActivity.class);
        ListView shown = chosen.findViewById(R.id.participant_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            // Each name is followed by ';', so one chosen person gives e.g. "Ana Soto;".
            names.append(((TextView) shown.getAdapter().getView(i, null, shown)
                    .findViewById(R.id.participant_list_name_text_view)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void professorChoosesRecipientsAndSeesTheChosenOnes() throws Exception {
        AcademicFixtures.signIn(false);
        ParticipantActivity activity = selectList();
        ListView list = activity.findViewById(R.id.participant_list);

        // oneself and a participant missing in one of the platforms cannot be chosen
        assertFalse(check(list, 0).isChecked());
        assertFalse(check(list, 2).isChecked());
        // The latest toast follows the tick on Luis, the row with existBoth "false".
        assertEquals(activity.getString(R.string.participant_select_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(check(list, 1).isChecked());
        // Confirming from the menu starts the next screen for a result, with the chosen
        // participants in its content map.
        shadowOf(activity).clickMenuItem(R.id.menu_participant_select);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        HashMap<?, ?> sent = (HashMap<?, ?>) next.intent.getSerializableExtra("com.melralor.mooestroaiep.content");
        HashMap<?, ?> chosen = (HashMap<?, ?>) sent.get(ParticipantConstants.KEY_PARTICIPANT);
        // Only Ana's tick stayed, so the map holds one entry.
        assertEquals(1, chosen.size());
        assertEquals("Ana Soto;", chosenShown(next.intent));
    }

    @Test
    public void aRecycledRowShowsNoAlertForAParticipantNobodyTapped() throws Exception {
        AcademicFixtures.signIn(false);
        ParticipantActivity activity = selectList();
        ListView list = activity.findViewById(R.id.participant_list);
        // A row bound to Ana and ticked, then reused for Luis below, as a list does when it
        // recycles views.
        View row = list.getAdapter().getView(1, null, list);
        ((CheckBox) row.findViewById(R.id.participant_check)).setChecked(true);
        // Earlier toasts are cleared, so the count reflects only the rebinding of the recycled
        // row.
        ShadowToast.reset();
        list.getAdapter().getView(2, row, list);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void studentPicksOneRecipientByTappingItAndSeesTheChosenOne() throws Exception {
        AcademicFixtures.signIn(true);
        ParticipantActivity activity = selectList();
        // A student's tap on Luis starts the next screen at once, with no menu step.
        tap((ListView) activity.findViewById(R.id.participant_list), 2);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        HashMap<?, ?> sent = (HashMap<?, ?>) next.getSerializableExtra("com.melralor.mooestroaiep.content");
        // The course travels along in the content map unchanged.
        assertEquals(course.getCourseNC(), ((CourseVO) sent.get("course")).getCourseNC());
        assertEquals("Luis Rojas;", chosenShown(next));
    }

    /** Opens the participants of course P1 from the course hub, as a student or a professor. */
    private ParticipantActivity participantsFromHub(boolean student) throws Exception {
        Activity hub = AcademicFixtures.courseHub(backend, student);
        // Recorded after the hub is built, under course code P1.
        recordParticipants("P1");
        hub.findViewById(R.id.coursedetail_participants_btn).performClick();
        ParticipantActivity activity = start(shadowOf(hub).getNextStartedActivity(), ParticipantActivity.class);
        ListView list = activity.findViewById(R.id.participant_list);
        BackendRule.await(() -> list.getAdapter().getCount() == 3);
        return activity;
    }

    /** From the open participant's detail, sends them a message; the stand-in answers only a call to that participant. */
    private void sendMessageTo(ParticipantActivity activity, String id) throws Exception {
        // The answer matches only course sp-P1, text "Hola" and a recipients value naming the
        // given id; messageRecipients is itself JSON inside a JSON string, hence the doubled
        // escaping, e.g. {"messageTo":[{"id":"s1"}]} for s1.
        backend.record("msgNewClientV4", "{\"params\":{\"courseIdLMS\":\"sp-P1\",\"messageText\":\"Hola\","
                + "\"messageRecipients\":\"{\\\"messageTo\\\":[{\\\"id\\\":\\\"" + id + "\\\"}]}\"},"
                + "\"response\":{\"newMessageResponse\":{\"status\":\"OK\"}}}");
        activity.findViewById(R.id.participant_send_message_btn).performClick();
        MessageActivity message = start(shadowOf(activity).getNextStartedActivityForResult().intent, MessageActivity.class);
        ((EditText) message.findViewById(R.id.message_new_edit_text)).setText("Hola");
        shadowOf(message).clickMenuItem(R.id.menu_messages_send);
        // The test expects the message screen to finish once the recorded send succeeds.
        BackendRule.await(message::isFinishing);
    }

    @Test
    public void professorOpensACourseParticipantFromTheHubWithMailAndMessage() throws Exception {
        ParticipantActivity activity = participantsFromHub(false);
        tap((ListView) activity.findViewById(R.id.participant_list), 1);
        assertEquals("Ana Soto", ((TextView) activity.findViewById(R.id.participant_name)).getText().toString());
        assertEquals("Alumno", ((TextView) activity.findViewById(R.id.participant_profile)).getText().toString());
        activity.findViewById(R.id.participant_email).performClick();
        // Tapping the e-mail starts a chooser rather than a single mail app.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        sendMessageTo(activity, "s1");

        // one's own entry cannot be written to
        activity.getSupportFragmentManager().popBackStackImmediate();
        tap((ListView) activity.findViewById(R.id.participant_list), 0);
        // Runs pending main-thread work so the detail of position 0 is bound before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.participant_send_message_btn).isClickable());
    }

    @Test
    public void tappingAParticipantsMailOffersMailApps() throws Exception {
        ParticipantActivity activity = participantsFromHub(false);
        tap((ListView) activity.findViewById(R.id.participant_list), 1);
        activity.findViewById(R.id.participant_email).performClick();
        // The chooser wraps the real intent in EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is "mailto:" with no address in it.
        assertEquals("mailto:", mail.getDataString());
    }

    @Test
    public void studentWritesToACourseParticipantFromTheHub() throws Exception {
        ParticipantActivity activity = participantsFromHub(true);
        // Luis has existBoth "false", yet from the hub a student can still open him and write to
        // him.
        tap((ListView) activity.findViewById(R.id.participant_list), 2);
        assertEquals("Luis Rojas", ((TextView) activity.findViewById(R.id.participant_name)).getText().toString());
        sendMessageTo(activity, "s2");
    }
}
