/*
 * Runs the pre-interview network calls for five actions and routes each reply to the screen that
 * asked. executeTask stores the action and calls callMashup. When a response arrives,
 * mashupFinishedWithResponse switches on that stored action, reads the action's wrapper object and
 * its status. "OK" passes parsed data to the fragment given by setFragment, cast to the type that
 * action expects. "NOK" toasts the server message, and any other status shows a generic error.
 * setFragment and setLoadScreen must be called before executeTask, because the response handler
 * reads them later.
 */
package com.melralor.mooestroaiep.preinterview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.preinterview.model.DocumentVO;
import com.melralor.mooestroaiep.preinterview.model.PreInterviewOptionVO;
import com.melralor.mooestroaiep.preinterview.model.PreInterviewQuestionVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreInterviewTask extends MelralorTask {
	/**
	 * Set by executeTask and read again when the response arrives, so each request needs its own
	 * task instance.
	 */
	private Action action;
	/**
	 * Cast per action in the response handler: PreInterviewListFragment for status, questions and
	 * documents, PreInterviewSummaryFragment for sending, DocumentRequestFragment for document
	 * requests. Only the status branch checks for null.
	 */
	private Fragment fragment;
	/**
	 * Read only for GET_PREINTERVIEW_STATUS: true opens PreInterviewActivity, false reports to the
	 * list fragment; defaults to false.
	 */
	private boolean loadScreen;




	public PreInterviewTask(Context context, ProgressDialog progressDialog) {
		super(context);
		// Stores the caller's dialog in the inherited field, so the summary screen's shared dialog
		// is the one used.
		this.dialog = progressDialog;
	}

	@Override
	public boolean executeTask(Action action, String path, HashMap<String, Object> parameter) {
		this.action = action;
		switch (action) {
			case GET_PREINTERVIEW_STATUS:
				showError = true;
				callMashup(path, parameter);
				break;
			case GET_PREINTERVIEW:
				showError = true;
				callMashup(path, parameter);
				break;
			case SEND_PREINTERVIEW:
				showError = true;
				callMashup(path, parameter);
				break;
			case GET_DOCUMENTS:
				showError = true;
				callMashup(path, parameter);
				break;
			case SEND_DOCUMENT_REQUEST:
				showError = true;
				callMashup(path, parameter);
				break;

		}
		return false;
	}

	@Override
	public void mashupNetworkError(Object error) throws MelralorException {
		super.mashupNetworkError(error);
	}

	@Override
	public void mashupFinishedWithError(Object message) throws MelralorException {
		super.mashupFinishedWithError(message);
	}

	@Override
	public void mashupFinishedWithResponse(Object message) throws MelralorException {
		// Runs the base handling first; the branches below read the inherited response field and
		// do nothing when it is null.
		super.mashupFinishedWithResponse(message);

		if(response != null){
			JSONObject objectResult;
			// Stays "ERR" unless read from the wrapper; any status other than "OK" or "NOK"
			// reaches the default branch and shows the generic error.
			String status = "ERR";
			switch (action){
				case GET_PREINTERVIEW_STATUS:

					try {
						// A missing or non-object wrapper throws JSONException, which the catch
						// below turns into the generic error toast.
						objectResult = response.getJSONObject("interviewStatusResponse");
						if(objectResult != null){
							status = objectResult.getString("status");
						}

						switch (status){
							case "OK":

								// Defaults to "0" when the reply has no finishStatus.
								String finishStatus = getStringFromJSON(objectResult,"finishStatus","0");
								if(loadScreen){

									// The context given to the constructor must be an Activity
									// here, or the cast fails.
									Activity activity = (Activity) getContext();
									Intent intent = new Intent(activity, PreInterviewActivity.class);
									intent.putExtra("finishStatus",finishStatus);
									activity.startActivity(intent);

								}else{
									if(fragment != null){
										((PreInterviewListFragment)fragment).checkPreInterviewisFinish(finishStatus);
									}

								}

								break;
							case "NOK":
								showToast(getStringFromJSON(objectResult,"message",getContext().getString(R.string.defaultError)));
								break;
							default:
								showToast(getContext().getString(R.string.defaultError));
								break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}
					break;
				case GET_PREINTERVIEW:
					// Stays null when the reply has no "list" key; getListFromJSONArray then
					// returns null, and that null is what loadQuestions receives.
					JSONArray list = null;
					try {
						objectResult = response.getJSONObject("questionClient");
						if(objectResult != null){
							if(objectResult.has("list"))
								list = objectResult.getJSONArray("list");

							status = objectResult.getString("status");
						}
						switch (status){
							case "OK":
								List<PreInterviewQuestionVO> listQuestion = getListFromJSONArray(list);
								HashMap<String,Object> data = new HashMap<>();
								data.put("finish",getStringFromJSON(objectResult,"finish",""));
								data.put("sizeList",getStringFromJSON(objectResult,"sizeList",""));
								// All three values go to the fragment as strings; startIndex falls
								// back to "0", the other two to "".
								data.put("startIndex",getStringFromJSON(objectResult,"startIndex","0"));
								((PreInterviewListFragment)fragment).loadQuestions(listQuestion,data);
								break;
							case "NOK":
								showToast(getStringFromJSON(objectResult,"message",getContext().getString(R.string.defaultError)));
								break;
							default:
								showToast(getContext().getString(R.string.defaultError));
								break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}
					break;

				case SEND_PREINTERVIEW:
					try {
						objectResult = response.getJSONObject("interviewSendResponse");
						if(objectResult != null){
							status = objectResult.getString("status");
						}
						switch (status){
							case "OK":
								// Sets the static flag on PreInterviewListFragment, then shows the
								// server message in the summary alert, falling back to "Enviado".
								PreInterviewListFragment.forceRefresh = true;
								((PreInterviewSummaryFragment)fragment).showAlert(getStringFromJSON(objectResult,"message","Enviado"));

								break;
							case "NOK":
								showToast(getStringFromJSON(objectResult,"message",getContext().getString(R.string.defaultError)));
								break;
							default:
								showToast(getContext().getString(R.string.defaultError));
								break;
						}

					} catch (JSONException e) {
						showToast(getContext().getString(R.string.defaultError));
						e.printStackTrace();
					}
					break;
				case GET_DOCUMENTS:
					 // Reuses the list variable declared in the GET_PREINTERVIEW case, since the
					 // whole switch shares one scope, and resets it to null.
					 list = null;
					try {
						objectResult = response.getJSONObject("documentListResponse");
						if(objectResult != null){
							if(objectResult.has("documentList"))
								list = objectResult.getJSONArray("documentList");
							status = objectResult.getString("status");
						}
						switch (status){
							case "OK":
								List<DocumentVO> documentList = getDocumentList(list);
								HashMap<String,Object> data = new HashMap<>();
								data.put("sendMessage",getStringFromJSON(objectResult,"sendMessage",""));
								data.put("institutionalEmail",getStringFromJSON(objectResult,"institutionalEmail",""));
								((PreInterviewListFragment)fragment).loadDocumentList(documentList,data);
								break;
							case "NOK":
								showToast(getStringFromJSON(objectResult,"message",getContext().getString(R.string.defaultError)));
								break;
							default:
								showToast(getContext().getString(R.string.defaultError));
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}
					break;

				case SEND_DOCUMENT_REQUEST:
					try {
						objectResult = response.getJSONObject("interviewSendMailClientResponse");
						if(objectResult != null){
							status = objectResult.getString("status");
						}
						switch (status){
							case "OK":
								PreInterviewListFragment.forceRefresh = true;
								// The string resource is used only when the reply has no message.
								String defaultMessage = getContext().getString(R.string.preinterview_document_request);
								((DocumentRequestFragment)fragment).showAlert(getStringFromJSON(objectResult,"message",defaultMessage));
								break;
							case "NOK":
								showToast(getStringFromJSON(objectResult,"message",getContext().getString(R.string.defaultError)));
								break;
							default:
								showToast(getContext().getString(R.string.defaultError));
								break;
						}

					} catch (JSONException e) {
						showToast(getContext().getString(R.string.defaultError));
						e.printStackTrace();
					}
					break;

			}

		}
	}

	/**
	 * Reads only documentName from each entry. An entry that is not an object is logged and
	 * skipped, and a null array gives an empty list.
	 */
	private List<DocumentVO> getDocumentList(JSONArray list){
		List<DocumentVO> documentList = new ArrayList<>();
		if(list != null){
			for (int i = 0; i < list.length(); i++) {
				JSONObject objectResult = null;
				try {
					objectResult = list.getJSONObject(i);
					DocumentVO document = new DocumentVO();
					document.setName(getStringFromJSON(objectResult,"documentName",""));
					documentList.add(document);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return documentList;
	}
	/**
	 * Returns null for a null array, unlike getDocumentList, which returns an empty list.
	 */
	private List<PreInterviewQuestionVO> getListFromJSONArray(JSONArray list){

		if(list!= null) {
			List<PreInterviewQuestionVO> listQuestion = new ArrayList<>();
			for (int i = 0; i < list.length(); i++) {
				ArrayList<PreInterviewOptionVO> optionList = new ArrayList<>();
				PreInterviewQuestionVO question = new PreInterviewQuestionVO();
				JSONObject objectResult = null;
				try {
					objectResult = list.getJSONObject(i);

				} catch (JSONException e) {

					e.printStackTrace();
				}
				HashMap<String, Object> mapAnswered = null;
				try {
					// "answered" holds a JSON array as text, and only its first element is turned
					// into a map. An empty or malformed string throws, which leaves mapAnswered
					// null.
					JSONArray jsonArray = new JSONArray(getStringFromJSON(objectResult,"answered",""));
					if(jsonArray.length()>0){
						mapAnswered = JSONObjetcToMap(jsonArray.getJSONObject(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				question.setAnswered(mapAnswered);
				String cellAnswer = getStringFromJSON(objectResult, "answer", "");
				// The marker string becomes an empty answer.
				if (cellAnswer.equals("MelralorNull")) {
					question.setAnswer("");
				} else {
					question.setAnswer(cellAnswer);
				}
				String questionOptions = getStringFromJSON(objectResult, "questionOptions",null);
				if (questionOptions != null) {
					// Splits pipe-separated options, escaped because | is regex alternation:
					// "a|b|c" gives ["a","b","c"].
					question.setQuestionOptions(questionOptions.split("\\|"));
				}else{
					question.setQuestionOptions(null);
				}
				String questionStatementDisplay = getStringFromJSON(objectResult, "questionStatementDisplay", "");
				if (questionStatementDisplay.equals("MelralorNull")) {
					question.setQuestionStatementDisplay("");
				} else {
					question.setQuestionStatementDisplay(questionStatementDisplay);
				}
				question.setCategory(getStringFromJSON(objectResult, "category",null));
				question.setCellId(getStringFromJSON(objectResult, "cellId", ""));
				question.setDependsComparator(getStringFromJSON(objectResult, "dependsComparator", ""));
				question.setDependsOn(getStringFromJSON(objectResult, "dependsOn", ""));
				question.setDependsValue(getStringFromJSON(objectResult, "dependsValue", ""));
				question.setDisplay(getStringFromJSON(objectResult, "display", ""));
				question.setHasDependency(getStringFromJSON(objectResult, "hasDependency", ""));
				question.setHidden(getStringFromJSON(objectResult, "hidden", ""));
				question.setId(getStringFromJSON(objectResult, "id", ""));
				question.setIndexChild(getStringFromJSON(objectResult, "indexChild", ""));
				question.setIndexParent(getStringFromJSON(objectResult, "indexParent", ""));
				// Both flags default to "1", so a question without them counts as mandatory in the
				// summary check.
				question.setIsMandatory(getStringFromJSON(objectResult, "isMandatory", "1"));
				question.setMandatory(getStringFromJSON(objectResult, "mandatory", "1"));
				question.setQtype(getStringFromJSON(objectResult, "qtype", ""));
				question.setQuestionCorrect(getStringFromJSON(objectResult, "questionCorrect", ""));
				question.setQuestionId(getStringFromJSON(objectResult, "questionId", ""));
				question.setQuestionStatement(getStringFromJSON(objectResult, "questionStatement", ""));
				question.setScore(getStringFromJSON(objectResult, "score", ""));
				question.setStatusQuestion(getStringFromJSON(objectResult, "statusQuestion", ""));
				question.setSurveyId(getStringFromJSON(objectResult, "surveyId", ""));
				question.setSync(getStringFromJSON(objectResult, "sync", ""));

				try {
					// Parses the options text as a JSON array. Each element needs optionName,
					// optionIdentifier and optionSelected, and the first missing key ends the loop
					// while keeping the options already added. Each option's type is copied from
					// the question's qtype, and an option is selected only when optionSelected is
					// exactly "true".
					JSONArray optionsArray = new JSONArray(getStringFromJSON(objectResult, "options", ""));

					for (int j = 0; j < optionsArray.length(); j++) {
						PreInterviewOptionVO option = new PreInterviewOptionVO();
						JSONObject optionObject = optionsArray.getJSONObject(j);
						option.setOptionName(optionObject.getString("optionName"));
						option.setType(question.getQtype());
						option.setOptionIdentifier(optionObject.getString("optionIdentifier"));
						option.setOptionSelected(false);
						if (optionObject.getString("optionSelected").equals("true")) {
							option.setOptionSelected(true);
						}
						optionList.add(option);

					}

				} catch (JSONException e) {
					e.printStackTrace();

				}

				// Set even when empty, so every question ends up with a non-null option list.
				question.setOptions(optionList);
				listQuestion.add(question);
			}
			return listQuestion;
		}
		return null;
	}
	/**
	 * Reads every key of the object with getString; a key whose read throws is logged and left out
	 * of the map.
	 */
	private HashMap<String,Object> JSONObjetcToMap(JSONObject jsonObject){
		HashMap<String,Object> answered = new HashMap<>();
		Iterator<String> keys =jsonObject.keys();
		while(      keys.hasNext() ){
			String key = keys.next();

			try {
				String value = jsonObject.getString(key);
				if(value.equals("answer")){
					answered.put(key,value.split("\\|"));
				}else{
					answered.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return answered;
	}

	/**
	 * Must be set before the response arrives; the handler casts it to the fragment type its
	 * action expects.
	 */
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Only the GET_PREINTERVIEW_STATUS branch reads this.
	 */
	public void setLoadScreen(boolean loadScreen) {
		this.loadScreen = loadScreen;
	}
}
