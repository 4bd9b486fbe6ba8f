/*
 * Runs the finance screens' server requests and turns their JSON replies into cached model data
 * and UI updates. executeTask decides, per Action, whether to call callMashup and whether to show
 * a progress dialog or a swipe spinner. The base class then reports back through
 * mashupFinishedWithResponse, mashupFinishedWithError or mashupNetworkError. These read the action
 * and key kept from the request, fill the FinanceModel, FinanceLocationModel or
 * FinanceVoucherModel singletons, and clear the per-key refresh flag that marks a location request
 * in flight. Set the key, progress dialog, fragment, JSON object and place id through the setters
 * before executing.
 */
package com.melralor.mooestroaiep.finance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.finance.model.FinanceLocationModel;
import com.melralor.mooestroaiep.finance.model.FinanceLocationVO;
import com.melralor.mooestroaiep.finance.model.FinanceModel;
import com.melralor.mooestroaiep.finance.model.FinanceVO;
import com.melralor.mooestroaiep.finance.model.FinanceVoucherModel;
import com.melralor.mooestroaiep.finance.model.FinanceVoucherVO;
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

public class FinanceTask extends MelralorTask {

	/**
	 * Action of the latest executeTask call; every callback switches on it, so one instance
	 * handles one request at a time.
	 */
	private Action action;
	/**
	 * Model key for cached results and refresh flags. For location results it must also equal
	 * FinanceLocationFragment.key before the visible list is touched.
	 */
	private String key;
	/**
	 * Lets executeTask fetch even when isTimeToRefresh finds the cached data fresh; it also seeds
	 * showError at the start of each call.
	 */
	private boolean forceRefresh;
	private boolean forceToRefresh = false;
	/**
	 * Shown and dismissed with no null check on the list, voucher and email paths, so
	 * setmProgressDialog must be called before those actions.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Static builder that is rebuilt for each SEND_EMAIL response and shown by showAlert.
	 */
	public static AlertDialog.Builder alert;
	/**
	 * Its activity's support fragment manager is popped when the email confirmation button is
	 * pressed.
	 */
	private Fragment fragment;
	/**
	 * Passed as text under "feesArray" to the detail fragment, so it must be set before a voucher
	 * request whose reply is OK.
	 */
	private JSONObject jsonObject;
	private String placeID;

	public FinanceTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(Action action, String urlCall,
			HashMap<String, Object> params) {

		this.action = action;
		// showError starts as forceRefresh; the list and voucher cases then set it to true.
		showError = forceRefresh;

		switch (action) {

		case GET_FINANCE_LIST:
			// List case: while the model still flags a refresh for this key, no new call is made.
			// Otherwise the list is fetched only when stale or forced.
			Date lastUpate = FinanceModel.getInstance().getLastUpdate(key);
			boolean isRefresh;
			isRefresh = FinanceModel.getInstance().getLastRefresh(key);
			showError = true;

			if (isRefresh) {
				showSwipeRefresh(true);
			} else if (isTimeToRefresh(lastUpate) || forceRefresh) {
				// The boolean from callMashup picks between showing and dismissing the dialog, so
				// a call that fails to start leaves no dialog open.
				if (callMashup(urlCall, params)) {
					mProgressDialog.show();
				} else
					mProgressDialog.dismiss();
			}
			break;
		case GET_FINANCE_LOCATION:
			lastUpate = FinanceLocationModel.getInstance().getLastUpdate(key);
			isRefresh = FinanceLocationModel.getInstance().getLastRefresh(key);

			if (isRefresh) {
				showSwipeRefresh(true);
			} else if (isTimeToRefresh(lastUpate) || forceRefresh) {
				// A started location call sets the refresh flag for the key. A second executeTask
				// before the reply then only shows the spinner; the flag is cleared again in the
				// callbacks.
				if (callMashup(urlCall, params)) {
					showSwipeRefresh(true);
					updateIsRefresh(true);
				} else {
					showSwipeRefresh(false);
				}
			}
			break;
		case GET_FINANCE_VOUCHER:
			showError = true;
			// Vouchers skip the cache check and are requested on every call.
			if (callMashup(urlCall, params)) {
				mProgressDialog.show();
			} else {
				mProgressDialog.dismiss();
			}
			break;
		case SEND_EMAIL:
			if (callMashup(urlCall, params)) {
				mProgressDialog.show();
			} else {
				mProgressDialog.dismiss();
			}
			break;
		default:
			break;
		}
		// Every case reaches this return, so the result does not report whether a call was
		// started.
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object response)
			throws MelralorException {
		// After the base call, the work below reads this.response; when it is null, only the
		// location action gets its cleanup in the else branch.
		super.mashupFinishedWithResponse(response);

		if (this.response != null) {

			JSONArray feesArray = null;
			String status;
			String message;
			JSONObject pendingFeeResponseClient;
			JSONObject detail;

			switch (action) {
			case GET_FINANCE_LIST:
				mProgressDialog.dismiss();
				try {
					// Expected shape is pendingFeeResponseClient with a status and an optional
					// detail holding feesArray and total. A detail without total throws here, and
					// the catch shows the default error toast.
					pendingFeeResponseClient = this.response
							.getJSONObject("pendingFeeResponseClient");
					detail = null;

					if (pendingFeeResponseClient.has("detail")) {
						detail = pendingFeeResponseClient
								.getJSONObject("detail");
					}

					status = pendingFeeResponseClient.getString("status");
					HashMap<String, String> values = new HashMap<String, String>();
					if (detail != null) {
						if (detail.has("feesArray")) {
							feesArray = detail.getJSONArray("feesArray");
						}
						values.put("TOTAL", detail.getString("total"));
					}

					// Example: status "OK" with detail {"total":"1000","feesArray":[two fees]}
					// stores two FinanceVO items with TOTAL=1000, then starts FinanceActivity.
					// With no detail, an empty list and an empty values map are stored.
					switch (status) {
					case "OK":
						persistData(getListFinance(feesArray), values);
						Intent intent = new Intent(getContext(),
								FinanceActivity.class);
						intent.putExtra("com.melralor.mooestroaiep.key",
								"com.melralor.mooestroaiep.dashStudent");
						getContext().startActivity(intent);
						break;
					case "NOK":
						message = getStringFromJSON(pendingFeeResponseClient,
								"message", getContext().getString(
										R.string.defaultError));

						showToast(message);
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getContext().getString(R.string.defaultError));
				}
				// Reached after every outcome of the try, including a JSONException, so the list's
				// refresh flag never stays set after a reply.
				FinanceModel.getInstance().setLastRefresh(key, false);
				FinanceModel.getInstance().persistData();
				break;
			case GET_FINANCE_LOCATION:
				List<FinanceLocationVO> listFinanceLocation = null;
				try {
					pendingFeeResponseClient = this.response
							.getJSONObject("paymentLocationsResponseClient");
					// optJSONObject gives null instead of throwing when detail is absent. Then
					// "NOK" is kept so the server message is shown, and any other status becomes
					// "ERR". For example, {"status":"OK"} with no detail ends in the default error
					// toast.
					detail = pendingFeeResponseClient.optJSONObject("detail");
					HashMap<String, String> values = new HashMap<String, String>();
					JSONArray placesArray = null;
					if (detail != null) {
						if (detail.has("placesArray")) {
							placesArray = detail.getJSONArray("placesArray");
						}
						status = pendingFeeResponseClient.getString("status");
					} else {
						status = "NOK".equals(pendingFeeResponseClient.optString("status")) ? "NOK" : "ERR";
					}

					switch (status) {
					case "OK":
						// Building the list also updates the visible fragment's empty-list view
						// with its size.
						listFinanceLocation = getListFinanceLocation(placesArray);
						persistDataLocation(listFinanceLocation, values);
						// The static adapter is cleared and refilled in reply order, but only when
						// the fragment showing this key is visible.
						if (FinanceLocationFragment.key.equals(key)
								&& FinanceLocationFragment.isVisible) {
							FinanceLocationFragment.mAdapter.clear();
							for (FinanceLocationVO item : listFinanceLocation) {
								FinanceLocationFragment.mAdapter.add(item);
							}
							FinanceLocationFragment.mAdapter.notifyDataSetChanged();
						}
						break;
					case "NOK":
						message = getStringFromJSON(pendingFeeResponseClient,
								"message", getContext().getString(
										R.string.defaultError));

						showToast(message);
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
				FinanceLocationModel.getInstance().setLastRefresh(key, false);
				FinanceLocationModel.getInstance().persistData();
				break;
			case GET_FINANCE_VOUCHER:
				// The dialog is dismissed and the voucher model saved before parsing, so a parse
				// failure still closes the dialog.
				mProgressDialog.dismiss();
				FinanceVoucherModel.getInstance().persistData();
				try {
					pendingFeeResponseClient = this.response
							.getJSONObject("paymentVoucherResponseClient");
					detail = pendingFeeResponseClient.optJSONObject("detail");
					JSONArray listVoucherArray = null;
					if (detail != null) {
						if (detail.has("list")) {
							listVoucherArray = detail.getJSONArray("list");
						}
						status = pendingFeeResponseClient.getString("status");
					} else {
						status = "NOK".equals(pendingFeeResponseClient.optString("status")) ? "NOK" : "ERR";
					}

					switch (status) {
					case "OK":
						// Vouchers are stored before the detail fragment opens; FinanceAdapter1's
						// static selection is cleared only after the fragment is in place.
						persistData(getListVoucher(listVoucherArray));
						loadFinanceFragment();
						FinanceAdapter1.itemSelected.clear();
						break;
					case "NOK":
						message = getStringFromJSON(pendingFeeResponseClient,
								"message", getContext().getString(
										R.string.defaultError));

						showToast(message);
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getContext().getString(R.string.defaultError));
				}
				FinanceVoucherModel.getInstance().setLastRefresh(key, false);
				FinanceVoucherModel.getInstance().persistData();
				break;
			case SEND_EMAIL:
				String buttonText;
				// Status starts as "ERR" and message as empty, so the default branch runs unless
				// the server sends its own values.
				status = "ERR";
				message = "";
				mProgressDialog.dismiss();
				buttonText = getContext().getString(R.string.ok);
				// The builder and its button are prepared before parsing but shown only on "OK".
				// Pressing the button pops one back-stack entry of the fragment set with
				// setFragment.
				alert = new AlertDialog.Builder(getContext());
				alert.setPositiveButton(buttonText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								FragmentManager fm = fragment.getActivity()
										.getSupportFragmentManager();
								fm.popBackStack();
							}
						});
				alert.setCancelable(false);
				JSONObject sendVoucherResponseClient;
				try {
					sendVoucherResponseClient = this.response
							.getJSONObject("sendVoucherResponseClient");

					if (sendVoucherResponseClient != null) {
						status = sendVoucherResponseClient.getString("status");
						message = sendVoucherResponseClient
								.getString("message");
					}

					switch (status) {
					case "OK":
						showAlert(message);
						break;
					case "NOK":
						// showError is raised before the server's NOK message is shown, as on the
						// list and voucher paths.
						showError = true;
						showToast(message);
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
			default:
				break;
			}

		} else if (Action.GET_FINANCE_LOCATION.equals(action)) {
			// With a null response, only the location action hides its spinner and clears its
			// refresh flag; other actions do nothing here.
			showSwipeRefresh(false);
			FinanceLocationModel.getInstance().setLastRefresh(key, false);
			FinanceLocationModel.getInstance().persistData();
		}
	}

	/**
	 * Replaces main_container with a FinanceDetailFragment built from key, jsonObject text and
	 * placeID. The context is cast to FinanceActivity, so the task must be created with that
	 * activity. executePendingTransactions finishes the replacement before this method returns.
	 */
	private void loadFinanceFragment() {
		FragmentTransaction fn;
		Bundle b;
		FinanceActivity financeActivity = (FinanceActivity) this.getContext();
		FragmentManager fm = financeActivity.getSupportFragmentManager();
		fn = fm.beginTransaction();
		b = new Bundle();
		b.putSerializable("KEY", key);
		b.putString("feesArray", jsonObject.toString());
		b.putSerializable("placeID", placeID);

		Fragment mDetail = new FinanceDetailFragment();
		mDetail.setArguments(b);
		fn.replace(R.id.main_container, mDetail);
		fn.addToBackStack("DETAIL");
		fn.commit();
		fm.executePendingTransactions();
	}

	/**
	 * Server error: hides the swipe spinner and clears the list and location refresh flags so the
	 * next executeTask can fetch again. The dialog is closed on every action that opened one.
	 */
	@Override
	public void mashupFinishedWithError(Object response)
			throws MelralorException {
		super.mashupFinishedWithError(response);
		showSwipeRefresh(false);
		if (Action.GET_FINANCE_LIST.equals(action)) {
			FinanceModel.getInstance().setLastRefresh(key, false);
			FinanceModel.getInstance().persistData();
			mProgressDialog.dismiss();
		} else if (Action.GET_FINANCE_LOCATION.equals(action)) {
			FinanceLocationModel.getInstance().setLastRefresh(key, false);
			FinanceLocationModel.getInstance().persistData();
		} else if (Action.GET_FINANCE_VOUCHER.equals(action)) {
			mProgressDialog.dismiss();
		} else if (Action.SEND_EMAIL.equals(action)) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Network failure gets the same cleanup as a server error, so each action's dialog, spinner
	 * and flag end up in the same state either way.
	 */
	@Override
	public void mashupNetworkError(Object response) throws MelralorException {
		super.mashupNetworkError(response);
		showSwipeRefresh(false);
		if (Action.GET_FINANCE_LIST.equals(action)) {
			FinanceModel.getInstance().setLastRefresh(key, false);
			FinanceModel.getInstance().persistData();
			mProgressDialog.dismiss();
		} else if (Action.GET_FINANCE_LOCATION.equals(action)) {
			FinanceLocationModel.getInstance().setLastRefresh(key, false);
			FinanceLocationModel.getInstance().persistData();
		} else if (Action.GET_FINANCE_VOUCHER.equals(action)) {
			mProgressDialog.dismiss();
		} else if (Action.SEND_EMAIL.equals(action)) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Builds one unchecked FinanceVO per array element, reading each field through
	 * getStringFromJSON with an empty default. A null or empty array gives an empty list. An
	 * element that is not an object is still added, built from a null object after the exception
	 * is printed.
	 */
	private List<FinanceVO> getListFinance(JSONArray financeListArray) {

		List<FinanceVO> financeList = new ArrayList<FinanceVO>();
		JSONObject financeListObj;
		if (financeListArray != null && financeListArray.length() > 0) {
			for (int i = 0; i < financeListArray.length(); i++) {
				FinanceVO finance = new FinanceVO();
				financeListObj = null;
				try {
					financeListObj = financeListArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finance.setNombreAceptante(getStringFromJSON(financeListObj,
						"acceptorName", ""));
				finance.setCuota(getStringFromJSON(financeListObj, "fee", ""));
				finance.setMonto(getStringFromJSON(financeListObj,
						"ammountValue", ""));
				finance.setPagare(getStringFromJSON(financeListObj,
						"bankCommercialPaper", ""));
				finance.setRutAceptante(getStringFromJSON(financeListObj,
						"acceptorId", ""));
				finance.setVencimiento(getStringFromJSON(financeListObj,
						"dueDate", ""));
				finance.setAmmount(getStringFromJSON(financeListObj, "ammount",
						""));
				finance.setAccountCode(getStringFromJSON(financeListObj,
						"accountCode", ""));
				finance.setIsChecked(false);
				financeList.add(finance);
			}
		}

		return financeList;
	}

	/**
	 * Maps each voucher element field by field in the same way as getListFinance. A null or empty
	 * array gives an empty list.
	 */
	private List<FinanceVoucherVO> getListVoucher(JSONArray financeVoucherArray) {

		List<FinanceVoucherVO> financeVoucherList = new ArrayList<FinanceVoucherVO>();
		JSONObject financeVoucherObject;
		if (financeVoucherArray != null && financeVoucherArray.length() > 0) {
			for (int i = 0; i < financeVoucherArray.length(); i++) {
				FinanceVoucherVO financeVoucher = new FinanceVoucherVO();
				financeVoucherObject = null;
				try {
					financeVoucherObject = financeVoucherArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				financeVoucher.setAcceptorName(getStringFromJSON(
						financeVoucherObject, "aceptatorName", ""));
				financeVoucher.setQrCodeURL(getStringFromJSON(
						financeVoucherObject, "qrURL", ""));
				financeVoucher.setTotal(getStringFromJSON(financeVoucherObject,
						"total", ""));
				financeVoucher.setFines(getStringFromJSON(financeVoucherObject,
						"fines", ""));
				financeVoucher.setCurrency(getStringFromJSON(
						financeVoucherObject, "currency", ""));
				financeVoucher.setFee(getStringFromJSON(financeVoucherObject,
						"fee", ""));
				financeVoucher.setProgramCampus(getStringFromJSON(
						financeVoucherObject, "programCampus", ""));
				financeVoucher.setStudentId(getStringFromJSON(
						financeVoucherObject, "studentId", ""));
				financeVoucher.setInterest(getStringFromJSON(
						financeVoucherObject, "interest", ""));
				financeVoucher.setStudentName(getStringFromJSON(
						financeVoucherObject, "studentName", ""));
				financeVoucher.setDueDate(getStringFromJSON(financeVoucherObject,
						"dueDate", ""));
				financeVoucher.setBarCodeURL(getStringFromJSON(
						financeVoucherObject, "barCodeURL", ""));
				financeVoucher.setAgreementId2(getStringFromJSON(
						financeVoucherObject, "agreementId2", ""));
				financeVoucher.setAdministrationExpenses(getStringFromJSON(
						financeVoucherObject, "administrationExpenses", ""));
				financeVoucher.setAgreementId1(getStringFromJSON(
						financeVoucherObject, "agreementId1", ""));
				financeVoucher.setEnrollment(getStringFromJSON(
						financeVoucherObject, "enrollment", ""));
				financeVoucher.setValorCuota(getStringFromJSON(
						financeVoucherObject, "valorCuota", ""));
				financeVoucher.setAgreementIdDesc1(getStringFromJSON(
						financeVoucherObject, "agreementIdDesc1", ""));
				financeVoucher.setTariff(getStringFromJSON(financeVoucherObject,
						"tariff", ""));
				// convenioDesc2 is read only when agreementId2 is not "0". For example,
				// agreementId2 "0" leaves that description unset.
				if (!financeVoucher.getAgreementId2().equals("0")) {
					financeVoucher.setConvenioDesc2(getStringFromJSON(
							financeVoucherObject, "convenioDesc2", ""));
				}
				financeVoucher.setPayFee(getStringFromJSON(financeVoucherObject,
						"payFee", ""));
				financeVoucher.setAceptatorId(getStringFromJSON(
						financeVoucherObject, "aceptatorId", ""));
				financeVoucher.setFeeId(getStringFromJSON(financeVoucherObject,
						"feeId", ""));
				financeVoucher.setBarCode(getStringFromJSON(
						financeVoucherObject, "barCode", ""));
				financeVoucherList.add(financeVoucher);
			}
		}

		return financeVoucherList;
	}

	/**
	 * Builds one FinanceLocationVO (place id and name) per element, with the same null, empty and
	 * non-object handling as the other list builders.
	 */
	private List<FinanceLocationVO> getListFinanceLocation(
			JSONArray financeLocationArray) {

		List<FinanceLocationVO> financeLocationList = new ArrayList<FinanceLocationVO>();
		JSONObject financeLocationObj;
		if (financeLocationArray != null && financeLocationArray.length() > 0) {
			for (int i = 0; i < financeLocationArray.length(); i++) {
				FinanceLocationVO financeLocation = new FinanceLocationVO();
				financeLocationObj = null;
				try {
					financeLocationObj = financeLocationArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				financeLocation.setPlaceId(getStringFromJSON(
						financeLocationObj, "placeId", ""));
				financeLocation.setPlaceName(getStringFromJSON(
						financeLocationObj, "placeName", ""));
				financeLocationList.add(financeLocation);
			}
		}

		// The count goes to the visible fragment's empty-list view, so a reply with zero places
		// reaches the UI even though the adapter gets no items.
		updateVisibilityList(financeLocationList.size());
		return financeLocationList;
	}

	/**
	 * Builds one FinanceVoucherVO from a single object. A null object gives an empty VO, and
	 * qrCodeURL defaults to "-" rather than an empty string.
	 */
	private FinanceVoucherVO getFinance(JSONObject financeObj) {
		FinanceVoucherVO financeVO = new FinanceVoucherVO();
		if (financeObj != null) {
			financeVO.setRutAceptante(getStringFromJSON(financeObj,
					"acceptorId", ""));
			financeVO.setAcceptorName(getStringFromJSON(financeObj,
					"nombreAceptante", ""));
			financeVO.setBarCodeURL(getStringFromJSON(financeObj, "barCodeURL",
					""));
			financeVO.setCarreraSede(getStringFromJSON(financeObj,
					"carreraSede", ""));
			financeVO.setCoin(getStringFromJSON(financeObj, "barCode", ""));
			financeVO.setExpiration(getStringFromJSON(financeObj, "barCodeURL",
					""));
			financeVO.setInterests(getStringFromJSON(financeObj, "intereses",
					""));
			financeVO.setMultas(getStringFromJSON(financeObj, "multas", ""));
			financeVO.setNameStudent(getStringFromJSON(financeObj,
					"nombreAlumno", ""));
			financeVO.setPayFee(getStringFromJSON(financeObj, "phone", ""));
			financeVO.setQrCode(getStringFromJSON(financeObj, "qrCode", ""));
			financeVO.setQrCodeURL(getStringFromJSON(financeObj, "qrCodeURL",
					"-"));
		}
		return financeVO;
	}

	/**
	 * For the location action, pushes the model's last-update time for this key into the
	 * fragment's action bar, but only when that fragment is visible for this key.
	 */
	private void updateLastUpdate() {

		if (Action.GET_FINANCE_LIST.equals(action)) {
			if (FinanceListFragment1.key.equals(key)
					&& FinanceListFragment1.isVisible) {
			}
		} else if (Action.GET_FINANCE_LOCATION.equals(action)) {
			if (FinanceLocationFragment.key.equals(key)
					&& FinanceLocationFragment.isVisible) {
				FragmentMelralor.updateLastUpdate(FinanceLocationModel
						.getInstance().getLastUpdate(key),
						FinanceLocationFragment.mActionBar);
			}
		}
	}

	/**
	 * Forwards the item count to whichever fragment, list or location, matches the current action
	 * and key and is visible.
	 */
	private void updateVisibilityList(int count) {

		if (Action.GET_FINANCE_LIST.equals(action)) {
			if (FinanceListFragment1.key.equals(key)
					&& FinanceListFragment1.isVisible) {
				FragmentMelralor.setVisibilityEmptyList(
						FinanceListFragment1.mEmptyList, count);
			}
		} else if (Action.GET_FINANCE_LOCATION.equals(action)) {
			if (FinanceLocationFragment.key.equals(key)
					&& FinanceLocationFragment.isVisible) {
				FragmentMelralor.setVisibilityEmptyList(
						FinanceLocationFragment.mEmptyList, count);
			}
		}
	}

	/**
	 * Acts only for the location action, and only when the fragment for this key is visible and
	 * its layout exists; other actions are ignored here.
	 */
	private void showSwipeRefresh(boolean show) {
		if (Action.GET_FINANCE_LOCATION.equals(action)) {
			if (FinanceLocationFragment.key.equals(key)
					&& FinanceLocationFragment.isVisible
					&& FinanceLocationFragment.mSwipeRefreshLayout != null)
				FinanceLocationFragment.mSwipeRefreshLayout
						.setRefreshing(show);
		}
	}

	/**
	 * Stores the fee list and the totals map under the key, then saves the model at once.
	 */
	private void persistData(List<FinanceVO> financeList,
			HashMap<String, String> values) {
		FinanceModel.getInstance().setFinanceList(key, financeList, values);
		FinanceModel.getInstance().persistData();
	}

	/**
	 * Stores the place list under the key and saves; values arrives empty from the response
	 * handler.
	 */
	private void persistDataLocation(
			List<FinanceLocationVO> financeLocationList,
			HashMap<String, String> values) {
		FinanceLocationModel.getInstance().setFinanceLocationList(key,
				financeLocationList, values);
		FinanceLocationModel.getInstance().persistData();
	}

	/**
	 * Sets the in-flight flag for the list or location model according to the current action; it
	 * has no effect for other actions.
	 */
	private void updateIsRefresh(boolean isRefresh) {
		if (Action.GET_FINANCE_LIST.equals(action)) {
			FinanceModel.getInstance().setLastRefresh(key, isRefresh);
		} else if (Action.GET_FINANCE_LOCATION.equals(action)) {
			FinanceLocationModel.getInstance().setLastRefresh(key, isRefresh);
		}
	}

	/**
	 * Overload for vouchers: stores the list under the key and saves the voucher model.
	 */
	private void persistData(List<FinanceVoucherVO> financeVoucherList) {
		FinanceVoucherModel.getInstance().setFinanceVoucherList(key,
				financeVoucherList);
		FinanceVoucherModel.getInstance().persistData();
	}

	public void setForceToRefresh(boolean forceToRefresh) {
		this.forceToRefresh = forceToRefresh;
	}

	/**
	 * Must be set before executeTask, since every model lookup and fragment match uses it.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setmProgressDialog(ProgressDialog mProgressDialog) {
		this.mProgressDialog = mProgressDialog;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public void setPlaceID(String placeID) {
		this.placeID = placeID;
	}
	
	/**
	 * Uses the static builder prepared in the SEND_EMAIL response branch, so it must only run
	 * after that branch has created the builder.
	 */
	private void showAlert(String message) {
		alert.setMessage(message);
		alert.show();
	}

}
