/*
 * Runs the finance list and finance detail requests and applies their results. A caller creates
 * one task per request, sets key (and, for detail, the fragment and progress dialog), then calls
 * executeTask; the inherited callMashup sends the request and the mashup callbacks later parse the
 * "finances" JSON. Per-key state lives in the FinanceModel singleton: a downloading flag that
 * blocks a second list request, the stored list and totals, and the last update time. Screen
 * updates go through FinancesListFragment's static views, and only when that fragment is visible
 * and showing the same key.
 */
package com.melralor.mooestroaiep.finance1;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.finance1.model.FinanceModel;
import com.melralor.mooestroaiep.finance1.model.FinanceVO;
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

public class FinanceTask extends MelralorTask{
	// CONSTANTES

	private final static String ERROR = "ERR";
	private final static String OK = "OK";
	private final static String NOK = "NOK";
	/**
	 * Remembered so the response callback knows which branch of the JSON to parse.
	 */
	private Action action;
	/**
	 * Selects the model entry that every read and write uses, so it must be set before
	 * executeTask.
	 */
	private String key;
	private boolean forceRefresh;
	private Fragment fragment;
	private ProgressDialog mProgressDialog;
	public FinanceTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(Action action, String taskName,
			HashMap<String, Object> parameters) {
		this.action = action;
		// The inherited showError flag follows forceRefresh, so the inherited error handling sees
		// whether this request was forced.
		showError = forceRefresh;
		switch (action) {
		case GET_FINANCE_LIST:
			Date lastUpdate = FinanceModel.getInstance().getLastUpdate(key);
			// The model's refresh flag for this key is true while a list download is in flight; a
			// second request then only shows the spinner and sends nothing.
			boolean isDataDownloading = FinanceModel.getInstance()
					.getLastRefresh(key);
			if (isDataDownloading) {
				showSwipeRefresh(true);
				return false;
			}
			// A request goes out when the inherited isTimeToRefresh finds lastUpdate due or the
			// user pulled to refresh; otherwise the cached list stays and nothing is sent.
			if (isTimeToRefresh(lastUpdate) || forceRefresh){
				// The downloading flag is set only when callMashup reports that the request
				// started, so a refused call does not leave the key blocked.
				if(callMashup(taskName, parameters)){
					showSwipeRefresh(true);
					updateIsRefresh(true);
				}else{
					showSwipeRefresh(false);
				}
			}
			break;
		case GET_FINANCE_DETAIL:
			// The list fragment's progress dialog goes into the inherited dialog field before the
			// request is sent.
			dialog=mProgressDialog;
			callMashup(taskName, parameters);

		default:
			break;
		}
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object response)
			throws MelralorException {
		super.mashupFinishedWithResponse(response);
		if (this.response != null) {
			
			JSONObject jsonObject;
			// Starts as ERR, so a status other than OK or NOK falls to the default branch and its
			// generic error toast.
			String status = ERROR;
			JSONArray list = null;
			HashMap<String, String> content = null;
			
			switch (action) {
			case GET_FINANCE_LIST:
				try {
					// A missing finances object or status makes org.json throw, and the catch
					// below turns that into the generic error toast.
					jsonObject = this.response.getJSONObject("finances");
					if (jsonObject != null) {
						if (jsonObject.has("list")){
							list = jsonObject.getJSONArray("list");
						}
						status = jsonObject.getString("status");
					}
					switch (status) {
					case NOK:
							showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
						break;
					case OK:
							// Totals come from the optional detail object, each defaulting to an
							// empty string; without that object an empty map is stored.
							content=new HashMap<String, String>();
							if(jsonObject.has("detail")){
								content.put("total_vencer", getStringFromJSON(jsonObject.getJSONObject("detail"), "total_vencer", ""));
								content.put("total_vencer_actualizado", getStringFromJSON(jsonObject.getJSONObject("detail"), "total_vencer_actualizado", ""));
								content.put("total_vencido", getStringFromJSON(jsonObject.getJSONObject("detail"), "total_vencido", ""));
								content.put("total_vencido_actualizado", getStringFromJSON(jsonObject.getJSONObject("detail"), "total_vencido_actualizado", ""));
								
							}
						// A missing list gives an empty result, so the model's entry for this key
						// is replaced by an empty list.
						List<FinanceVO> listFinance = getListFinance(list);
						persistData(listFinance,content);
						// Non-null only while a list view exists, since onDestroyView nulls it.
						if (FinancesListFragment.mexpiredTotal != null) {
							FinancesListFragment.loadDetail();
						}
						// Refills the live adapter only when the visible list shows the same key;
						// a response for another key only updates the model.
						if (FinancesListFragment.key.equals(key) && FinancesListFragment.isVisible) {
							FinancesListFragment.mAdapter.clear();
							for (FinanceVO i : listFinance) {
								FinancesListFragment.mAdapter.add(i);
							}
							FinancesListFragment.mAdapter.notifyDataSetChanged();
						}
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getContext().getString(R.string.defaultError));
				}
				// Runs after every parsed list response, success or not: it stops the spinner,
				// clears the downloading flag and refreshes the last update shown.
				showSwipeRefresh(false);
				FinanceModel.getInstance().setLastRefresh(key, false);
				FinanceModel.getInstance().persistData();
				updateLastUpdate();
				break;
				
			case GET_FINANCE_DETAIL:
				try {
					jsonObject = this.response.getJSONObject("finances");
					if (jsonObject != null) {
						// content stays null when documentDetail is absent, so an OK status then
						// opens no detail screen.
						if (jsonObject.has("documentDetail")){
							content=new HashMap<String, String>();
							JSONObject object=jsonObject.getJSONObject("documentDetail");
							content.put("defaulting", getStringFromJSON(object, "defaulting", ""));
							content.put("bankReference", getStringFromJSON(object, "bankReference", ""));
							content.put("bankEntity", getStringFromJSON(object, "bankEntity", ""));
							content.put("ammount", getStringFromJSON(object, "ammount", ""));
							content.put("paymentStatus", getStringFromJSON(object, "paymentStatus", ""));
							content.put("totalAmmount", getStringFromJSON(object, "totalAmmount", ""));
							content.put("dueDate", getStringFromJSON(object, "dueDate", ""));
							content.put("collectExpenses", getStringFromJSON(object, "collectExpenses", ""));
							content.put("capitalAmmount", getStringFromJSON(object, "capitalAmmount", ""));
						}
						status = jsonObject.getString("status");
					}
					switch (status) {
					case NOK:
						showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
						break;
					case OK:
						// The cast relies on setFragment having received the list fragment, which
						// onItemClick does before running a detail request.
						if (content!=null){
							((FinancesListFragment)fragment).loadDetailFragment(content);
						}
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getContext().getString(R.string.defaultError));
				}
				showSwipeRefresh(false);
				FinanceModel.getInstance().setLastRefresh(key, false);
				FinanceModel.getInstance().persistData();
				updateLastUpdate();
				break;	
			default:
				break;
			}
		} else if (Action.GET_FINANCE_LIST.equals(action)) {
			showSwipeRefresh(false);
			FinanceModel.getInstance().setLastRefresh(key, false);
			FinanceModel.getInstance().persistData();
		}
	}
	
	@Override
	public void mashupFinishedWithError(Object error) throws MelralorException {
		// Both failure callbacks clear the downloading flag; without this, every later list
		// request for this key would only show the spinner.
		super.mashupFinishedWithError(error);
		showSwipeRefresh(false);
		FinanceModel.getInstance().setLastRefresh(key, false);
		FinanceModel.getInstance().persistData();
	}

	@Override
	public void mashupNetworkError(Object error) throws MelralorException {
		super.mashupNetworkError(error);
		showSwipeRefresh(false);
		FinanceModel.getInstance().setLastRefresh(key, false);
		FinanceModel.getInstance().persistData();
	}

	/**
	 * Builds one FinanceVO per array entry, each field defaulting to an empty string, then passes
	 * the count to the empty-list check; three entries give three items and a check made with 3.
	 */
	private List<FinanceVO> getListFinance(JSONArray jsonArray) {
		List<FinanceVO> items = new ArrayList<FinanceVO>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				FinanceVO item = new FinanceVO();
				JSONObject objectProperties = null;
				try {
					objectProperties = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				item.setBankReference(getStringFromJSON(objectProperties, "bankReference", ""));
				item.setBankEntity(getStringFromJSON(objectProperties, "bankEntity", ""));
				item.setAmmount(getStringFromJSON(objectProperties, "ammount", ""));
				item.setType(getStringFromJSON(objectProperties, "type", ""));
				item.setDueDate(getStringFromJSON(objectProperties, "dueDate", ""));
				item.setPaymentStatus(getStringFromJSON(objectProperties, "paymentStatus", ""));
				item.setCollectExpenses(getStringFromJSON(objectProperties, "collectExpenses", ""));
				item.setDefaulting(getStringFromJSON(objectProperties,"defaulting",""));
				items.add(item);
			}
		}
		updateVisibilityList(items.size());
		return items;
	}
	private void updateLastUpdate() {
		// This and the two helpers below touch the static views only when the list screen is
		// visible and shows this task's key, so a paused screen or another key is left alone.
		if (FinancesListFragment.key.equals(key) && FinancesListFragment.isVisible) {
			FragmentMelralor.updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), FinancesListFragment.mActionBar);
		}
	}

	private void updateVisibilityList(int size) {
		if (FinancesListFragment.key.equals(key) && FinancesListFragment.isVisible) {
			FragmentMelralor.setVisibilityEmptyList(FinancesListFragment.mEmptyList, size);
		}
	}

	private void showSwipeRefresh(boolean isShowing) {
		if (FinancesListFragment.key.equals(key) && FinancesListFragment.isVisible) {
			if (FinancesListFragment.mSwipeRefreshLayout != null) {
				FinancesListFragment.mSwipeRefreshLayout.setRefreshing(isShowing);
			}
		}
	}
	private void persistData(List<FinanceVO> list,HashMap<String, String> content) {
		FinanceModel.getInstance().setFinanceList(key, list,content);
		FinanceModel.getInstance().persistData();
	}
	private void updateIsRefresh(boolean flag) {
		FinanceModel.getInstance().setLastRefresh(key, flag);
	}
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	} 
	public void setFragment(Fragment fragment){
		this.fragment=fragment;
	}
	public void setmProgressDialog(ProgressDialog mProgressDialog) {
		this.mProgressDialog = mProgressDialog;
	}
	
}
