/*
 * Checks the academic calendar screen opened from the dashboard tile. A recorded backend answer is
 * given for each of two period types. The list must group days under month headers, colour each
 * day row, and title the screen with the period's year; the second tab must show the previous
 * period. Helpers build the recorded JSON and flatten the list rows into text for comparison.
 */
package com.melralor.mooestroaiep.academiccalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.course.CourseFixtures;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AcademicCalendarTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Wraps day entries in the response envelope recorded below, with status OK and the period's
     * year.
     */
    private static String days(String year, String... items) {
        return "{\"responseAcademicCalendar\":{\"status\":\"OK\",\"year\":\"" + year + "\",\"list\":["
                + String.join(",", items) + "]}}";
    }

    private static String day(String day, String month, String text, String color) {
        return "{\"day\":\"" + day + "\",\"month\":\"" + month + "\",\"description\":\"" + text
                + "\",\"color\":\"" + color + "\"}";
    }

    /**
     * Renders every adapter row, writing a month header as "[Month]" and a day row as "day
     * description", each followed by ";". A row counts as a header when it has the month view, so
     * the current period gives "[Marzo];3 Inicio de clases;28 Cierre de notas;[Abril];18
     * Feriado;".
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView month = row.findViewById(R.id.academic_calendar_month);
            out.append(month != null ? "[" + month.getText() + "]"
                    : ((TextView) row.findViewById(R.id.academic_calendar_day)).getText() + " "
                    + ((TextView) row.findViewById(R.id.academic_calendar_desc)).getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void currentAndPreviousPeriodsAreGroupedByMonth() throws Exception {
        CourseFixtures.signIn(true);
        // The recording answers by request params: type VES gets the 2025 period with three days
        // in two months, and type PEV gets the 2024 period with one day.
        backend.record("academicCalendarGetListClientV4", "[{\"params\":{\"type\":\"VES\"},\"response\":"
                + days("2025", day("3", "Marzo", "Inicio de clases", "#1565C0"), day("28", "Marzo", "Cierre de notas", "#2E7D32"),
                day("18", "Abril", "Feriado", "#C62828")) + "},{\"params\":{\"type\":\"PEV\"},\"response\":"
                + days("2024", day("5", "Diciembre", "Fin de semestre", "#1565C0")) + "}]");
        // the dashboard's academic calendar tile
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.DASH);
        content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcademicCalendarActivity1.class);
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        AcademicCalendarActivity1 activity = Robolectric.buildActivity(AcademicCalendarActivity1.class, intent).setup().get();

        ListView current = activity.findViewById(R.id.academic_list);
        // Three days in two months make five rows: two month headers and three day rows.
        BackendRule.await(() -> current.getAdapter().getCount() == 5);
        assertEquals("[Marzo];3 Inicio de clases;28 Cierre de notas;[Abril];18 Feriado;", rows(current));
        // Row 4 is the Abril day. Its colour string #C62828 is expected as the opaque ARGB value
        // 0xFFC62828 on its container's background.
        View feriado = current.getAdapter().getView(4, null, current).findViewById(R.id.continer1);
        assertEquals(0xFFC62828, ((ColorDrawable) feriado.getBackground()).getColor());
        assertEquals("Calendario Académico 2025", activity.getSupportActionBar().getTitle().toString());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Idling the main looper lets the tab selection run before the list is looked up again.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView previous = activity.findViewById(R.id.academic_list);
        // One day under one month gives two rows.
        BackendRule.await(() -> previous.getAdapter().getCount() == 2);
        assertEquals("[Diciembre];5 Fin de semestre;", rows(previous));
        assertEquals("Calendario Académico 2024", activity.getSupportActionBar().getTitle().toString());
    }
}
