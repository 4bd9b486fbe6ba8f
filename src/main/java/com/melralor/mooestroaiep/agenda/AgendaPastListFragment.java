/*
 * Lists past agenda events for the key given in the arguments, then asks the server for fresh
 * data. onCreateView fills the list from whatever AgendaModel already holds for that key's PAST
 * list, and then starts an AgendaTask that does not force a refresh. A swipe repeats the request
 * with forceRefresh set. The adapter, empty view, refresh layout, action bar, key and visibility
 * flag are static, so they are reachable without an instance, and each newly created view
 * overwrites them. onResume shows the model's last-update time and recomputes the empty view from
 * the model's current list.
 */
package com.melralor.mooestroaiep.agenda;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.melralor.mooestroaiep.agenda.model.AgendaModel;
import com.melralor.mooestroaiep.agenda.model.AgendaVO;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.TypefaceSpan;

import java.util.HashMap;
import java.util.List;

public class AgendaPastListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "AGENDA PAST LIST";
    public static AgendaAdapter mAdapter;
    public static TextView mEmptyList;
    /**
     * True from view creation or resume until onPause, so it tells whether this list is currently
     * in the foreground.
     */
    public static boolean isVisible;
    /**
     * Static and only overwritten when arguments exist, so a fragment created without arguments
     * keeps the key of the previous instance, or null if there was none.
     */
    private static String key;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.agenda_list_view_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(android.R.color.white));

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The stored key selects which model list and which last-update time are read, and it
            // is also handed to the AgendaTask.
            key = arguments.getString("com.melralor.mooestroaiep.key");
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        SpannableString s = new SpannableString(getString(R.string.agenda_title));
        s.setSpan(new TypefaceSpan(getActivity()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mActionBar.setTitle(s);
        // Tab navigation is switched on here, and the detail screen switches it back to standard
        // mode.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_calendar));

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.agenda_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright
                , android.R.color.holo_green_light
                , android.R.color.holo_orange_light
                , android.R.color.holo_purple);

        // The spinner starts at the top edge and ends 24dp lower; on a screen with density 3.0
        // that is 72 pixels.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) v.findViewById(R.id.agenda_list_empty_view);
        List<AgendaVO> objects = AgendaModel.getInstance().getAgendaList(key, AgendaConstants.TYPE_LIST.PAST);
        mAdapter = new AgendaAdapter(getActivity(), objects);
        // Decides from the cached list size alone; with zero items the empty-list view is the one
        // shown.
        setVisibilityEmptyList(mEmptyList, objects.size());

        ListView list = (ListView) v.findViewById(R.id.agenda_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(null);
        isVisible = true;

        // The first load does not force a refresh, so the task may reuse what it already has; only
        // onRefresh passes true.
        executeTask(false);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private void executeTask(boolean forceRefresh) {
        HashMap<String, Object> params = new HashMap<>();

        SharedPreferences si = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // userId, userNC and profile default to null, so the request can carry null values when
        // nothing is stored. userData and sessionId have literal fallbacks instead.
        String userId = si.getString("userId", null);
        String userNC = si.getString("userNC", null);
        String profile = si.getString("profile", null);
        String userData = si.getString("userData", "public");
        String sessionId = si.getString("sessionId", "sessionId");
        String lang = "es";

        params.put("userId", userId);
        params.put("userNC", userNC);
        // The stored "profile" preference is sent under the key "roleId".
        params.put("roleId", profile);
        params.put("userData", userData);
        params.put("sessionId", sessionId);
        params.put("lang", lang);

        AgendaTask mAgendaTask = new AgendaTask(getActivity());
        mAgendaTask.setForceRefresh(forceRefresh);
        mAgendaTask.setKey(key);
        // GET_AGENDA_PAST tells the task which list to fill; the service name and params are the
        // same as for the future list.
        mAgendaTask.executeTask(Action.GET_AGENDA_PAST, "academicCalenderListclientV7", params);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Opens the tapped event by serializing it under "agenda", the argument name
     * AgendaDetailFragment reads.
     */
    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        AgendaVO obj = mAdapter.getItem(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("agenda", obj);
        AgendaDetailFragment agendaDetailFragment = new AgendaDetailFragment();
        agendaDetailFragment.setArguments(bundle);
        transaction.replace(R.id.main_container, agendaDetailFragment);
        // Added to the back stack so Back returns to this list, and executePendingTransactions
        // then runs the change at once.
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume because the model may have changed while this fragment was
        // paused.
        updateLastUpdate(AgendaModel.getInstance().getLastUpdate(getKey()), mActionBar);
        setVisibilityEmptyList(mEmptyList, AgendaModel.getInstance().getAgendaList(key, AgendaConstants.TYPE_LIST.PAST).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        if (getView() != null && mSwipeRefreshLayout == getView().findViewById(R.id.agenda_container)) {
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mActionBar = null;
            mAdapter = null;
        }
        super.onDestroyView();
    }

    public String getKey() {
        return key;
    }
}
