/*
 * Tests the offers screen opened from the alumni dashboard. It has a course tab and a diploma tab,
 * each listing offers from its own backend answer, and tapping a row opens the detail view. A
 * failed detail call must still close the loading dialog. Both offer models are singletons and are
 * cleared before each test, alongside a logged-in alumni profile in preferences.
 */
package com.melralor.mooestroaiep.offercourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OfferCourseTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private OfferCourseActivity activity;

    /**
     * Builds an OK list answer with one offer of the given name and course id; the other fields
     * are fixed.
     */
    private static String offers(String name, String id) {
        return "{\"coursesOffersGetListResponse\":{\"status\":\"OK\",\"list\":[{\"name\":\"" + name + "\",\"duration\":\"40 horas\","
                + "\"presentation\":\"Online\",\"school\":\"Gastronomía\",\"courseId\":\"" + id + "\"}]}}";
    }

    @Before
    public void setUp() throws Exception {
        OfferCourseModel.getInstance().removeModel();
        OfferCourseDetailModel.getInstance().removeModel();
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "alumni").putString("roleId", "3")
                .putString("userId", "a1").putString("userNC", "alu1").putString("sessionId", "s1").commit();
        // Two recordings sit in one array, told apart by the type parameter: Curso answers with
        // course c1 and Diplomado with diploma d1.
        backend.record("coursesOffersGetListClientV7", "[{\"params\":{\"type\":\"Curso\"},\"response\":" + offers("Pastelería", "c1") + "},"
                + "{\"params\":{\"type\":\"Diplomado\"},\"response\":" + offers("Diplomado en Vinos", "d1") + "}]");
        // the alumni dashboard's offers tile
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferCourseActivity.class);
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.DASH);
        dataMap.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashAlumni");
        intent.putExtra("com.melralor.mooestroaiep.content", dataMap);
        // setup runs the activity through its lifecycle, which starts the course list request.
        activity = Robolectric.buildActivity(OfferCourseActivity.class, intent).setup().get();
    }

    private ListView list() {
        return activity.findViewById(R.id.offer_course_list);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void coursesOnOfferAndTheDetailOfOne() throws Exception {
        BackendRule.await(() -> list().getAdapter().getCount() == 1);
        // The row view is built straight from the adapter, with no recycled view, so its title can
        // be read.
        TextView title = list().getAdapter().getView(0, null, list()).findViewById(R.id.event_title);
        assertEquals("Pastelería", title.getText().toString());

        backend.record("coursesOffersGetDetailClientV7", "{\"params\":{\"courseId\":\"c1\",\"lang\":\"es\"},\"response\":{\"coursesOffersGetDetailResponse\":"
                + "{\"status\":\"OK\",\"detail\":{\"title\":\"Pastelería francesa\",\"school\":\"Gastronomía\",\"duration\":\"40 horas\",\"modules\":\"Masas\"}}}}");
        shadowOf(list()).performItemClick(0);
        // The compentancy view exists only once the detail screen is shown, so its presence marks
        // the detail as loaded.
        BackendRule.await(() -> activity.findViewById(R.id.compentancy) != null);
        assertEquals("Pastelería francesa", text(R.id.title));
        // The detail answer has no type field, so the type shown comes from elsewhere than that
        // answer.
        assertEquals("Curso", text(R.id.type));
        assertEquals("Masas", text(R.id.module));
    }

    @Test
    public void diplomasOnOfferAndAFailedDetailClosesTheLoading() throws Exception {
        // Tab 1 is the diploma tab; the wait also checks the first title, since both lists hold
        // one row and the course list would pass a count check alone.
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        BackendRule.await(() -> list() != null && list().getAdapter().getCount() == 1
                && "Diplomado en Vinos".equals(((OfferCourseVO) list().getAdapter().getItem(0)).getTitle()));

        // An HTTP 500 with an empty body stands for a failed detail call.
        backend.record("coursesOffersGetDetailClientV7", "{\"httpStatus\":500,\"response\":{}}");
        shadowOf(list()).performItemClick(0);
        // The loading dialog is already up right after the tap and must be dismissed once the
        // failure comes back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        BackendRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        // A second tap on the same row retries the detail, and this time it succeeds.
        backend.record("coursesOffersGetDetailClientV7", "{\"response\":{\"coursesOffersGetDetailResponse\":{\"status\":\"OK\",\"detail\":{\"title\":\"Vinos\"}}}}");
        shadowOf(list()).performItemClick(0);
        BackendRule.await(() -> activity.findViewById(R.id.compentancy) != null);
        assertEquals("Diplomado", text(R.id.type));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
