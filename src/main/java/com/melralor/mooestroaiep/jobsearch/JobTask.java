/*
 * Runs the job-search server calls for one Action and turns each reply into model updates and
 * screen changes. executeTask records the action and either calls the mashup or, when the filters
 * in JobModel are still fresh, opens the search screen straight away. The mashupFinished callbacks
 * then branch on that same stored action: they parse the JSON, save it in JobModel or
 * JobOfferDetailModel under key, and replace the fragment in main_container. Callers must set key,
 * and for searches the filter fields, before executeTask, because the reply handlers read them
 * later. Pull-to-refresh shares state with JobSearchResultFragment's static fields and keeps a
 * per-key in-progress flag in JobModel.
 */
package com.melralor.mooestroaiep.jobsearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.jobsearch.model.JobModel;
import com.melralor.mooestroaiep.jobsearch.model.JobOfferDetailModel;
import com.melralor.mooestroaiep.jobsearch.model.JobOfferDetailVO;
import com.melralor.mooestroaiep.jobsearch.model.JobVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobTask extends MelralorTask {

	/**
	 * Stored by executeTask so the later reply and error callbacks know which request they are
	 * answering.
	 */
	private Action action;
	/**
	 * Key under which filters, offers and details are read and saved; it is also compared with
	 * JobSearchResultFragment.key to decide whether the visible list belongs to this task.
	 */
	private String key;
	/**
	 * The search filters are copied into the result list fragment's arguments by loadResultList.
	 */
	private String relatedSearch;
	private String regionId;
	private String workingDayId;
	private FragmentMelralor fragment;
	private ProgressDialog mProgressDialog;
	/**
	 * Bypasses the staleness check for GET_JOB_FILTERS only.
	 */
	private boolean forceToRefresh = false;
	private String workingDayIdText;
	private String regionIdText;
	/**
	 * Bypasses the staleness check for SEARCH_JOB_BY_FILTER_PULL_REFRESH only.
	 */
	private boolean forceRefresh;
	
	/**
	 * Private preferences named after the package; the search replies store sessionId here.
	 */
	SharedPreferences sharedPref;
	SharedPreferences.Editor edit;
	/**
	 * The offer whose detail is requested; it is passed to the detail fragment under KEY_JOB.
	 */
	JobVO jobVO;
	
	/**
	 * Keeps the progress dialog in the inherited dialog field; the one-argument constructor leaves
	 * it unset.
	 */
	public JobTask(Context context, ProgressDialog dialog) {
		super(context);
		this.dialog = dialog;
	}

	public JobTask(Context context) {
		super(context);
	}
	
	/**
	 * Always returns false. The result reaches the user later through the reply callbacks, or
	 * immediately through loadJobSearchFragment when cached filters are used.
	 */
	@Override
	public boolean executeTask(Action action, String path, HashMap<String, Object> args) {
		this.action = action;
		showError = true;

		switch (action) {			
			case GET_JOB_FILTERS:

				// Filters are fetched again only when isTimeToRefresh judges the last update stale
				// or the caller forced it. Otherwise the saved lists are shown without any
				// request.
				Date date = JobModel.getInstance().getLastUpdate(key);
				if (isTimeToRefresh(date) || forceToRefresh) {
					// If callMashup returns false, the search screen still opens with whatever
					// JobModel already holds.
					if (!callMashup(path, args)) {
						loadJobSearchFragment();
					}
				} else {
					loadJobSearchFragment();
				}
				break; 

			case SEARCH_JOB_BY_FILTER:
				callMashup(path, args);
				break;
				
			case JOB_OFFER_DETAIL:
				callMashup(path, args);
				break;
				
			case SEND_JOB_APPLICATION:
				callMashup(path, args);
				break;
				
			case SEARCH_JOB_BY_FILTER_PULL_REFRESH:
				
				Date lastUpdate = JobModel.getInstance().getLastUpdate(key);
				
				// A true flag means an earlier pull refresh for this key still counts as running,
				// so the spinner stays on and no second request is sent.
				if (JobModel.getInstance().getLastRefresh(key)) {
					showSwipeRefresh(true);
				} else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
					// The running flag is set only when callMashup returns true; the response,
					// error and network-error callbacks clear it again.
					if (callMashup(path, args)) {
						showSwipeRefresh(true);
						updateIsRefresh(true);
					} else {
						showSwipeRefresh(false);
					}
				}
				
				break;

			default:
				break;
		}

		return false;
	}

	/**
	 * Opens the filter screen, passing only key inside a serializable map under the content extra.
	 * context must be a FragmentActivity or the cast throws. executePendingTransactions makes the
	 * replace happen before this returns.
	 */
	private void loadJobSearchFragment() {
		
		HashMap<String, Object> args = new HashMap<>();
		args.put("com.melralor.mooestroaiep.key", key);

		Bundle bundle = new Bundle();
		bundle.putSerializable("com.melralor.mooestroaiep.content", args);

		final FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		JobSearchFragment jobSearchFragment = new JobSearchFragment();
		jobSearchFragment.setArguments(bundle);

		ft.replace(R.id.main_container, jobSearchFragment);
		ft.addToBackStack("FILTER");
		ft.commit();
		fragmentManager.executePendingTransactions();
	}
	
	/**
	 * Runs only while JobSearchResultFragment reports itself visible, so a detail reply that
	 * arrives after the list is gone is saved but not shown. It passes the tapped JobVO, the
	 * detail just stored under key, and key itself.
	 */
	private void loadJobOfferDetailFragment() {
		
		if(JobSearchResultFragment.isVisible) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("KEY_JOB", jobVO);
			bundle.putSerializable("com.melralor.mooestroaiep.content", JobOfferDetailModel.getInstance().getJobOfferDetail(key));
			bundle.putSerializable("com.melralor.mooestroaiep.key", key);
	
			final FragmentManager fragmentManager = ((FragmentActivity) context)
					.getSupportFragmentManager();
	
			FragmentTransaction ft = fragmentManager.beginTransaction();
			JobOfferDetailFragment offerDetailFragment = new JobOfferDetailFragment();
			offerDetailFragment.setArguments(bundle);
	
			ft.replace(R.id.main_container, offerDetailFragment);
			ft.addToBackStack("RESULT_LIST");
			ft.commit();
			fragmentManager.executePendingTransactions();
		}
	}
	
	/**
	 * Acts only while the filter screen is visible. The cast to Serializable holds for the
	 * ArrayList built by getListJobOffer.
	 */
	private void loadResultList(List<JobVO> offerList) {

		if(JobSearchFragment.isVisible) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("KEY_JOB", (Serializable) offerList);
			bundle.putSerializable("relatedSearch", relatedSearch);
			bundle.putSerializable("regionId", regionId);
			bundle.putSerializable("workingDayId", workingDayId);
			bundle.putSerializable("workingDayIdText", workingDayIdText);
			bundle.putSerializable("regionIdText", regionIdText);
	
			final FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
	
			FragmentTransaction ft = fragmentManager.beginTransaction();
			
			// The whole back stack is popped, and the pop is queued before the replace is
			// committed, so both run in that order in executePendingTransactions and the result
			// list is left as the only back-stack entry.
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	
			JobSearchResultFragment resultListFragment = new JobSearchResultFragment();			
			resultListFragment.setArguments(bundle);
	
			ft.replace(R.id.main_container, resultListFragment);
			ft.addToBackStack("DETAIL");
			ft.commit();
			fragmentManager.executePendingTransactions();		
		}
	}
	
	/**
	 * Dispatches on the action stored by executeTask. The empty JSON containers are defaults, so a
	 * reply without a list still yields empty lists. A JSONException that escapes a branch ends in
	 * the default error toast.
	 */
	@Override
	public void mashupFinishedWithResponse(Object parsedResponse) throws MelralorException {
		super.mashupFinishedWithResponse(parsedResponse);
		
		JSONObject responseObject = null;
		JSONObject resultObject = new JSONObject();
		JSONArray regionList = new JSONArray();
		JSONArray workingList = new JSONArray();
		JSONArray offerList = new JSONArray();
		JSONArray offerListSearch = new JSONArray();

		// response is the inherited parsed reply. When it is null, only pull refresh does cleanup:
		// it turns off the spinner, clears the running flag and saves the model.
		if (response != null) {
			try {
				switch (action) {
				case GET_JOB_FILTERS:
					responseObject = response.getJSONObject("jobGetDataFilterResponse");
					// Starting at ERR means any status other than OK or NOK shows the generic
					// error.
					String status = "ERR";
					String frequentlyASkQuestionURL = "";
					if (responseObject != null) {
						status = responseObject.getString("status");
						frequentlyASkQuestionURL = responseObject.getString("frequentlyASkQuestionURL");
						
						if (responseObject.has("regionList")) {
							regionList = responseObject.getJSONArray("regionList");
						}
						if (responseObject.has("workingDay")) {
							workingList = responseObject.getJSONArray("workingDay");
						}
					}
					
					// Only OK saves the lists and opens the filter screen. NOK shows the server
					// message, falling back to defaultError.
					if ("OK".equals(status)) {
						List<HashMap<String, String>> listRegion = getRegionList(regionList);
						List<HashMap<String, String>> listWork = getWorkingList(workingList);
						
						JobModel.getInstance().setRegionListAndWorkingDayList(key, listRegion, listWork, frequentlyASkQuestionURL);
						JobModel.getInstance().persistData();
						
						loadJobSearchFragment();
					} else if ("NOK".equals(status)) {
						showToast(getStringFromJSON(responseObject, "message", getContext().getString(R.string.defaultError)));
					} else {
						showToast(getContext().getString(R.string.defaultError));
					}
					
					break;
					
				case SEARCH_JOB_BY_FILTER:
					responseObject = response.getJSONObject("jobGetOfferListClientResponse");
					if (responseObject.has("offerList")) {
						offerList = responseObject.getJSONArray("offerList");
					}
					
					// sessionId is stored before the status is checked, so it is saved even for
					// NOK replies; commit writes it synchronously.
					String sessionId = responseObject.getString("sessionId");
					sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
					edit = sharedPref.edit();
			        edit.putString("sessionId", sessionId);
			        edit.commit();
			        
					String statusSearch = responseObject.getString("status");
					if ("OK".equals(statusSearch)) {
						// getListJobOffer also updates the result fragment's empty-list view if
						// that fragment is visible.
						List<JobVO> listOffer = getListJobOffer(offerList);
						JobModel.getInstance().setOfferList(key, listOffer);
						JobModel.getInstance().persistData();
						
						loadResultList(listOffer);
					} else if ("NOK".equals(statusSearch)) {
						showToast(getStringFromJSON(responseObject, "message", getContext().getString(R.string.defaultError)));
					} else {
						showToast(getContext().getString(R.string.defaultError));
					}
					
					break;
					
				case JOB_OFFER_DETAIL:
					
					// The detail model is persisted here before parsing, and again by persistData
					// once an OK detail is stored.
					JobOfferDetailModel.getInstance().persistData();
					status = "ERR";
					
					try {
						responseObject = response.getJSONObject("jobGetDetailOfferClientResponse");
						// detail starts as the empty resultObject. An OK reply without a detail
						// field therefore stores a JobOfferDetailVO whose fields hold only their
						// fallbacks, "" or "-".
						JSONObject detail = resultObject;
						
						if (responseObject != null) {
							if (responseObject.has("detail")) {
								detail = responseObject.getJSONObject("detail");
							}

							status = responseObject.getString("status");
						}
						
						switch (status) {
							case "OK":
								persistData(getJobOfferDetail(detail));
								loadJobOfferDetailFragment();
									
								break;
								
							case "NOK":
								showToast(getStringFromJSON(responseObject, "message", getContext().getString(R.string.defaultError)));
								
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
					
				case SEND_JOB_APPLICATION:
					status = "ERR";
					
					try {
						responseObject = response.getJSONObject("jobOfferApplyResponse");
						String message = "";
						
						if (responseObject != null) {
							status = responseObject.getString("status");
							message = getStringFromJSON(responseObject, "message", "");
						}
						
						// OK passes the server message, or "" when there is none, to
						// JobOfferInquiryQuestionFragment's alert; the other statuses show toasts.
						switch (status) {
							case "OK":
								JobOfferInquiryQuestionFragment.showAlertTask(message);
								
								break;
								
							case "NOK":
								showToast(getStringFromJSON(responseObject, "message", getContext().getString(R.string.defaultError)));
								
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

				case SEARCH_JOB_BY_FILTER_PULL_REFRESH:
					// The spinner is turned off first, whatever happens during parsing.
					showSwipeRefresh(false);
					
					try {
						responseObject = response.getJSONObject("jobGetOfferListClientResponse");
						if (responseObject.has("offerList")) {
							offerListSearch = responseObject.getJSONArray("offerList");
						}
						
						String sessionIdPullRefresh = responseObject.getString("sessionId");
						sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
						edit = sharedPref.edit();
				        edit.putString("sessionId", sessionIdPullRefresh);
				        edit.commit();
				        
						String statusSearchPull = responseObject.getString("status");
						if ("OK".equals(statusSearchPull)) {
							List<JobVO> listOfferPull = getListJobOffer(offerListSearch);
							
							// The visible adapter is refilled in place only when it shows this
							// same key; the model is updated either way.
							if (JobSearchResultFragment.key.equals(key) && JobSearchResultFragment.isVisible) {
								JobSearchResultFragment.mAdapter.clear();
								
								for (JobVO offer : listOfferPull) {
									JobSearchResultFragment.mAdapter.add(offer);
								}
								
								JobSearchResultFragment.mAdapter.notifyDataSetChanged();
							}
							
							JobModel.getInstance().setOfferList(key, listOfferPull);
							JobModel.getInstance().persistData();
						} else if ("NOK".equals(statusSearchPull)) {
							showToast(getStringFromJSON(responseObject, "message", getContext().getString(R.string.defaultError)));
						} else {
							showToast(getContext().getString(R.string.defaultError));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}
					
					// Reached after every status and after a caught JSONException, so the running
					// flag is cleared and the action-bar date refreshed.
					JobModel.getInstance().setLastRefresh(key, false);
					JobModel.getInstance().persistData();
					updateLastUpdate();
					
					break;
					
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(getContext().getString(R.string.defaultError));
			}
		} else if (Action.SEARCH_JOB_BY_FILTER_PULL_REFRESH.equals(action)) {
			showSwipeRefresh(false);
			updateIsRefresh(false);
			JobModel.getInstance().persistData();
		}
	}

	/**
	 * For pull refresh, clears the running flag and saves JobModel so the next pull can send a
	 * request, then hides the spinner. Other actions get only the superclass behaviour.
	 */
	@Override
	public void mashupFinishedWithError(Object errorResponse)
			throws MelralorException {
		super.mashupFinishedWithError(errorResponse);
		if (Action.SEARCH_JOB_BY_FILTER_PULL_REFRESH.equals(action)) {
			updateIsRefresh(false);
			JobModel.getInstance().persistData();
		}
		
		if (Action.SEARCH_JOB_BY_FILTER_PULL_REFRESH.equals(action)) {
			showSwipeRefresh(false);
		}
	}

	/**
	 * Same cleanup as mashupFinishedWithError, applied to network failures.
	 */
	@Override
	public void mashupNetworkError(Object wl_errorResponse)
			throws MelralorException {
		super.mashupNetworkError(wl_errorResponse);
		if (Action.SEARCH_JOB_BY_FILTER_PULL_REFRESH.equals(action)) {
			updateIsRefresh(false);
			JobModel.getInstance().persistData();
		}
		
		if (Action.SEARCH_JOB_BY_FILTER_PULL_REFRESH.equals(action)) {
			showSwipeRefresh(false);
		}
	}
	
	/**
	 * Maps each region to id, name and selected="false", so every filter starts unselected.
	 * Example: {"regionId":"05","regionDesc":"North"} gives {id=05, name=North, selected=false},
	 * with "" passed as the fallback for missing fields.
	 */
	private List<HashMap<String, String>> getRegionList(JSONArray regionList) {
		List<HashMap<String, String>> list = new ArrayList<>();

		for (int i = 0; i < regionList.length(); i++) {
			JSONObject object = null;
			try {
				object = regionList.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HashMap<String, String> map = new HashMap<>();

			map.put("id", getStringFromJSON(object, "regionId", ""));
			map.put("name", getStringFromJSON(object, "regionDesc", ""));
			map.put("selected", "false");

			list.add(map);
		}

		return list;
	}

	/**
	 * Same shape as getRegionList, reading workingDayId and workingDesc.
	 */
	private List<HashMap<String, String>> getWorkingList(JSONArray jsonArray) {
		List<HashMap<String, String>> list = new ArrayList<>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = null;
			try {
				jsonObject = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HashMap<String, String> map = new HashMap<>();

			map.put("id", getStringFromJSON(jsonObject, "workingDayId", ""));
			map.put("name", getStringFromJSON(jsonObject, "workingDesc", ""));
			map.put("selected", "false");

			list.add(map);
		}

		return list;
	}
	
	/**
	 * Builds one JobVO per element, using "" fallbacks. A null array gives an empty list. A
	 * non-object element throws, and the caller's branch catches it. updateVisibilityList receives
	 * the final count, including zero.
	 */
	private List<JobVO> getListJobOffer(JSONArray jsonArray) throws JSONException {
		List<JobVO> list = new ArrayList<>();

		if (jsonArray != null) {

			for (int i = 0; i < jsonArray.length(); i++) {
				JobVO job = new JobVO();
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				job.setCompanyName(getStringFromJSON(jsonObject, "companyName",
						""));
				job.setDate(getStringFromJSON(jsonObject, "date", ""));
				job.setOfferDesc(getStringFromJSON(jsonObject, "offerDesc", ""));
				job.setOfferId(getStringFromJSON(jsonObject, "offerId", ""));
				job.setTitle(getStringFromJSON(jsonObject, "title", ""));
				job.setWorkingDays(getStringFromJSON(jsonObject, "workingDays",
						""));

				list.add(job);
			}
		}
		
		updateVisibilityList(list.size());

		return list;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setFragment(FragmentMelralor fragment) {
		this.fragment = fragment;
	}

	public String getRelatedSearch() {
		return relatedSearch;
	}

	public void setRelatedSearch(String relatedSearch) {
		this.relatedSearch = relatedSearch;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getWorkingDayId() {
		return workingDayId;
	}

	public void setWorkingDayId(String workingDayId) {
		this.workingDayId = workingDayId;
	}

	public String getWorkingDayIdText() {
		return workingDayIdText;
	}

	public void setWorkingDayIdText(String workingDayIdText) {
		this.workingDayIdText = workingDayIdText;
	}

	public String getRegionIdText() {
		return regionIdText;
	}

	public void setRegionIdText(String regionIdText) {
		this.regionIdText = regionIdText;
	}
	
	/**
	 * Stores the detail under key and writes the detail model.
	 */
	private void persistData(JobOfferDetailVO jobOfferDetail) {
		JobOfferDetailModel.getInstance().setJobOfferDetail(key, jobOfferDetail);
		JobOfferDetailModel.getInstance().persistData();
	}
	
	/**
	 * Text fields fall back to "", but OfferCode and the five questions fall back to "-". A null
	 * detail returns a new JobOfferDetailVO with nothing set.
	 */
	private JobOfferDetailVO getJobOfferDetail(JSONObject detail) {
		JobOfferDetailVO result = new JobOfferDetailVO();
		
		if (detail != null) {
			result.setDate(getStringFromJSON(detail, "Date", ""));
			result.setCareerDescription(getStringFromJSON(detail, "CareerDescription", ""));
			result.setCompanyCode(getStringFromJSON(detail, "CompanyCode", ""));
			result.setCompanyName(getStringFromJSON(detail, "CompanyName", ""));
			result.setWorkingDays(getStringFromJSON(detail, "WorkingDays", ""));
			result.setTitleOffer(getStringFromJSON(detail, "TitleOffer", ""));
			result.setOfferDesc(getStringFromJSON(detail, "OfferDesc", ""));
			result.setDescripcionRegion(getStringFromJSON(detail, "DescripcionRegion", ""));
			result.setDescriptionOthers(getStringFromJSON(detail, "DescriptionOthers", ""));
			result.setCodeRegion(getStringFromJSON(detail, "CodeRegion", ""));
			result.setInquiryquantity(getStringFromJSON(detail, "QuantityQuestions", ""));
			result.setMinimalStudies(getStringFromJSON(detail, "MinimalStudies", ""));
			result.setOfferCode(getStringFromJSON(detail, "OfferCode", "-"));
			result.setQuestion1(getStringFromJSON(detail, "Question1", "-"));
			result.setQuestion2(getStringFromJSON(detail, "Question2", "-"));
			result.setQuestion3(getStringFromJSON(detail, "Question3", "-"));
			result.setQuestion4(getStringFromJSON(detail, "Question4", "-"));
			result.setQuestion5(getStringFromJSON(detail, "Question5", "-"));
			result.setSalary(getStringFromJSON(detail, "Salary", ""));
		}
		return result;
	}
	
	public void setJobVO(JobVO jobVO) {
		this.jobVO = jobVO;
	}
	
	/**
	 * Sets the per-key in-progress flag read by executeTask; only some callers then persist
	 * JobModel.
	 */
	private void updateIsRefresh(boolean isRefresh) {
		JobModel.getInstance().setLastRefresh(key, isRefresh);
	}
	
	/**
	 * Changes the spinner only for pull refresh, and only when the visible result list shows this
	 * key and its layout exists, so a reply for another search leaves that list's spinner alone.
	 */
	private void showSwipeRefresh(boolean isVisible) {
		if ((Action.SEARCH_JOB_BY_FILTER_PULL_REFRESH == action) &&
				(JobSearchResultFragment.key.equals(key)) &&
				(JobSearchResultFragment.isVisible) &&
				(JobSearchResultFragment.mSwipeRefreshLayout != null)) {
			JobSearchResultFragment.mSwipeRefreshLayout.setRefreshing(isVisible);
		}
	}
	
	/**
	 * Shows the stored last-update date in the result fragment's action bar, only when that
	 * fragment shows this key.
	 */
	private void updateLastUpdate() {
		if (JobSearchResultFragment.key.equals(key) && JobSearchResultFragment.isVisible) {
			Date date = JobModel.getInstance().getLastUpdate(key);
			FragmentMelralor.updateLastUpdate(date, JobSearchResultFragment.mActionBar);
		}
	}
	
	/**
	 * Unlike the other helpers, this checks only visibility, not key.
	 */
	private void updateVisibilityList(int size) {
		if (JobSearchResultFragment.isVisible) {
			FragmentMelralor.setVisibilityEmptyList(JobSearchResultFragment.mEmptyList, size);
		}
	}

	public void setForceRefresh(boolean isRefresh) {
		forceRefresh = isRefresh;
	}

	public void setForceToRefresh(boolean forceToRefresh) {
		this.forceToRefresh = forceToRefresh;
	}
	
}
