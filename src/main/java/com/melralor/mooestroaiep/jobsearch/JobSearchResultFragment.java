/*
 * Shows the job offers found by a search, together with the filter values that produced them
 * (region, working day and related search). Those values come from the fragment arguments, or from
 * the app's private SharedPreferences when there are no arguments. On creation they are written
 * back to the preferences, with the offer list as JSON, so a later instance created without
 * arguments shows the same results. Tapping an offer opens a detail fragment when
 * JobOfferDetailModel already holds that offer under sessionId + offerId; otherwise a JobTask
 * fetches it under that same key. Pull-to-refresh runs a forced search keyed by relatedSearch +
 * regionId + workingDayId, the same string stored in the static key that onResume reads from
 * JobModel.
 */
package com.melralor.mooestroaiep.jobsearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.jobsearch.model.JobModel;
import com.melralor.mooestroaiep.jobsearch.model.JobOfferDetailModel;
import com.melralor.mooestroaiep.jobsearch.model.JobOfferDetailVO;
import com.melralor.mooestroaiep.jobsearch.model.JobVO;
import com.melralor.mooestroaiep.utils.Action;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JobSearchResultFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "JOB OFFER LIST";
    /**
     * These public static views and the adapter are reassigned on every onCreateView, so they
     * always point at the most recently created instance.
     */
    public static JobSearchResultAdapter mAdapter;
    public static ActionBar mActionBar;
    public static TextView mEmptyList, reletedSearch, allText, workingday;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    private SharedPreferences user;
    public static String key;
    LinearLayout filterLinear;
    JobWelcomeActivity activity;
    List<JobVO> mItems;
    /**
     * Current filter values, reused in the header text, the cache key, refresh requests and the
     * arguments passed to the filter screen.
     */
    String workingDayId, workingDayIdText, relatedSearch, regionId, regionIdText;

    /**
     * Set true in onCreateView and onResume and false in onPause, so it tracks whether an instance
     * of this screen is between those callbacks.
     */
    public static boolean isVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.job_result_list_view_normal_p_style1,
                container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.dash_job);
        mActionBar.setBackgroundDrawable(
                getResources().getDrawable(R.drawable.action_image_job));
        mActionBar.setSubtitle(null);

        if (getActivity() instanceof JobWelcomeActivity) {
            activity = (JobWelcomeActivity) getActivity();
        }

        Bundle bundle = getArguments();
        // Arguments take precedence over saved preferences; a bundle missing one of these keys
        // leaves that field null.
        if (bundle != null) {
            mItems = (List<JobVO>) bundle.getSerializable("KEY_JOB");
            workingDayId = (String) bundle.getSerializable("workingDayId");
            workingDayIdText = (String) bundle.getSerializable("workingDayIdText");
            relatedSearch = (String) bundle.getSerializable("relatedSearch");
            regionId = (String) bundle.getSerializable("regionId");
            regionIdText = (String) bundle.getSerializable("regionIdText");
        } else {
            workingDayId = user.getString("workingDayId", "");
            workingDayIdText = user.getString("workingDayIdText", "");
            relatedSearch = user.getString("relatedSearch", "");
            regionId = user.getString("regionId", "");
            regionIdText = user.getString("regionIdText", "");
            Gson gson = new Gson();
            // When nothing was saved, the JSON is empty and Gson returns null, which the check
            // below turns into an empty list.
            String json = user.getString("mItems", "");
            Type type = new TypeToken<List<JobVO>>() {
            }.getType();
            mItems = gson.fromJson(json, type);
        }

        if (mItems == null) {
            mItems = new ArrayList<>();
        }

        mAdapter = new JobSearchResultAdapter(getActivity(), mItems);

        filterLinear = (LinearLayout) rootView.findViewById(R.id.filteredDataIcon);
        filterLinear.setOnClickListener(loadFilterFragment);

        mEmptyList = (TextView) rootView.findViewById(R.id.job_result_list_empty);
        allText = (TextView) rootView.findViewById(R.id.region_day_search);
        // For example, regionIdText "R1", workingDayIdText "W" and relatedSearch "dev" give "R1 /
        // W / dev".
        allText.setText(regionIdText + " / " + workingDayIdText + " / " + relatedSearch);

        // With relatedSearch "dev", regionId "3" and workingDayId "2", the key is "dev32";
        // executeTask builds the same string so refreshed results land under it.
        key = relatedSearch + regionId + workingDayId;

        mSwipeRefreshLayout =
                (SwipeRefreshLayout) rootView.findViewById(R.id.jobs_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Converts 24dp to pixels for this screen, e.g. 48px at density 2.0; the cast drops any
        // fraction.
        int endTarget = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, endTarget);

        ListView listView = (ListView) rootView.findViewById(R.id.job_result_list);

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Saves the values just loaded so a recreation without arguments restores them; commit
        // writes synchronously before the screen is shown.
        SharedPreferences.Editor editor = user.edit();
        editor.putBoolean("showFilterOption", false);
        editor.putString("workingDayId", workingDayId);
        editor.putString("workingDayIdText", workingDayIdText);
        editor.putString("relatedSearch", relatedSearch);
        editor.putString("regionId", regionId);
        editor.putString("regionIdText", regionIdText);
        Gson gson = new Gson();
        String json = gson.toJson(mItems);
        editor.putString("mItems", json);
        editor.commit();

        // Back presses on the activity are routed to BaseBackPressedListener while this screen is
        // active.
        if (activity != null) {
            activity.setOnBackPressedListener(new BaseBackPressedListener(activity));
        }

        setVisibilityEmptyList(mEmptyList, mItems.size());

        setHasOptionsMenu(true);

        isVisible = true;
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        JobVO item = mAdapter.getItem(position);
        // The detail cache key is the session id followed by the offer id; with no stored session
        // the literal "null" is the prefix, e.g. "null17" for offer 17.
        JobOfferDetailVO cachedDetail = JobOfferDetailModel.getInstance().getJobOfferDetail(user.getString("sessionId", "null")+item.getOfferId());

        // A cached detail is shown at once; add keeps this list under the detail in
        // main_container, and the "RESULT_LIST" back-stack entry returns to it.
        if(cachedDetail!=null){
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_JOB", item);
            bundle.putSerializable("com.melralor.mooestroaiep.content", cachedDetail);
            bundle.putSerializable("com.melralor.mooestroaiep.key", user.getString("sessionId", "null")+item.getOfferId());

            FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            JobOfferDetailFragment fragment = new JobOfferDetailFragment();
            fragment.setArguments(bundle);

            fragmentTransaction.add(R.id.main_container, fragment);
            fragmentTransaction.addToBackStack("RESULT_LIST");
            fragmentTransaction.commit();
            // Runs the committed transaction immediately instead of waiting for the next main-loop
            // pass.
            fragmentManager.executePendingTransactions();
        } else{
            // No cached detail: a non-cancelable progress dialog is shown by the task while it
            // fetches the offer, and the task gets the same key the lookup above uses.
            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            HashMap<String, Object> body = new HashMap<>();
            body.put("sessionId", user.getString("sessionId", "null"));
            body.put("offerCode", item.getOfferId());

            ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);

            JobTask jobTask = new JobTask(getActivity(), mProgressDialog);
            jobTask.setKey(user.getString("sessionId", "null")+item.getOfferId());
            jobTask.setJobVO(item);
            jobTask.executeTask(Action.JOB_OFFER_DETAIL, "jobGetDetailOfferClientV4", body);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always forces a new search rather than reusing stored results.
        executeTask(true);
    }

    /**
     * Opens the filter screen in place of this list, passing the current filter values; the
     * "FILTER" back-stack entry lets back return here.
     */
    private View.OnClickListener loadFilterFragment = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Bundle args = new Bundle();
            args.putString("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
            args.putString("workingDayId", workingDayId);
            args.putString("workingDayIdText", workingDayIdText);
            args.putString("relatedSearch", relatedSearch);
            args.putString("regionId", regionId);
            args.putString("regionIdText", regionIdText);

            JobSearchFragment jobSearchFragment = new JobSearchFragment();
            jobSearchFragment.setArguments(args);

            fragmentTransaction.replace(R.id.main_container, jobSearchFragment, null);
            fragmentTransaction.addToBackStack("FILTER");
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }
    };

    /**
     * Builds the search request from the current filters, with language fixed to "es" and userId
     * falling back to the literal "null".
     */
    private void executeTask(boolean isRefresh) {

        JobTask jobTask;
        HashMap<String, Object> requestValue = new HashMap<>();
        requestValue.put("workingDayId", workingDayId);
        requestValue.put("relatedSearch", relatedSearch);
        requestValue.put("regionId", regionId);
        requestValue.put("lang", "es");
        requestValue.put("userId", user.getString("userId", "null"));

        jobTask = new JobTask(getActivity());
        // Must match the static key set in onCreateView, since onResume reads the last update and
        // the offer count from JobModel under that key.
        jobTask.setKey(relatedSearch + regionId + workingDayId);
        jobTask.setForceRefresh(isRefresh);
        jobTask.executeTask(Action.SEARCH_JOB_BY_FILTER_PULL_REFRESH,
                "jobGetOfferListClientV4", requestValue);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the action bar's last-update info and the empty-list view from JobModel rather
        // than from mItems, so they follow the model's data for the current key.
        updateLastUpdate(JobModel.getInstance().getLastUpdate(key), mActionBar);
        setVisibilityEmptyList(mEmptyList, JobModel.getInstance().getOfferList(key).size());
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
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.jobs_container)) {
            mAdapter = null;
            mActionBar = null;
            mEmptyList = null;
            allText = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }

    /**
     * Pops the back stack, returning to the fragment shown before this one.
     */
    public void popToPreviousFragment() {
        //Rollback previous fragment.
        getFragmentManager().popBackStack();
    }

    /**
     * Callback for back handling; implementers define doBack.
     */
    public interface OnBackPressedListener {
        public void doBack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_job, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // The FAQ item sends a tracking event only when the application context is a MelralorApp,
        // then opens the FAQ address in a browser.
        if (itemId == R.id.menu_job_freq) {
            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            String profile = user.getString("profile", "public");
            Context context = MelralorApp.getAppContext();
            if (context instanceof MelralorApp) {
                ((MelralorApp) context).sendTracker(getActivity(), "NEWS WEB", profile);
            }

            String URL = JobModel.getInstance().getFrequtelyASKQ("com.melralor.mooestroaiep.dashStudent");

            if(!(URL.startsWith("https://") || URL.startsWith("http://"))){
                URL = "http://" + URL;
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            startActivity(browserIntent);

        } else {
            // Other items go to the superclass and its result is returned; the FAQ branch always
            // reports the item as handled.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
