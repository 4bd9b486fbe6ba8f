/*
 * Runs the two remote calls behind the historical course screens, the course list and the
 * student's academic info, and handles their replies. executeTask decides whether to call from
 * HistoricalCourseModel: a running-request flag per key, the last update time, and forceRefresh;
 * otherwise cached data is used. Reply handlers parse JSON into value objects, store them in the
 * model under the same key, then clear the running flag. Views on HistoricalCourseListFragment are
 * reached only through its static fields, and only when its key matches and it is visible. setKey
 * and setForceRefresh need to be called before executeTask; the info call also needs the dialog
 * and the fragment set.
 */
package com.melralor.mooestroaiep.historicalcourse;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.historicalcourse.model.HistoricalCourseInfoVO;
import com.melralor.mooestroaiep.historicalcourse.model.HistoricalCourseModel;
import com.melralor.mooestroaiep.historicalcourse.model.HistoricalCourseVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalCourseTask extends MelralorTask {

	/**
	 * Remembered so the reply and error handlers know which call finished.
	 */
	private Action action;
	private boolean forceRefresh;
	
	private String key;

	private ProgressDialog mProgressDialog;
	
	private HistoricalCourseListFragment historicalCourseListFragment;
	
	public HistoricalCourseTask(Context context) {
		super(context);
	}
	
	@Override
	public boolean executeTask(Action action, String service, HashMap<String, Object> params) {
		this.action = action;
		// Errors are surfaced only for a forced list refresh; the info branch turns them on
		// regardless.
		super.showError = this.forceRefresh;
		switch (action) {
		case GET_HISTORICAL_COURSE:
			Date lastUpdate = HistoricalCourseModel.getInstance().getLastUpdate(key);
			
			// A set flag means a list request for this key is still running, so only the spinner
			// is shown and no second call starts.
			if(HistoricalCourseModel.getInstance().getLastRefresh(key))
			{
				showSwipeRefresh(true);
			}
			else if(isTimeToRefresh(lastUpdate) || forceRefresh)
			{
				// callMashup returns false when the call can't start; the flag is set only for a
				// started call, so a finish handler later clears it again.
				if (callMashup(service, params)) {
					showSwipeRefresh(true);
					updateIsRefresh(true);
				} 
				else
				{
					showSwipeRefresh(false);
				}
			}
			
			break;
			
		case GET_HISTORICAL_INFO:
			Date lastUpdateDetail = HistoricalCourseModel.getInstance().getLastUpdate(key);
			boolean lastRefresh = HistoricalCourseModel.getInstance().getLastRefresh(key);
			
			super.showError = true;
			
			// Same running-flag and staleness test as the list, on the "-INFO" key; when the cache
			// is fresh the stored info is shown straight away.
			if(lastRefresh)
			{
				mProgressDialog.show();
			}
			else if(isTimeToRefresh(lastUpdateDetail) || forceRefresh)
			{
				if (callMashup(service, params)) {
					mProgressDialog.show();
				} 
				else
				{
					mProgressDialog.dismiss();
				}
			} 
			else
			{
				loadHistoricalDetail();
			}
			
			break;
		}
		// Always false; the callers here ignore the result.
		return false;
	}
	
	private void loadHistoricalDetail() {
		// Needs historicalCourseListFragment to be set; the detail fragment receives the model's
		// info for this key as its content argument.
		FragmentManager fragmentManager = historicalCourseListFragment.getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.melralor.mooestroaiep.content", HistoricalCourseModel.getInstance().getHistoricalCourseInfo(key));
		HistoricalCourseDetailFragment historicalCourseDetailFragment = new HistoricalCourseDetailFragment();
		historicalCourseDetailFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.main_container, historicalCourseDetailFragment);
		// Added to the back stack so Back returns to the list; executePendingTransactions applies
		// the replacement immediately.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}
	
	@Override
	public void mashupFinishedWithResponse(Object message)
			throws MelralorException {
		super.mashupFinishedWithResponse(message);
		if (response != null) {
			JSONObject historicalCourseListResponseJSON = null;
			JSONObject infoResponseJSON = null;
			JSONObject carrerJSON = null;
			HistoricalCourseInfoVO infoVO = null;
			JSONArray historicalCourseListJSON = null;
			List<HistoricalCourseVO> historicalCourseList = null;
			// Stays "ERR" unless a status is read, which falls to the default branch and a generic
			// error toast.
			String status = "ERR";

			switch (action) {
			case GET_HISTORICAL_COURSE:
			
				try {
						
						historicalCourseListResponseJSON = response.getJSONObject("historicalCoursesListResponse");
						
						
						if (historicalCourseListResponseJSON != null) {
							if (historicalCourseListResponseJSON.has("list")) {
								historicalCourseListJSON = historicalCourseListResponseJSON.getJSONArray("list");
							}
							status = historicalCourseListResponseJSON.getString("status");
						}
	
							switch (status) {
							case "NOK":
								showToast(getStringFromJSON(historicalCourseListResponseJSON, "message", super.getContext().getString(R.string.defaultError)));
								
								break;
	
							case "OK":
								historicalCourseList = getListHistoricalCourse(historicalCourseListJSON);
								
								// The adapter is refilled only if the list screen shows this key
								// and is visible; otherwise only the model is updated.
								if (HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible) {
									HistoricalCourseListFragment.mAdapter.clear();									
									for (HistoricalCourseVO historicalCourse : historicalCourseList) {
										HistoricalCourseListFragment.mAdapter.add(historicalCourse);
									}								
									HistoricalCourseListFragment.mAdapter.notifyDataSetChanged();
								}
								// An OK reply without a "list" array stores an empty list,
								// replacing any cached courses.
								persistData(historicalCourseList);							
								
								break;
							default:
								showToast(getContext().getString(
										R.string.defaultError));
								break;
							}
	
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}
				// Runs after every parse outcome, whether OK, NOK or a JSON error: it stops the
				// spinner and clears the running flag. Without this, executeTask would keep
				// showing the spinner and never call again for this key.
				showSwipeRefresh(false);
				HistoricalCourseModel.getInstance().setLastRefresh(key, false);	
				HistoricalCourseModel.getInstance().persistData();
				updateLastUpdate();
				
				break;
				
			case GET_HISTORICAL_INFO:
				// Dismissed first so the dialog closes whatever the reply holds.
				mProgressDialog.dismiss();
				
				try {
					infoResponseJSON = response.getJSONObject("academicInfoClientResponse");
					
					if (infoResponseJSON != null) {
						status = infoResponseJSON.getString("status");	
					
						if(infoResponseJSON.has("summaryCarrer"))
							carrerJSON = infoResponseJSON.getJSONObject("summaryCarrer");
					}
						
					switch (status) {
					case "NOK":
						showToast(getStringFromJSON(infoResponseJSON, "message", super.getContext().getString(R.string.defaultError)));
						
						break;

					case "OK":
						infoVO = new HistoricalCourseInfoVO();
						// Each field passes "-" as its fallback when missing from summaryCarrer.
						infoVO.setCarrer(getStringFromJSON(carrerJSON, "carrer", "-")); 
						infoVO.setAdress(getStringFromJSON(carrerJSON, "adress", "-")); 
						infoVO.setStudentName(getStringFromJSON(carrerJSON, "studentName", "-")); 
						infoVO.setStudentId(getStringFromJSON(carrerJSON, "studentId", "-")); 
						infoVO.setEnrollment(getStringFromJSON(carrerJSON, "enrollment", "-")); 
						infoVO.setStudentPhone(getStringFromJSON(carrerJSON, "studentPhone", "-")); 
						infoVO.setCity(getStringFromJSON(carrerJSON, "city", "-")); 
						infoVO.setSemester(getStringFromJSON(carrerJSON, "semester", "-")); 
	
						HistoricalCourseModel.getInstance().setHistoricalCourseInfo(key, infoVO);
						// Opens the detail screen only after the info is stored, since
						// loadHistoricalDetail reads it back from the model.
						loadHistoricalDetail();
						
						break;
					default:
						showToast(getContext().getString(
								R.string.defaultError));
						break;
					}
	
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getContext().getString(R.string.defaultError));
				}
				HistoricalCourseModel.getInstance().setLastRefresh(key, false);	
				HistoricalCourseModel.getInstance().persistData();
				
				break;
			}
		}
		else if (Action.GET_HISTORICAL_COURSE.equals(action)) {
			// No response object for a list call: the same cleanup as at the end of the list
			// branch, so the running flag doesn't stay set.
			showSwipeRefresh(false);
			HistoricalCourseModel.getInstance().setLastRefresh(key, false);
			HistoricalCourseModel.getInstance().persistData();
		}
	}

	@Override
	public void mashupFinishedWithError(Object mashupResponse)
			throws MelralorException {
		super.mashupFinishedWithError(mashupResponse);

		// Error replies get the same list cleanup; for the info call only the dialog is closed.
		if (Action.GET_HISTORICAL_COURSE.equals(action)) {
			showSwipeRefresh(false);
			HistoricalCourseModel.getInstance().setLastRefresh(key, false);	
			HistoricalCourseModel.getInstance().persistData();
		}
		else if (Action.GET_HISTORICAL_INFO.equals(action)) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void mashupNetworkError(Object mashupResponse) throws MelralorException {
		super.mashupNetworkError(mashupResponse);
		
		// Network failures are handled the same way as error replies.
		if (Action.GET_HISTORICAL_COURSE.equals(action)) {
			showSwipeRefresh(false);
			HistoricalCourseModel.getInstance().setLastRefresh(key, false);	
			HistoricalCourseModel.getInstance().persistData();
		}
		else if (Action.GET_HISTORICAL_INFO.equals(action)) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Maps each array element to a HistoricalCourseVO, with an empty-string default per field
	 * ("false" for imageVisibility); a null or empty array gives an empty list.
	 */
	private List<HistoricalCourseVO> getListHistoricalCourse(JSONArray jsonArray) {
		List<HistoricalCourseVO> array = new ArrayList<HistoricalCourseVO>();

		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); ++i) {
				HistoricalCourseVO historicalCourse = new HistoricalCourseVO();

				JSONObject rec = null;

				// An element that can't be read as an object leaves rec null and still yields an
				// entry.
				try {
					rec = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
				historicalCourse.setStatusCode(getStringFromJSON(rec, "statusCode", ""));
				historicalCourse.setStatus(getStringFromJSON(rec, "status", ""));
				historicalCourse.setCellId(getStringFromJSON(rec, "cellId", ""));
				historicalCourse.setImageSrc(getStringFromJSON(rec, "imageSrc", ""));
				historicalCourse.setImageVisibility(getStringFromJSON(rec, "imageVisibility", "false"));
				historicalCourse.setTextColor(getStringFromJSON(rec, "textColor", ""));
				historicalCourse.setGrade(getStringFromJSON(rec, "grade", ""));
				historicalCourse.setCourseCode(getStringFromJSON(rec, "courseCode", ""));
				historicalCourse.setSemester(getStringFromJSON(rec, "semester", ""));
				historicalCourse.setCourseName(getStringFromJSON(rec, "courseName", ""));
				historicalCourse.setFinalGrade(getStringFromJSON(rec, "finalGrade", ""));
				// The JSON name year_semester_program is stored in the AnioSemesterProgram
				// property.
				historicalCourse.setAnioSemesterProgram(getStringFromJSON(rec, "year_semester_program", ""));
				historicalCourse.setOption(getStringFromJSON(rec, "option", ""));
					

				array.add(historicalCourse);
			}
		}

		// Shows or hides the empty-list text by the parsed count, before the caller refills the
		// adapter.
		updateVisibilityList(array.size());
		return array;
	}
	
	private void updateLastUpdate() {
		if (HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible) {
			FragmentMelralor.updateLastUpdate(HistoricalCourseModel.getInstance().getLastUpdate(key), HistoricalCourseListFragment.mActionBar);
		}
	}
	
	private void updateVisibilityList(int size) {
		if (HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible) {
			FragmentMelralor.setVisibilityEmptyList(HistoricalCourseListFragment.mEmptyList, size);
		}
	}

	private void showSwipeRefresh(boolean isShow) {
		// Also checks the layout for null, since onDestroyView clears it while a task may still be
		// running.
		if (HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible && HistoricalCourseListFragment.mSwipeRefreshLayout != null) {
			HistoricalCourseListFragment.mSwipeRefreshLayout.setRefreshing(isShow);
		}
	}
	
	/**
	 * Stores the list under this key, then writes the model out.
	 */
	private void persistData(List<HistoricalCourseVO> list) {
		HistoricalCourseModel.getInstance().setHistoricalCourseList(key, list);
		HistoricalCourseModel.getInstance().persistData();

	}
	
	/**
	 * Marks a request for this key as running; the finish handlers set the flag back to false.
	 */
	private void updateIsRefresh(boolean isRefresh) {
		HistoricalCourseModel.getInstance().setLastRefresh(key, isRefresh);
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public HistoricalCourseListFragment getHistoricalCourseListFragment() {
		return historicalCourseListFragment;
	}

	public void setHistoricalCourseListFragment(
			HistoricalCourseListFragment historicalCourseListFragment) {
		this.historicalCourseListFragment = historicalCourseListFragment;
	}

	public void setmProgressDialog(ProgressDialog mProgressDialog) {
		this.mProgressDialog = mProgressDialog;
	}

}
