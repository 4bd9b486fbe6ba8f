/*
 * Shows the filter choices as a list of checkboxes and saves the ones the user picks. On creation
 * it reads key and keyFilter from the arguments, fills the adapter from FilterModel's cached list,
 * and starts a FilterTask that may fetch a newer list. The task holds no reference to this
 * fragment. It reaches the adapter, the empty label and the spinner through the public static
 * fields, and touches them only while isVisible is true and key matches its own. The find button
 * saves the checked ids as one comma-separated string, sets result 200 and closes the activity.
 */
package com.melralor.mooestroaiep.filter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.filter.model.Filter;
import com.melralor.mooestroaiep.filter.model.FilterModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterListFragment extends FragmentMelralor implements
        SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "FILTER LIST";

    private List<Filter> mItems;
    /**
     * Static, so its value outlives the fragment; it is cleared when the find button finds nothing
     * selected and trimmed of a trailing comma otherwise.
     */
    public static String filterListId = "";
    /**
     * These static fields point at the views of the most recently created fragment, and they are
     * what FilterTask updates.
     */
    public static FilterAdapter mAdapter;
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;

    /**
     * Set on create and on resume and cleared on pause, so the task leaves the views alone while
     * the screen is not showing.
     */
    public static boolean isVisible = false;

    /**
     * Static so that FilterTask can compare it with its own key; if no arguments arrive, it keeps
     * the value from the previous screen.
     */
    public static String key;
    private String keyFilter;
    private Button find_bt;
    private SharedPreferences user;
    SharedPreferences.Editor edit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.benefits_category_list_view_normal_p_style1, container, false);
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
        layout.setBackgroundColor(getResources().getColor(android.R.color.white));
        layout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Returning false leaves every key event unconsumed, so back and other keys keep
                // their normal handling.
                return false;
            }
        });
        screenName = SCREEN_NAME;

        String actionBarTittle = getString(R.string.benefits_title);

        mActionBar = ((AppCompatActivity) super.getActivity()).getSupportActionBar();
        mActionBar.setTitle(actionBarTittle);
        mActionBar.setSubtitle(null);

        mActionBar.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.action_image_benefits));


        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both "com.melralor.mooestroaiep.key" and "KEY_FILTER" must be present whenever the
            // content map is, because toString is called on them directly.
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.get("com.melralor.mooestroaiep.content");
            if (content != null) {
                key = content.get("com.melralor.mooestroaiep.key").toString();
                keyFilter = content.get("KEY_FILTER").toString();
            }
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.benefits_result_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Converts 24 dp to pixels for the current screen; at density 2.0 that gives 48, so the
        // spinner comes to rest 48 px below the top.
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());

        mSwipeRefreshLayout.setProgressViewOffset(false, 0, top);

        mEmptyList = (TextView) layout.findViewById(R.id.benefits_result_list_empty);

        int[] categoryColor = new int[]{Color.parseColor("#cccccc")};


        // The cached list is shown at once, and the task started below may replace the adapter's
        // contents when a response arrives.
        mItems = FilterModel.getInstance().getFilterList(key, keyFilter);
        mAdapter = new FilterAdapter(getActivity(), mItems, categoryColor, getItemSelected());

        setVisibilityEmptyList(mItems.size());

        ListView listView = (ListView) layout.findViewById(R.id.benefits_result_list);
        listView.setAdapter(mAdapter);

        isVisible = true;

        // Passing false lets FilterTask decide from the age of the cached list whether to call the
        // server.
        executeTask(false);

        setHasOptionsMenu(true);

        find_bt = (Button) layout.findViewById(R.id.find_bt);
        find_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<Integer, String> keyFilterAuxSelected = mAdapter.itemSelected;
                String keyFilterAux = "";
                // Clears each item's flag and sets it again only if its id is among the checked
                // values. With A (id 3), B (id 5) and C (id 7) and checked map {0:"3", 2:"7"}, A
                // and C end up selected and keyFilterAux becomes "3,7,".
                for (Filter filter1 : mItems) {
                    filter1.setSelected(false);
                    for (Map.Entry<Integer, String> entry : keyFilterAuxSelected.entrySet()) {
                        String value = entry.getValue();
                        if (filter1.getId().equals(value)) {
                            filter1.setSelected(true);
                            keyFilterAux += value + ",";
                            // Each matched filter's name is stored and written to the file
                            // immediately, once for every match.
                            FilterModel.getInstance().setFilerName(filter1.getName(), value);
                            FilterModel.getInstance().persistData();
                        }
                    }
                }

                // When nothing is checked, the screen stays open and only an alert is shown.
                if (keyFilterAux.equals("")) {
                    filterListId = "";
                    showAlert(getString(R.string.filter_title_));
                } else {
                    if (keyFilterAux.endsWith(",")) {
                        // Drops the trailing separator, so "3,7," becomes "3,7" before it is saved
                        // under keyFilter.
                        keyFilterAux = keyFilterAux.substring(0, (keyFilterAux.length() - 1));
                    }
                    if (filterListId.endsWith(",")) {
                        filterListId = filterListId.substring(0, (filterListId.length() - 1));
                    }

                    FilterModel.getInstance().setFiler(keyFilter, keyFilterAux);
                    FilterModel.getInstance().persistData();
                    // This is the same package-named preferences file that executeTask reads the
                    // user values from; commit writes synchronously before the activity finishes.
                    user = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                    edit = user.edit();
                    edit.putBoolean("isFirstTime", false);
                    edit.commit();
                    // Result code 200 tells the calling activity that a selection was saved.
                    getActivity().setResult(200);
                    getActivity().finish();
                }
            }
        });

        return layout;
    }

    /**
     * Seeds the adapter's checked map from items already flagged as selected, keyed by position;
     * items [A selected, B, C selected] give {0: idA, 2: idC}.
     */
    private HashMap<Integer, String> getItemSelected() {
        HashMap<Integer, String> keyFilterAux = new HashMap<Integer, String>();
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).isSelected())
                keyFilterAux.put(i, mItems.get(i).getId());
        }

        return keyFilterAux;
    }

    private void executeTask(boolean isRefresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), android.content.Context.MODE_PRIVATE);
        // Missing user values default to "public", roleId comes from the stored "profile" value,
        // and the language is always "es".
        params.put("userId", sp.getString("userId", "public"));
        params.put("userNC", sp.getString("userNC", "public"));
        String userProfile = sp.getString("profile", "public");
        params.put("roleId", userProfile);
        params.put("lang", "es");

        FilterTask task = new FilterTask(getActivity(), FilterConstants.FILTER_LIST);

        task.setForceRefresh(isRefresh);
        task.setKey(key);

        // No action is passed, so the results come back only through FilterTask's callbacks.
        task.executeTask(null, FilterConstants.BENEFIT_LIST, params);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh forces a server call regardless of how old the cached list is.
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null && mEmptyList == view.findViewById(R.id.benefits_result_list_empty)) {
            mAdapter = null;
            mActionBar = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Static so it can be called without a fragment instance, but mEmptyList must already have
     * been set by onCreateView. The label is shown for an empty list and hidden for any positive
     * size.
     */
    public static void setVisibilityEmptyList(int size) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }


    private void showAlert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(message);
        // The single button only closes the dialog, leaving the user on the list to pick a filter.
        alert.setPositiveButton(getString(R.string.btn_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


        alert.show();
    }

}
