/*
 * Walks the user through a list of pre-interview questions one at a time, rendering each as single
 * choice, multiple choice, essay or description. The list, its size, the current position, the
 * travel direction and the extra data live in static fields, so every instance and the list screen
 * share one cursor. A next or previous tap moves the position, recomputes which later questions
 * are hidden by dependencies on the question just left, stores that question's answer and then
 * loads the new one. Hidden questions are skipped in the travel direction, and moving past the end
 * passes the list and data on to the summary screen.
 */
package com.melralor.mooestroaiep.preinterview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.preinterview.model.PreInterviewOptionVO;
import com.melralor.mooestroaiep.preinterview.model.PreInterviewQuestionVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PreInterviewQuestionFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PREINTERVIEW QUESTION";

    private WebView mSurveyQuestion;
    private ListView mListOptions;
    private TextView mPreviousBtn;
    private PreInterviewQuestionAdapter mQuestionAdapter;
    private EditText mEssay;
    private WebView mDescription;
    private RelativeLayout mQuestionContainer;
    private ActionBar mActionBar;
    private ImageView mLoadMore;

    public PreInterviewQuestionVO question;
    /**
     * Static cursor shared by all instances; the list screen resets it to 0 before opening this
     * screen, and loadSummary moves it past the end.
     */
    public static int position = 0;
    public static int sizeList;
    /**
     * 1 means moving forward and 0 means moving backward; loadQuestion uses it to step past hidden
     * questions in the same direction.
     */
    public static int direction = 1;
    public static List<PreInterviewQuestionVO> questionListModel;
    public static HashMap<String, Object> data;
    private View mView;
    /**
     * Set to true in every onCreateView and passed to each option adapter, so options are
     * clickable on this screen.
     */
    private static boolean surveyIsEnabled;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.preinterview_question, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        mActionBar = activity.getSupportActionBar();
        mActionBar.setSubtitle(null);

        // Without arguments, the static list and data left by an earlier instance stay in use.
        if (getArguments() != null) {
            questionListModel = (List<PreInterviewQuestionVO>) getArguments().get("list");
            data = (HashMap<String, Object>) getArguments().get("data");
            // Cached once here and used for every bounds check during navigation.
            sizeList = questionListModel.size();
        }

        mSurveyQuestion = (WebView) view.findViewById(R.id.survey_question_text_view);
        mPreviousBtn = (Button) view.findViewById(R.id.survey_question_previous);

        Button nextBtn = (Button) view.findViewById(R.id.survey_question_next);
        nextBtn.setSelected(true);

        mListOptions = (ListView) view.findViewById(R.id.survey_question_option_list);
        mDescription = (WebView) view.findViewById(R.id.survey_question_description);
        mEssay = (EditText) view.findViewById(R.id.survey_question_essay);
        mQuestionContainer = (RelativeLayout) view.findViewById(R.id.survey_question_text_view_container);

        nextBtn.setOnClickListener(loadNextQuestion);
        mPreviousBtn.setOnClickListener(loadPreviousQuestion);
        surveyIsEnabled = true;
        mView = view;

        mLoadMore = (ImageView) view.findViewById(R.id.survey_load_more);
        mLoadMore.setOnClickListener(showAlertQuestion);

        loadQuestion();

        return view;
    }

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        this.screenName = SCREEN_NAME;
        super.onCreate( savedInstanceState );
    }

    private DialogInterface.OnClickListener dismissDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    };

    private View.OnClickListener showAlertQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the full statement of the current question in a dialog; the button that opens
            // it is visible only for statements of 500 characters or more.
            final WebView wvQuestion = new WebView(getActivity());

            final String questionText = question.getQuestionStatement();
            wvQuestion.getSettings().setDefaultTextEncodingName("utf-8");

            wvQuestion.loadDataWithBaseURL(null, questionText, "text/html", "utf-8", null);

            final String positiveButtonText = getString(R.string.ok);

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

            alertDialog.setView(wvQuestion);
            alertDialog.setPositiveButton(positiveButtonText, dismissDialogListener);
            alertDialog.show();
        }
    };

    private AdapterView.OnItemClickListener checkOptionSelected = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Clicks on disabled rows do nothing; the adapter's flag covers every row alike.
            if( !mQuestionAdapter.isEnabled( position ) ) {

            } else {
                final PreInterviewOptionVO option = question.getOptions().get( position );

                ImageView check = ( ImageView ) view.findViewById(R.id.survey_question_check);

                // Single choice is decided by the tapped option's own type, not by the question's
                // qtype. Every other option is cleared, both on screen and in the model, before
                // the tapped one toggles.
                if( option.getType().equals("singlechoice") ) {
                    for(int i = 0; i < question.getOptions().size(); i++) {
                        if (i != position) {
                            // Rows that are scrolled off come back as detached views, so for them
                            // only the model update has any effect.
                            View viewToFind = mQuestionAdapter.getViewByPosition(i, mListOptions);
                            ImageView cb = ( ImageView ) viewToFind.findViewById(R.id.survey_question_check);
                            cb.setImageResource(R.drawable.uncheck);
                            mQuestionAdapter.getItem(i).setOptionSelected(false);
                        }
                    }
                }

                // Tapping an option that is already selected clears it, so a single-choice
                // question can end with nothing selected.
                if( option.isOptionSelected() ) {
                    check.setImageResource(R.drawable.uncheck);
                    option.setOptionSelected(false);
                } else {
                    check.setImageResource(R.drawable.check);
                    option.setOptionSelected(true);
                }
            }
        }
    };

    private View.OnClickListener loadNextQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example with 5 questions: taps at positions 0 to 3 step forward; at position 4 the
            // answer is stored and the summary opens instead.
            if( position < sizeList-1 ) {
                direction = 1;
                position++;
                // question still holds the question being left, so dependencies are evaluated from
                // it and persistAnswer saves its answer. loadQuestion must run last because it
                // replaces question.
                validateDependency(question, position);
                persistAnswer();
                loadQuestion();
            } else {
                persistAnswer();
                loadSummary();
            }
        }
    };

    private View.OnClickListener loadPreviousQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on loadQuestion showing this button only when position is above 0.
            direction = 0;
            position--;
            validateDependency(question, position);
            persistAnswer();
            loadQuestion();
        }
    };

    @SuppressWarnings("static-access")
    public void loadQuestion() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes any keyboard left open by an essay answer before switching questions.
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);

        // Hidden by default and shown only from the second question on.
        mPreviousBtn.setVisibility(View.INVISIBLE);

        if( position > 0 && position < sizeList ) {
            mPreviousBtn.setVisibility(View.VISIBLE);
        }

        if( position < sizeList ) {
            question = questionListModel.get(position);
            // A hidden question is skipped by moving one step in the current direction and calling
            // again, so a run of hidden questions is passed in one call. Stepping past the end
            // leads to loadSummary.
            if( question.getHidden().equals("true") ) {

                if(this.direction == 0) {
                    this.position--;
                } else {
                    this.position++;
                }

                loadQuestion();
                return;
            }

            String type = question.getQtype();

            // Every panel is hidden first, so only the panels for this type become visible.
            hideAllQuestions();
            mActionBar.setTitle(R.string.survey_question_title);
            mLoadMore.setVisibility(View.VISIBLE);

            if( question.getQuestionStatement().length() < 500 ) {
                mLoadMore.setVisibility(View.INVISIBLE);
            }

            // A type that matches no case leaves all panels hidden.
            switch( type ) {
                case "singlechoice":
                case "multichoice":
                    showQuestionContainer();
                    showListOption();
                    mView.findViewById(R.id.survey_view_bottom).setVisibility(View.VISIBLE);
                    final String textSingle = question.getQuestionStatement();
                    mSurveyQuestion.getSettings().setDefaultTextEncodingName("utf-8");
                    mSurveyQuestion.loadDataWithBaseURL(null, textSingle, "text/html", "utf-8", null);

                    // Each question gets a new adapter over its own option objects, so selections
                    // are stored on those objects and survive moving back and forth.
                    mQuestionAdapter = new PreInterviewQuestionAdapter(getActivity(), question.getOptions(), surveyIsEnabled);
                    mListOptions.setAdapter( mQuestionAdapter );
                    mListOptions.setOnItemClickListener(checkOptionSelected);
                    break;
                case "essay":
                    showQuestionContainer();
                    showEssay();
                    mView.findViewById(R.id.survey_view_bottom).setVisibility(View.VISIBLE);
                    final String textEssay = question.getQuestionStatement();
                    mSurveyQuestion.getSettings().setDefaultTextEncodingName("utf-8");
                    mSurveyQuestion.loadDataWithBaseURL(null, textEssay, "text/html", "utf-8", null);

                    // Restores any answer already stored for this essay question.
                    mEssay.setText( question.getAnswer() );
                    break;
                case "description":
                    // Description pages hide the bottom view and show their text in a separate web
                    // view instead of the question container.
                    mActionBar.setTitle(R.string.survey_title_description);
                    showDescription();
                    mView.findViewById(R.id.survey_view_bottom).setVisibility(View.GONE);
                    final String textDescription = question.getQuestionStatement();
                    mDescription.getSettings().setDefaultTextEncodingName("utf-8");
                    mDescription.loadDataWithBaseURL(null, textDescription, "text/html", "utf-8", null);
                    break;
            }
        } else {
            loadSummary();
        }

    }

    /**
     * Copies what the screen holds into the current question's answer and returns null in every
     * case. Example: with A and C selected out of A, B and C, it builds "A|C|" and cuts the
     * trailing bar to give "A|C". With nothing selected the answer is an empty string. Essay text
     * is trimmed, and description questions store nothing.
     */
    public String persistAnswer() {
        String qtype = question.getQtype();

        if( "description".equals( qtype ) ) {
        } else if ("singlechoice".equals(qtype) || "multichoice".equals(qtype)) {
            String strTemp = "";
            for ( PreInterviewOptionVO op : question.getOptions() ) {
                if( op.isOptionSelected() ) {
                    strTemp += op.getOptionName() + "|";
                }
            }
            if( strTemp.length() > 0 ) {
                strTemp = strTemp.substring( 0, strTemp.length() - 1)  ;
                question.setAnswer( strTemp );
            } else {
                question.setAnswer( "" );
            }
        } else if ("essay".equals(qtype)) {
            question.setAnswer(mEssay.getText().toString().trim());
        }

        return null;
    }


    private void loadSummary() {
        // Re-evaluates the dependents of the current question from the current position onward,
        // then moves the shared cursor one step further.
        if(this.question != null) {
            this.validateDependency(this.question, this.position);
        }
        this.position++;

        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("list", (Serializable) questionListModel);
        bundle.putSerializable("data", data);
        final PreInterviewSummaryFragment fragment = new PreInterviewSummaryFragment();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "PREINTERVIEW_SUMMARY");
        ft.addToBackStack("PREINTERVIEW_SUMMARY");
        ft.commit();
        fm.executePendingTransactions();
    }

    /**
     * Does anything only when qp is flagged as having dependents. From position to the end, each
     * question whose dependsOn is not the string "null" is checked against the parent at its
     * indexParent, if that parent's id equals dependsOn. With "=", the question is shown when the
     * option named dependsValue is selected. With "!=", it is shown when that option exists and is
     * not selected. In both cases the parent must also be visible, or the question is hidden. A
     * dependent that has its own dependents, and is not qp, is re-evaluated from its own index.
     */
    public void validateDependency(PreInterviewQuestionVO qp, int position) {
        if(qp.getHasDependency().equals("true")) {
            int i = position;
            // i and position start equal and rise together, so the loop visits the indexes from
            // position to the last one.
            while (position < questionListModel.size()) {
                PreInterviewQuestionVO dependentQuestion = questionListModel.get(i);
                position++;

                if (!dependentQuestion.getDependsOn().equals("null")) {
                    String dependsOn = dependentQuestion.getDependsOn();
                    String dependsComparator = dependentQuestion.getDependsComparator();
                    String dependsValue = dependentQuestion.getDependsValue();

                    // indexParent must be a decimal index into this same list; parseInt throws on
                    // any other text.
                    int index = Integer.parseInt(dependentQuestion.getIndexParent());
                    PreInterviewQuestionVO parent = questionListModel.get(index);

                    if (parent.getId().equals(dependsOn)) {
                        int count = 0;
                        for (PreInterviewOptionVO option : parent.getOptions()) {
                            if(dependsComparator.equals("=")) {
                                if (option.getOptionName().equals(dependsValue) && option.isOptionSelected()) {
                                    count++;
                                }
                            } else if(dependsComparator.equals("!=")) {
                                if (option.getOptionName().equals(dependsValue) && option.isOptionSelected() == false) {
                                    count++;
                                }
                            }
                        }
                        // Example: the parent has option "Yes" selected, the comparator is "=" and
                        // the value is "Yes". That gives count 1, so the dependent is shown as
                        // long as the parent is not hidden.
                        if (count > 0 && parent.getHidden().equals("false")) {
                            dependentQuestion.setHidden("false");
                        } else {
                            dependentQuestion.setHidden("true");
                        }

                        // The id check keeps a question from re-running itself, and the recursion
                        // starts at i, the dependent's own index.
                        if (dependentQuestion.getHasDependency().equals("true") && !qp.getId().equals(dependentQuestion.getId())) {
                            this.validateDependency(dependentQuestion, i);
                        }

                    }
                }
                i++;
            }
        }
    }

    private void hideAllQuestions() {
        hideListOption();
        hideDescription();
        hideEssay();
        hideQuestionContainer();
    }

    private void showListOption() {
        mListOptions.setVisibility( View.VISIBLE );
    }

    private void hideListOption() {
        mListOptions.setVisibility( View.GONE );
    }

    private void showDescription() {
        mDescription.setVisibility( View.VISIBLE );
    }

    private void hideDescription() {
        mDescription.setVisibility( View.GONE );
    }

    private void showEssay() {
        mEssay.setVisibility( View.VISIBLE );
    }

    private void hideEssay() {
        mEssay.setVisibility( View.GONE );
    }

    private void showQuestionContainer() {
        mQuestionContainer.setVisibility( View.VISIBLE );
    }

    private void hideQuestionContainer() {
        mQuestionContainer.setVisibility( View.GONE );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses both web views together with the fragment, so they stop work while it is not in
        // front.
        mSurveyQuestion.onPause();
        mDescription.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSurveyQuestion.onResume();
        mDescription.onResume();
    }

}
