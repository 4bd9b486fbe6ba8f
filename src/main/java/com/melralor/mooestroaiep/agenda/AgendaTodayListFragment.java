/*
 * Shows today's agenda entries from AgendaModel and shares its spinner, empty view, action bar,
 * adapter and visibility flag as static fields so that AgendaTask can update them. onCreateView
 * reads the key from the arguments, styles the action bar, fills the adapter from cached data,
 * marks itself visible and starts a non-forced AgendaTask. A pull-to-refresh starts a forced task
 * instead. onResume and onPause switch isVisible, and onDestroyView clears the shared fields only
 * while they still belong to this instance's view.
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

public class AgendaTodayListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "AGENDA TODAY LIST";

    /**
     * These statics hold the widgets of the most recently created view; AgendaTask reads them
     * directly instead of going through a fragment instance.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;

    /**
     * AgendaTask checks this flag to pick which fragment to update; it is true between
     * onCreateView or onResume and onPause or onDestroyView.
     */
    public static boolean isVisible;
    public static ActionBar mActionBar;

    public static AgendaAdapter mAdapter;
    /**
     * Static, so when no arguments bundle is given, the key from an earlier instance is kept.
     */
    private static String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frgLayout = inflater.inflate(R.layout.agenda_list_view_normal_p_style1, container, false);
        frgLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        Bundle bundle = getArguments();
        if (bundle != null)
            key = bundle.getString("com.melralor.mooestroaiep.key");

        // Obtenemos el ActionBar y configuramos el título y el fondo
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        SpannableString s = new SpannableString(getString(R.string.agenda_title));
        s.setSpan(new TypefaceSpan(getActivity()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mActionBar.setTitle(s);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_calendar));

        // Configuramos el control de SwipeDown para realizar el refresh.
        mSwipeRefreshLayout = (SwipeRefreshLayout) frgLayout.findViewById(R.id.agenda_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // 24 dp is converted to pixels for the spinner's end offset; for example, at a density of
        // 2.0 it becomes 48 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, padding);

        // Configuramos la lista de items
        mEmptyList = (TextView) frgLayout.findViewById(R.id.agenda_list_empty_view);
        // The cached list is shown at once, before any network reply, and decides whether the
        // empty view is visible.
        List<AgendaVO> list = AgendaModel.getInstance().getAgendaList(key, AgendaConstants.TYPE_LIST.TODAY);

        mAdapter = new AgendaAdapter(getActivity(), list);
        setVisibilityEmptyList(mEmptyList, list.size());
        ListView agendaList = (ListView) frgLayout.findViewById(R.id.agenda_list);
        agendaList.setAdapter(mAdapter);
        agendaList.setOnItemClickListener(null);

        // Must be set before executeTask, because AgendaTask's showSwipeRefresh does nothing while
        // no fragment is visible.
        isVisible = true;
        // Not forced, so the task calls the mashup only when the last update for this key has
        // expired or a refresh is already flagged.
        executeTask(false);

        return frgLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private void executeTask(boolean force) {
        HashMap<String, Object> params = new HashMap<>();
        // Values come from the private preferences named after the package; missing entries fall
        // back to "public", and sessionId falls back to "sessionId".
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);

        params.put("userId", preferences.getString("userId", "public"));
        params.put("userNC", preferences.getString("userNC", "public"));
        params.put("roleId", preferences.getString("profile", "public"));
        params.put("userData", preferences.getString("userData", "public"));
        params.put("sessionId", preferences.getString("sessionId", "sessionId"));
        params.put("lang", "es");

        // The force flag and key must be set before executeTask, which reads both of them
        // immediately.
        AgendaTask task = new AgendaTask(getActivity());
        task.setForceRefresh(force);
        task.setKey(key);
        task.executeTask(Action.GET_AGENDA_TODAY, "academicCalenderListclientV7", params);
    }

    /**
     * Callback method to be invoked when the agenda list has been refreshed
     */
    @Override
    public void onRefresh() {
        // A forced refresh skips the expiry check and lets the task show errors.
        executeTask(true);
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has been clicked
     *
     * @param parent   The AdapterView where the click happened
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        AgendaVO agenda = mAdapter.getItem(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("agenda", agenda);

        AgendaDetailFragment agendaDetail = new AgendaDetailFragment();
        agendaDetail.setArguments(bundle);

        // executePendingTransactions applies the replacement right away instead of waiting for the
        // next frame, and the back stack entry lets Back return to the list.
        transaction.replace(R.id.main_container, agendaDetail);
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the action bar's last-update text and the empty view from the model, since
        // task callbacks skip this fragment while isVisible is false.
        updateLastUpdate(AgendaModel.getInstance().getLastUpdate(getKey()), mActionBar);

        List<AgendaVO> list = AgendaModel.getInstance().getAgendaList(key, AgendaConstants.TYPE_LIST.TODAY);
        setVisibilityEmptyList(mEmptyList, list.size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, AgendaTask callbacks leave this fragment's widgets untouched until
        // onResume sets the flag again.
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Compares by reference, so when a newer view has already replaced the statics, this older
        // instance leaves them alone.
        if (getView() != null && mSwipeRefreshLayout == getView().findViewById(R.id.agenda_container)) {
            isVisible = false;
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
