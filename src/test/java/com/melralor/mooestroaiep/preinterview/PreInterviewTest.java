/*
 * Tests the pre-interview module reached from its dashboard tile: a two-question questionnaire, a
 * send blocked by a missing mandatory answer, the send itself, and the list of documents to bring
 * with an email request. FinanceFixtures signs in and provides the UI helpers: it opens an
 * activity from a tile tap, finds the fragment on screen, reads text and clicks through alerts.
 * BackendRule answers each named client with recorded JSON. The finish status recorded before the
 * list page loads decides whether the documents button shows: "0" hides it and "1" shows it.
 */
package com.melralor.mooestroaiep.preinterview;

import static com.melralor.mooestroaiep.finance.FinanceFixtures.accept;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.alert;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.menu;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.message;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.open;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.shown;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.tap;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.tapTile;
import static com.melralor.mooestroaiep.finance.FinanceFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.finance.FinanceFixtures;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PreInterviewTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private PreInterviewActivity activity;

    /**
     * The status is recorded before the tile tap because the list page asks for it as it opens.
     */
    private PreInterviewActivity openPreInterview(String finishStatus) throws Exception {
        recordStatus(finishStatus);
        return open(PreInterviewActivity.class, tapTile(R.id.dash_preinterview_btn));
    }

    /**
     * Records the status answer for lang "es" with the given finishStatus; a later call replaces
     * what the list page sees on its next fetch.
     */
    private void recordStatus(String finishStatus) throws Exception {
        backend.record("interviewGetStatusClientV4", "{\"params\":{\"lang\":\"es\"},\"response\":{\"interviewStatusResponse\":"
                + "{\"status\":\"OK\",\"finishStatus\":\"" + finishStatus + "\"}}}");
    }

    /**
     * Builds one question the way the backend sends it. options is already an escaped JSON string
     * placed inside a string value, and "mandatory":"1" makes every built question required, which
     * the send check depends on.
     */
    private static String question(String id, String qtype, String options) {
        return "{\"id\":\"" + id + "\",\"qtype\":\"" + qtype + "\",\"questionStatement\":\"<p>Pregunta " + id + "</p>\","
                + "\"questionStatementDisplay\":\"MelralorNull\",\"answer\":\"MelralorNull\",\"answered\":\"[]\",\"hidden\":\"false\","
                + "\"hasDependency\":\"false\",\"dependsOn\":\"null\",\"mandatory\":\"1\",\"options\":\"" + options + "\"}";
    }

    /**
     * Presses next on the current question, then gives the fragment change time to settle before
     * the next lookup.
     */
    private void next() {
        shown(activity).getView().findViewById(R.id.survey_question_next).performClick();
        BackendRule.settle(50);
    }

    @Before
    public void setUp() {
        FinanceFixtures.signIn();
    }

    @Test
    public void answersTheQuestionnaireChecksMandatoryAnswersAndSendsIt() throws Exception {
        // Quotes are escaped twice because the options list arrives as a string field, not as a
        // nested JSON array.
        String options = "[{\\\"optionName\\\":\\\"Sí\\\",\\\"optionIdentifier\\\":\\\"1\\\",\\\"optionSelected\\\":\\\"false\\\"},"
                + "{\\\"optionName\\\":\\\"No\\\",\\\"optionIdentifier\\\":\\\"2\\\",\\\"optionSelected\\\":\\\"false\\\"}]";
        backend.record("interviewGetQuestionListClientV4", "{\"response\":{\"questionClient\":{\"status\":\"OK\","
                + "\"finish\":\"Terminaste la preentrevista\",\"sizeList\":\"2\",\"list\":[" + question("q1", "singlechoice", options)
                + "," + question("q2", "essay", "[]") + "]}}}");
        // A one-element array lets the server handler hand the parsed answers back to the test
        // body.
        JSONArray[] sent = new JSONArray[1];
        // The send endpoint gets a handler on the HTTP server instead of a record, so the test can
        // read params.answers from the request body and then reply with "Recibido".
        backend.server().httpServer().createContext("/0.9/mashup/interviewSendClientV4", exchange -> {
            try {
                sent[0] = new JSONObject(BackendServer.readBody(exchange)).getJSONObject("params").getJSONArray("answers");
            } catch (Exception e) {
                // The handler cannot throw checked exceptions, so parse errors are wrapped.
                throw new RuntimeException(e);
            }
            BackendServer.send(exchange, 200, "{\"response\":{\"interviewSendResponse\":{\"status\":\"OK\",\"message\":\"Recibido\"}}}");
        });
        // With finishStatus "0" the questionnaire is still open, so the documents button must be
        // hidden.
        activity = openPreInterview("0");
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.preinterview_view_doc).getVisibility());
        shown(activity).getView().findViewById(R.id.preinterview_start).performClick();
        BackendRule.await(() -> shown(activity) instanceof PreInterviewQuestionFragment);
        ListView options1 = shown(activity).getView().findViewById(R.id.survey_question_option_list);
        assertEquals(2, options1.getAdapter().getCount());
        // Picks the first option, "Sí", for q1; q2 is an essay and is left empty this time.
        tap(options1, 0);
        next();
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.survey_question_essay).getVisibility());
        next();

        assertTrue(shown(activity) instanceof PreInterviewSummaryFragment);
        assertEquals("Terminaste la preentrevista", text(shown(activity).getView(), R.id.preinterview_text_finish));
        // Sending with the mandatory essay empty shows the mandatory toast instead of sending.
        shown(activity).getView().findViewById(R.id.preinterview_send).performClick();
        assertEquals(activity.getString(R.string.preinterview_mandatory), ShadowToast.getTextOfLatestToast());
        // Back returns to the last question so the essay can be filled in.
        activity.onBackPressed();
        BackendRule.settle(50);
        ((EditText) shown(activity).getView().findViewById(R.id.survey_question_essay)).setText("Trabajo de noche");
        next();

        // Recording status "1" before the send lets the list page fetched afterwards show the
        // documents button.
        recordStatus("1");
        AlertDialog done = alert(() -> shown(activity).getView().findViewById(R.id.preinterview_send).performClick());
        assertEquals("Recibido", message(done));
        // Answers go out in question order: index 0 holds the chosen option's name and index 1
        // holds the essay text.
        assertEquals("Sí", sent[0].getJSONObject(0).getString("answer"));
        assertEquals("Trabajo de noche", sent[0].getJSONObject(1).getString("answer"));
        accept(done);
        assertTrue(shown(activity) instanceof PreInterviewListFragment);
        // The status refresh is asynchronous, so the test waits for the button to appear.
        BackendRule.await(() -> shown(activity).getView().findViewById(R.id.preinterview_view_doc).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listsTheDocumentsToBringAndHasThemEmailed() throws Exception {
        backend.record("interviewGetDocumentListClientV4", "{\"response\":{\"documentListResponse\":{\"status\":\"OK\","
                + "\"documentList\":[{\"documentName\":\"Cédula de identidad\"},{\"documentName\":\"Liquidación de sueldo\"}],"
                + "\"sendMessage\":\"Te enviaremos la lista\",\"institutionalEmail\":\"ana@aiep.cl\"}}}");
        // The mail record matches only the edited address, so the success alert proves that the
        // typed email was the one sent.
        backend.record("interviewSendDocumentMailClientV4", "{\"params\":{\"email\":\"ana.soto@gmail.com\"},\"response\":"
                + "{\"interviewSendMailClientResponse\":{\"status\":\"OK\",\"message\":\"Lista enviada\"}}}");
        activity = openPreInterview("1");
        shown(activity).getView().findViewById(R.id.preinterview_view_doc).performClick();
        BackendRule.await(() -> shown(activity) instanceof DocumentListFragment);
        ListView documents = shown(activity).getView().findViewById(R.id.preinterview_document_list);
        // Renders row 1 through the adapter to check the second document's name.
        assertEquals("Liquidación de sueldo",
                text(documents.getAdapter().getView(1, null, documents), R.id.preinterview_document_name));

        menu(shown(activity), R.id.menu_document_send);
        View request = shown(activity).getView();
        // The email field starts filled from institutionalEmail, and the text comes from
        // sendMessage.
        assertEquals("ana@aiep.cl", text(request, R.id.preinterview_document_email));
        assertEquals("Te enviaremos la lista", text(request, R.id.preinterview_document_text));
        ((EditText) request.findViewById(R.id.preinterview_document_email)).setText("ana.soto@gmail.com");
        AlertDialog done = alert(() -> request.findViewById(R.id.preinterview_document_send).performClick());
        assertEquals("Lista enviada", message(done));
        accept(done);
        assertTrue(shown(activity) instanceof PreInterviewListFragment);
    }
}
