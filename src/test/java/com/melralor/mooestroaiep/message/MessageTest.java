/*
 * Tests the message screen in two entry modes, chosen by the type value inside the content map
 * passed as an intent extra. In NEW mode a course and a participant map fill the compose form. The
 * send test goes through three cases: an empty body caught locally, a server rejection shown as a
 * toast, and a success that finishes with result 200. In DASH mode the new-message menu must open
 * the course picker.
 */
package com.melralor.mooestroaiep.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.course.CourseActivity;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.participant.model.ParticipantVO;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void sendsANewMessageToTheParticipant() throws Exception {
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("userId", "u1")
                .putString("name", "Ana Pérez").commit();
        // Two entries are recorded. The first carries params, and as the test uses them only a
        // send matching the text, mode, LMS course id and full name gets OK. The entry without
        // params answers NOK with a message.
        backend.record("msgNewClientV4", "[{\"params\":{\"messageText\":\"Hola\",\"invoked\":\"new_message\",\"courseIdLMS\":\"sp_12\","
                + "\"userFullName\":\"Ana Pérez\"},\"response\":{\"newMessageResponse\":{\"status\":\"OK\"}}},"
                + "{\"response\":{\"newMessageResponse\":{\"status\":\"NOK\",\"message\":\"Destinatario no válido\"}}}]");

        // what the participant detail screen hands over
        CourseVO course = new CourseVO();
        course.setCourseName("Cocina I");
        course.setCourseCodeDisplay("GAS101");
        // The recorded params expect this LMS course id. Changing it sends even the correct text
        // to the NOK entry.
        course.setCourseIdLMS("sp_12");
        course.setTypeId("MOODLE");
        course.setCourseData("{}");
        ParticipantVO participant = new ParticipantVO();
        participant.setName("Luis Rojas");
        participant.setRosterData("{\"roster_id\":\"9\"}");
        // Participants are keyed by an integer position. The form shows the single entry's name in
        // the participants view.
        HashMap<Integer, ParticipantVO> participants = new HashMap<>();
        participants.put(1, participant);
        HashMap<String, Object> content = new HashMap<>();
        content.put("course", course);
        content.put("participant", participants);
        // NEW selects the compose form, which reads the course and participant entries from the
        // same map.
        content.put("com.melralor.mooestroaiep.type", MessageConstants.TYPE.NEW);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertEquals("Luis Rojas", ((TextView) activity.findViewById(R.id.message_new_participants)).getText().toString());
        assertEquals("Cocina I", ((TextView) activity.findViewById(R.id.message_new_course_text_view)).getText().toString());

        // Sending with an empty body must be stopped by an alert before any backend call.
        shadowOf(activity).clickMenuItem(R.id.menu_messages_send);
        assertEquals(activity.getString(R.string.message_error_empty_detail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        EditText text = activity.findViewById(R.id.message_new_edit_text);
        // "Hola?" does not match the recorded message text, so the reply falls to the NOK entry,
        // and its message is what the toast must show.
        text.setText("Hola?");
        shadowOf(activity).clickMenuItem(R.id.menu_messages_send);
        BackendRule.await(() -> "Destinatario no válido".equals(ShadowToast.getTextOfLatestToast()));

        text.setText("Hola");
        shadowOf(activity).clickMenuItem(R.id.menu_messages_send);
        // Success closes the screen asynchronously, so the test polls until it is finishing before
        // checking the result code.
        BackendRule.await(activity::isFinishing);
        // 200 is the result code the activity sets after a successful send.
        assertEquals(200, shadowOf(activity).getResultCode());
    }

    @Test
    public void studentWithoutCareersStartsANewMessageFromTheList() {
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("userId", "u0").commit();
        HashMap<String, Object> content = new HashMap<>();
        // In DASH mode the content carries a dashboard key instead of a course. No backend reply
        // is recorded for this test.
        content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
        content.put("com.melralor.mooestroaiep.type", MessageConstants.TYPE.DASH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // From the dashboard list the new-message action starts CourseActivity. Only the target
        // class is checked, not the extras it carries.
        shadowOf(activity).clickMenuItem(R.id.menu_messages_new);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), next.getComponent().getClassName());
    }
}
