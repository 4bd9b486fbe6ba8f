/*
 * Covers the job portal flow from JobWelcomeActivity: loading filters, searching, cached and
 * refreshed results, offer detail and application. The @Before method clears both job model
 * singletons, seeds a logged-in student and records the filter and offer-list services. It then
 * opens the portal, checks the default filters and searches for cocina, so every test starts on
 * the result list. offers builds the offer-list body that several recordings reuse, and text and
 * results read views from the shared activity field.
 */
package com.melralor.mooestroaiep.jobsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.jobsearch.model.JobModel;
import com.melralor.mooestroaiep.jobsearch.model.JobOfferDetailModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class JobSearchTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Set in openPortalAndSearch and read by the helpers.
     */
    private JobWelcomeActivity activity;

    /**
     * Builds an OK offer-list body with sessionId S9 and one offer per title; offer ids are 7
     * followed by the index, so offers(Garzón, Cocinero) yields ids 70 and 71.
     */
    private static String offers(String... titles) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < titles.length; i++) {
            // A comma precedes every offer but the first.
            list.append(i == 0 ? "" : ",").append("{\"companyName\":\"Hotel Sur\",\"date\":\"02/03/2025\",\"offerDesc\":\"Turno día\",")
                    .append("\"offerId\":\"7").append(i).append("\",\"title\":\"").append(titles[i]).append("\",\"workingDays\":\"L a V\"}");
        }
        return "{\"jobGetOfferListClientResponse\":{\"status\":\"OK\",\"sessionId\":\"S9\",\"offerList\":[" + list + "]}}";
    }

    @Before
    public void openPortalAndSearch() throws Exception {
        // The models are singletons that outlive a test, so cached offers and details are cleared
        // first.
        JobModel.getInstance().removeModel();
        JobOfferDetailModel.getInstance().removeModel();
        // userId u1 reappears as rutStudent in the apply request.
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("userId", "u1").commit();
        backend.record("jobGetDataFilterClientV4", "{\"params\":{\"userId\":\"u1\"},\"response\":{\"jobGetDataFilterResponse\":{\"status\":\"OK\","
                + "\"frequentlyASkQuestionURL\":\"aiep.example/faq\","
                + "\"regionList\":[{\"regionId\":\"13\",\"regionDesc\":\"Metropolitana\"},{\"regionId\":\"5\",\"regionDesc\":\"Valparaíso\"}],"
                + "\"workingDay\":[{\"workingDayId\":\"1\",\"workingDesc\":\"Completa\"},{\"workingDayId\":\"2\",\"workingDesc\":\"Parcial\"}]}}}");
        // One recording per region, 13 and 5, both for working day 1.
        backend.record("jobGetOfferListClientV4", "[{\"params\":{\"relatedSearch\":\"cocina\",\"regionId\":\"13\",\"workingDayId\":\"1\"},"
                + "\"response\":" + offers("Ayudante de cocina") + "},"
                + "{\"params\":{\"relatedSearch\":\"cocina\",\"regionId\":\"5\",\"workingDayId\":\"1\"},\"response\":" + offers("Garzón", "Cocinero") + "}]");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobWelcomeActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
        activity = Robolectric.buildActivity(JobWelcomeActivity.class, intent).setup().get();
        activity.findViewById(R.id.jobstart).performClick();
        // The filter screen is ready once its search button exists.
        BackendRule.await(() -> activity.findViewById(R.id.Job_search_btn) != null);
        // the first region and the first working day are the defaults, each with its own id
        assertEquals("Metropolitana", text(R.id.job_filter_region));
        assertEquals("Completa", text(R.id.Job_filter_working));
        ((EditText) activity.findViewById(R.id.Job_filter_search_text)).setText("cocina");
        activity.findViewById(R.id.Job_search_btn).performClick();
        BackendRule.await(() -> activity.findViewById(R.id.job_result_list) != null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ListView results() {
        return activity.findViewById(R.id.job_result_list);
    }

    @Test
    public void searchShowsOffersUnderTheFiltersAndFaqOpensInBrowser() {
        assertEquals(1, results().getAdapter().getCount());
        // The summary line joins region, working day and search text with slashes.
        assertEquals("Metropolitana / Completa / cocina", text(R.id.region_day_search));
        // The session id from the offer list is kept in preferences and reused by the detail and
        // apply requests.
        assertEquals("S9", BackendRule.prefs().getString("sessionId", null));
        // Results are cached under search text, regionId and workingDayId joined: cocina, 13 and 1
        // give cocina131.
        assertEquals("Ayudante de cocina", JobModel.getInstance().getOfferList("cocina131").get(0).getTitle());

        shadowOf(activity).clickMenuItem(R.id.menu_job_freq);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The FAQ URL arrives without a scheme and is opened with http prepended.
        assertEquals("http://aiep.example/faq", browser.getDataString());
    }

    @Test
    public void cachedSearchIsReusedAnotherRegionIsAskedAndPullRefreshes() throws Exception {
        // Deleting the recording leaves no answer for the offer list, so the repeated search must
        // be served from the JobModel cache.
        Files.delete(backend.server().dataFolder().resolve("jobGetOfferListClientV4.json"));
        // The filter icon returns to the filter screen with the previous region kept.
        activity.findViewById(R.id.filteredDataIcon).performClick();
        BackendRule.settle(50);
        assertEquals("Metropolitana", text(R.id.job_filter_region));
        activity.findViewById(R.id.Job_search_btn).performClick();
        BackendRule.settle(50);
        assertEquals(1, results().getAdapter().getCount());

        // A fresh recording for region 5 only, needed because the earlier file was deleted.
        backend.record("jobGetOfferListClientV4", "{\"params\":{\"regionId\":\"5\",\"workingDayId\":\"1\"},\"response\":" + offers("Garzón", "Cocinero") + "}");
        activity.findViewById(R.id.filteredDataIcon).performClick();
        BackendRule.settle(50);
        activity.findViewById(R.id.job_filter_region).performClick();
        // Item 1 is Valparaíso, region 5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        activity.findViewById(R.id.Job_search_btn).performClick();
        // Region 5 is not cached yet, so this waits for the two newly recorded offers.
        BackendRule.await(() -> results() != null && results().getAdapter().getCount() == 2);
        assertEquals("Valparaíso / Completa / cocina", text(R.id.region_day_search));

        backend.record("jobGetOfferListClientV4", "{\"response\":{\"jobGetOfferListClientResponse\":{\"status\":\"OK\",\"sessionId\":\"S10\",\"offerList\":[]}}}");
        JobSearchResultFragment screen = (JobSearchResultFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Calling onRefresh directly stands in for the pull gesture and fetches again despite the
        // cached results.
        screen.onRefresh();
        BackendRule.await(() -> results().getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.job_result_list_empty).getVisibility());
        // The refresh also replaces the cached list for cocina51 (cocina, 5, 1) with the empty
        // one.
        assertEquals(0, JobModel.getInstance().getOfferList("cocina51").size());
    }

    @Test
    public void offerDetailAndApplyWithTheVisibleQuestions() throws Exception {
        // QuantityQuestions is 2 and questions 3 to 5 are dashes, so only two answer rows are
        // shown.
        backend.record("jobGetDetailOfferClientV4", "{\"params\":{\"sessionId\":\"S9\",\"offerCode\":\"70\"},\"response\":"
                + "{\"jobGetDetailOfferClientResponse\":{\"status\":\"OK\",\"detail\":{\"TitleOffer\":\"Ayudante de cocina\",\"CompanyName\":\"Hotel Sur\","
                + "\"CompanyCode\":\"C1\",\"CodeRegion\":\"13\",\"OfferCode\":\"70\",\"OfferDesc\":\"<b>Turno día</b>\",\"QuantityQuestions\":\"2\","
                + "\"Question1\":\"¿Tienes experiencia?\",\"Question2\":\"¿Desde cuándo?\",\"Question3\":\"-\",\"Question4\":\"-\",\"Question5\":\"-\"}}}}");
        // question3 is null because only the two visible answers are sent; offer 70 and session S9
        // come from the list and the search.
        backend.record("jobOfferApplyClientV4", "{\"params\":{\"sessionId\":\"S9\",\"offerCode\":\"70\",\"companyCode\":\"C1\",\"regionCode\":\"13\","
                + "\"rutStudent\":\"u1\",\"email\":\"ana@aiep.cl\",\"question1\":\"Sí\",\"question2\":\"Marzo\",\"question3\":null},"
                + "\"response\":{\"jobOfferApplyResponse\":{\"status\":\"OK\",\"message\":\"Postulación enviada\"}}}");

        // Row 0 is offer 70, the id the detail request expects.
        shadowOf(results()).performItemClick(0);
        BackendRule.await(() -> activity.findViewById(R.id.Job_question_btn) != null);
        assertEquals("Ayudante de cocina", text(R.id.title));
        activity.findViewById(R.id.Job_question_btn).performClick();
        BackendRule.settle(50);
        assertEquals("¿Desde cuándo?", text(R.id.question2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear3).getVisibility());

        ((EditText) activity.findViewById(R.id.edit_textQ1)).setText("Sí");
        ((EditText) activity.findViewById(R.id.emailId)).setText("ana@aiep.cl");
        activity.findViewById(R.id.job_apply_btn).performClick();
        // Question 2 is still empty, so apply stops with the empty-question toast.
        assertEquals(activity.getString(R.string.question_empty_alert), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_textQ2)).setText("Marzo");
        ((EditText) activity.findViewById(R.id.emailId)).setText("ana@");
        activity.findViewById(R.id.job_apply_btn).performClick();
        // With both answers filled, an address with nothing after the at sign fails the email
        // check.
        assertEquals(activity.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.emailId)).setText("ana@aiep.cl");
        activity.findViewById(R.id.job_apply_btn).performClick();
        // Apply first asks for confirmation; its positive button sends the application.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendRule.await(() -> "Postulación enviada".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendRule.settle(50);
        // Closing the success dialog returns to the one-offer result list.
        assertEquals(1, results().getAdapter().getCount());
    }
}
