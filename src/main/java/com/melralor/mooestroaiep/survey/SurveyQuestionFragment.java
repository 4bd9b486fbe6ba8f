/*
 * Shows one survey question at a time from the shared static questionListModel, at the static
 * index position, and lets the user tick options, type an essay answer or pick one of three
 * satisfaction marks. The next and previous buttons move position, re-run validateDependency so
 * dependent questions get their hidden flags updated, send the answer still on screen through
 * executeTask, and then call loadQuestion, which steps over hidden questions in the direction of
 * travel. Moving past the last question, or choosing the summary menu item, runs loadSummary,
 * which swaps in SurveySummaryFragment. questionListModel, position and sizeList are read here but
 * must already be set when the view is built. Surveys whose user status is "answered" are shown
 * read-only and nothing is sent.
 */
package com.melralor.mooestroaiep.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.survey.model.SurveyModel;
import com.melralor.mooestroaiep.survey.model.SurveyOptionVO;
import com.melralor.mooestroaiep.survey.model.SurveyQuestionModel;
import com.melralor.mooestroaiep.survey.model.SurveyQuestionVO;
import com.melralor.mooestroaiep.survey.model.SurveyVO;
import com.melralor.mooestroaiep.utils.Action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestionFragment extends FragmentMelralor {

    /**
     * Copied into the inherited screenName field in onCreate.
     */
    private static final String SCREEN_NAME = "SURVEY ANSWER QUESTIONS";
    private SurveyQuestionAdapter mQuestionAdapter;
    private ListView mListOptions;
    private EditText mEssay;
    private WebView mDescription;
    private WebView mSurveyQuestion;
    private TextView mPreviousBtn;
    private RelativeLayout mQuestionContainer;
    private LinearLayout mSatisfactionQuestion;
    private ImageView mSatisfactionSelect1;
    private ImageView mSatisfactionSelect2;
    private ImageView mSatisfactionSelect3;
    private SurveyQuestionSatisfactionAdapter mQuestionSatisfactionAdapter;
    /**
     * The current satisfaction question's option list, assigned from question.getOptions() in
     * loadQuestion, so flags set through it change the same option objects that executeTask reads.
     */
    private List<SurveyOptionVO> mSatisfactionItems;
    private ImageView mImageMandatory;
    private ImageView mLoadMore;
    /**
     * Shared across instances and handed to the summary screen; its order defines what position
     * means, and validateDependency rewrites the hidden flags of its entries.
     */
    public static List<SurveyQuestionVO> questionListModel;
    private static SurveyVO survey;
    private SurveyQuestionVO question;
    /**
     * Static, so it outlives this fragment instance; loadSummary moves it one past the current
     * question, which can leave it equal to sizeList.
     */
    public static int position;
    private View view;
    /**
     * Question count used as the bound for navigation: next only advances while position is below
     * sizeList - 1.
     */
    public static int sizeList;
    /**
     * 1 after a forward move and 0 after a backward move; loadQuestion reads it to decide which
     * way to step when the current question is hidden.
     */
    private static int direction = 1;
    /**
     * Reset to true on every view creation and set to false for answered surveys; handed to each
     * option adapter.
     */
    private static boolean surveyIsEnabled;

    /**
     * Survey id taken from the arguments and passed to every SurveyTask through setKey.
     */
    private static String key;
    private ActionBar mActionBar;

    /**
     * Closes the dialog that shows the full question statement.
     */
    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * The three satisfaction marks behave like radio buttons that can also be cleared; the view
     * tag "TRUE" or "FALSE" records whether a mark is ticked. Ticking mark 0 clears the other two
     * tags and icons and updates the options through setCheckSelectedSatisfaction.
     */
    private OnClickListener checkOptionSelectedSatisfaction1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSatisfactionSelect1.getTag().toString().equalsIgnoreCase("FALSE")) {
                mSatisfactionSelect1.setTag("TRUE");
                mSatisfactionSelect2.setTag("FALSE");
                mSatisfactionSelect3.setTag("FALSE");
                setCheckSelectedSatisfaction(0);
                mSatisfactionSelect1.setImageResource(R.drawable.survey_check_icon);
                mSatisfactionSelect2.setImageResource(R.drawable.survey_uncheck_icon);
                mSatisfactionSelect3.setImageResource(R.drawable.survey_uncheck_icon);
            } else {
                // Tapping the ticked mark again leaves no mark selected, and executeTask then
                // sends its fixed no-selection answer.
                mSatisfactionSelect1.setTag("FALSE");
                mSatisfactionSelect1.setImageResource(R.drawable.survey_uncheck_icon);
                setUncheckSelectedSatisfaction(0);
            }
        }
    };

    /**
     * Same pattern as the first mark, applied to option index 1.
     */
    private OnClickListener checkOptionSelectedSatisfaction2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSatisfactionSelect2.getTag().toString().equalsIgnoreCase("FALSE")) {
                mSatisfactionSelect1.setTag("FALSE");
                mSatisfactionSelect2.setTag("TRUE");
                mSatisfactionSelect3.setTag("FALSE");
                setCheckSelectedSatisfaction(1);
                mSatisfactionSelect1.setImageResource(R.drawable.survey_uncheck_icon);
                mSatisfactionSelect2.setImageResource(R.drawable.survey_check_icon);
                mSatisfactionSelect3.setImageResource(R.drawable.survey_uncheck_icon);
            } else {
                mSatisfactionSelect2.setTag("FALSE");
                mSatisfactionSelect2.setImageResource(R.drawable.survey_uncheck_icon);
                setUncheckSelectedSatisfaction(1);
            }
        }
    };

    /**
     * Same pattern as the first mark, applied to option index 2.
     */
    private OnClickListener checkOptionSelectedSatisfaction3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSatisfactionSelect3.getTag().toString().equalsIgnoreCase("FALSE")) {
                mSatisfactionSelect1.setTag("FALSE");
                mSatisfactionSelect2.setTag("FALSE");
                mSatisfactionSelect3.setTag("TRUE");
                setCheckSelectedSatisfaction(2);
                mSatisfactionSelect1.setImageResource(R.drawable.survey_uncheck_icon);
                mSatisfactionSelect2.setImageResource(R.drawable.survey_uncheck_icon);
                mSatisfactionSelect3.setImageResource(R.drawable.survey_check_icon);
            } else {
                mSatisfactionSelect3.setTag("FALSE");
                mSatisfactionSelect3.setImageResource(R.drawable.survey_uncheck_icon);
                setUncheckSelectedSatisfaction(2);
            }
        }
    };

    /**
     * Taps on rows the adapter reports as disabled are ignored. For a single-choice option every
     * other row is unticked first, both its icon and its model flag, and then the tapped row is
     * toggled, so tapping the chosen row clears it. Multi-choice rows toggle on their own.
     */
    private OnItemClickListener checkOptionSelected = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mQuestionAdapter.isEnabled(position)) {
                SurveyOptionVO option = question.getOptions().get(position);
                ImageView checkImage = (ImageView) view.findViewById(R.id.survey_question_check);
                // The choice type is read from the tapped option, not from the question.
                if (option.getType().equals("singlechoice")) {
                    for (int x = 0; x < question.getOptions().size(); x++) {
                        if (x != position) {
                            View childView = mQuestionAdapter.getViewByPosition(x, mListOptions);
                            ImageView checkImageHide = (ImageView) childView.findViewById(R.id.survey_question_check);
                            checkImageHide.setImageResource(R.drawable.survey_uncheck_icon);
                            mQuestionAdapter.getItem(x).setOptionSelected(false);
                        }
                    }
                }
                if (option.isOptionSelected()) {
                    checkImage.setImageResource(R.drawable.survey_uncheck_icon);
                    option.setOptionSelected(false);
                } else {
                    checkImage.setImageResource(R.drawable.survey_check_icon);
                    option.setOptionSelected(true);
                }
            }
        }
    };

    /**
     * The question still on screen is saved before loadQuestion replaces question and the essay
     * text, so executeTask must stay ahead of loadQuestion. validateDependency gets the already
     * advanced position, so its scan starts at the next question. On the last question, the answer
     * is saved and the summary opens, and loadSummary runs validation and saving again.
     */
    private OnClickListener loadNextQuestion = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int size = sizeList - 1;
            if (position < size) {
                direction = 1;
                position += 1;
                validateDependency(question, position);
                executeTask();
                loadQuestion();
            } else {
                executeTask();
                loadSummary();
            }
        }
    };

    /**
     * Shows the full statement in a dialog built on a new WebView. The icon that opens it is only
     * visible for statements of 500 characters or more.
     */
    private OnClickListener showAlertQuestion = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WebView wv = new WebView(getActivity());
            String text = question.getQuestionStatement();
            wv.getSettings().setDefaultTextEncodingName("utf-8");
            wv.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);

            String positiveBtnTitle = getString(R.string.ok);
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setView(wv);
            alert.setPositiveButton(positiveBtnTitle, dismissListener);
            alert.show();
        }
    };

    /**
     * There is no lower bound check here; loadQuestion only makes the button visible when position
     * is above 0. Example: at position 3 a tap sets position 2, and if question 2 is hidden
     * loadQuestion goes on to 1.
     */
    private OnClickListener loadPreviousQuestion = new OnClickListener() {
        @Override
        public void onClick(View v) {
            direction = 0;
            position -= 1;
            validateDependency(question, position);
            executeTask();
            loadQuestion();
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.survey_question_view_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(R.color.white));
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        mActionBar = activity.getSupportActionBar();
        mActionBar.setSubtitle(null);
        // Get info from bundle passed
        Bundle bundle = getArguments();
        // Without arguments, survey and key keep the values they had before, because both are
        // static.
        if (bundle != null) {
            // Get survey
            survey = (SurveyVO) bundle.get("survey");
            key = survey.getSurveyId();
        }
        mSurveyQuestion = v.findViewById(R.id.survey_question_text_view);
        mPreviousBtn = v.findViewById(R.id.survey_question_previous);
        TextView mNextBtn = v.findViewById(R.id.survey_question_next);
        mNextBtn.setSelected(true);
        mListOptions = v.findViewById(R.id.survey_question_option_list);
        mDescription = v.findViewById(R.id.survey_question_description);
        mEssay = v.findViewById(R.id.survey_question_essay);
        mQuestionContainer = v.findViewById(R.id.survey_question_text_view_container);
        mImageMandatory = v.findViewById(R.id.survey_question_mandatory);
        mSatisfactionQuestion = v.findViewById(R.id.survey_question_satisfaction);
        mSatisfactionSelect1 = v.findViewById(R.id.survey_question_check_1);
        mSatisfactionSelect2 = v.findViewById(R.id.survey_question_check_2);
        mSatisfactionSelect3 = v.findViewById(R.id.survey_question_check_3);
        // Attach listeners to navigation buttons
        mNextBtn.setOnClickListener(loadNextQuestion);
        mPreviousBtn.setOnClickListener(loadPreviousQuestion);
        // The answered check comes after all views are bound, because disableAllQuestions touches
        // them.
        surveyIsEnabled = true;

        if ("answered".equals(survey.getUserStatus())) {
            disableAllQuestions();
            surveyIsEnabled = false;
        }

        // Kept so loadQuestion can get the window token it needs to hide the soft keyboard.
        view = v;

        mLoadMore = v.findViewById(R.id.survey_load_more);
        mLoadMore.setOnClickListener(showAlertQuestion);

        // Runs last because it needs view, mLoadMore and every question view to be assigned.
        loadQuestion();

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is in place when the base class's onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_survey, menu);
        // The survey menu is shared; removing the URL and send items leaves entries such as
        // summary.
        menu.removeItem(R.id.menu_survey_url);
        menu.removeItem(R.id.menu_survey_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the summary but still lets the superclass see the item.
        if (item.getItemId() == R.id.menu_survey_summary)
            loadSummary();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the keyboard, sets whether the previous button shows, then renders the question at
     * position, or opens the summary once position reaches sizeList.
     */
    private void loadQuestion() {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);

        mPreviousBtn.setVisibility(View.INVISIBLE);
        if (position > 0 && position < sizeList)
            mPreviousBtn.setVisibility(View.VISIBLE);

        if (position < sizeList) {
            // Get current question
            question = questionListModel.get(position);
            // A hidden question is skipped by stepping one more place in the current direction and
            // recursing. Example: moving forward onto hidden index 4 tries 5; if every question to
            // the end is hidden, position reaches sizeList and the else branch opens the summary.
            if (question.getHidden().equals("true")) {
                if (direction == 0)
                    position -= 1;
                else
                    position += 1;
                loadQuestion();
                return;
            }

            String type = question.getQtype();

            // Mandatory is stored as the string "1".
            if (question.getMandatory().equals("1")) {
                mImageMandatory.setVisibility(View.VISIBLE);
            } else {
                mImageMandatory.setVisibility(View.INVISIBLE);
            }

            // Hide all views
            hideAllQuestions();

            // Set for every type; the description case then replaces it.
            mActionBar.setTitle(R.string.survey_question_title);

            mLoadMore.setVisibility(View.VISIBLE);
            if (question.getQuestionStatement().length() < 500) {
                mLoadMore.setVisibility(View.INVISIBLE);
            }

            // Load question data
            switch (type) {
                case "singlechoice":
                case "multichoice": {
                    showQuestionContainer();
                    showListOption();
                    String text = question.getQuestionStatement();
                    mSurveyQuestion.getSettings().setDefaultTextEncodingName("utf-8");
                    mSurveyQuestion.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                    // A new adapter is built on the question's own option objects, so ticks
                    // survive navigation through their flags rather than through the rows.
                    mQuestionAdapter = new SurveyQuestionAdapter(getActivity(), question.getOptions(), surveyIsEnabled);
                    mListOptions.setAdapter(mQuestionAdapter);
                    mListOptions.setOnItemClickListener(checkOptionSelected);
                    break;
                }
                case "essay": {
                    showQuestionContainer();
                    showEssay();
                    String text = question.getQuestionStatement();
                    mSurveyQuestion.getSettings().setDefaultTextEncodingName("utf-8");
                    mSurveyQuestion.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                    // Restores the answer that executeTask stored the last time this question was
                    // left.
                    mEssay.setText(question.getAnswer());
                    break;
                }
                case "description": {
                    mActionBar.setTitle(R.string.survey_title_description);
                    showDescription();
                    String text = question.getQuestionStatement();
                    mDescription.getSettings().setDefaultTextEncodingName("utf-8");
                    mDescription.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                    break;
                }
                // All three marks are reset to unticked, then re-ticked from the option flags.
                // Only option indexes 0 to 2 have a mark, so a flag on any later option is not
                // drawn.
                case "satisfaction": {
                    showQuestionContainer();
                    showSatisfactionQuestion();
                    String text = question.getQuestionStatement();
                    mSurveyQuestion.getSettings().setDefaultTextEncodingName("utf-8");
                    mSurveyQuestion.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                    mSatisfactionSelect1.setOnClickListener(checkOptionSelectedSatisfaction1);
                    mSatisfactionSelect1.setImageResource(R.drawable.survey_uncheck_icon);
                    mSatisfactionSelect1.setTag("FALSE");
                    mSatisfactionSelect2.setOnClickListener(checkOptionSelectedSatisfaction2);
                    mSatisfactionSelect2.setImageResource(R.drawable.survey_uncheck_icon);
                    mSatisfactionSelect2.setTag("FALSE");
                    mSatisfactionSelect3.setOnClickListener(checkOptionSelectedSatisfaction3);
                    mSatisfactionSelect3.setImageResource(R.drawable.survey_uncheck_icon);
                    mSatisfactionSelect3.setTag("FALSE");

                    mSatisfactionItems = question.getOptions();
                    for (int y = 0; y < mSatisfactionItems.size(); y++) {
                        if (mSatisfactionItems.get(y).isOptionSelected()) {
                            switch (y) {
                                case 0:
                                    mSatisfactionSelect1.setTag("TRUE");
                                    mSatisfactionSelect1.setImageResource(R.drawable.survey_check_icon);
                                    break;
                                case 1:
                                    mSatisfactionSelect2.setTag("TRUE");
                                    mSatisfactionSelect2.setImageResource(R.drawable.survey_check_icon);
                                    break;
                                case 2:
                                    mSatisfactionSelect3.setTag("TRUE");
                                    mSatisfactionSelect3.setImageResource(R.drawable.survey_check_icon);
                                    break;
                            }
                        }
                    }
                }
            }
        } else {
            loadSummary();
        }
    }

    /**
     * Clears every other option through mSatisfactionItems and then flags the chosen one; both
     * lists are the same object after loadQuestion, so index x means the same option in each.
     */
    private void setCheckSelectedSatisfaction(int position) {
        SurveyOptionVO option = question.getOptions().get(position);
        for (int x = 0; x < question.getOptions().size(); x++) {
            if (x != position) {
                mSatisfactionItems.get(x).setOptionSelected(false);
            }
        }
        option.setOptionSelected(true);
    }

    /**
     * The loop visits every index but only clears the one matching position, so other options keep
     * their flags.
     */
    private void setUncheckSelectedSatisfaction(int position) {
        SurveyOptionVO option = question.getOptions().get(position);
        for (int x = 0; x < question.getOptions().size(); x++) {
            if (x == position) {
                mSatisfactionItems.get(x).setOptionSelected(false);
            }
        }
    }

    /**
     * Saves the current question if one was ever loaded, moves position one past it, empties the
     * back stack and shows the summary. Example: with sizeList 5, next on position 4 leaves
     * position at 5.
     */
    private void loadSummary() {
        if (question != null) {
            // Validate dependency between questions for the current question
            validateDependency(question, position);
            // Request save
            executeTask();
        }
        // Display survey summary
        position += 1;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction tXN = fragmentManager.beginTransaction();
        // Popping with a null name and the inclusive flag removes every back stack entry before
        // the summary replaces the main container.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Write bundle
        Bundle bdl = new Bundle();
        // The summary receives the same survey and question list objects used here, with their
        // current flags and answers.
        bdl.putSerializable("survey", (Serializable) survey);
        bdl.putSerializable("questions", (Serializable) questionListModel);
        Fragment fragment = new SurveySummaryFragment();
        fragment.setArguments(bdl);

        tXN.replace(R.id.main_container, fragment);
        tXN.addToBackStack(null);
        tXN.commit();
    }

    /**
     * Recomputes hidden flags for questions from question_position onward, but only when q is
     * marked as having dependencies. A follower q2 whose parent, found through its parent index,
     * has the id named in dependsOn is shown only if the parent is visible and its matching option
     * passes the comparator. Example: "=" with value "Yes" and the parent's "Yes" option ticked
     * gives matchCount 1, so q2 shows; unticking it gives 0 and q2 is hidden.
     */
    private void validateDependency(SurveyQuestionVO q, int question_position) {
        String hasDependecy = q.getHasDependency();
        if (hasDependecy.equals("true")) {
            int questions_position = question_position;
            // x only limits the number of passes; questions_position is the index actually read,
            // and both start at question_position and advance together.
            for (int x = question_position; x < questionListModel.size(); x++) {
                SurveyQuestionVO q2 = questionListModel.get(questions_position);
                questions_position++;
                // Questions with no dependency carry the literal string "null".
                if (!q2.getDependsOn().equals("null")) {
                    String dependsOn = q2.getDependsOn();
                    String dependsComparator = q2.getDependsComparator();
                    String dependsValue = q2.getDependsValue();
                    // The parent index is stored as text, and a value that is not a number throws
                    // NumberFormatException.
                    SurveyQuestionVO q3 = questionListModel.get(Integer.parseInt(q2.getIndexParent()));
                    if (q3.getId().equals(dependsOn)) {
                        int matchCount = 0;
                        for (SurveyOptionVO e : q3.getOptions()) {
                            // With "=", only the option named dependsValue counts, and only while
                            // ticked; with "!=", it counts while unticked. Any other comparator
                            // counts nothing and hides the question.
                            if (dependsComparator.equals("=")) {
                                if (e.getOptionName().equals(dependsValue)) {
                                    if (e.isOptionSelected())
                                        matchCount++;
                                }
                            } else if (dependsComparator.equals("!=")) {
                                if (e.getOptionName().equals(dependsValue)) {
                                    if (!e.isOptionSelected())
                                        matchCount++;
                                }
                            }
                        }

                        // Requiring the parent to be visible makes hiding cascade: followers of a
                        // hidden question stay hidden whatever their parent's ticks are.
                        if (matchCount > 0 && q3.getHidden().equals("false")) {
                            q2.setHidden("false");
                        } else {
                            q2.setHidden("true");
                        }

                        hasDependecy = q2.getHasDependency();
                        // Recursing from q2's own index updates questions that depend on q2 in
                        // turn; the id check avoids rescanning from the question this call began
                        // with.
                        if (hasDependecy.equals("true") && !q.getId().equals(q2.getId())) {
                            validateDependency(q2, questions_position - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the current question's answer and stores it on the question, unless the survey is
     * already answered or the question is a description.
     */
    private void executeTask() {
        if ("answered".equals(survey.getUserStatus())) {
            // Task not needed when survey is answered
            return;
        }
        String type = question.getQtype();
        if (!"description".equals(type)) {
            // Execute task to save question
            SurveyTask task = new SurveyTask(getActivity());
            task.setFragment(this);
            task.setKey(key);
            // Get parameters to request task
            HashMap<String, Object> params = getParametersForQuestion();
            // Write json array answer
            JSONArray array = new JSONArray();
            // Write json option
            JSONObject json = new JSONObject();
            String answer = "";
            if ("singlechoice".equals(type) || "multichoice".equals(type) || "satisfaction".equals(type)) {
                String aux = "";
                // Ticked option names are joined with "|" and the trailing bar is cut. Example:
                // ticks on "A" and "B" build "A|B|" and send "A|B". With no ticks, the fixed
                // no-selection answer is sent while the stored answer becomes empty.
                for (SurveyOptionVO e : question.getOptions()) {
                    if (e.isOptionSelected()) {
                        aux += e.getOptionName() + "|";
                    }
                }
                if (aux.length() > 0) {
                    answer = aux.substring(0, aux.length() - 1);
                    question.setAnswer(answer);
                } else {
                    answer = "MelralorNull";
                    question.setAnswer("");
                }
            } else if ("essay".equals(type)) {
                answer = mEssay.getText().toString().trim();
                question.setAnswer(answer);
            }

            // The request body is an array with one object holding the question id and its answer;
            // if building it fails, the error is only printed and the request still goes out.
            try {
                json.put("id", question.getId());
                json.put("answer", answer);
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            params.put("answer", array);

            task.executeTask(Action.ANSWER_QUESTION, "surveyAnswerQuestionClientV4", params);

            // After each request starts, the survey is marked "answering" and both models are
            // persisted.
            survey.setUserStatus("answering");

            SurveyModel.getInstance().persistData();
            SurveyQuestionModel.getInstance().persistData();
        }
    }

    /**
     * userNC comes from the app's private preferences file named after its package and is null
     * when that key was never written.
     */
    private HashMap<String, Object> getParametersForQuestion() {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userNC", prefs.getString("userNC", null));
        params.put("surveyId", survey.getSurveyId());
        return params;
    }

    /**
     * GONE rather than INVISIBLE, so hidden panels take no layout space.
     */
    private void hideAllQuestions() {
        hideListOption();
        hideDescription();
        hideEssay();
        hideQuestionContainer();
        hideSatisfactionQuestion();
    }

    /**
     * Turns off the input views directly; row taps are also governed by the adapter, which is
     * built with surveyIsEnabled.
     */
    private void disableAllQuestions() {
        mListOptions.setClickable(false);
        mEssay.setEnabled(false);
        mDescription.setEnabled(false);
        mSatisfactionQuestion.setEnabled(false);
        mSatisfactionSelect1.setEnabled(false);
        mSatisfactionSelect2.setEnabled(false);
        mSatisfactionSelect3.setEnabled(false);
    }

    private void showListOption() {
        mListOptions.setVisibility(View.VISIBLE);
    }

    private void showSatisfactionQuestion() {
        mSatisfactionQuestion.setVisibility(View.VISIBLE);
    }

    private void hideSatisfactionQuestion() {
        mSatisfactionQuestion.setVisibility(View.GONE);
    }

    private void hideListOption() {
        mListOptions.setVisibility(View.GONE);
    }

    private void showDescription() {
        mDescription.setVisibility(View.VISIBLE);
    }

    private void hideDescription() {
        mDescription.setVisibility(View.GONE);
    }

    private void showEssay() {
        mEssay.setVisibility(View.VISIBLE);
    }

    private void hideEssay() {
        mEssay.setVisibility(View.GONE);
    }

    private void showQuestionContainer() {
        mQuestionContainer.setVisibility(View.VISIBLE);
    }

    private void hideQuestionContainer() {
        mQuestionContainer.setVisibility(View.GONE);
    }

    /**
     * Forwards the fragment pause to both WebViews so they pause their content with it.
     */
    public void onPause()
    {
        super.onPause();
        mSurveyQuestion.onPause();
        mDescription.onPause();
    }

    /**
     * Forwards the fragment resume to both WebViews so they resume their content with it.
     */
    public void onResume()
    {
        super.onResume();
        mSurveyQuestion.onResume();
        mDescription.onResume();
    }
}
