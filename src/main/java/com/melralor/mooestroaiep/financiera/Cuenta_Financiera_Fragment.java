/*
 * Shows the student's financial account: an expandable list of current dues, reduced dues and
 * state benefits, a flat list of paid dues, and a button that opens a payment URL. Data first
 * comes from FinanceiraModel's cache under "cuentaFinanceira", then a forced FinanceiraTask fetch
 * for the selected year starts on each view creation and on swipe refresh. Tapping a due whose
 * state is PAGADO starts a second task that requests that due's payment detail. Views, adapters,
 * the dialog and the group map live in static fields so the static executeTask and
 * setExpandableListDues can reach them.
 */
package com.melralor.mooestroaiep.financiera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.financiera.model.DuesMainVO;
import com.melralor.mooestroaiep.financiera.model.DuesVO;
import com.melralor.mooestroaiep.financiera.model.FinanceiraModel;
import com.melralor.mooestroaiep.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Cuenta_Financiera_Fragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "MI CUENTA FINANCIERA";

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Non-cancelable dialog shared with the tasks started here; attached to payment-detail
     * requests and to non-auto loads only.
     */
    public static ProgressDialog mProgressDialog;

    public static DuesAdapter mAdapter;

    /**
     * Paid-dues list shown in mList; item clicks index into this same list.
     */
    List<DuesVO> mItems1;

    public static ListView mList;

    public static TextView mEmptyList;

    public static String key;

    public static ActionBar mActionBar;

    public static boolean isVisible;

    FinancieraActivity activity1;

    public static Button pagoDeCuotasBtn;

    public static ExpandableListView expandableList;

    /**
     * LinkedHashMap so keySet order matches expandable group positions: 0 current dues, 1 reduced
     * dues, 2 benefits.
     */
    public static LinkedHashMap<String,List<DuesVO>> expandableListDues  = new LinkedHashMap<String,List<DuesVO>>();

    public static DuesExpandableListViewAdapter mDuesAdapter;

    /**
     * Preferences file named after the package; supplies the "rut" sent with detail requests.
     */
    private SharedPreferences sharedPref;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cuenta_financeira_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        sharedPref = getActivity().getApplicationContext().getSharedPreferences(
                getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        String progressMessage = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(progressMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // key is set only when arguments exist; otherwise the static value from an earlier view,
        // possibly null, stays in use.
        if(getArguments()!=null) {

            key = "cuentaFinanceira";

        }
        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        activity1 = (FinancieraActivity)getActivity();
        View view1 = activity1.findViewById(R.id.tabs);
        view1.setVisibility(View.VISIBLE);

        mSwipeRefreshLayout  = (SwipeRefreshLayout) view.findViewById(R.id.cuenta_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
        android.R.color.holo_orange_light,
        android.R.color.holo_purple);

        // Moves the refresh spinner's resting position 24 dp down; on a screen with density 2.0
        // that is 48 px.
        float offset = 24;
        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offset, r.getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, px);


        mEmptyList     = (TextView)view.findViewById(R.id.list_empty);

        pagoDeCuotasBtn = (Button)view.findViewById(R.id.pagoDeCuotasBtn);


        expandableList = (ExpandableListView) view.findViewById(R.id.expandableList);
        
        // Cached data, if any, fills both lists before the network call; without it the flat list
        // starts empty. Must run after pagoDeCuotasBtn and expandableList are found, since
        // setExpandableListDues writes to both.
        DuesMainVO duesMainVO       = FinanceiraModel.getInstance().getAccountDetailsDues(key);
        if(duesMainVO != null)
        {
            // The flat list holds paid dues only (lstCuotasPagadas).
            mItems1 =  FinanceiraModel.getInstance().getAccountDetailsDues(key).getLstCuotasPagadas();
            setExpandableListDues(duesMainVO);
        }
        else
            mItems1 = new ArrayList<>();

        mAdapter = new DuesAdapter(getActivity(), mItems1);

        setVisibilityEmptyList(mEmptyList,mItems1.size());

        mList = (ListView)view.findViewById(R.id.finance_list);

        mList.setAdapter(mAdapter);

        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition)
            {
            }

        });

        expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){

            @Override
            public void onGroupCollapse(int groupPosition)
            {



            }

        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                String parentHeader  = new ArrayList<String>(expandableListDues.keySet()).get(groupPosition);

                // Group position maps to a header through the map's insertion order; e.g.
                // groupPosition 1, childPosition 2 gives the third DuesVO under "Cuotas
                // Rebajadas".
                DuesVO child =  expandableListDues.get(new ArrayList<String>(expandableListDues.keySet()).get(groupPosition)).get(childPosition);

                // Only paid dues start a detail request; the task gets the selected year as its
                // key, the due itself and this fragment, and shows the shared dialog.
                if (child.getEstadoCuota().equalsIgnoreCase("PAGADO")) {

                    FinanceiraTask financeTask = new FinanceiraTask(getActivity());
                    financeTask.setmProgressDialog(mProgressDialog);
                    financeTask.setKey(FinancieraActivity.yearSelected);
                    financeTask.setDuesVO(child);
                    financeTask.setFragment(Cuenta_Financiera_Fragment.this);
                    HashMap<String, Object> mValues = new HashMap<>();
                    mValues.put("rutAlumno", sharedPref.getString("rut", null));
                    mValues.put("cod1", child.getCod1());
                    mValues.put("cod2", child.getCod2());
                    mValues.put("year", FinancieraActivity.yearSelected);
                    financeTask.setForceRefresh(true);
                    financeTask.executeTask(Action.ACTION_FINANCE_PAYMENT_FEE_DETAIL, "financePaymentFeeDetailClient", mValues);

                }

                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

        pagoDeCuotasBtn.setOnClickListener((View.OnClickListener) v ->
        {
            // Uses the cached account at click time; with no cache the tap does nothing.
            DuesMainVO duesMainVO1 = FinanceiraModel.getInstance().getAccountDetailsDues(key);
            if (duesMainVO1 == null) {
                return;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(duesMainVO1.getUrl()));
            view.getContext().startActivity(browserIntent);
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Same detail request as the expandable list's child click, for a due picked from
                // the paid list.
                DuesVO selectedDues = mItems1.get(i);

                if(selectedDues.getEstadoCuota().equalsIgnoreCase("PAGADO"))
                {
                    FinanceiraTask financeTask = new FinanceiraTask(getActivity());
                    financeTask.setmProgressDialog(mProgressDialog);
                    financeTask.setKey(FinancieraActivity.yearSelected);
                    financeTask.setDuesVO(selectedDues);
                    financeTask.setFragment(Cuenta_Financiera_Fragment.this);
                    HashMap<String, Object> mValues = new HashMap<>();
                    mValues.put("rutAlumno", sharedPref.getString("rut", null));
                    mValues.put("cod1", selectedDues.getCod1());
                    mValues.put("cod2", selectedDues.getCod2());
                    mValues.put("year", FinancieraActivity.yearSelected);
                    financeTask.setForceRefresh(true);
                    financeTask.executeTask(Action.ACTION_FINANCE_PAYMENT_FEE_DETAIL, "financePaymentFeeDetailClient", mValues);
                }
            }
        });

        isVisible = true;
        // Auto mode with forced refresh: every view creation fetches the account again without
        // showing the dialog.
        executeTask(true,true,this.getActivity(), FinancieraActivity.yearSelected);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Swipe refresh runs the same silent forced fetch for the current year.
        executeTask(true,true,getActivity(),FinancieraActivity.yearSelected);

    }

    /**
     * Build the parameters for the account detail request
     * @return map with the parameters
     */
    public static HashMap<String, Object> getParameters(Context context, String year){
        HashMap<String, Object> mValues = new HashMap<>();

        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(
                context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        // Missing preferences send null for rutAlumno and userNC.
        mValues.put("rutAlumno", sharedPref.getString("rut", null));
        mValues.put("year", year);
        mValues.put("userNC",  sharedPref.getString("userNC", null));

        return mValues;
    }

    /**
     * Execute the task of retrieve data from server
     * @param isAuto if true, no progress dialog is shown
     * @param forceRefresh if the call is make it in force
     */
    public static void executeTask(boolean isAuto,boolean forceRefresh,Context context, String year) {

        FinanceiraTask financeTask = new FinanceiraTask(context);
        financeTask.setForceRefresh(forceRefresh);
        // Keyed by the static key, the cache entry this fragment reads, while payment-detail tasks
        // are keyed by the year.
        financeTask.setKey(key);
        // Non-auto loads attach the shared dialog, which exists only after onCreateView has
        // created it.
        if(!isAuto)
        {
            financeTask.setmProgressDialog(mProgressDialog);
        }

        financeTask.executeTask(Action.ACTION_FINANCE_ACCOUNT_DETAIL, "financeAccountDetailClient",getParameters(context,year));
    }
    static void setExpandableListDues(DuesMainVO dues)
    {


        expandableListDues.clear();

        // The pay button is disabled and grey only when exactly one current due exists; with 0 or
        // 3 current dues it stays enabled in the finance bar color.
        if(dues.getLstCuotasVigentes().size() == 1)
        {
            pagoDeCuotasBtn.setEnabled(false);
            pagoDeCuotasBtn.setBackgroundColor(ContextCompat.getColor(FinancieraActivity.context, R.color.gray_dark));
        }
        else
        {
            pagoDeCuotasBtn.setEnabled(true);
            pagoDeCuotasBtn.setBackgroundColor(ContextCompat.getColor(FinancieraActivity.context, R.color.action_bar_finance));
        }


        expandableListDues.put("Deuda Vigente", dues.getLstCuotasVigentes());

        expandableListDues.put("Cuotas Rebajadas", dues.getLstCuotasPagadas());

        expandableListDues.put("Beneficios Estatales", dues.getLstBeneficios());

        // A new adapter is built from the map on each call; header order comes from keySet,
        // matching the child-click lookup.
        mDuesAdapter = new DuesExpandableListViewAdapter(FinancieraActivity.context, new ArrayList<String>(expandableListDues.keySet()), expandableListDues);

        expandableList.setAdapter(mDuesAdapter);

        // Opens the first group, "Deuda Vigente", by default.
        expandableList.expandGroup(0);

    }

}
