/*
 * Shows the pending fees for the key given in the fragment arguments, with a select-all/none
 * button, a running subtotal and a total line. onCreateView binds the views into static fields,
 * builds a FinanceAdapter over the model's list for that key, wires the toggle button when there
 * are rows, blanks the totals and starts a non-forced FinanceTask. Swipe-to-refresh reruns that
 * task with forceRefresh true. The static fields let the static setData method write the total
 * into whichever view was bound last. The "next" menu item calls loadArrayList and, when pagare
 * holds text, swaps the main container to FinanceLocationFragment with pagare, cuota and key.
 */
package com.melralor.mooestroaiep.finance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.finance.model.FinanceModel;
import com.melralor.mooestroaiep.finance.model.FinanceVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.List;

public class FinanceListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener{

	public static ActionBar mActionBar;
	private List<FinanceVO> mItems;
	public static FinanceAdapter mAdapter;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static TextView mEmptyList;
	public static Button checkBoxAll_region;
	public static TextView mFinanceTotal;
	public static TextView mSubTotal;
	/**
	 * Static subtotal that outlives the view: onResume writes it back into mSubTotal, and
	 * SetSubtortalNew recomputes it.
	 */
	static double presetVal;
	String cuota;
	String pagare;
	private ProgressDialog mProgressDialog;
	private static final String SCREEN_NAME = "FINANCE LIST";
	public static String finalTotal = "";
	/**
	 * Static, so when a later instance gets no arguments it keeps the key from the previous
	 * instance.
	 */
	public static String key;
	public static AlertDialog.Builder alert;
        static double rate;


	static boolean checkAllFlag_region = true;
        /**
         * True from onCreateView or onResume until onPause.
         */
        public static boolean isVisible;
       /**
        * Label of the toggle button, updated by SetText and restored in onResume.
        */
       static String selectAll = "Todas";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.finance_list_view_normal_p_style2, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));

		Bundle bundle = getArguments();

		if(bundle != null){

			key = bundle.getString("com.melralor.mooestroaiep.key");
		}


		/*SetAction bar with title and image*/
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.finance_option);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_finance));
		mActionBar.show();

		String okText = getString(R.string.ok);
		// One shared builder reused by showAlert; the OK button has a null listener, so pressing
		// it only dismisses the dialog.
		alert = new AlertDialog.Builder(getActivity());
		alert.setPositiveButton(okText, null);
		alert.setCancelable(false);

		mFinanceTotal = (TextView) view.findViewById(R.id.financeTotal);
		mSubTotal = (TextView) view.findViewById(R.id.subTotal);

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.finance_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		// Sets the spinner's end offset to 24dp, converted to pixels for the current screen
		// density.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

		/*View empty data*/
		mEmptyList = (TextView) view.findViewById(R.id.finance_empty);
		/*Check box All region*/
		checkBoxAll_region = (Button) view.findViewById(R.id.welcome1_next);

		mItems = FinanceModel.getInstance().getFinanceList(key);

		/*Set adapter and listener*/
		mAdapter = new FinanceAdapter(getActivity(), mItems);

		// The toggle is wired only when rows exist. Tag 1 means the next press selects every row,
		// and tag 0 means it clears them all.
		if(mItems.size() >0){
			checkBoxAll_region.setTag(1);
			checkBoxAll_region.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int status = (Integer) v.getTag();
					// This local shadows the static presetVal and sums the amounts of the rows
					// being selected.
					double presetVal = 0;
					if (status == 1) {
                                                SetText("Ninguna");
						// Replaces the adapter's static selection map, keyed by row position, with
						// a new one holding the amount strings.
						FinanceAdapter.itemSelected = new HashMap<>();
						for(int i =0 ; i < mAdapter.getCount(); i++)
						{

							mAdapter.getItem(i).setIsChecked(true);
							FinanceAdapter.itemSelected.put(i,  mAdapter.getItem(i).getMonto());
							mAdapter.notifyDataSetChanged();
							// Each getMonto must parse as a double, or Double.valueOf throws
							// NumberFormatException. For example, amounts "1000" and "2500" give
							// 3500.0.
							presetVal += Double.valueOf(mAdapter.getItem(i).getMonto());
						}

                                                v.setTag(0); //pressed

					} else {
                                                SetText("Todas");
						for(int i =0 ; i < mAdapter.getCount(); i++)
						{
							mAdapter.getItem(i).setIsChecked(false);
							FinanceAdapter.itemSelected.clear();
							mAdapter.notifyDataSetChanged();


						}
						v.setTag(1);

					}
					// All is true, so the subtotal becomes exactly this sum: 3500.0 after
					// selecting all, and 0.0 after clearing.
					SetSubtortalNew(presetVal,true,true);

				}
			});
		}


		/*Set EmptyList*/
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

		ListView mListView = (ListView) view.findViewById(R.id.finance_list);
		mListView.setAdapter(mAdapter);
		mListView.setTextFilterEnabled(false);

		/*Set ProgressDialog*/
		mProgressDialog = new ProgressDialog (getActivity());
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		isVisible = true;


		// Totals show "-" and an empty subtotal until setData supplies the real total.
		loadEmptyData();
		executeTask(false);

		setHasOptionsMenu(true);

		return view;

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
	 * Builds the request from the private SharedPreferences file named after the package; a
	 * missing key is put as a null value. Both studentRut and userId come from the stored
	 * "userId".
	 */
	private HashMap<String, Object> getParameters(){
		HashMap<String, Object> parameters = new HashMap<>();
		SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		parameters.put("studentRut", preferences.getString("userId", null));
		parameters.put("roleId", preferences.getString("roleId", null));
		parameters.put("userId", preferences.getString("userId", null));
		parameters.put("userNC", preferences.getString("userNC", null));
		parameters.put("userToken", preferences.getString("userToken", null));
		parameters.put("userData", preferences.getString("userData", null));
		
		return parameters;
	}
	
	/**
	 * Creates a new FinanceTask on each call for the GET_FINANCE_LIST action and the named
	 * service, passing the current key and stored credentials.
	 */
	private void executeTask(boolean forceRefresh){
		FinanceTask task = new FinanceTask(getActivity());
		task.setForceRefresh(forceRefresh);

                task.setKey(key);

		task.executeTask(Action.GET_FINANCE_LIST, "feesGetPendingFeesClientV5", getParameters());
	}


	@Override
	public void onResume() {

		super.onResume();
		FragmentMelralor.updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), mActionBar);
		// Restores the static subtotal as text, so 3500.0 shows as "3500.0".
		mSubTotal.setText(String.valueOf(presetVal));

		checkBoxAll_region.setText(selectAll);
		// Uses the model's current size for the key, so data loaded after onCreateView is
		// reflected.
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, FinanceModel.getInstance().getSizeList(key));
                isVisible = true;
		
	}

	@Override
	public void onPause() {
		super.onPause();
                isVisible = false;
	}
	
	
	
	/**
	 * Load empty data
	 */
	private void loadEmptyData(){
		mFinanceTotal.setText("-");
		mSubTotal.setText("");
	}



	/**
	 * Static so it can be called without a fragment reference; it needs onCreateView to have bound
	 * mFinanceTotal. A null map is ignored, and a missing "TOTAL" entry shows "-".
	 */
	public static void setData(HashMap<String,String> financeData){
		if(financeData != null){

			if(financeData.get("TOTAL") == null){
				mFinanceTotal.setText("-");
			}else{
				mFinanceTotal.setText("" + financeData.get("TOTAL"));
			}
		}
	}
	/**
	 * Reads the current subtotal text, then adds or subtracts amount; when All is true, the result
	 * is replaced by amount itself. From "1000.0" with amount 500: adding gives 1500.0,
	 * subtracting gives 500.0, and All gives 500.0.
	 */
	public void SetSubtortalNew( double amount, boolean upOrDown, boolean All){
		String ammountStr = (String) mSubTotal.getText();
		// Any text other than the empty literal is parsed as a double, so the view must hold a
		// number such as "3500.0".
		if (ammountStr != "") {
                        presetVal = Double.parseDouble(ammountStr);
		} else {
			presetVal = 0.0;
		}
		if (upOrDown) {
			presetVal = presetVal + amount;
		} else {
			Log.d("Sub", "I am SUB");
			presetVal = presetVal - amount;
		}
		if (All) {
			presetVal = amount;
			mSubTotal.setText(String.valueOf(amount));
		} else {
			mSubTotal.setText(String.valueOf(presetVal));
		}
	}


	
	/**
	 * The adapter's selection must be non-empty; otherwise the user sees an alert instead.
	 */
	void loadArrayList()
	{
		if(  mAdapter.getItemSelectedForArray() != null && mAdapter.getItemSelectedForArray().size()>0) {
			callAfterSelection(mAdapter.getItemSelectedForArray());
		}else{
			showAlert("Select at least one");
		}
	}
	/**
	 * Every call shows a new dialog built from the shared builder with the given message.
	 */
	private void showAlert(String message){
		alert.setMessage(message);
		alert.show();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.menu_finance, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();
		if (menuItemId == R.id.menu_finance_next) {
			loadArrayList();

			if(pagare.length() < 1 ){
				showAlert("Select at least one ");


			}else {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				Bundle dataBundle = new Bundle();

				// Drops the final character of pagare and cuota before passing them on.
				dataBundle.putSerializable("pagare", pagare.substring(0,pagare.length()-1));
				dataBundle.putSerializable("cuota", cuota.substring(0,cuota.length()-1));

				dataBundle.putSerializable("key", key);
				FinanceLocationFragment financeLocationFragment = new FinanceLocationFragment();
				financeLocationFragment.setArguments(dataBundle);
				fragmentTransaction.replace(R.id.main_container, financeLocationFragment);
				// Added to the back stack as "DETAIL", so Back returns to this list.
				fragmentTransaction.addToBackStack("DETAIL");
				fragmentTransaction.commit();
				// Runs the replacement at once instead of waiting for the next main-loop pass.
				fragmentManager.executePendingTransactions();
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}


   /**
    * Stores the label in selectAll as well, so onResume can reapply it.
    */
   public void SetText(String str){
	   selectAll = str;
	   checkBoxAll_region.setText(str);
   }
	public void callAfterSelection( HashMap< Integer,  FinanceVO > objFinanceVO)
	{


	}








}
