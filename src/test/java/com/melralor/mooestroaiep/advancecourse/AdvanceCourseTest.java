/*
 * Drives the professor's class-progress screen under Robolectric. A canned
 * classProgressGetListClientV4 reply with two entries is recorded first. The activity is then
 * started with the content map that the course hub passes. The test waits for the list to fill,
 * taps the second row, and checks that row's subject and detail in the header views.
 */
package com.melralor.mooestroaiep.advancecourse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.course.CourseFixtures;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdvanceCourseTest {

    /**
     * JUnit only applies rule fields that are public. This rule supplies the recorded backend
     * replies that the test depends on.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void professorListsTheClassProgressOfACourseAndOpensOne() throws Exception {
        // Passing false signs in a professor rather than a student.
        CourseFixtures.signIn(false);
        // The params name course cid-P1, section s1 and a page size of 40. The reply holds two
        // entries, which is why the list later waits for a count of 2.
        backend.record("classProgressGetListClientV4", "{\"params\":{\"courseId\":\"cid-P1\",\"sectionId\":\"s1\","
                + "\"max\":\"40\"},\"response\":{\"responseClassProgressClient\":{\"status\":\"OK\",\"classProgressList\":["
                + "{\"asunto_avance\":\"Unidad 1: límites\",\"fecha\":\"10-03-2025\",\"detalle\":\"Definición y ejemplos\"},"
                + "{\"asunto_avance\":\"Unidad 2: derivadas\",\"fecha\":\"17-03-2025\",\"detalle\":\"Reglas de derivación\"}]}}}");
        // as the professor's course hub starts it
        CourseVO course = CourseFixtures.course("P1", "Cálculo");
        HashMap<String, Object> content = new HashMap<>();
        // The key entry carries the course code P1, while the whole course object travels under
        // "course" so the screen can show its name.
        content.put("com.melralor.mooestroaiep.key", "P1");
        content.put("course", course);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceCourseActivity.class);
        // The map goes under a single extra, which works because HashMap is Serializable.
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        AdvanceCourseActivity activity = Robolectric.buildActivity(AdvanceCourseActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.advance_list_view);
        // The list fills only after the recorded reply arrives, so the test polls the adapter
        // count instead of asserting right after setup.
        BackendRule.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Cálculo", ((TextView) activity.findViewById(R.id.advance_course_name_text_view)).getText());

        // Position 1 with id 1 picks the second entry, "Unidad 2: derivadas". A freshly drawn row
        // from the adapter stands in for the clicked view.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Idling the main looper runs the work posted by the click before the header texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unidad 2: derivadas",
                ((TextView) activity.findViewById(R.id.advance_course_title_list_text_view)).getText());
        assertEquals("Reglas de derivación",
                ((TextView) activity.findViewById(R.id.advance_course_detail_code_text_view)).getText());
    }
}
