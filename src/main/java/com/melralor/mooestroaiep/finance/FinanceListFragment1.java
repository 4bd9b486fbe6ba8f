/*
 * Lists pending fees for the key in the fragment arguments using FinanceAdapter1, with counters
 * for total and selected rows and a formatted total of the checked amounts. onCreateView binds the
 * views into static fields and wires the select-all/none toggle when there are rows. The static
 * notifyListChanged method recounts the checked rows over the shared mItems list and refreshes the
 * labels. When the "next" menu item finds a non-empty selection, callAfterSelection sends an
 * analytics event. It then opens FinanceLocationFragment with the selected fees serialized as
 * JSON. onDestroyView clears the static view references only while they still belong to this
 * fragment's view.
 */
package com.melralor.mooestroaiep.finance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.finance.model.FinanceModel;
import com.melralor.mooestroaiep.finance.model.FinanceVO;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceListFragment1 extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    public static ActionBar mActionBar;
    /**
     * Static so the static notifyListChanged can sum it without an instance.
     */
    private static List<FinanceVO> mItems;
    public static FinanceAdapter mAdapter;
    public static FinanceAdapter1 mAdapter1;

    public static TextView mEmptyList;
    public static Button checkBoxAll_region;
    public static TextView mFinanceTotal;
    public static TextView mSubTotal;
    /**
     * Shows how many rows are checked, as written by notifyListChanged.
     */
    public static TextView mSelectedItem;
    /**
     * Shows the number of rows loaded for the key.
     */
    public static TextView mTotalItem;
    static double presetVal;
    private ProgressDialog mProgressDialog;
    /**
     * Rebuilt on every getSelectedFeesJson call.
     */
    JSONArray selectedFeesArray;
    private static final String SCREEN_NAME = "PAYMENTS PENDING";
    public static String key;
    public static AlertDialog.Builder alert;
    public static boolean forceRefresh = false;
    public static boolean isVisible;
    /**
     * Instance field holding the toggle label that onResume reapplies unless every row is
     * selected.
     */
    String selectAll = "Todas";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.finance_list_view_normal_p_style2, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle bundle = getArguments();

        if (bundle != null) {

            key = bundle.getString("com.melralor.mooestroaiep.key");
        }


        /*SetAction bar with title and image*/
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.finance_option);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_finance));
        mActionBar.show();

        String okText = getString(R.string.ok);
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(okText, null);
        alert.setCancelable(false);

        mSelectedItem = (TextView) view.findViewById(R.id.selected_item);
        mTotalItem = (TextView) view.findViewById(R.id.selected_item_total);
        mFinanceTotal = (TextView) view.findViewById(R.id.financeTotal);
        mFinanceTotal.setText("$ 0");
        mSubTotal = (TextView) view.findViewById(R.id.subTotal);

        /*View empty data*/
        mEmptyList = (TextView) view.findViewById(R.id.finance_empty);
        /*Check box All region*/
        checkBoxAll_region = (Button) view.findViewById(R.id.welcome1_next);

        // Rows come from the model for the current key; nothing in onCreateView starts a network
        // task.
        mItems = FinanceModel.getInstance().getFinanceList(key);

        /*Set adapter and listener*/
        mAdapter1 = new FinanceAdapter1(getActivity(), mItems, R.layout.finance_list_cell_item_normal_p_style2);

        // Tag 1 means the next press selects all rows, and tag 0 means it clears them.
        if (mItems.size() > 0) {
            mTotalItem.setText(Integer.toString(mItems.size()));
            checkBoxAll_region.setTag(1);
            checkBoxAll_region.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = (Integer) v.getTag();
                    double presetVal = 0;
                    if (status == 1) {
                        SetText("Ninguna");
                        // The adapter's static selection map is replaced and filled with the
                        // FinanceVO of each row, keyed 0 to count-1, so getSelectedFeesJson can
                        // read it by position.
                        FinanceAdapter1.itemSelected = new HashMap<>();
                        for (int i = 0; i < mAdapter1.getCount(); i++) {

                            mAdapter1.getItem(i).setIsChecked(true);
                            FinanceAdapter1.itemSelected.put(i, mAdapter1.getItem(i));
                            mAdapter1.notifyDataSetChanged();
                            presetVal += Double.valueOf(mAdapter1.getItem(i).getMonto());
                        }

                        v.setTag(0); //pressed

                    } else {
                        SetText("Todas");
                        for (int i = 0; i < mAdapter1.getCount(); i++) {
                            mAdapter1.getItem(i).setIsChecked(false);
                            // Clearing inside the loop leaves the map empty after the first pass;
                            // later passes only uncheck rows.
                            FinanceAdapter1.itemSelected.clear();
                            mAdapter1.notifyDataSetChanged();


                        }
                        v.setTag(1);

                    }


                }
            });
        }


        /*Set EmptyList*/
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mListView = (ListView) view.findViewById(R.id.finance_list);
        mListView.setAdapter(mAdapter1);
        mListView.setTextFilterEnabled(false);

        /*Set ProgressDialog*/
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        loadEmptyData();
        isVisible = true;

        setHasOptionsMenu(true);

        return view;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        // Locks the host activity to portrait; the activity is already attached when onCreate
        // runs.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onRefresh() {
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        // Values are read from the package-named private preferences; missing keys become null
        // values.
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("roleId", preferences.getString("roleId", null));
        parameters.put("userId", preferences.getString("userId", null));
        parameters.put("userNC", preferences.getString("userNC", null));
        parameters.put("userToken", preferences.getString("userToken", null));
        parameters.put("userData", preferences.getString("userData", null));

        return parameters;
    }

    /**
     * Builds a new FinanceTask per call for GET_FINANCE_LIST with the current key.
     */
    private void executeTask(boolean forceRefresh) {
        FinanceTask task = new FinanceTask(getActivity());
        task.setForceRefresh(forceRefresh);

        task.setKey(key);

        task.executeTask(Action.GET_FINANCE_LIST, "feesGetPendingFeesClientV5", getParameters());
    }


    @Override
    public void onResume() {
        super.onResume();
        // The equals test returns false for a null tag. Tag 0 means every row is selected, so the
        // button shows the select-none string.
        if (Integer.valueOf(0).equals(checkBoxAll_region.getTag())) {
            checkBoxAll_region.setText(R.string.finance_list_select_none_btn);
        } else {
            checkBoxAll_region.setText(selectAll);
        }
        // Uses the model's current size for the key rather than mItems.size().
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, FinanceModel.getInstance().getSizeList(key));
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
        // Compares by identity: a newer instance may already have rebound the static fields to its
        // own views, and those must not be nulled. With no root view, nothing is cleared.
        if (root != null && mFinanceTotal == root.findViewById(R.id.financeTotal)) {
            mActionBar = null;
            mAdapter1 = null;
            mEmptyList = null;
            checkBoxAll_region = null;
            mFinanceTotal = null;
            mSubTotal = null;
            mSelectedItem = null;
            mTotalItem = null;
            alert = null;
        }
        super.onDestroyView();
    }


    /**
     * Load empty data
     */
    private void loadEmptyData() {
        mFinanceTotal.setText("$ 0");
    }


    /**
     * Static entry point that needs mFinanceTotal bound. A null map changes nothing, and a missing
     * "TOTAL" entry shows "$ 0".
     */
    public static void setData(HashMap<String, String> financeData) {
        if (financeData != null) {

            if (financeData.get("TOTAL") == null) {
                mFinanceTotal.setText("$ 0");
            } else {
                mFinanceTotal.setText("" + financeData.get("TOTAL"));
            }
        }
    }


    /**
     * Only a non-empty selection proceeds; an empty or null one shows the empty-selection message.
     */
    void loadArrayList() {
        if (mAdapter1.getItemSelected() != null && mAdapter1.getItemSelected().size() > 0) {
            callAfterSelection(mAdapter1.getItemSelected());
        } else {
            showAlert(getResources().getString(R.string.finance_list_empty_selection));
        }
    }

    private void showAlert(String message) {
        alert.setMessage(message);
        alert.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_finance, menu);
        // Drops the send item so only the rest of menu_finance appears here.
        menu.removeItem(R.id.menu_finance_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.menu_finance_next) {
            loadArrayList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void SetText(String str) {

        selectAll = str;
        checkBoxAll_region.setText(str);


    }

    /**
     * The host must be a FinanceActivity, or the cast throws ClassCastException. When
     * FinanceActivity.nudge is set, its gTag plus "||" prefixes the event label, so a gTag "T"
     * gives "T||Paymet initiated".
     */
    public void callAfterSelection(HashMap<Integer, FinanceVO> objFinanceVO) {
        FinanceActivity act = (FinanceActivity) getActivity();
        NotificationVO nVO;
        nVO = FinanceActivity.nudge;

        MelralorApp.sendEvent(new GaEvent("Payment Interaction", "Payment selected", (nVO!=null?nVO.getgTag()+"||":"") +"Paymet initiated", null, "Application"));

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle dataBundle = new Bundle();
        // Passed as a JSON string of the form {"list":[...]}, one object per selected fee.
        dataBundle.putString("feesArray", getSelectedFeesJson(objFinanceVO).toString());
        dataBundle.putSerializable("key", key);
        FinanceLocationFragment financeLocationFragment = new FinanceLocationFragment();
        financeLocationFragment.setArguments(dataBundle);
        fragmentTransaction.replace(R.id.main_container, financeLocationFragment);
        // Named "FINANCE LOCATION" on the back stack, so Back returns to this list.
        fragmentTransaction.addToBackStack("FINANCE LOCATION");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();


    }

    /**
     * Reads entries by key 0 through size-1, so the map is expected to be keyed by consecutive
     * positions from 0, as the select-all handler fills it. Each fee becomes an object with
     * English field names.
     */
    private JSONObject getSelectedFeesJson(HashMap<Integer, FinanceVO> objFinanceVO) {
        selectedFeesArray = new JSONArray();
        JSONObject resultObject = new JSONObject();

        for (int i = 0; i < objFinanceVO.size(); i++) {
            JSONObject obj = new JSONObject();
            try {

                obj.put("ammountValue", objFinanceVO.get(i).getMonto());
                obj.put("acceptorId", objFinanceVO.get(i).getRutAceptante());
                obj.put("fee", objFinanceVO.get(i).getCuota());
                obj.put("ammount", objFinanceVO.get(i).getAmmount());
                obj.put("acceptorName", objFinanceVO.get(i).getNombreAceptante());
                obj.put("accountCode", objFinanceVO.get(i).getAccountCode());
                obj.put("dueDate", objFinanceVO.get(i).getVencimiento());
                obj.put("bankCommercialPaper", objFinanceVO.get(i).getPagare());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            selectedFeesArray.put(obj);
        }
        try {
            resultObject.put("list", selectedFeesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObject;
    }

    /**
     * Copies the map's values into a list in HashMap iteration order, which need not match row
     * order.
     */
    private List<FinanceVO> getFinanceSelectedItems(HashMap<Integer, FinanceVO> objFinanceVO) {
        List<FinanceVO> selectedFinanceItem = new ArrayList<>();

        for (Map.Entry<Integer, FinanceVO> entry : objFinanceVO.entrySet()) {
            selectedFinanceItem.add(entry.getValue());
        }

        return selectedFinanceItem;
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * Refreshes the list and sums the checked rows' trimmed amounts as ints, so a decimal or
     * non-numeric amount throws NumberFormatException. Example: "15000" and " 2500 " give 17500,
     * which "%,d" formats as "17,500" in a comma-grouping default locale. The comma is then
     * swapped for a dot, giving "$ 17.500".
     */
    public static void notifyListChanged() {
        mAdapter1.notifyDataSetChanged();
        int total = 0;
        int selectedItem = 0;
        for (FinanceVO financeVO : mItems) {
            if (financeVO.getIsChecked()) {
                total = total + Integer.parseInt(financeVO.getMonto().trim());
                selectedItem = selectedItem + 1;
            }
        }
        String converted = String.format("%,d", total).replace(",", ".");
        mFinanceTotal.setText("$ " + converted);
        mSelectedItem.setText(Integer.toString(selectedItem));

        // Once every row is checked individually while the tag is still 1, the button flips to tag
        // 0 with the select-none label, so the next press clears them.
        if (mAdapter1.getCount() == selectedItem && checkBoxAll_region.getTag().equals(1)) {
            checkBoxAll_region.setTag(0);
            checkBoxAll_region.setText(R.string.finance_list_select_none_btn);
        }
    }
}
