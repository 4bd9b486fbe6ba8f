/*
 * Drives a survey from the student dashboard: the survey list, the start button, paging through
 * questions, the summary with its answered percentage, and sending. setUp records one survey and
 * three questions, then builds SurveyActivity. The questions are a description page, a mandatory
 * single choice and an optional essay. openAndStart reaches the first question. sendFromSummary
 * swaps in questions with nothing mandatory, to check that odd send replies still close the
 * sending dialog. Answers are read back through the static
 * SurveyQuestionFragment.questionListModel.
 */
package com.melralor.mooestroaiep.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.survey.model.SurveyModel;
import com.melralor.mooestroaiep.survey.model.SurveyQuestionModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private SurveyActivity activity;

    /**
     * Every generated question is visible and has no dependency, and its answer starts as
     * MelralorNull. The statement is the id wrapped in a paragraph, and the display text is the
     * bare id.
     */
    private static String question(int order, String id, String qtype, String mandatory, String options) {
        return "{\"order\":\"" + order + "\",\"id\":\"" + id + "\",\"qtype\":\"" + qtype + "\",\"mandatory\":\"" + mandatory + "\",\"hidden\":\"false\",\"hasDependency\":\"false\","
                + "\"questionStatement\":\"<p>" + id + "</p>\",\"questionStatementDisplay\":\"" + id + "\",\"answer\":\"MelralorNull\",\"options\":[" + options + "]}";
    }

    private static String option(String name) {
        // Each option starts unselected and has an empty image name.
        return "{\"optionName\":\"" + name + "\",\"optionImg\":\"\",\"optionSelected\":\"false\"}";
    }

    @Before
    public void setUp() throws Exception {
        // Both survey singletons are emptied, so each test loads the list and questions from the
        // recorded replies.
        SurveyModel.getInstance().removeModel();
        SurveyQuestionModel.getInstance().removeModel();
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("roleId", "1")
                .putString("userId", "u1").putString("userNC", "ana").commit();
        backend.record("surveyGetListClientV4", "{\"params\":{\"userNC\":\"ana\",\"roleId\":\"student\",\"lang\":\"es\"},\"response\":{\"surveyListClient\":{\"status\":\"OK\","
                + "\"list\":[{\"id\":\"s1\",\"name\":\"Satisfacción 2026\",\"closeOn\":\"30/06/2026\",\"userStatus\":\"not answered\",\"questions\":\"3\","
                + "\"description\":\"<p>Cuéntanos</p>\",\"url\":\"https://encuestas.example/s1\"}]}}}");
        // The sequence param and sizeList are both 3, the same as the questions count in the
        // survey list entry.
        backend.record("surveyQuestionGetListClientV4", "{\"params\":{\"surveyId\":\"s1\",\"sequence\":\"3\"},\"response\":{\"questionClient\":{\"status\":\"OK\",\"sizeList\":\"3\",\"list\":["
                + question(0, "intro", "description", "0", "") + "," + question(1, "q1", "singlechoice", "1", option("Sí") + "," + option("No")) + ","
                + question(2, "q2", "essay", "0", "") + "]}}}");
        // the student dashboard's surveys tile
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class);
        HashMap<String, Object> dataMap = new HashMap<>();
        // The activity reads one HashMap extra that holds both the STUDENT_DASH type and the
        // dashboard key.
        dataMap.put("com.melralor.mooestroaiep.type", SurveyConstants.TYPE.STUDENT_DASH);
        dataMap.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
        intent.putExtra("com.melralor.mooestroaiep.content", dataMap);
        activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
    }

    private void openAndStart() {
        ListView surveys = activity.findViewById(R.id.survey_list);
        BackendRule.await(() -> surveys.getAdapter().getCount() == 1);
        assertEquals("Satisfacción 2026", ((TextView) surveys.getAdapter().getView(0, null, surveys).findViewById(R.id.survey_list_title)).getText().toString());
        shadowOf(surveys).performItemClick(0);
        // Opening a survey shows its detail with the start button, before any question is fetched.
        assertEquals(activity.getString(R.string.survey_start), ((TextView) activity.findViewById(R.id.survey_beginbutton)).getText().toString());
        activity.findViewById(R.id.survey_beginbutton).performClick();
        // The question page with its next button appears only after the question reply is handled.
        BackendRule.await(() -> activity.findViewById(R.id.survey_question_next) != null);
    }

    /** Opens a survey without mandatory questions, goes to its summary and sends it; the backend answers with reply. */
    private void sendFromSummary(String reply) throws Exception {
        // These replacement questions are not mandatory, so the send passes the mandatory check
        // and reaches the backend.
        backend.record("surveyQuestionGetListClientV4", "{\"response\":{\"questionClient\":{\"status\":\"OK\",\"sizeList\":\"2\",\"list\":["
                + question(0, "intro", "description", "0", "") + "," + question(1, "q2", "essay", "0", "") + "]}}}");
        openAndStart();
        shadowOf(activity).clickMenuItem(R.id.menu_survey_summary);
        BackendRule.settle(50);
        backend.record("surveySendSurveyClientV4", reply);
        shadowOf(activity).clickMenuItem(R.id.menu_survey_send);
        // The dialog is showing right after the menu click. The wait then expects it to close,
        // with the summary still in place.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        BackendRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.survey_short_total_percent_answered) != null);
    }

    @Test
    public void answerEachQuestionReviewAndSend() throws Exception {
        openAndStart();
        // the description page, then the single choice question
        activity.findViewById(R.id.survey_question_next).performClick();
        ListView options = activity.findViewById(R.id.survey_question_option_list);
        assertEquals(2, options.getAdapter().getCount());
        // The ListView's own performItemClick is given row 1's view, position 1 and id 1, which
        // selects "No".
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        activity.findViewById(R.id.survey_question_next).performClick();
        // The answer is read after next is clicked, when the question has been left.
        assertEquals("No", SurveyQuestionFragment.questionListModel.get(1).getAnswer());
        ((EditText) activity.findViewById(R.id.survey_question_essay)).setText(" Más talleres ");
        activity.findViewById(R.id.survey_question_next).performClick();
        BackendRule.settle(50);

        // With q1 and q2 both answered, the summary shows 100%.
        assertEquals("100%", ((TextView) activity.findViewById(R.id.survey_short_total_percent_answered)).getText().toString());
        assertEquals("Más talleres", SurveyQuestionFragment.questionListModel.get(2).getAnswer());

        backend.record("surveySendSurveyClientV4", "{\"params\":{\"surveyId\":\"s1\"},\"response\":{\"sendSurveyClient\":{\"status\":\"OK\"}}}");
        shadowOf(activity).clickMenuItem(R.id.menu_survey_send);
        // After an OK send, the survey list returns and the sending dialog is closed.
        BackendRule.await(() -> activity.findViewById(R.id.survey_list) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mandatoryQuestionsAndARefusedSend() throws Exception {
        openAndStart();
        shadowOf(activity).clickMenuItem(R.id.menu_survey_summary);
        BackendRule.settle(50);
        // Nothing is answered yet, so the summary shows 0%. Sending then raises the mandatory
        // alert instead of sending.
        assertEquals("0%", ((TextView) activity.findViewById(R.id.survey_short_total_percent_answered)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_survey_send);
        assertEquals(activity.getString(R.string.survey_alert_mandatory), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // answer the mandatory one from the summary, then the backend refuses the survey
        ListView summary = activity.findViewById(R.id.survey_question_list);
        // Row 1 of the summary opens the single choice question, whose options list is used next.
        shadowOf(summary).performItemClick(1);
        BackendRule.settle(50);
        ListView options = activity.findViewById(R.id.survey_question_option_list);
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        activity.findViewById(R.id.survey_question_next).performClick();
        // The two next clicks pass the single choice question and then the essay, which leads back
        // to the summary.
        activity.findViewById(R.id.survey_question_next).performClick();
        BackendRule.settle(50);
        backend.record("surveySendSurveyClientV4", "{\"response\":{\"sendSurveyClient\":{\"status\":\"NOK\",\"message\":\"Encuesta cerrada\"}}}");
        shadowOf(activity).clickMenuItem(R.id.menu_survey_send);
        // The sending dialog opens at once. After the NOK reply it closes, and the summary is
        // still shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        BackendRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.survey_short_total_percent_answered) != null);
    }

    @Test
    public void anOkAnswerWithoutItsQuestionListShowsTheDefaultError() throws Exception {
        // The status is OK but the reply has no list, so starting the survey ends in the default
        // error toast.
        backend.record("surveyQuestionGetListClientV4", "{\"response\":{\"questionClient\":{\"status\":\"OK\",\"sizeList\":\"0\"}}}");
        ListView surveys = activity.findViewById(R.id.survey_list);
        BackendRule.await(() -> surveys.getAdapter().getCount() == 1);
        shadowOf(surveys).performItemClick(0);
        activity.findViewById(R.id.survey_beginbutton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        BackendRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.defaultError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSendAnswerWithoutItsStatusClosesTheSendingDialog() throws Exception {
        // The reply has sendSurveyClient but no status inside it.
        sendFromSummary("{\"response\":{\"sendSurveyClient\":{}}}");
    }

    @Test
    public void aSendReplyWithoutAnAnswerClosesTheSendingDialog() throws Exception {
        // An empty reply object, with no response at all.
        sendFromSummary("{}");
    }
}
