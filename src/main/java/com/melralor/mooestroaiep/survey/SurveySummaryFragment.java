/*
 * Summary screen for one survey, built from a SurveyVO and its question list passed in the
 * arguments. Questions whose hidden value is "false" are listed with their answers and a rounded
 * percentage of answered questions. Tapping a row opens SurveyQuestionFragment at that question's
 * order. The send menu item posts the answers with a SurveyTask, but only when every mandatory
 * visible question has an answer; otherwise an alert is shown. The static progress dialog is
 * created here so other classes can reach it.
 */
package com.melralor.mooestroaiep.survey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.survey.model.SurveyQuestionModel;
import com.melralor.mooestroaiep.survey.model.SurveyQuestionVO;
import com.melralor.mooestroaiep.survey.model.SurveyVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveySummaryFragment extends FragmentMelralor {

	/**
	 * Static so it can be reached without this instance; it is reset only in onDestroyView and
	 * only if it is not showing.
	 */
	public static ProgressDialog mProgressDialog;
	
	private SurveyVO survey;
	private List<SurveyQuestionVO> questions;
	/**
	 * Filtered list that the adapter, the mandatory check, the percentage and the sent answers all
	 * use, so row positions match its indexes.
	 */
	private List<SurveyQuestionVO> questionsVisibles;
	private AlertDialog.Builder alert;
	private String alertError;
	private static final String SCREEN_NAME = "SURVEY QUESTION LIST";
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.survey_short_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		
		survey = (SurveyVO) getArguments().get("survey");
		// Unchecked cast: the arguments must hold a List of SurveyQuestionVO under "questions".
		questions = (List<SurveyQuestionVO>) getArguments().get("questions");  
		
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.survey_questions_summary_title);
		// Clears any subtitle left by an earlier screen.
		actionBar.setSubtitle(null);
		
		TextView fullTitle 				= (TextView) view.findViewById(R.id.survey_full_title_text_view);
		TextView publish 				= (TextView) view.findViewById(R.id.survey_publish_date);
		TextView totalPercentAnswered 	= (TextView) view.findViewById(R.id.survey_short_total_percent_answered);
		ListView questionListView 		= (ListView) view.findViewById(R.id.survey_question_list);
		
		fullTitle.setText(survey.getSurveyName());
		
		questionsVisibles = getQuestionList();
		SurveySummaryAdapter adapter = new SurveySummaryAdapter(getActivity(), questionsVisibles);
		questionListView.setAdapter(adapter);
		questionListView.setOnItemClickListener(loadQuestion);
		
		final String messageOk = getString(R.string.ok);
		alertError = getString(R.string.survey_alert_mandatory);
		final String sending = getString(R.string.sending);
		
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(sending);
		mProgressDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it with back while a send is in progress.
		mProgressDialog.setCancelable(false);
		
		alert = new AlertDialog.Builder(getActivity());
		alert.setPositiveButton(messageOk, null);
		
		publish.setText(survey.getValidatyDate());
		totalPercentAnswered.setText(Integer.toString(calculatePercentage()) + "%");
		
		setHasOptionsMenu(true);

		InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides a soft keyboard that may still be open from the previous screen.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		
		return view;
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	screenName = SCREEN_NAME;
    	super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onDestroyView() {
		// A dialog still showing is kept so whoever shows it can still dismiss it.
		if (mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog = null;
		super.onDestroyView();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The summary item is always removed. The link item is removed when the survey URL is
		// empty, and send is removed once the user status is "answered".
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_survey, menu);
		menu.removeItem(R.id.menu_survey_summary);
		
		if (survey.getUrl().equals(""))
			menu.removeItem(R.id.menu_survey_url);
		
		if (survey.getUserStatus().equals("answered"))
			menu.removeItem(R.id.menu_survey_send);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	    
	        case R.id.menu_survey_url:
	        	
	            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(survey.getUrl()));
	            startActivity(browserIntent);
	            break;
	            
	        case R.id.menu_survey_send:
	        	
	        	// Mandatory answers are checked on the device before any request is made.
	        	if ( allRequiredQuestionsAnswered() )
	        		executeTask();
	        	else
	        		showAlert(alertError);
	        	
	            break;	            
	    }
	    
	    // The super result is returned even after the item has been handled here.
	    return super.onOptionsItemSelected(item);
	    
	}
	
	private AdapterView.OnItemClickListener loadQuestion = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		    SurveyQuestionFragment fragmentS = new SurveyQuestionFragment();
		    
		    // Uses the question's order and not the row index, because hidden questions are left
		    // out of this list, so the two can differ.
		    SurveyQuestionFragment.position = questionsVisibles.get(position).getOrder();
		    // The full question list is loaded from the model again, hidden questions included,
		    // not the filtered list shown here.
		    SurveyQuestionFragment.questionListModel = SurveyQuestionModel.getInstance().getQuestionList(survey.getSurveyId());

		    Bundle arguments = new Bundle();
            arguments.putSerializable("survey", survey);
		    fragmentS.setArguments(arguments);
		    fragmentTransaction.replace(R.id.main_container, fragmentS);
		    fragmentTransaction.addToBackStack(null);
		    fragmentTransaction.commit();
			
		}
		
	};
	
	/**
	 * Keeps only questions whose hidden value is exactly "false"; any other value leaves the
	 * question out.
	 */
	private List<SurveyQuestionVO> getQuestionList() {
		
		List<SurveyQuestionVO> list = new ArrayList<SurveyQuestionVO>();

		for (SurveyQuestionVO question : questions)		
			if (question.getHidden().equals("false"))
				list.add(question);
		
		return list;
		
	}
	
	/**
	 * False as soon as a visible question with mandatory "1" has an answer that is empty after
	 * trimming or equals "MelralorNull"; true for an empty list.
	 */
	private boolean allRequiredQuestionsAnswered() {
	
		for (SurveyQuestionVO question : questionsVisibles) {
		
			String answer 		= question.getAnswer().trim();
			String mandatory 	= question.getMandatory();
			
			if ((answer.equals("MelralorNull") || answer.length() == 0) && mandatory.equals("1"))
				return false;
		
		}
		
		return 	true;
		
	}
	
	private void executeTask() {
		
		SurveyTask st = new SurveyTask(getActivity());
		st.setFragment(this);
		st.executeTask(Action.SEND_SURVEY, "surveySendSurveyClientV4", getParameters());
		
	}
	
	private  HashMap<String, Object> getParameters() {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		SharedPreferences app_preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		params.put("userNC", app_preferences.getString("userNC", null));
		params.put("roleId", app_preferences.getString("profile", null));
		params.put("surveyId", survey.getSurveyId());
		params.put("answers", getAnswerToSend());
		
		return params;
		
	}
	
	/**
	 * Builds one {id, answer, hidden} object per visible question other than a description. A
	 * question that fails to serialize is logged and left out of the array.
	 */
	private JSONArray getAnswerToSend() {

		JSONArray answers = new JSONArray();		
		
		for (SurveyQuestionVO question : questionsVisibles) {
			
			if ("description".equals(question.getQtype()))
				continue;
			
			JSONObject questionObject = new JSONObject();

			try {
				questionObject.put("id", question.getId());
				questionObject.put("answer", question.getAnswer());
				questionObject.put("hidden", question.getHidden());
				answers.put(questionObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return answers;

	}
	
	/**
	 * Rounds answered questions as a percentage of visible non-description questions. For example,
	 * 5 visible with 1 description and 3 answered gives 3 * 100 / (5 - 1) = 75. If every visible
	 * question is a description, or none is visible, the result is 0/0 = NaN, which Math.round
	 * turns into 0.
	 */
	private int calculatePercentage() {
		
		double totalQuestions 	= 0;
		double readQuestion 	= 0;
		double totalDescp 		= 0;
		
		totalQuestions = (double) questionsVisibles.size();
		
		for (SurveyQuestionVO question : questionsVisibles) {
			
			String type   	= question.getQtype();
			String answer 	= question.getAnswer();			
			
			if ( type.equals("description") ) {
				totalDescp++;
			} else {
				
				// Unlike the mandatory check, the answer is not trimmed here, so a whitespace-only
				// answer counts as answered.
				if (answer.equals("MelralorNull") || answer.length() <= 0) {
					//No se hace nada
				} else {
					readQuestion++;
				}
				
			}

		}
		
        return (int) Math.round(readQuestion * 100 / (totalQuestions - totalDescp));
        
	}
	
	/**
	 * Reuses the single builder, so each call makes and shows a new dialog with just an OK button.
	 */
	public void showAlert(String message) {
		alert.setMessage(message);
		alert.show();
	}
	
}
