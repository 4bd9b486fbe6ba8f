/*
 * Shows the last screen of a pre-interview, reached with a question list and a data map in its
 * fragment arguments, and sends the answers. It keeps only the non-hidden questions, and both the
 * mandatory check and the payload use that list. Tapping the send button blocks with a toast while
 * a mandatory visible question has no answer. Otherwise it builds a parameter map (user ids from
 * shared preferences plus a JSON array of answers) and runs PreInterviewTask with
 * SEND_PREINTERVIEW. On success the task calls showAlert back, and its OK button clears the whole
 * back stack.
 */
package com.melralor.mooestroaiep.preinterview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.preinterview.model.PreInterviewQuestionVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreInterviewSummaryFragment extends FragmentMelralor {


	/**
	 * Full list from the "list" argument; questionsVisibles is derived from it once in
	 * onCreateView.
	 */
	private List<PreInterviewQuestionVO> questions;
	private List<PreInterviewQuestionVO> questionsVisibles;
	/**
	 * Must hold a non-null "finish" entry, whose string becomes the closing text on screen.
	 */
	public HashMap<String,Object> data;
	private final static String SCREEN_NAME = "PREINTERVIEW SEND";
	private AlertDialog.Builder alert;


	/**
	 * Static, so one dialog is shared by every instance of this fragment; it is handed to
	 * PreInterviewTask and released in onDestroyView.
	 */
	public static ProgressDialog mProgressDialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.preinterview_summary, container, false);

		view.setBackgroundColor(getResources().getColor(R.color.white));
		// Both casts are unchecked, so the arguments must hold a list of PreInterviewQuestionVO
		// under "list" and a HashMap under "data".
		questions  = (List<PreInterviewQuestionVO>) getArguments().get("list");
		data = (HashMap<String, Object>) getArguments().get("data");
		// Must run after questions is assigned, since the filter iterates it.
		questionsVisibles = getQuestionList();
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.preinterview_title_main);
		actionBar.setSubtitle(null);

		TextView txtFinish = view.findViewById(R.id.preinterview_text_finish);
		ImageView btnSendPreInterview = view.findViewById(R.id.preinterview_send);

		txtFinish.setText(data.get("finish").toString());

		btnSendPreInterview.setOnClickListener(sendPreInterview);

		// Not cancelable, so the back key cannot dismiss it while a request runs.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		// One builder is kept for showAlert; it is not cancelable, so the user has to press OK to
		// leave.
		alert = new AlertDialog.Builder(getActivity());
		alert.setCancelable(false);

		// Closes any soft keyboard open on this window when the summary appears.
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);


		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set when the base implementation
		// runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroyView() {
		// Dismissing and then nulling the static field drops the dialog, which holds the activity,
		// once the view is gone.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroyView();
	}
	/**
	 * Keeps a question only when its hidden string is exactly "false"; "", "FALSE" or any other
	 * value hides it.
	 */
	private List<PreInterviewQuestionVO> getQuestionList(){
		List<PreInterviewQuestionVO> questionList = new ArrayList<>();
		for (PreInterviewQuestionVO questionVO: questions) {
			if(questionVO.getHidden().equals("false")){
				questionList.add(questionVO);
			}
		}
		return questionList;
	}
	private View.OnClickListener sendPreInterview = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Validation ends the tap before any network call is made.
			if(thereQuestionRequired()){
				Toast.makeText(getActivity(), getString(R.string.preinterview_mandatory), Toast.LENGTH_SHORT).show();
				return;
			}

			executeTask();

		}
	};
	/**
	 * Returns true at the first visible question with mandatory "1" whose trimmed answer is empty
	 * or the marker. For example, an answer of "  " with mandatory "1" gives true, while "" with
	 * mandatory "0" is skipped.
	 */
	private boolean thereQuestionRequired(){

		for (PreInterviewQuestionVO questionVO:questionsVisibles) {
			String answer = questionVO.getAnswer().trim();
			String mandatory = questionVO.getMandatory();
			// "MelralorNull" is the server's marker for a missing value
			if((answer.equals("MelralorNull") || answer.length() == 0) && mandatory.equals("1")){
				return true;
			}
		}
		return false;
	}

	private void executeTask() {
		// A new task is created for each tap, sharing the static progress dialog.
		PreInterviewTask preInterviewTask = new PreInterviewTask(getActivity(),mProgressDialog);
		// The task casts this fragment back to call showAlert on an OK response.
		preInterviewTask.setFragment(this);
		preInterviewTask.executeTask(Action.SEND_PREINTERVIEW,"interviewSendClientV4", getParameters());
	}

	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> parameter = new HashMap<>();
		// The preferences file is named after the app package; a missing userNC or userId is put
		// as null.
		SharedPreferences prefs = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		parameter.put("userNC", prefs.getString("userNC", null));
		parameter.put("userId", prefs.getString("userId", null));
		parameter.put("answers",getAnswerToSend());
		return parameter;
	}
	/**
	 * Builds one JSON object per visible question, in list order. If put throws for one question,
	 * only that question is left out and the loop goes on. The local name data hides the field.
	 */
	private JSONArray getAnswerToSend(){
		JSONArray array = new JSONArray();

		for (PreInterviewQuestionVO questionVO:questionsVisibles) {
			JSONObject data = new JSONObject();
			try{
				data.put("id",questionVO.getId());
				data.put("answer",questionVO.getAnswer());
				data.put("hidden",questionVO.getHidden());
				data.put("qtype",questionVO.getQtype());
				data.put("questionStatementDisplay",questionVO.getQuestionStatementDisplay());
				data.put("questionStatement",questionVO.getQuestionStatement());
				data.put("options",questionVO.getOptionsParams());
				array.put(data);
			}catch (JSONException ex){
				ex.printStackTrace();
			}
		}
		return array;
	}


	/**
	 * Called by PreInterviewTask after a successful send. The builder is reused, so each call
	 * resets the message and the button. Popping with a null name and POP_BACK_STACK_INCLUSIVE
	 * removes every back stack entry.
	 */
	public void showAlert(String message){
		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		alert.show();
	}
}
