/*
 * Shows the payment places for one fee selection in a pull-to-refresh list and, when a place is
 * tapped, requests the payment voucher for it. onCreateView reads the key and the fee JSON from
 * the fragment arguments and fills the adapter from FinanceLocationModel for that key. It then
 * starts a FinanceTask for the places at once. onItemClick starts a second FinanceTask for the
 * voucher, passing the key, the chosen place id, the fee JSON and the progress dialog. Views,
 * dialog, key and fee data live in static fields shared by every instance, and onDestroyView
 * releases only the view-bound ones.
 */
package com.melralor.mooestroaiep.finance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.finance.model.FinanceLocationModel;
import com.melralor.mooestroaiep.finance.model.FinanceLocationVO;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceLocationFragment extends FragmentMelralor implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	
	private HashMap<String, Object> content;
	private List<FinanceLocationVO> mItems;
	public static ProgressDialog mProgressDialog;
	public static ActionBar mActionBar;
	/**
	 * Fee selection parsed from the "feesArray" argument; it is sent unchanged as a JSONObject in
	 * the voucher request.
	 */
	private static JSONObject feesJSONObject;
	private static String placeId;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static FinanceLocationAdapter mAdapter;
	public static TextView mEmptyList;
	public static String pagare;
	public static String cuota;
	/**
	 * Set to true in onCreateView and onResume and to false in onPause.
	 */
	public static boolean isVisible;
	/**
	 * Picks the place list in FinanceLocationModel and is given to each FinanceTask; it stays at
	 * its previous value when the fragment has no arguments.
	 */
	public static String key;
	private static final String SCREEN_NAME = "PAYMENTS PLACES";

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.finance_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		final Bundle args = getArguments();
		if (args != null) {
			key = args.getString("key");
		}
		// On a parse error the stack trace is printed and the static field keeps whatever it held
		// before.
		try {
			feesJSONObject = new JSONObject(getArguments()
					.getString("feesArray"));
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.finance_option);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_image_finance));
		mActionBar.show();
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.finance_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		// The spinner's end offset is 24dp converted to pixels for the screen density, e.g. 48 px
		// at density 2.0; the start offset stays 0.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));
		mEmptyList = (TextView) view.findViewById(R.id.finance_empty);
		// The adapter shows whatever the model holds for this key right now; the task started
		// below runs after the list is already bound.
		mItems = FinanceLocationModel.getInstance().getFinancLocationeList(key);
		mAdapter = new FinanceLocationAdapter(getActivity(), mItems);
		// The empty-list text is shown or hidden from the item count, so a key with no cached
		// places shows the empty message.
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());
		final ListView listView = (ListView) view
				.findViewById(R.id.finance_list);
		listView.setAdapter(mAdapter);
		listView.setTextFilterEnabled(false);
		listView.setOnItemClickListener(this);
		// The dialog cannot be cancelled by the user and is created only here; onItemClick hands
		// it to the voucher task.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		isVisible = true;
		// Places are requested again, with forceRefresh set to true, each time the view is
		// created.
		executeTask(true);

		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRefresh() {
		// A pull only hides the spinner again; no new request is started.
		mSwipeRefreshLayout.setRefreshing(false);

	}

	/**
	 * Session parameters come from the private preferences file named after the package.
	 * "studentRut" and "userId" both read the "userId" entry, and any missing entry maps to null.
	 */
	private HashMap<String, Object> getParameters() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		final SharedPreferences mSharedPreferences = getActivity()
				.getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		params.put("studentRut",
				mSharedPreferences.getString("userId", null));
		params.put("roleId", mSharedPreferences.getString("roleId", null));
		params.put("userId", mSharedPreferences.getString("userId", null));
		params.put("userNC", mSharedPreferences.getString("userNC", null));
		params.put("userToken",
				mSharedPreferences.getString("userToken", null));
		params.put("userData", mSharedPreferences.getString("userData", null));
		return params;
	}

	private void executeTask(final boolean forceRefresh) {
		final FinanceTask task = new FinanceTask(getActivity());
		task.setForceRefresh(forceRefresh);
		task.setKey(key);
		task.executeTask(Action.GET_FINANCE_LOCATION,
				"feesGetPaymentPlacesClientV5", getParameters());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-evaluated from the model's current size for the key, so a count that changed while
		// the fragment was paused shows up here.
		FragmentMelralor.setVisibilityEmptyList(mEmptyList,
				FinanceLocationModel.getInstance().getSizeList(key));
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the view-bound statics are cleared; key, fee JSON, placeId and isVisible keep their
		// values.
		mProgressDialog = null;
		mActionBar = null;
		mSwipeRefreshLayout = null;
		mAdapter = null;
		mEmptyList = null;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {

		final FinanceActivity activity = (FinanceActivity) getActivity();
		final NotificationVO nudge = FinanceActivity.nudge;
		// The label is prefixed with the nudge tag and "||" when FinanceActivity holds a nudge; a
		// tag "X" gives "X||Payment service selected".
		GaEvent gaEvent = new GaEvent(
				"Payment Interaction",
				"Place of payment",
				(nudge != null ? nudge.getgTag() + "||" : "")
						+ "Payment service selected", null,
				"Application");
		MelralorApp.sendEvent(gaEvent);

		// Mirrors getParameters, adding the place id and the fee JSON; mode 0 is MODE_PRIVATE, so
		// this reads the same preferences file.
		final HashMap<String, Object> params = new HashMap<String, Object>();
		final SharedPreferences mSharedPreferences = getActivity()
				.getApplicationContext().getSharedPreferences(
						getActivity().getApplicationContext().getPackageName(),
						0);
		params.put("studentRut",
				mSharedPreferences.getString("userId", null));
		params.put("placeId", mAdapter.getItem(position).getPlaceId());
		params.put("feesArray", feesJSONObject);
		placeId = mAdapter.getItem(position).getPlaceId();
		// Unlike getParameters, the role is read here from the "profile" preference entry.
		params.put("roleId", mSharedPreferences.getString("profile", null));
		params.put("userId", mSharedPreferences.getString("userId", null));
		params.put("userNC", mSharedPreferences.getString("userNC", null));
		params.put("userToken",
				mSharedPreferences.getString("userToken", null));
		params.put("userData", mSharedPreferences.getString("userData", null));
		final FinanceTask task = new FinanceTask(getActivity());
		task.setKey(key);
		task.setPlaceID(placeId);
		task.setJsonObject(feesJSONObject);
		// The voucher is always fetched with forced refresh and shows the shared progress dialog
		// while the task runs.
		task.setForceToRefresh(true);
		task.setmProgressDialog(mProgressDialog);
		task.executeTask(Action.GET_FINANCE_VOUCHER,
				"feesGetPaymentVoucherClientV5", params);
	}
}
