/*
 * Checks the alumni agenda against one recorded calendar: one past event, two today and three
 * future. The screen opens on today's events. Row 0 is the highlighted one, and recycling it for
 * an ordinary event restores the plain date colour. Navigation items 0 and 2 switch to the past
 * and future lists. setUp clears the cached agenda and stores an alumni session in preferences
 * before each test.
 */
package com.melralor.mooestroaiep.agenda;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.agenda.model.AgendaModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Builds one event as JSON text. The title is pasted in without escaping, so titles must not
     * contain quotes or backslashes. Only the title and the destacado flag vary; the place and
     * date are fixed.
     */
    private static String event(String title, boolean destacado) {
        return "{\"title\":\"" + title + "\",\"place\":\"Sede Santiago\",\"destacado\":" + destacado + ",\"day\":\"12\",\"month\":\"MAR\",\"year\":\"2026\"}";
    }

    @Before
    public void setUp() {
        // The agenda model is a singleton. Emptying it keeps data from earlier tests out of the
        // list counts below.
        AgendaModel.getInstance().removeModel();
        // commit() writes synchronously, so the alumni session is stored before the activity reads
        // it.
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "alumni").putString("roleId", "3")
                .putString("userId", "a1").putString("userNC", "alu1").commit();
    }

    @Test
    public void pastTodayAndFutureEvents() throws Exception {
        // The distinct bucket sizes of 1, 2 and 3 let each await below tell which list is on
        // screen. Only "Feria laboral" has destacado set to true.
        backend.record("academicCalenderListclientV7", "{\"params\":{\"userId\":\"a1\",\"roleId\":\"alumni\"},\"response\":{\"academicCalenderListResponse\":{\"status\":\"OK\","
                + "\"pastCalendar\":[" + event("Titulación", false) + "],\"todayCalendar\":[" + event("Feria laboral", true) + "," + event("Charla", false) + "],"
                + "\"futureCalendar\":[" + event("Reencuentro", false) + "," + event("Cena", false) + "," + event("Taller", false) + "]}}}");
        // the alumni dashboard's calendar tile
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgendaActivity.class);
        // The key names the alumni dashboard as the caller.
        intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashAlumni");
        AgendaActivity activity = Robolectric.buildActivity(AgendaActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.agenda_list);
        // A count of 2 means the screen opened on today's events.
        BackendRule.await(() -> list.getAdapter().getCount() == 2);

        View highlighted = list.getAdapter().getView(0, null, list);
        assertEquals("Feria laboral", ((TextView) highlighted.findViewById(R.id.agenda_title)).getText().toString());
        // a recycled row of an ordinary event loses the highlight
        View ordinary = list.getAdapter().getView(1, highlighted, list);
        // The highlighted row was passed as the recycled view, so this passes only if the adapter
        // resets the date block's background to ae_blue for an ordinary event.
        assertEquals(activity.getResources().getColor(R.color.ae_blue),
                ((ColorDrawable) ordinary.findViewById(R.id.linear_layout_date).getBackground()).getColor());

        // Item 0 shows the past list, whose single event gives a count of 1. Item 2 shows the
        // future list, which has three events.
        activity.getSupportActionBar().setSelectedNavigationItem(0);
        BackendRule.await(() -> ((ListView) activity.findViewById(R.id.agenda_list)).getAdapter().getCount() == 1);
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        BackendRule.await(() -> ((ListView) activity.findViewById(R.id.agenda_list)).getAdapter().getCount() == 3);
    }
}
