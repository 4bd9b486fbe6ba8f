/*
 * Robolectric tests of the course contact screen opened from the professor course hub. Each test
 * builds the hub with AcademicFixtures against BackendRule's in-process server. It writes the
 * advertisementProfessorClientV4 answer before tapping the professor button, because the server
 * reads that file on each call. It then checks what the hub starts or shows: the contact and its
 * intents, a reopening from the stored contact, a tap with no dialer, and a NOK answer.
 */
package com.melralor.mooestroaiep.teachersnotice;

import static com.melralor.mooestroaiep.attendance.AcademicFixtures.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.attendance.AcademicFixtures;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeachersNoticeTest {

    /**
     * A fresh server with its own temporary data folder runs for each test, so one test's records
     * never answer another's calls.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    private void recordContact(String mail) throws Exception {
        // Because of the params block, this record answers only a call that carries exactly these
        // five values, so the hub fixture's course must send them; any other call gets a 404. The
        // phone number is fixed here and is checked by the dial assertion.
        backend.record("advertisementProfessorClientV4", "{\"params\":{\"profId\":\"u1\",\"cryptedCourseId\":\"cid-P1\","
                + "\"cryptedSectionId\":\"s1\",\"sedeId\":\"c1\",\"courseType\":\"P\"},\"response\":{\"advertisement\":{"
                + "\"status\":\"OK\",\"detalle\":{\"mail\":\"" + mail + "\",\"telefono\":\"+56 2 2345 6789\"}}}}");
    }

    @Test
    public void professorSeesTheCourseContactAndCanDialOrWriteFromTheCache() throws Exception {
        Activity hub = AcademicFixtures.professorCourseHub(backend);
        recordContact("jefatura@aiep.cl");
        hub.findViewById(R.id.coursedetail_ann_professor_btn).performClick();
        // The mashup answer comes back on a background thread and is posted to the main looper, so
        // the hub starts the screen only once await has idled it. peek leaves the intent in place
        // for the next line to take.
        BackendRule.await(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        TeachersNoticeActivity notice = start(intent, TeachersNoticeActivity.class);
        // The recorded answer holds no course name, so this name comes from the hub's own course.
        assertEquals("Cálculo", ((TextView) notice.findViewById(R.id.coursedetail_coursename)).getText().toString());
        assertEquals("jefatura@aiep.cl", ((TextView) notice.findViewById(R.id.teacher_notice_email)).getText().toString());

        notice.findViewById(R.id.call_id).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees the chooser
        // started by the email tap.
        Intent dial = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+56 2 2345 6789", dial.getData().toString());
        notice.findViewById(R.id.email_id).performClick();
        Intent chooser = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertArrayEquals(new String[]{"jefatura@aiep.cl"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // within the refresh time the stored contact opens at once, without a call
        recordContact("otra@aiep.cl");
        hub.findViewById(R.id.coursedetail_ann_professor_btn).performClick();
        // There is no await before this line, so the test passes only if the hub starts the screen
        // at once. Had a new call been made, the changed record would make the screen show the
        // other address.
        TeachersNoticeActivity again = start(shadowOf(hub).getNextStartedActivity(), TeachersNoticeActivity.class);
        assertEquals("jefatura@aiep.cl", ((TextView) again.findViewById(R.id.teacher_notice_email)).getText().toString());
    }

    @Test
    public void tappingThePhoneWithoutADialerDoesNotCrash() throws Exception {
        Activity hub = AcademicFixtures.professorCourseHub(backend);
        recordContact("jefatura@aiep.cl");
        hub.findViewById(R.id.coursedetail_ann_professor_btn).performClick();
        BackendRule.await(() -> shadowOf(hub).peekNextStartedActivity() != null);
        TeachersNoticeActivity notice = start(shadowOf(hub).getNextStartedActivity(), TeachersNoticeActivity.class);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, as happens on a device without a dialer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        notice.findViewById(R.id.call_id).performClick();
        assertFalse(notice.isFinishing());
    }

    @Test
    public void aNokAnswerShowsTheServerMessageAndOpensNothing() throws Exception {
        Activity hub = AcademicFixtures.professorCourseHub(backend);
        // This record has no params, so it answers any call.
        backend.record("advertisementProfessorClientV4", "{\"response\":{\"advertisement\":{\"status\":\"NOK\","
                + "\"message\":\"El curso no tiene jefatura asignada\"}}}");
        hub.findViewById(R.id.coursedetail_ann_professor_btn).performClick();
        BackendRule.await(() -> "El curso no tiene jefatura asignada".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(hub).getNextStartedActivity());
    }
}
