/*
 * Shows the finance list for one key from cached model data, starts a background refresh, and
 * opens a document's detail when a row is tapped. Its views, adapter, key and visibility flag are
 * static so that FinanceTask can update the screen when a response arrives. onResume and onPause
 * toggle isVisible, and onDestroyView clears the views; these tell the task whether touching the
 * views is allowed. Pull-to-refresh forces a list request, while opening the view only asks for
 * one when the task finds the data due.
 */
package com.melralor.mooestroaiep.finance1;

import android.app.Activity;
import android.app.ProgressDialog;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.finance1.model.FinanceModel;
import com.melralor.mooestroaiep.finance1.model.FinanceVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

public class FinancesListFragment extends FragmentMelralor implements
		SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {

	private static final String SCREEN_NAME = "FINANCE LIST";

	public static FinanceAdapter mAdapter;

	/**
	 * Set from the arguments in onCreateView; when there are none it keeps its last value.
	 */
	public static String key;
	public static TextView mEmptyList;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static ActionBar mActionBar;
	private ProgressDialog mProgressDialog;
	private List<FinanceVO> mItems;
	public static TextView mexpiredTotal;
	public static TextView forExpiredTotal;
	
	/**
	 * Read by FinanceTask before it touches any static view; true from onCreateView or onResume
	 * until onPause.
	 */
	public static boolean isVisible = false;

	public FinancesListFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cuenta_corrriente_list_view_normal_p_style1,
				container, false);
		v.setBackgroundColor(this.getResources().getColor(R.color.white));
		Bundle b=getArguments();
		if (b!=null){
			key=b.getString("com.melralor.mooestroaiep.key");
		}
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.Cuenta_Corrriente);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_image_finance_acount));
		mActionBar.show();
		// loadDetail at the end of this method writes to these views, so they must be assigned
		// first.
		mexpiredTotal = ((TextView) v.findViewById(R.id.expiredTotal));
		forExpiredTotal = ((TextView) v.findViewById(R.id.forExpiredTotal));
		mSwipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.finance_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_purple);
		// Moves the refresh spinner 24 dp below the top; at a display density of 2.0 that is 48
		// pixels.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));
		mEmptyList = (TextView) v.findViewById(R.id.finance_empty);
		// Starts with the cached list, so the screen shows data before any response arrives.
		mItems = FinanceModel.getInstance().getFinanceList(key);
		mAdapter = new FinanceAdapter(getActivity(), mItems);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());
		ListView listView =  (ListView) v.findViewById(R.id.finance_list);
		listView.setAdapter(mAdapter);
		listView.setTextFilterEnabled(false);
		listView.setOnItemClickListener(this);
		
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		// Set before executeTask so the task's spinner calls already apply to this screen.
		isVisible = true;
		executeTask(false);
		loadDetail();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRefresh() {
		executeTask(true);
	}

	/**
	 * Builds the list request from the stored user values; responseType G asks for the list, while
	 * onItemClick sends D with a document number.
	 */
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		SharedPreferences preferences = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Activity.MODE_PRIVATE);
		parameters.put("userId", preferences.getString("userId", null));
		parameters.put("userNC", preferences.getString("userNC", null));
		parameters.put("roleId", preferences.getString("profile", null));
		parameters.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(preferences.getString("userData", null)));
		parameters.put("responseType", "G");
		parameters.put("lang", "es");
		return parameters;
	}

	private void executeTask(boolean isForceRefresh) {
		FinanceTask mTask = new FinanceTask(getActivity());
		mTask.setForceRefresh(isForceRefresh);
		mTask.setKey(key);
		mTask.executeTask(Action.GET_FINANCE_LIST,FinanceConstants.GET_FINANCE_LIST_CLIENT, getParameters());
	}

	@Override
	public void onResume() {
		super.onResume();
		updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key),
				mActionBar);
		// Re-syncs with the model on return, since a response may have landed while the screen was
		// paused and its view updates were skipped.
		setVisibilityEmptyList(mEmptyList,
				FinanceModel.getInstance().getSizeList(key));
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		View root = getView();
		// Clears the statics only when they still belong to this view, so an older instance being
		// torn down does not wipe those a newer one has set; FinanceTask checks mexpiredTotal for
		// null before calling loadDetail.
		if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.finance_container)) {
			mAdapter = null;
			mEmptyList = null;
			mSwipeRefreshLayout = null;
			mActionBar = null;
			mexpiredTotal = null;
			forExpiredTotal = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Shows total_vencido in the expired total and total_vencer in the other, or a dash in both
	 * when the key has no stored detail; both views must exist when this runs.
	 */
	public static void loadDetail(){
		HashMap<String, String> content = FinanceModel.getInstance().getFinanceDetail(key);
		if(content == null){
			mexpiredTotal.setText("-");
			forExpiredTotal.setText("-");
		}else{
			mexpiredTotal.setText(content
					.get("total_vencido"));
			forExpiredTotal.setText(content
					.get("total_vencer"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mItems is the list the adapter was built on, so position matches the row tapped.
		FinanceVO element =mItems.get(position);
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		SharedPreferences preferences = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Activity.MODE_PRIVATE);
		parameters.put("userId", preferences.getString("userId", null));
		parameters.put("userNC", preferences.getString("userNC", null));
		parameters.put("roleId", preferences.getString("profile", null));
		parameters.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(preferences.getString("userData", null)));
		parameters.put("responseType", "D");
		parameters.put("documentNumber", element.getBankReference());
		parameters.put("lang", "es");
		
		FinanceTask mTask=new FinanceTask(getActivity());
		// Forced, and given this fragment and the progress dialog, so the task can call
		// loadDetailFragment back and set its inherited dialog field.
		mTask.setForceRefresh(true);
		mTask.setFragment(this);
		mTask.setmProgressDialog(mProgressDialog);
		mTask.setKey(key);
		mTask.executeTask(Action.GET_FINANCE_DETAIL,FinanceConstants.GET_FINANCE_LIST_CLIENT, parameters);
	}

	public void loadDetailFragment(HashMap<String, String> content) {
		// A detail that arrives after the user left the list opens nothing.
		if (!isAdded()) return;
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Bundle b = new Bundle();
		b.putSerializable("com.melralor.mooestroaiep.content", content);
		FinancesDetailFragment mFrament = new FinancesDetailFragment();
		mFrament.setArguments(b);
		fragmentTransaction.replace(R.id.main_container, mFrament);
		// Put on the back stack so Back returns to the list.
		fragmentTransaction.addToBackStack(null);
		// Allowing state loss lets a detail that arrives while the app is in the background open
		// all the same, and show when the user comes back.
		fragmentTransaction.commitAllowingStateLoss();
		// Runs the replacement now rather than on a later main-thread pass.
		fragmentManager.executePendingTransactions();
	}

	
}
