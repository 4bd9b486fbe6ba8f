/*
 * Lists the programs cached under the key it receives and opens the certificate list for a tapped
 * program. onCreateView hides the search box and subtitle of the shared layout, shows the cached
 * program list for the key, and then starts a CertificateTask to fetch programs. A tap builds the
 * child key from this key and the program id and passes the key and program to
 * CertificateListFragment. Adapter, swipe layout, empty-list label, action bar, key and flags are
 * public statics; onResume consumes forceToRefresh and updateAdapter, and onDestroyView clears the
 * statics and marks the screen not visible.
 */
package com.melralor.mooestroaiep.certificate;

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
import com.melralor.mooestroaiep.certificate.model.ProgramVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

public class CertificateProgramListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "CERTIFICATES PROGRAM LIST";

    private List<ProgramVO> mItems;
    public static ProgramAdapter mAdapter;
    public static ActionBar mActionBar;
    /**
     * Cache key for the program list; the key of each child screen is derived from it.
     */
    public static String key;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static boolean forceToRefresh;
    /**
     * Public static one-shot flags that onResume resets after acting on them.
     */
    public static boolean updateAdapter;
    public static boolean isVisible;

    public static TextView mEmptyList;


    public CertificateProgramListFragment() {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.certificate_list_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));
        View mCertificateSearch = view.findViewById(R.id.certificate_search);
        // GONE removes the unused search box and subtitle from the layout, so they take up no
        // space.
        mCertificateSearch.setVisibility(View.GONE);

        TextView mCertificateSubtitle = view.findViewById(R.id.certificate_subtitle);
        mCertificateSubtitle.setVisibility(View.GONE);

        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_certificate));
        mActionBar.setTitle(R.string.certificate_program_title);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.certificate_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        // Spinner end position is 24dp converted to pixels and truncated, for example 48 pixels at
        // density 2.0.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.certificate_list_empty);

        // Without arguments, key keeps the static's previous value, which may be null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString("com.melralor.mooestroaiep.key");
        }

        // Cached programs are shown first, so the list has content before the network reply
        // arrives.
        mItems = CertificateModel.getInstance().getProgramList(key);
        mAdapter = new ProgramAdapter(getActivity(), mItems);

        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mList = (ListView) view.findViewById(R.id.certificate_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        isVisible = true;
        // Reset so that onResume reloads only if the flag is set again after this view was built.
        updateAdapter = false;

        executeTask(false);

        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ProgramVO program = mItems.get(position);
        CertificateListFragment fragment = new CertificateListFragment();
        Bundle bundle = new Bundle();
        // There is no separator between key and id: key "P" with program id "12" gives "P12", and
        // the certificate list then appends "-" and a certificate id.
        String keyProgram = key + program.getProgramId();
        bundle.putString("com.melralor.mooestroaiep.key", keyProgram);
        bundle.putSerializable("PROGRAM", program);

        fragment.setArguments(bundle);
        // Uses this fragment's own manager, while the other certificate screens use the activity's
        // support manager.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack("CERTIFICATE LIST");
        transaction.commit();
        // Applies the replace at once, so the new screen exists before this returns; Back comes
        // back here through the back-stack entry.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> mParameters = new HashMap<String, Object>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mParameters.put("userId", preferences.getString("userId", null));
        mParameters.put("userNC", preferences.getString("userNC", null));
        mParameters.put("roleId", preferences.getString("profile", null));
        // A fixed literal is used when no token is stored, and the language is always Spanish.
        mParameters.put("userToken", preferences.getString("userToken", "NOMOODLE"));
        mParameters.put("lang", "es");

        MelralorStrtoJSONObj.getInstance();
        mParameters.put("userData", MelralorStrtoJSONObj.getBBuserData(preferences.getString("userData", null)));

        return mParameters;
    }

    private void executeTask(boolean showAlert) {
        // No fragment is passed to this task, unlike the tasks started by the other certificate
        // screens.
        CertificateTask ctask = new CertificateTask(getActivity());
        ctask.setKey(key);
        ctask.setForceRefresh(showAlert);
        // Fetches programs for key, with showAlert forwarded as forceRefresh.
        ctask.executeTask(Action.ACTION_UPDATE_CERTIFICATE_PROGRAMS, "certificateGetProgramListClientV43", getParameters());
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
            // Re-reads the cached programs for key and hands them, with the adapter, to the base
            // helper.
            List<ProgramVO> items = CertificateModel.getInstance().getProgramList(key);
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
        super.onDestroyView();
        // Marks the screen not visible and drops the static references to the destroyed view's
        // adapter and widgets.
        isVisible = false;
        mAdapter = null;
        mActionBar = null;
        mSwipeRefreshLayout = null;
        mEmptyList = null;
    }
}
