/*
 * Lists the certificate types for one program and sends a tap either straight to certificate
 * generation or to the institution list for that certificate. onCreateView hides the search box,
 * reads the cache key and program from the arguments, shows the cached certificate list for that
 * key, and starts a CertificateTask to fetch fresh types. The route chosen on a tap depends on the
 * certificate's hasOptions value: only the exact string "0" requests certificate data here, and
 * that path ends in loadGenerateCertificate. Adapter, swipe layout, empty-list label, action bar,
 * key and refresh flags are public statics; onResume consumes the flags and onDestroyView clears
 * the view statics.
 */
package com.melralor.mooestroaiep.certificate;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.certificate.model.CertificateModel;
import com.melralor.mooestroaiep.certificate.model.CertificateVO;
import com.melralor.mooestroaiep.certificate.model.ProgramVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

public class CertificateListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set on each tap and read later by loadGenerateCertificate.
     */
    private CertificateVO certificateSelected;
    private ProgramVO program;
    private static final String SCREEN_NAME = "CERTIFICATES TYPE LIST";

    private List<CertificateVO> mItems;
    public static CertificateAdapter mAdapter;
    public static ActionBar mActionBar;

    /**
     * Cache key built by the program list; because it is static, the newest instance's value
     * replaces any earlier one.
     */
    public static String key;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static boolean forceToRefresh;
    /**
     * Public static flags that onResume resets to false after acting on them once.
     */
    public static boolean updateAdapter;
    public static boolean isVisible;

    public static TextView mEmptyList;


    public CertificateListFragment() {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.certificate_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        // True from onCreateView or onResume until onPause.
        isVisible = true;

        View mCertificateSearch = view.findViewById(R.id.certificate_search);
        // The shared layout includes a search box that this screen does not use, so GONE removes
        // it from the layout entirely.
        mCertificateSearch.setVisibility(View.GONE);

        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.certificate_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_certificate));

        mSwipeRefreshLayout = view.findViewById(R.id.certificate_container);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.certificate_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        // Spinner end position is 24dp converted to pixels and truncated, for example 72 pixels at
        // density 3.0.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.certificate_list_empty);

        // Arguments are optional; without PROGRAM, program stays null and a tap on a certificate
        // whose hasOptions is "0" fails in getCertificateData.
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString("com.melralor.mooestroaiep.key");
            if (bundle.containsKey("PROGRAM")) {
                program = (ProgramVO)bundle.get("PROGRAM");
            }
        }

        // Cached certificate types are shown immediately, while the task started below fetches
        // current data.
        mItems = CertificateModel.getInstance().getCertificateList(key);
        mAdapter = new CertificateAdapter(getActivity(), mItems);

        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mList = (ListView) view.findViewById(R.id.certificate_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // Reset so that onResume reloads only if the flag is set again after this view was built.
        updateAdapter = false;

        executeTask(false);

        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is in place if the base class reads it there.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        this.certificateSelected = mItems.get(position);
        // Exact string comparison: "0" goes straight to certificate data, while any other value,
        // such as "1" or "00", opens the institution list. A null hasOptions throws here.
        if (certificateSelected.getHasOptions().equals("0")) {
            getCertificateData();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CERTIFICATE", certificateSelected);
            // Both certificate and program are forwarded, because the institution screen reads
            // them when it requests data and builds the generation bundle.
            bundle.putSerializable("PROGRAM", this.program);

            // The child key adds a dash and the certificate id: key "K5" with id 7 gives "K5-7",
            // so each certificate's institutions are cached under a separate key.
            String keyInstitution = key + "-" + certificateSelected.getId();
            bundle.putString("com.melralor.mooestroaiep.key", keyInstitution);

            CertificateInstitutionListFragment fragment = new CertificateInstitutionListFragment();
            fragment.setArguments(bundle);
            startFragment(fragment, "CERTIFICATE INSTITUTION");
        }
    }

    /**
     * Same transaction as the institution screen's startFragment, but without hiding the keyboard,
     * since the search box is removed here.
     */
    private void startFragment(FragmentMelralor fragment, String title) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack(title);
        transaction.commit();
        // Runs the commit immediately, so the new fragment exists when this returns; Back returns
        // here through the back-stack entry.
        fragmentManager.executePendingTransactions();
    }



    /**
     * Load the certificate generation fragment after getting the certificate data.
     */
    public void loadGenerateCertificate(HashMap<String, Object> data) {
        // No institution is added, because this path skips choosing one.
        Bundle bundle = new Bundle();
        bundle.putSerializable("CERTIFICATE", certificateSelected);
        bundle.putSerializable("PROGRAM", program);
        bundle.putSerializable("DATA", data);

        CertificateGenerateFragment fragment = new CertificateGenerateFragment();
        fragment.setArguments(bundle);

        startFragment(fragment, "CERTIFICATE GENERATE");
    }

    private void getCertificateData() {
        // Same user fields as getParameters, plus programId, which requires program to have come
        // from the arguments.
        HashMap<String, Object> mParameters = new HashMap<String, Object>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mParameters.put("userId", preferences.getString("userId", null));
        mParameters.put("userNC", preferences.getString("userNC", null));
        mParameters.put("roleId", preferences.getString("profile", null));
        // A fixed literal is used when no token is stored; the other user fields fall back to
        // null.
        mParameters.put("userToken", preferences.getString("userToken", "NOMOODLE"));
        mParameters.put("lang", "es");

        MelralorStrtoJSONObj.getInstance();
        mParameters.put("userData", MelralorStrtoJSONObj.getBBuserData(preferences.getString("userData", null)));
        mParameters.put("programId", this.program.getProgramId());

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        // Because the dialog cannot be cancelled, Back does not close it; it is given to the task
        // rather than shown here.
        progressDialog.setCancelable(false);
        CertificateTask ctask = new CertificateTask(getActivity(), progressDialog);
        // Certificate data is always requested with forceRefresh true.
        ctask.setForceRefresh(true);
        ctask.setKey(key);
        ctask.setFragment(this);
        ctask.executeTask(Action.ACTION_GET_CERTIFICATE_DATA, "certificateGetDataClient43", mParameters);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the certificate types with forceRefresh true.
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> mParameters = new HashMap<String, Object>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mParameters.put("userId", preferences.getString("userId", null));
        mParameters.put("userNC", preferences.getString("userNC", null));
        mParameters.put("roleId", preferences.getString("profile", null));
        mParameters.put("userToken", preferences.getString("userToken", "NOMOODLE"));
        // Language is always sent as Spanish.
        mParameters.put("lang", "es");

        MelralorStrtoJSONObj.getInstance();
        mParameters.put("userData", MelralorStrtoJSONObj.getBBuserData(preferences.getString("userData", null)));

        return mParameters;
    }

    private void executeTask(boolean showAlert) {
        CertificateTask ctask = new CertificateTask(getActivity());
        ctask.setForceRefresh(showAlert);
        ctask.setFragment(this);
        ctask.setKey(key);
        // Fetches the certificate types for key; showAlert is forwarded as forceRefresh, false on
        // the first load and true on swipe or forced refresh.
        ctask.executeTask(Action.ACTION_GET_TYPE_CERTIFICATE, "certificateGetTypesClient43", getParameters());
    }

    public void onResume() {
        super.onResume();
        // Updates the action bar's last-update display from the model's timestamp for key.
        updateLastUpdate(CertificateModel.getInstance().getLastUpdate(key), mActionBar);
        if(forceToRefresh) {
            // Cleared before the task starts, so the forced fetch runs only once.
            forceToRefresh = false;
            executeTask(true);
        }
        if (updateAdapter) {
            // Re-reads the cached certificate list for key and hands it, with the adapter, to the
            // base helper.
            List<CertificateVO> items = CertificateModel.getInstance().getCertificateList(key);
            setVisibilityEmptyList(mEmptyList, items, mAdapter);
            updateAdapter = false;
        }
        isVisible = true;
    }

    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Clears the view statics unconditionally after the base class has torn down the view.
        super.onDestroyView();
        mAdapter = null;
        mActionBar = null;
        mSwipeRefreshLayout = null;
        mEmptyList = null;
    }
}
