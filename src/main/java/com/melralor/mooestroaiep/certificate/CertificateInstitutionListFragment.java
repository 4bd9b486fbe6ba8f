/*
 * Shows the institutions available for one certificate of one program and, on a tap, fetches that
 * certificate's data and opens the generation screen. onCreateView reads the cache key, program
 * and certificate from the arguments, fills the list at once from the CertificateModel cache for
 * that key, and then starts a CertificateTask to fetch the institution list. Adapter, swipe
 * layout, empty-list label, action bar, key and refresh flags are public statics, so they can be
 * reached without holding this instance; onResume consumes forceToRefresh and updateAdapter, and
 * onDestroyView clears the view statics. A tap stores the chosen institution before calling
 * getCertificateData, and loadGenerateCertificate later reads that selection together with the
 * program and certificate.
 */
package com.melralor.mooestroaiep.certificate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.melralor.mooestroaiep.certificate.model.InstitutionVO;
import com.melralor.mooestroaiep.certificate.model.ProgramVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

public class CertificateInstitutionListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Root view is kept so that startFragment can use its window token to hide the keyboard.
     */
    private View view;
    private CertificateVO certificate;
    private ProgramVO program;
    /**
     * Set by onItemClick and read by loadGenerateCertificate; it stays null until the first tap.
     */
    private InstitutionVO institutionSelected;
    private static final String SCREEN_NAME = "CERTIFICATES INSTITUTION LIST";

    private List<InstitutionVO> mItems;
    public static InstitutionAdapter mAdapter;
    public static ActionBar mActionBar;
    /**
     * Cache key for this screen, taken from the arguments. It selects the cached list and the
     * last-update time and is passed to every task; because it is static, a later instance
     * overwrites it.
     */
    public static String key;

    public static SwipeRefreshLayout mSwipeRefreshLayout;
    private EditText mCertificateSearch;
    /**
     * Public static one-shot flags read in onResume; each is reset to false when acted on, so it
     * triggers only one reload.
     */
    public static boolean forceToRefresh;
    public static boolean updateAdapter;
    /**
     * True from onCreateView or onResume until onPause.
     */
    public static boolean isVisible;


    public static TextView mEmptyList;


    public CertificateInstitutionListFragment() {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.certificate_list_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));
        isVisible = true;

        TextView subTitle = (TextView) view.findViewById(R.id.certificate_subtitle);
        subTitle.setText(R.string.certificate_institution_subtitle);

        // Assumes the host is an AppCompatActivity; with any other activity the cast throws.
        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.certificate_institution_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_certificate));

        mSwipeRefreshLayout = view.findViewById(R.id.certificate_container);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.certificate_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        // Sets the spinner's end position to 24dp converted to pixels and truncated: at display
        // density 2.0 that is 48 pixels, at 1.5 it is 36.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.certificate_list_empty);

        // Arguments are optional; without them key keeps whatever value the static last held and
        // program stays null, yet getCertificateData needs program.
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString("com.melralor.mooestroaiep.key");
            if (bundle.containsKey("PROGRAM")) {
                program = (ProgramVO)bundle.get("PROGRAM");
            }
            if (bundle.containsKey("CERTIFICATE")) {
                certificate = (CertificateVO)bundle.get("CERTIFICATE");
            }
        }

        // The cached grouped list is shown immediately, with null as the second argument, so the
        // screen has content while the network task below runs.
        mItems = CertificateModel.getInstance().getInstitutionGroupedList(key, null);
        mAdapter = new InstitutionAdapter(getActivity(), mItems, key);

        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mList = (ListView) view.findViewById(R.id.certificate_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // Reset so that onResume reloads the list only if the flag is set again after this view
        // was built.
        updateAdapter = false;

        mCertificateSearch = view.findViewById(R.id.certificate_search);
        mCertificateSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change passes the whole current text to the adapter's filter; the
                // matching rules live in InstitutionAdapter.
                mAdapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });


        // First load passes false as forceRefresh; swipe and forced refresh pass true.
        executeTask(false);

        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the value is already in place if the base class reads
        // it there.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Reads the item through the AdapterView rather than from mItems, so the result follows
        // whatever the adapter currently shows, including after filtering.
        this.institutionSelected = (InstitutionVO) parent.getItemAtPosition(position);
        getCertificateData();
    }

    private void getCertificateData() {
        // Builds the same user fields as getParameters, plus programId; the preferences file is
        // named after the app package.
        HashMap<String, Object> mParameters = new HashMap<String, Object>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mParameters.put("userId", preferences.getString("userId", null));
        mParameters.put("userNC", preferences.getString("userNC", null));
        mParameters.put("roleId", preferences.getString("profile", null));
        // A fixed literal is used when no token is stored, while the other user fields fall back
        // to null.
        mParameters.put("userToken", preferences.getString("userToken", "NOMOODLE"));
        mParameters.put("lang", "es");

        MelralorStrtoJSONObj.getInstance();
        mParameters.put("userData", MelralorStrtoJSONObj.getBBuserData(preferences.getString("userData", null)));
        // Requires program, which is set only from the PROGRAM argument; if it is missing, this
        // line throws NullPointerException.
        mParameters.put("programId", this.program.getProgramId());

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        // Because the dialog cannot be cancelled, Back does not close it; it is handed to the task
        // rather than shown here.
        progressDialog.setCancelable(false);
        CertificateTask ctask = new CertificateTask(getActivity(), progressDialog);
        // Certificate data always uses forceRefresh true, unlike executeTask, whose flag varies by
        // caller.
        ctask.setForceRefresh(true);
        ctask.setKey(key);
        ctask.setFragment(this);
        ctask.executeTask(Action.ACTION_GET_CERTIFICATE_DATA, "certificateGetDataClient43", mParameters);
    }

    /**
     * Load the certificate generation fragment after getting the certificate data.
     */
    public void loadGenerateCertificate(HashMap<String, Object> data) {
        // Relies on onItemClick having set institutionSelected; every value in data must also be
        // serializable for the bundle to be saved.
        Bundle bundle = new Bundle();
        bundle.putSerializable("CERTIFICATE", certificate);
        bundle.putSerializable("PROGRAM", program);
        bundle.putSerializable("INSTITUTION", institutionSelected);
        bundle.putSerializable("DATA", data);

        CertificateGenerateFragment fragment = new CertificateGenerateFragment();
        fragment.setArguments(bundle);

        startFragment(fragment, "CERTIFICATE GENERATE");
    }

    private void startFragment(FragmentMelralor fragment, String title) {
        // Hides the soft keyboard first, since the search box may still have focus when the screen
        // is replaced.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces the content of main_container and records the step on the back stack under the
        // given title, so Back returns to this list.
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack(title);
        transaction.commit();
        // Runs the commit at once instead of on a later main-loop pass, so the new fragment exists
        // when this method returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the institutions with forceRefresh true.
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> mParameters = new HashMap<String, Object>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mParameters.put("userId", preferences.getString("userId", null));
        mParameters.put("userNC", preferences.getString("userNC", null));
        mParameters.put("roleId", preferences.getString("profile", null));
        mParameters.put("userToken", preferences.getString("userToken", "NOMOODLE"));
        // Language is always sent as Spanish, whatever the device locale.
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
        // Requests the institution list; showAlert is forwarded as forceRefresh, and key tells the
        // task which cache entry it belongs to.
        ctask.executeTask(Action.ACTION_GET_CERTIFICATE_INSITUTION, "certificateGetInstitutionListClientV43", getParameters());
    }

    public void onResume() {
        super.onResume();
        // Updates the last-update display in the action bar from the model's timestamp for key.
        updateLastUpdate(CertificateModel.getInstance().getLastUpdate(key), mActionBar);
        if(forceToRefresh) {
            // Cleared before the task starts, so a second onResume does not start another fetch.
            forceToRefresh = false;
            executeTask(true);
        }
        if (updateAdapter) {
            // Reloads from getInstitutionList, not the grouped list used in onCreateView, and
            // passes it with the adapter to the base helper.
            List<InstitutionVO> items = CertificateModel.getInstance().getInstitutionList(key);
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
        View root = getView();
        // Clears the statics only while the static swipe layout still belongs to this view; if
        // another instance of this screen has already built its view and replaced them, they are
        // left for that instance.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.certificate_container)) {
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mAdapter = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }
}
