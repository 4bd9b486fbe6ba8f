/*
 * Drives the benefits catalogue screen and its filter screen under Robolectric, with a backend
 * reply recorded for each service before any screen is opened. setUp clears the two singleton
 * models and writes a signed-in alumni session. Each test then opens BenefitsActivity with the
 * extras map the dashboard sends and waits with BackendRule.await until the expandable list holds
 * the expected number of groups. The tests check how a catalogue reply becomes category and
 * subcategory rows, how a category chosen in FilterActivity is stored in FilterModel and changes
 * the next list, and how tapping a benefit opens its detail or leaves the list.
 */
package com.melralor.mooestroaiep.benefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.benefits.model.BenefitsModel;
import com.melralor.mooestroaiep.filter.FilterActivity;
import com.melralor.mooestroaiep.filter.FilterConstants;
import com.melralor.mooestroaiep.filter.FilterTask;
import com.melralor.mooestroaiep.filter.model.FilterModel;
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
public class BenefitsTest {

    /**
     * Replies are registered through this rule. Every test records them before opening a screen,
     * because the screen asks for its list while it is being set up.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * One category, id 3 (Salud), with two subcategories. Dental holds benefit b1, which has a
     * place, and Óptica holds b2, which has none. Each subcategory becomes its own group, which is
     * why the tests wait for getGroupCount() == 2.
     */
    private static final String CATALOGUE = "{\"benefitsSubGetBenefitsListResponse\":{\"status\":\"OK\",\"list\":["
            + "{\"category_Id\":\"3\",\"name\":\"Salud\",\"subCategoryList\":["
            + "{\"subCategoryId\":\"31\",\"name\":\"Dental\",\"categoryList\":[{\"benefitId\":\"b1\",\"categoryId\":\"3\",\"title\":\"Limpieza\",\"place\":\"Santiago\"}]},"
            + "{\"subCategoryId\":\"32\",\"name\":\"Óptica\",\"categoryList\":[{\"benefitId\":\"b2\",\"categoryId\":\"3\",\"title\":\"Lentes\"}]}]}]}}";

    private BenefitsActivity activity;

    @Before
    public void setUp() {
        // Both models are singletons that outlive a single test. Clearing them keeps cached lists
        // and filter choices from one test out of the next.
        BenefitsModel.getInstance().removeModel();
        FilterModel.getInstance().removeModel();
        // commit() writes synchronously, so the session is stored before the activity is built.
        // userId a1 is the value the first test's recorded params name.
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "alumni").putString("roleId", "3")
                .putString("userId", "a1").putString("userNC", "alu1").putString("sessionId", "s1").commit();
    }

    /** Opens the catalogue the way the alumni dashboard's benefits tile does. */
    private void openFromDashboard() {
        // Built with the application context because there is no calling activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BenefitsActivity.class);
        HashMap<String, String> dataMap = new HashMap<>();
        // The map travels as one extra under the content key. filterKey "filterList" is the key
        // the filter test later reads back with FilterModel.getFilter.
        dataMap.put("com.melralor.mooestroaiep.type", "benefitsList");
        dataMap.put("com.melralor.mooestroaiep.key", "benefits");
        dataMap.put("comeFrom", "DashBoard");
        dataMap.put("filterKey", "filterList");
        intent.putExtra("com.melralor.mooestroaiep.content", dataMap);
        // setup() runs the activity through create, start, resume and visible, so the first list
        // request goes out here.
        activity = Robolectric.buildActivity(BenefitsActivity.class, intent).setup().get();
    }

    private ExpandableListView list() {
        return activity.findViewById(R.id.benefits_result_list);
    }

    /**
     * Reads a TextView inside an inflated row by id.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void catalogueGroupedByCategoryAndSubcategory() throws Exception {
        // These params name userId a1 and an empty categoryId, which is the request made before
        // any filter is chosen.
        backend.record("benefitGetAllListClientV7", "{\"params\":{\"userId\":\"a1\",\"categoryId\":\"\"},\"response\":" + CATALOGUE + "}");
        openFromDashboard();
        // The list fills only after the reply arrives, so the test polls for two groups instead of
        // reading the adapter straight away.
        BackendRule.await(() -> list().getExpandableListAdapter().getGroupCount() == 2);

        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        // With a null convertView the adapter inflates a fresh row. Group 0 is the first
        // subcategory of Salud, so it shows the category title and the subcategory name.
        View first = adapter.getGroupView(0, true, null, list());
        assertEquals("Salud", text(first, R.id.category_title_name));
        assertEquals("Dental", text(first, R.id.category_name));
        View second = adapter.getGroupView(1, true, null, list());
        // Óptica belongs to the same category as Dental, so its category header is hidden. Only
        // the first subcategory of a category shows it.
        assertEquals(View.GONE, second.findViewById(R.id.category_title_name).getVisibility());
        // Child 0 of group 1 is Lentes. Its benefit has no place field, so the place view is GONE.
        View withoutPlace = adapter.getChildView(1, 0, true, null, list());
        assertEquals("Lentes", text(withoutPlace, R.id.category_title));
        assertEquals(View.GONE, withoutPlace.findViewById(R.id.place).getVisibility());
    }

    @Test
    public void filterByCategoryChangesTheNextList() throws Exception {
        backend.record("benefitGetAllListClientV7", "{\"response\":" + CATALOGUE + "}");
        // The category list shown on the filter screen, with ids 3 and 7.
        backend.record("benefitsGetBenefitsListClientV7", "{\"response\":{\"benefitsGetBenefitsListResponse\":{\"status\":\"OK\",\"list\":["
                + "{\"categuryId\":\"3\",\"glosa\":\"Salud\"},{\"categuryId\":\"7\",\"glosa\":\"Deporte\"}]}}}");
        // The list requested after filtering. Its params name categoryId 7, the only category left
        // ticked.
        backend.record("benefitsGetSubBenefitsListClientV7", "{\"params\":{\"categoryId\":\"7\"},\"response\":{\"benefitsSubGetBenefitsListResponse\":{\"status\":\"OK\",\"list\":["
                + "{\"category_Id\":\"7\",\"name\":\"DEP\",\"subCategoryList\":[{\"subCategoryId\":\"71\",\"name\":\"Gimnasios\",\"categoryList\":[{\"benefitId\":\"b7\",\"categoryId\":\"7\",\"title\":\"Plan anual\"}]}]}]}}}");
        openFromDashboard();
        BackendRule.await(() -> list().getExpandableListAdapter().getGroupCount() == 2);

        // The menu item starts FilterActivity for a result. Robolectric does not launch it, so the
        // test builds the filter activity from the captured intent.
        shadowOf(activity).clickMenuItem(R.id.menu_search_more);
        Intent filterIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();
        ListView categories = filter.findViewById(R.id.benefits_result_list);
        BackendRule.await(() -> categories.getAdapter().getCount() == 2);
        // every category comes ticked the first time: untick Salud, keep Deporte
        ((CheckBox) categories.getAdapter().getView(0, null, categories).findViewById(R.id.categoryItemCheckBox)).setChecked(false);
        // Row 1 is only bound and not touched, so Deporte keeps the tick it comes with.
        categories.getAdapter().getView(1, null, categories);
        filter.findViewById(R.id.find_bt).performClick();

        // Finding closes the filter screen with result code 200 and stores the remaining id "7"
        // under the dashboard's filterKey.
        assertTrue(filter.isFinishing());
        assertEquals(200, shadowOf(filter).getResultCode());
        assertEquals("7", FilterModel.getInstance().getFilter("filterList"));

        // Results are not passed between the two activities, so the test hands code 200 to the
        // catalogue itself, using the same request intent. The catalogue then reloads using the
        // stored filter.
        shadowOf(activity).receiveResult(filterIntent, 200, null);
        BackendRule.await(() -> list().getExpandableListAdapter().getGroupCount() == 1);
        View group = list().getExpandableListAdapter().getGroupView(0, true, null, list());
        // The reply calls the category "DEP", but the header shows "Deporte", the name the filter
        // list gives id 7.
        assertEquals("Deporte", text(group, R.id.category_title_name));
        assertEquals("Gimnasios", text(group, R.id.category_name));
    }

    @Test
    public void detailOfOneBenefitAndAFailedOneClosesTheLoading() throws Exception {
        backend.record("benefitGetAllListClientV7", "{\"response\":" + CATALOGUE + "}");
        // Two detail replies, told apart by the benefitId in their params. b1 answers OK and b2
        // answers NOK with a message.
        backend.record("benefitsGetBenefitsDetailClientV7", "[{\"params\":{\"benefitId\":\"b1\"},\"response\":{\"benefitsGetBenefitsDetailResponse\":{\"status\":\"OK\","
                + "\"title\":\"Limpieza dental\",\"benefits\":\"20% de descuento\",\"description\":\"Para egresados\",\"link\":\"www.dental.example\",\"place\":\"Santiago\"}}},"
                + "{\"params\":{\"benefitId\":\"b2\"},\"response\":{\"benefitsGetBenefitsDetailResponse\":{\"status\":\"NOK\",\"message\":\"No disponible\"}}}]");
        openFromDashboard();
        BackendRule.await(() -> list().getExpandableListAdapter().getGroupCount() == 2);
        // Both groups are expanded so that flat positions count children as well as groups.
        list().expandGroup(0);
        list().expandGroup(1);

        // flat positions: 0 Dental, 1 Limpieza, 2 Óptica, 3 Lentes
        list().performItemClick(null, 3, 0);
        // Lentes is b2, whose NOK reply must still close the loading dialog and leave the list
        // fragment in the main container.
        BackendRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof BenefitsListFragment);

        // Position 1 is Limpieza, which is b1.
        list().performItemClick(null, 1, 0);
        BackendRule.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof BenefitsDetailFragment);
        assertEquals("Limpieza dental", ((TextView) activity.findViewById(R.id.benefits_title)).getText().toString());
        // The detail reply has no category fields, so Salud and Dental here come from the
        // catalogue row that was tapped.
        assertEquals("Salud", ((TextView) activity.findViewById(R.id.benefits_category)).getText().toString());
        assertEquals("Dental", ((TextView) activity.findViewById(R.id.benefits_subcategory)).getText().toString());
        assertEquals("20% de descuento", ((TextView) activity.findViewById(R.id.beneficial_detail)).getText().toString());
        // The loading dialog is also closed after a successful detail.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void filterTaskForAKeyNeverSeenLoadsItsList() throws Exception {
        backend.record("benefitsGetBenefitsListClientV7", "{\"response\":{\"benefitsGetBenefitsListResponse\":{\"status\":\"OK\",\"list\":["
                + "{\"categuryId\":\"3\",\"glosa\":\"Salud\"},{\"categuryId\":\"7\",\"glosa\":\"Deporte\"}]}}}");
        // the filter screen, opened the way the catalogue's menu opens it
        Intent filterIntent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class);
        HashMap<String, String> extras = new HashMap<>();
        extras.put("com.melralor.mooestroaiep.key", "benefits");
        extras.put("KEY_FILTER", "filterList");
        filterIntent.putExtra("com.melralor.mooestroaiep.content", extras);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();

        // The task runs on the filter activity with FILTER_LIST. setKey points it at a model key
        // that no screen has loaded, so the list can only come from the recorded reply.
        FilterTask task = new FilterTask(filter, FilterConstants.FILTER_LIST);
        task.setKey("benefitsNeverSeen");
        // No action is passed and the parameter map is empty.
        task.executeTask(null, FilterConstants.BENEFIT_LIST, new HashMap<>());
        BackendRule.await(() -> FilterModel.getInstance().getFilterList("benefitsNeverSeen", FilterConstants.FILTER_LIST).size() == 2);
        // Index 1 is Deporte, so entries keep the order of the reply.
        assertEquals("Deporte", FilterModel.getInstance().getFilterList("benefitsNeverSeen", FilterConstants.FILTER_LIST).get(1).getName());
    }
}
