/*
 * Shows a job-offer filter screen with a free-text field and two pickers, region and working day,
 * whose entries come from JobModel lists fetched with the key from the fragment arguments. On
 * search, the trimmed text and the two selected ids are concatenated into one cache key. If
 * JobModel holds a non-empty, recent offer list for that key, the screen opens
 * JobSearchResultFragment with the list and the filter values. Otherwise it starts a JobTask with
 * the same key and request inputs. Arguments either carry only the key inside a content map, or
 * the key plus earlier filter values, which are written back into the fields.
 */
package com.melralor.mooestroaiep.jobsearch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.jobsearch.model.JobModel;
import com.melralor.mooestroaiep.jobsearch.model.JobVO;
import com.melralor.mooestroaiep.utils.Action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class JobSearchFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "JOB FILTER";
    private View view;
    private EditText filterSearchEditText;
    private EditText filterRegionEditText;
    private EditText filterWorkingEditText;
    /**
     * Each entry is a map with "id" and "name": the name is shown in the popup and the field, and
     * the id goes into the cache key and the request.
     */
    private ArrayList<HashMap<String, String>> mRegionItems;
    private ArrayList<HashMap<String, String>> mWorkingItems;
    /**
     * Passed to JobModel to fetch both picker lists, so it must be set from the arguments before
     * getRegionList and getWorkingList run.
     */
    private String key = "";
    private String selectedSearch = "";
    /**
     * The selected ids for region and working day, concatenated into the cache key and sent as
     * request inputs.
     */
    private String selectedRegion;
    private String selectedWorking;
    private String selectedRegionText = "";
    private String selectedWorkingText = "";
    public ActionBar mActionBar;
    JobWelcomeActivity activity;

    /**
     * Static, so every instance shares it; it is true only between onResume and onPause.
     */
    public static boolean isVisible = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.job_search_filter_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        filterSearchEditText = view.findViewById(R.id.Job_filter_search_text);
        filterRegionEditText = view.findViewById(R.id.job_filter_region);
        filterRegionEditText.setOnClickListener(onClickRegion);
        filterWorkingEditText = view.findViewById(R.id.Job_filter_working);
        filterWorkingEditText.setOnClickListener(onClickWorkingDay);
        Button searchButton = view.findViewById(R.id.Job_search_btn);
        searchButton.setOnClickListener(onClickSearch);

        // Two argument shapes are accepted: a "com.melralor.mooestroaiep.content" map holding only
        // the key, or flat entries whose names match those searchJobOffers puts into the result
        // bundle.
        if (getArguments().containsKey("com.melralor.mooestroaiep.content")) {
            HashMap<String,String> dataFlow = (HashMap<String, String>) getArguments().get("com.melralor.mooestroaiep.content");
            if (dataFlow != null) {
                key = dataFlow.get("com.melralor.mooestroaiep.key");
            }
        } else {
            key = (String) getArguments().get("com.melralor.mooestroaiep.key");
            selectedWorking = (String) getArguments().get("workingDayId");
            selectedWorkingText = (String) getArguments().get("workingDayIdText");
            selectedSearch = (String) getArguments().get("relatedSearch");
            selectedRegion = (String) getArguments().get("regionId");
            selectedRegionText = (String) getArguments().get("regionIdText");
            // Runs before the picker lists load, so the fields first show the saved texts; the
            // defaults below replace them only where a saved text is empty.
            preLoadedData();
        }

        // Change Title and ActionBar color
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.dash_job);

        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_job));
        mActionBar.setSubtitle(null);

        // set listener for back button on toolbar
        if (getActivity() instanceof JobWelcomeActivity) {
            activity = (JobWelcomeActivity) getActivity();
            activity.setOnBackPressedListener(new BaseBackPressedListener(activity));
        }
        // Loaded after the arguments are read because both lookups depend on key.
        mRegionItems = getRegionList();
        mWorkingItems = getWorkingList();

        // The whole defaulting block is skipped when the working-day list is empty, leaving fields
        // and ids as set from the arguments; e.g. with saved working text "", the field shows the
        // first entry's name and selectedWorking takes that entry's id.
        if (!mWorkingItems.isEmpty()) {
            if (selectedWorkingText.equals("")) {
                filterWorkingEditText.setText(mWorkingItems.get(0).get("name"));
                selectedWorking = mWorkingItems.get(0).get("id");
            } else {
                filterWorkingEditText.setText(selectedWorkingText);
                selectedRegion = selectedRegion;
            }

            if (selectedRegionText.equals("")) {
                filterRegionEditText.setText(mRegionItems.get(0).get("name"));
                selectedRegion = mRegionItems.get(0).get("id");
            } else {
                filterRegionEditText.setText(selectedRegionText);
                selectedWorking = selectedWorking;
            }
        }

        // Restores the free text only when it is non-empty, leaving the field's own initial
        // content otherwise.
        if (!selectedSearch.equals("")) {
            filterSearchEditText.setText(selectedSearch);
        }

        filterSearchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit that leaves exactly 30 characters, so reaching 30 shows the
                // message again each time.
                if (s.length() == 30) {
                    Toast.makeText(getActivity(), R.string.job_search_limit, Toast.LENGTH_SHORT).show();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        setHasOptionsMenu(false);
        return view;
    }

    /**
     * Clears the menu each time it is prepared, so this screen shows no action items.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // make sure no menu items are displayed
        menu.clear();
    }

    private View.OnClickListener onClickSearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchJobOffers();
        }
    };

    /**
     * Reads the current field text rather than the stored selectedSearch when building the key, so
     * edits typed since the last search are always used.
     */
    private void searchJobOffers() {
        if (filterSearchEditText.getText().toString().trim().length() > 0) {
            selectedSearch = filterSearchEditText.getText().toString().trim();
        } else {
            selectedSearch = "";
        }

        List<JobVO> offerList = null;
        Date date = null;

        if (filterSearchEditText.getText().toString().trim().length() < 0) {
            offerList = JobModel.getInstance().getOfferList("" + selectedSearch + selectedRegion + selectedWorking);
            date = JobModel.getInstance().getLastUpdate(selectedSearch + selectedRegion + selectedWorking);
        } else {
            // Key is text + region id + working-day id with no separator; e.g. "chef", "28" and
            // "3" give "chef283", and an empty text gives just "283".
            offerList = JobModel.getInstance().getOfferList(filterSearchEditText.getText().toString().trim() + selectedRegion + selectedWorking);
            date = JobModel.getInstance().getLastUpdate(filterSearchEditText.getText().toString().trim() + selectedRegion + selectedWorking);
        }
        // Cached results are used only when the list is non-empty and not stale; an empty or old
        // entry falls through to a network search.
        if (offerList.size() > 0 && !isTimeToRefresh(date)) {
            Bundle mBundle = new Bundle();
            // The list is stored as Serializable, so the List that JobModel returns must implement
            // it or the cast fails.
            mBundle.putSerializable("KEY_JOB", (Serializable) offerList);
            if (filterSearchEditText.getText().toString().trim().length() < 0) {
                mBundle.putSerializable("relatedSearch", "");
            } else {
                mBundle.putSerializable("relatedSearch", selectedSearch);
            }
            mBundle.putSerializable("regionId", selectedRegion);
            mBundle.putSerializable("workingDayId", selectedWorking);
            // The display texts travel with the ids so that, when the filter screen is rebuilt
            // from these arguments, it can restore labels without looking them up.
            mBundle.putSerializable("workingDayIdText", filterWorkingEditText.getText().toString());
            mBundle.putSerializable("regionIdText", filterRegionEditText.getText().toString());

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            JobSearchResultFragment
                    resultFragment = new JobSearchResultFragment();
            resultFragment.setArguments(mBundle);
            // Popping everything, then adding the result under "DETAIL", leaves the result screen
            // as the only back-stack entry; executePendingTransactions applies the commit right
            // away.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.replace(R.id.main_container, resultFragment);
            ft.addToBackStack("DETAIL");
            ft.commit();
            fm.executePendingTransactions();

        } else {
            // Preferences file is named after the package; a missing userId is sent as the literal
            // string "null".
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> inputs = new HashMap<String, Object>();
            if (filterSearchEditText.getText().toString().trim().length() > 0) {
                inputs.put("relatedSearch", filterSearchEditText.getText().toString().trim());
            } else {
                inputs.put("relatedSearch", "");
            }
            inputs.put("regionId", selectedRegion);
            inputs.put("workingDayId", selectedWorking);
            // The language is always sent as "es", whatever the device locale.
            inputs.put("lang", "es");
            inputs.put("userId", preferences.getString("userId", "null"));

            ProgressDialog pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);

            // The task gets the same key used for the cache lookup above, plus the ids and display
            // texts, before it is executed.
            JobTask task = new JobTask(getActivity(), pDialog);
            if (filterSearchEditText.getText().toString().length() < 0){
                task.setKey(selectedSearch + selectedRegion + selectedWorking);
            }else{
                task.setKey(filterSearchEditText.getText().toString().trim() + selectedRegion + selectedWorking);
            }

            task.setRegionId(selectedRegion);
            task.setRegionIdText(filterRegionEditText.getText().toString());
            task.setWorkingDayIdText(filterWorkingEditText.getText().toString());
            task.setRelatedSearch(filterSearchEditText.getText().toString().trim());
            task.setWorkingDayId(selectedWorking);
            task.setForceToRefresh(true);
            task.executeTask(Action.SEARCH_JOB_BY_FILTER, "jobGetOfferListClientV4", inputs);

            // Hide keyboard
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard using this fragment's root view window token once the
            // request is started.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Both picker lists come from JobModel using the same key.
     */
    private ArrayList<HashMap<String, String>> getRegionList() {
        return JobModel.getInstance().getRegionList(key);
    }

    private ArrayList<HashMap<String, String>> getWorkingList() {
        return JobModel.getInstance().getWorkingDayList(key);
    }

    /**
     * Opens the region picker when the field gains focus; losing focus does nothing.
     */
    private View.OnFocusChangeListener onFocusRegion = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                buildPopup(mRegionItems, 0);
            }
        }
    };

    /**
     * Type 0 makes buildPopup write into the region field and selectedRegion.
     */
    private View.OnClickListener onClickRegion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buildPopup(mRegionItems,0);
        }
    };
    private View.OnFocusChangeListener onFocusWorkingDay = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                buildPopup(mWorkingItems,1);
            }
        }
    };

    /**
     * Type 1 makes buildPopup write into the working-day field and selectedWorking.
     */
    private View.OnClickListener onClickWorkingDay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buildPopup(mWorkingItems,1);
        }
    };

    /**
     * Shows nothing for an empty list; otherwise it builds a single-choice dialog that can be
     * closed only through Cancel or a selection.
     */
    private void buildPopup(final ArrayList<HashMap<String, String>> list, final int type) {
        if (list.size() > 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
            int listSize = list.size();

            // Names are added in list order, so the adapter position "which" indexes the same
            // entry in list.
            for (int i = 0; i < listSize; i++) {
                arrayAdapter.add(list.get(i).get("name"));
            }

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String id;
                    String name;
                    // Both branches take the name and id of row "which"; choosing row 2 of the
                    // region list, for example, shows list.get(2)'s name and stores its id in
                    // selectedRegion.
                    if (which == 0) {
                        id = list.get(0).get("id");
                        name = list.get(0).get("name");
                        if (type == 0){
                            filterRegionEditText.setText(name);
                            selectedRegion = id;
                        }else {
                            filterWorkingEditText.setText(name);
                            selectedWorking = id;
                        }
                    } else {
                        id = list.get(which).get("id");
                        name = list.get(which).get("name");
                        if(type == 0){
                            filterRegionEditText.setText(name);
                            selectedRegion = id;
                        }else{
                            filterWorkingEditText.setText(name);
                            selectedWorking = id;
                        }
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Shows a plain message dialog with a single OK button that dismisses it.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(getString(R.string.ok), null);
        alert.setCancelable(false);
        alert.setMessage(msg);
        alert.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    /**
     * Writes the saved labels straight into the fields; an empty search text leaves the search
     * field untouched.
     */
    void preLoadedData(){
        if (!selectedSearch.equals("")) {
            filterSearchEditText.setText(selectedSearch);
            selectedSearch = selectedSearch;
        }
        filterRegionEditText.setText(selectedRegionText);
        filterWorkingEditText.setText(selectedWorkingText);
        selectedRegion = selectedRegion;
        selectedWorking = selectedWorking;
    }

    /**
     * Both times are in milliseconds from Date.getTime, and only a difference strictly greater
     * than the constant counts as stale; an exactly equal difference is still fresh.
     */
    boolean isTimeToRefresh(Date lastTime) {
        // check last time the service was queried
        Date currentDate = new Date();
        long difference = currentDate.getTime() - lastTime.getTime();
        // checking if time has passed and it is neccesary to refresh the data
        if (difference > Constants.DEFAULT_SECONDS_TO_GET_STATUS_CAE) {
            return true;
        }
        return false;
    }

    /**
     * Removes only the top back-stack entry.
     */
    public void popToPreviousFragment() {
        getFragmentManager().popBackStack();
    }
}
