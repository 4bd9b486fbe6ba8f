/*
 * Shows one survey's HTML description with a start, continue or summary button, and on click
 * decides which screen comes next. startQuestions first uploads pending answers when the question
 * model flags the survey, then asks SurveyTask to download the questions. If no download starts,
 * it opens either the question screen at the first unanswered question or the summary, using the
 * cached list. The question screen is fed through static fields of SurveyQuestionFragment, set
 * just before it is created. A static progress dialog lets the task show and hide the wait
 * indicator, and context and fm from onCreateView are used by the tasks and fragment switches.
 */
package com.melralor.mooestroaiep.survey;

import static com.melralor.mooestroaiep.survey.SurveyConstants.ANSWERED;
import static com.melralor.mooestroaiep.survey.SurveyConstants.ANSWERING;
import static com.melralor.mooestroaiep.survey.SurveyConstants.DESCRIPTION;
import static com.melralor.mooestroaiep.survey.SurveyConstants.KEY_SURVEY;
import static com.melralor.mooestroaiep.survey.SurveyConstants.NOT_ANSWERED;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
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

public class SurveyDescriptionFragment extends FragmentMelralor{
	
	private  static final String SCREEN_NAME = "SURVEY DESCRIPTION";
	/**
	 * Static so SurveyTask can reach it through showProgress and hideProgress; each new view
	 * replaces it, and onDestroyView dismisses and clears it.
	 */
	public static ProgressDialog mProgressDialog;
	public Context context;
	public FragmentManager fm;
	public SurveyVO survey;
	/**
	 * Filled from the model in startQuestions and handed on to the question or summary screen.
	 */
	public List<SurveyQuestionVO> questionListModel;  
	WebView surveyDescription;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(R.layout.survey_list_description_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		//Set ActionBar
		final ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(getActivity().getString(R.string.survey_title_description));
		mActionBar.setSubtitle(null);
		
		//Get survey Information
		survey = (SurveyVO) getArguments().get(KEY_SURVEY);
		surveyDescription = (WebView)view.findViewById(R.id.survey_list_description);
		String text = survey.getSurveyDescription();
		surveyDescription.getSettings().setDefaultTextEncodingName("utf-8");
		// With a null base URL and explicit utf-8, the description string is loaded as HTML text,
		// not as a page address.
		surveyDescription.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
		Button button = (Button) view.findViewById(R.id.survey_beginbutton);
		button.setSelected(true);
		button.setOnClickListener(this.loadQuestionScreen);
		
		// The label follows progress: answering gives continue, answered gives summary, and
		// anything else gives start.
		if (survey.getUserStatus().equals(ANSWERING)) {
			button.setText(getString(R.string.survey_continue));
		} else if (survey.getUserStatus().equals(ANSWERED)) {
			button.setText(getString(R.string.survey_summary));
		} else {
			button.setText(getString(R.string.survey_start));
		}
		
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it while questions load; hideProgress
		// dismisses it.
		mProgressDialog.setCancelable(false);
		context = getActivity();
		fm = this.getActivity().getSupportFragmentManager();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the inherited code already sees this screen's name.
		screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
    
    private View.OnClickListener loadQuestionScreen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startQuestions();
		}
	};
	
	public void startQuestions() {
		// The literal string "null" as question sequence means there is nothing to load, and only
		// the default error toast is shown.
		if (!survey.getSurveyQuestion().equals("null")) {
			//Verify if survey question is out of sync
			//Upload changes
			if (SurveyQuestionModel.getInstance().isSync(survey.getSurveyId())) {
				// The sync flag is cleared and saved only when the upload task reports it started,
				// so a start that fails leaves it set for the next try.
				if (this.executeTaskForSync()) {
					SurveyQuestionModel.getInstance().setSync(survey.getSurveyId(), false);
					SurveyQuestionModel.getInstance().persistData();
				}
			}
			//Call webservice and download new questions
			if (this.executeTask()) {
				//Launch Progress Dialog
				this.showProgress();	
			} else {
				//Get questions List
				questionListModel = SurveyQuestionModel.getInstance().getQuestionList(survey.getSurveyId());
				//Verify the list of questions is not null
				if (questionListModel != null) {
					//Is Survey answered?
					if (ANSWERED.equals(survey.getUserStatus())) {
						//Load summary fragment
						loadSummary();						
					} else {
						//Load questions fragment
						loadQuestion();
					}
				} else {
					//Call Webservice and download questions
					if (this.executeTask()) {
						// Reached only when the first download did not start and nothing is
						// cached, so the download is tried once more; if that also fails to start,
						// nothing else happens.
						this.showProgress();
					}
				}
			}
		} else {
			Toast.makeText(getActivity(), getActivity().getString(R.string.defaultError), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Load survey questions
	 */
	public void loadQuestion() {
		// Start position is the list size by default, 0 for a survey not yet started, and for one
		// in progress the first non-description question whose answer is empty or MELRALOR_NULL.
		// For example, types [description, essay "yes", singlechoice ""] give position 2; if an
		// in-progress survey has every answer filled, the size is kept.
		int position = SurveyQuestionModel.getInstance().getSizeList(survey.getSurveyId());
		if (NOT_ANSWERED.equals(survey.getUserStatus())) {
			position = 0;
		} 
		if (ANSWERING.equals(survey.getUserStatus())) {
			for (int i = 0; i < questionListModel.size(); i++) {
				if (!DESCRIPTION.equals(questionListModel.get(i).getQtype())){
					String answer = questionListModel.get(i).getAnswer();
					if (answer.equals(SurveyConstants.MELRALOR_NULL) || answer.length() == 0) {
						position = i;
						break;
					} 
				}	
			}
		}
		//Set list size and last question answered
		SurveyQuestionFragment.sizeList = SurveyQuestionModel.getInstance().getSizeList(survey.getSurveyId());
		// The new fragment gets only the survey in its bundle; its list, size and start index
		// travel through these static fields, so they must be set before it is created.
		SurveyQuestionFragment.position = position;
		SurveyQuestionFragment.questionListModel = questionListModel;
		//Change fragments
		FragmentTransaction ft = fm.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_SURVEY, survey);
		SurveyQuestionFragment new_Fragment = new SurveyQuestionFragment();
		new_Fragment.setArguments(bundle);
		ft.replace(R.id.main_container, new_Fragment);
		// Kept on the back stack under this name, so Back returns to the description.
		ft.addToBackStack("SURVEY_QUESTION");
		ft.commit();
		// Runs the replace now instead of on a later pass.
		fm.executePendingTransactions();
	}
	
	/**
	 * Load Summary Fragment
	 */
	public void loadSummary() {
		//Set list size and a position past the last question
		SurveyQuestionFragment.sizeList = SurveyQuestionModel.getInstance().getSizeList(survey.getSurveyId());
		// sizeList + 1 points past the last question; for example, 5 questions give position 6.
		SurveyQuestionFragment.position = SurveyQuestionFragment.sizeList+1;
		//Change fragments
		FragmentTransaction ft = fm.beginTransaction();
		// Clears the whole back stack, so Back from the summary leaves only the base screen
		// beneath it.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Bundle destinyArguments = new Bundle();
		destinyArguments.putSerializable(KEY_SURVEY, survey);
		// The question list goes under the literal "questions", the same text as KEY_QUESTION.
		destinyArguments.putSerializable("questions", (Serializable) questionListModel);
		Fragment newf = new SurveySummaryFragment();
		newf.setArguments(destinyArguments);
		ft.replace(R.id.main_container, newf);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Task to download questions
	 */
	private boolean executeTask() {
		// Both task helpers register this fragment as the generic fragment and as the description
		// fragment and key the task by survey id; a true result is treated here as a started
		// request.
		SurveyTask task = new SurveyTask(context);
        task.setFragment(this);
        task.setKey(survey.getSurveyId());
        task.setSurveyDescriptionFragment(this);
        return task.executeTask(Action.GET_SURVEY_QUESTION_LIST, SurveyConstants.SURVEY_QUESTION_GET_LIST_CLIENT, getParametersForQuestion());
	}
	
	/**
	 * Task to sync questions
	 */
	private boolean executeTaskForSync() {
		SurveyTask task = new SurveyTask(context);
        task.setFragment(this);
        task.setKey(survey.getSurveyId());
        task.setSurveyDescriptionFragment(this);
        return task.executeTask(Action.SYNC_QUESTIONS, SurveyConstants.SURVEY_ANSWER_QUESTION_CLIENT, getParametersForSyncQuestions());
	}
	
	/**
	 * Get list of parameters for questions
	 */
	private HashMap<String, Object> getParametersForQuestion(){
		HashMap<String, Object> parameters = new HashMap<>();
		// Reads the preferences file named after the package; a missing profile or userNC is sent
		// as null.
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		parameters.put("roleId", settings.getString("profile", null));
		parameters.put("userNC", settings.getString("userNC", null));
		parameters.put("surveyId", survey.getSurveyId());
		// Carries the survey's question sequence string, the same value that startQuestions checks
		// against "null".
		parameters.put("sequence", survey.getSurveyQuestion());
		return parameters;	
	}
	
	/**
	 * Add parameters to sync questions
	 */
	private HashMap<String, Object> getParametersForSyncQuestions() {
		HashMap<String, Object> parameters = new HashMap<>();
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		parameters.put("userNC", settings.getString("userNC", null));
		parameters.put("surveyId", survey.getSurveyId());
		List<SurveyQuestionVO> modelSurveyQuestions = SurveyQuestionModel.getInstance().getQuestionList(survey.getSurveyId()); 
		JSONArray answers = new JSONArray();
		// One {id, answer} object per cached question, with "" for description items. For example,
		// [description id 1, essay id 2 answered "ok"] gives [{id 1, answer ""}, {id 2, answer
		// "ok"}].
		for (SurveyQuestionVO question : modelSurveyQuestions) {
			JSONObject item = new JSONObject();
			String answer = "";
			if (!DESCRIPTION.equals(question.getQtype())) {
				answer = question.getAnswer();
			}
			try {
				item.put("id", question.getId());
				item.put("answer", answer);
				answers.put(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		parameters.put("answer", answers);
		return parameters;
	}

	/**
	 * Static and null-checked because the dialog belongs to whichever view was created last and is
	 * null after onDestroyView.
	 */
	public static void showProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
	}

	public static void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    // Pauses the WebView along with the fragment; onResume resumes it the same way.
	    surveyDescription.onPause();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    surveyDescription.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// Dismissed here so the dialog does not outlive its view, and cleared so the static show
		// and hide calls do nothing afterwards.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroyView();
	}
	
	
	
}
