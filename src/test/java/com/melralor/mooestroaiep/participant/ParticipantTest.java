package com.melralor.mooestroaiep.participant;

import static com.melralor.mooestroaiep.attendance.AcademicFixtures.start;
import static com.melralor.mooestroaiep.attendance.AcademicFixtures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.attendance.AcademicFixtures;
import com.melralor.mooestroaiep.course.CourseFixtures;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.message.MessageActivity;
import com.melralor.mooestroaiep.participant.model.ParticipantVO;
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

    private final CourseVO course = CourseFixtures.course("N1", "Álgebra");

    private void recordParticipants() throws Exception {
        backend.record("msgBBRecipentListClientV5", "{\"params\":{\"courseNC\":\"N1\",\"courseCodeDisplay\":\"COD-N1\"},"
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
        HashMap<String, Object> message = new HashMap<>();
        message.put("com.melralor.mooestroaiep.key", "N1");
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
        content.put("com.melralor.mooestroaiep.key", "N1");
        content.put("course", course);
        content.put("class", MessageActivity.class);
        content.put("com.melralor.mooestroaiep.content", message);
        ParticipantActivity activity = start(ParticipantActivity.class, content);
        BackendRule.settle(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        recordParticipants();
        ((ParticipantSelectListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        ListView list = activity.findViewById(R.id.participant_list);
        BackendRule.await(() -> list.getAdapter().getCount() == 3);
        return activity;
    }

    private static CheckBox check(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        CheckBox box = row.findViewById(R.id.participant_check);
        box.setChecked(true);
        return box;
    }

    @Test
    public void professorChoosesRecipientsAndSeesTheChosenOnes() throws Exception {
        AcademicFixtures.signIn(false);
        ParticipantActivity activity = selectList();
        ListView list = activity.findViewById(R.id.participant_list);

        // oneself and a participant missing in one of the platforms cannot be chosen
        assertFalse(check(list, 0).isChecked());
        assertFalse(check(list, 2).isChecked());
        assertEquals(activity.getString(R.string.participant_select_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(check(list, 1).isChecked());
        shadowOf(activity).clickMenuItem(R.id.menu_participant_select);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MessageActivity.class.getName(), next.intent.getComponent().getClassName());
        HashMap<?, ?> sent = (HashMap<?, ?>) next.intent.getSerializableExtra("com.melralor.mooestroaiep.content");
        HashMap<?, ?> chosen = (HashMap<?, ?>) sent.get(ParticipantConstants.KEY_PARTICIPANT);
        assertEquals(1, chosen.size());
        assertEquals("Ana Soto", ((ParticipantVO) chosen.get(1)).getName());

        // the new message screen shows them
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECTED_LIST);
        content.put(ParticipantConstants.PARTICIPANT_USER, chosen);
        ParticipantActivity selected = start(ParticipantActivity.class, content);
        ListView shown = selected.findViewById(R.id.participant_list);
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals("Ana Soto", ((TextView) shown.getAdapter().getView(0, null, shown)
                .findViewById(R.id.participant_list_name_text_view)).getText().toString());
    }

    @Test
    public void studentPicksOneRecipientByTappingIt() throws Exception {
        AcademicFixtures.signIn(true);
        ParticipantActivity activity = selectList();
        tap((ListView) activity.findViewById(R.id.participant_list), 2);
        HashMap<?, ?> sent = (HashMap<?, ?>) shadowOf(activity).getNextStartedActivityForResult().intent
                .getSerializableExtra("com.melralor.mooestroaiep.content");
        assertEquals("Luis Rojas", ((ParticipantVO) ((HashMap<?, ?>) sent.get("participant")).get(2)).getName());
        assertEquals(course.getCourseNC(), ((CourseVO) sent.get("course")).getCourseNC());
    }

    @Test
    public void courseParticipantsListOpensOnesDetailWithMailAndMessage() throws Exception {
        AcademicFixtures.signIn(false);
        recordParticipants();
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.LIST);
        content.put("com.melralor.mooestroaiep.key", "N1");
        content.put("course", course);
        ParticipantActivity activity = start(ParticipantActivity.class, content);
        ListView list = activity.findViewById(R.id.participant_list);
        BackendRule.await(() -> list.getAdapter().getCount() == 3);

        tap(list, 1);
        assertEquals("Ana Soto", ((TextView) activity.findViewById(R.id.participant_name)).getText().toString());
        assertEquals("Alumno", ((TextView) activity.findViewById(R.id.participant_profile)).getText().toString());
        activity.findViewById(R.id.participant_email).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        activity.findViewById(R.id.participant_send_message_btn).performClick();
        Intent message = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());

        // one's own entry cannot be written to
        activity.getSupportFragmentManager().popBackStackImmediate();
        tap((ListView) activity.findViewById(R.id.participant_list), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.participant_send_message_btn).isClickable());
    }
}
