/*
 * Shows the cancelled agenda entries inside a pull-to-refresh container and asks ScheduleTask to
 * load them again. The refresh layout, adapter, empty-list label, action bar and visibility flag
 * are public statics, reachable without an instance, and the key is static too, shared by every
 * instance. On view creation it reads the key from the arguments and fills the list from the first
 * ScheduleVO the model holds under that key. It then starts an unforced load, while a swipe starts
 * a forced one. onResume reads the model again to update the empty view, and onDestroyView clears
 * the statics only while they still belong to this view.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleMiAgendaVO;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.TypefaceSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MiAgendaCancelListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static MiCancelAgendaAdapter mAdapter;
    public static TextView mEmptyList;
    private List<ScheduleMiAgendaVO> mItems = new ArrayList<>();
    /**
     * Static, so a key read by one instance stays in place for later instances whose arguments
     * carry none.
     */
    private static String key;
    private static final String SCREEN_NAME = "CANCEL_LIST";
    public static ActionBar mActionBar;
    /**
     * True from view creation or resume until the next pause.
     */
    public static boolean isVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.schedule_mi_agenda_list_fragment, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Precondition: when a bundle is present, it holds a HashMap under this name, because
            // content is used without a null check.
            final HashMap<String, Object> content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.mooestroaiep.content");
            if (content.containsKey("com.melralor.mooestroaiep.key")) {
                // toString turns whatever object is stored into the string key used for both the
                // model lookup and the task.
                key = content.get("com.melralor.mooestroaiep.key").toString();
            }
        }

        // The host activity must be an ActivityMelralor, or the cast fails.
        mActionBar = ((ActivityMelralor) getActivity()).getSupportActionBar();
        SpannableString s = new SpannableString(getString(R.string.agenda_title));
        s.setSpan(new TypefaceSpan(getActivity()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mActionBar.setTitle(s);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // This resource title is set after the spanned one, so it is the title that stays on the
        // bar.
        mActionBar.setTitle(R.string.schedule_with_professor_dash_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_schedule_with_professor));

        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.current_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);
        // Places the refresh spinner's end position 24 dp down, converted to pixels for this
        // screen. For example, at a density of 3 that is 72 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        mEmptyList = (TextView)rootView.findViewById(R.id.current_list_empty_view);
        // Only the first ScheduleVO for the key is read. If the model has none, mItems stays the
        // empty list created at construction, so the adapter and empty view still get a valid
        // list.
        List<ScheduleVO> list = ScheduleModel.getInstance().getScheduleWithProfessorList(key);
        if(list.size() > 0) {
            mItems = list.get(0).getMiAgendaCancelList();
        }
        mAdapter = new MiCancelAgendaAdapter(getActivity(), mItems, Action.MI_AGENDA_CANCEL);
        // Hands the item count to the shared helper that sets the empty-list text's visibility.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());
        ((ListView)rootView.findViewById(R.id.current_list)).setAdapter(mAdapter);
        isVisible = true;

        //Execute schedule web service.
        executeTask(false);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is assigned before super.onCreate, so the base class already holds it while
        // its own onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private void executeTask(boolean isForceRefresh) {
        final HashMap<String, Object> params = new HashMap<>();
        // Session id and rut come from the app's private preferences file named after the package.
        // Missing values are sent as empty strings.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("sessionId", prefs.getString("sessionId", ""));
        params.put("rutStudent", prefs.getString("rut", ""));
        //Execute Schedule task.
        ScheduleTask task = new ScheduleTask(getActivity());
        task.setForceRefresh(isForceRefresh);
        task.setKey(key);
        // MI_AGENDA_CANCEL tells the task which list it is loading. The current-list fragment
        // calls the same service name with its own action.
        task.executeTask(Action.MI_AGENDA_CANCEL, "agendaGetAgendaListClient", params);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh gesture forces the task to reload instead of leaving its refresh flag
        // off.
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the model again on each resume, so the empty-list visibility reflects whatever
        // data is stored for the key by then.
        List<ScheduleVO> list = ScheduleModel.getInstance().getScheduleWithProfessorList(key);
        if(list.size() > 0) {
            mItems = list.get(0).getMiAgendaCancelList();
        }
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // The statics are cleared only while they still point at this view's container. If a newer
        // instance has already replaced them, its references are left intact.
        if (getView() != null && mSwipeRefreshLayout == getView().findViewById(R.id.current_container)) {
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
