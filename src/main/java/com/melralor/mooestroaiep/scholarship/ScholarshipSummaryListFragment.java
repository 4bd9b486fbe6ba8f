/*
 * Shows the scholarship summary list with pull-to-refresh. When the view is created, it reads the
 * key from the arguments. It fills the adapter and the "updated" text from the
 * ScholarshipSummaryModel singleton for that key, then starts a ScholarshipTask that fetches the
 * summary. A swipe reruns the task with forceRefresh set to true. The adapter, empty-list label,
 * refresh layout, action bar, key and an isVisible flag are public statics. isVisible is true from
 * view creation or resume until pause.
 */
package com.melralor.mooestroaiep.scholarship;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.scholarship.model.ScholarshipSummaryModel;
import com.melralor.mooestroaiep.scholarship.model.ScholarshipSummaryVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

public class ScholarshipSummaryListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "SCHOLARSHIP SUMMARY";

    /**
     * Set on view creation and resume, cleared on pause.
     */
    public static boolean isVisible = false;
    public static String key;
    public static TextView mEmptyList;
    public static ScholarshipSummaryAdapter mAdapter;

    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ActionBar mActionBar;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scholarship_summary_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(this.getResources().getColor(R.color.white));

        Bundle bundle = getArguments();
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
            // Being static, key keeps its previous value when no arguments are present.
            key = (String) content.get("com.melralor.mooestroaiep.key");
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.scholarship_summary_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_cae));

        mUpdatedAt = (TextView) view.findViewById(R.id.scholarship_summary_updatedValue);


        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.scholarship_summary_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Moves the spinner's end position to 24dp converted to pixels, for example 48 px at a
        // density of 2.0, starting at 0 without scaling.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.scholarship_summary_empty_list_textview);

        // The adapter is first filled from the model's data for this key, before the task returns.
        List<ScholarshipSummaryVO> list = ScholarshipSummaryModel.getInstance().getScholarshipList(key);
        mUpdatedAt.setText(ScholarshipSummaryModel.getInstance().getScholarshipInfo(key));
        mAdapter = new ScholarshipSummaryAdapter(getActivity(), list);
        ListView mList = (ListView) view.findViewById(R.id.scholarship_summary_list_listview);
        mList.setAdapter(mAdapter);
        this.setHasOptionsMenu(true);
        isVisible = true;
        // The first load does not force a refresh; only onRefresh passes true.
        executeTask(false);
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
     * A null result leaves the previous "updated" text in place.
     */
    public void setData(String result) {
        if (result != null)
            mUpdatedAt.setText(result);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        SharedPreferences shPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);
        params.put("userId", shPrefs.getString("userId", null));
        params.put("userNC", shPrefs.getString("userNC", null));
        MelralorStrtoJSONObj.getInstance();
        // The stored userData string goes through getBBuserData before being sent.
        params.put("userData", MelralorStrtoJSONObj.getBBuserData(shPrefs.getString("userData", null)));
        params.put("roleId", shPrefs.getString("profile", null));
        // The language is always sent as "es".
        params.put("lang", "es");
        return params;
    }

    private void executeTask(boolean forceRefresh) {
        ScholarshipTask task = new ScholarshipTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.setScholarshipSummaryListFragment(this);
        task.executeTask(Action.GET_SCHOLARSHIP_SUMMARY, ScholarshipConstants.SCHOLARSHIP_GET_SUMMARY_CLIENT, getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, the empty-list label's visibility is recomputed from the current list
        // size for the key.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, ScholarshipSummaryModel.getInstance().getScholarshipList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // The statics are dropped after the view is destroyed; mUpdatedAt is an instance field and
        // is not cleared here.
        super.onDestroyView();
        mEmptyList = null;
        mAdapter = null;
        mSwipeRefreshLayout = null;
        mActionBar = null;
    }

    private TextView mUpdatedAt;
}
