/*
 * Lists the notification categories stored in NotificationCoreModel and opens a
 * NotificationListFragment for the tapped row. While its view exists, it reflects the sync state
 * for the user's profile: a "syncing" subtitle while a sync runs, and an underlined error bar that
 * starts a new sync when tapped. A NotificationReceiver built with this fragment listens for
 * BROADCAST_SYNC_FINISH and BROADCAST_SYNC_FAIL from onCreateView until onDetach. The swipe layout
 * is published in a static field, which onDestroyView clears only if it still belongs to this
 * view.
 */
package com.melralor.mooestroaiep.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationCatListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

    /**
     * Passed to the base class as screenName in onCreate.
     */
    private static final String SCREEN_NAME = "NOTIFICATION CATEGORIES";
    private List<NotificationVO> mItems;
    /**
     * Static so it can be reached without a fragment instance. It is set in onCreateView and
     * cleared in onDestroyView, so readers must check for null.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static boolean isVisible;
    private SharedPreferences user;
    private String profile;
    private BroadcastReceiver receiver;
    ActionBar mActionBar;
    LinearLayout notifSyncError;
    TextView errorSync;

    /**
     * Tapping the error bar shows the syncing subtitle at once, then asks NotificationCore to
     * sync. The bar stays visible until hideSyncError or enableNotificationError hides it.
     */
    View.OnClickListener syncNotifications = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSyncInformation();
            NotificationCore.syncNotifications();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notification_category_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.notif_cat_title_text_view);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_notifications));
        // Reads preferences named after the package. profile falls back to "" when none is saved,
        // and every sync-state lookup in this class is keyed by it.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        profile = user.getString("profile", "");

        notifSyncError = (LinearLayout) rootView.findViewById(R.id.notif_sync_error);
        notifSyncError.setOnClickListener(syncNotifications);
        errorSync = (TextView) rootView.findViewById(R.id.notif_sync_error_txt);
        // No refresh listener is attached and swiping is disabled, so the layout serves only as a
        // progress indicator. It is switched on here when the model reports a sync running for
        // this profile.
        mSwipeRefreshLayout = createSwipeRefresh(rootView,
                R.id.notif_container, null);
        mSwipeRefreshLayout.setEnabled(false);
        if(NotificationCoreModel.getInstance().isRefresh(profile)) mSwipeRefreshLayout.setRefreshing(true);
        // Rebuilt from the model on each view creation; the adapter reads this same list object.
        mItems = getListNotificationCategories();
        NotificationCatAdapter adapter = new NotificationCatAdapter(getActivity(), mItems);
        ListView listView = (ListView) rootView.findViewById(R.id.notif_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The placeholder is only ever hidden here; with no categories it keeps the visibility set
        // by the layout.
        if (mItems.size() > 0) {
            rootView.findViewById(R.id.notif_category_empty_list).setVisibility(View.GONE);
        }
        IntentFilter actionReceiver = new IntentFilter();
        actionReceiver.addAction("BROADCAST_SYNC_FINISH");
        actionReceiver.addAction("BROADCAST_SYNC_FAIL");
        // On a recreated view, the receiver from the previous onCreateView is unregistered first,
        // so at most one receiver per fragment is registered.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new NotificationReceiver(this);
        getActivity().registerReceiver(receiver,actionReceiver);
        // Both calls must come after mActionBar, errorSync and notifSyncError are assigned above,
        // because they write to those views.
        enableSyncInformation();
        enableNotificationError();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a NotificationVO for each JSON category with only the category fields filled: the
     * eight leading strings are "" and the flag is false. Each field starts as "", so fields after
     * a failing read stay "". typeForAdapter must name a NotificationVO.TYPE constant for valueOf.
     */
    private List<NotificationVO> getListNotificationCategories() {
        List<NotificationVO> items = new ArrayList<>();
        JSONArray categories = NotificationCoreModel.getInstance().getCategoryList();
        if (categories != null) {
            for (int i = 0; i < categories.length(); i++) {
                String name = "";
                String unread = "";
                String icon = "";
                String id = "";
                String notificationsString = "";
                String type = "";
                try {
                    name = categories.getJSONObject(i).getString("name");
                    id= categories.getJSONObject(i).getString("categoryId");
                    unread = categories.getJSONObject(i).getString("unread");
                    // The notifications array is kept as its JSON text; without the key the text
                    // stays "".
                    if(categories.getJSONObject(i).has("notifications"))notificationsString = categories.getJSONObject(i).getJSONArray("notifications").toString();
                    icon= categories.getJSONObject(i).getString("icon");
                    type = categories.getJSONObject(i).getString("typeForAdapter");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(new NotificationVO("", "", "", "", "", "", "", "", false, unread, name, id, notificationsString, icon, NotificationVO.TYPE.valueOf(type)));
            }
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The position indexes mItems directly. This matches the adapter because both use the same
        // list, with header rows counted.
        NotificationVO temp = mItems.get(position);
        Bundle bundle = new Bundle();
        // The whole item, including its notifications JSON text, goes to the list fragment as a
        // Serializable under "notification".
        bundle.putSerializable("notification",temp);
        NotificationListFragment notificationListFragment = new NotificationListFragment();
        notificationListFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, notificationListFragment);
        // Added to the back stack so Back returns to the category list.
        fragmentTransaction.addToBackStack("NOTIFICATIONS");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    public void enableSyncInformation(){
        if(NotificationCoreModel.getInstance().isRefresh(profile)) showSyncInformation();
        else hideSyncInformation();
    }

    public  void enableNotificationError(){
        if(NotificationCoreModel.getInstance().hasSyncError(profile)) showSyncError();
        else hideSyncError();
    }

    public void showSyncInformation(){
        mActionBar.setSubtitle(getString(R.string.notif_syncing));
    }

    public void hideSyncInformation(){
        mActionBar.setSubtitle(null);
    }

    public void showSyncError(){
        SpannableString content = new SpannableString(getString(R.string.notif_sync_error));
        // Underlines the whole message, spanning from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        errorSync.setText(content);
        notifSyncError.setVisibility(View.VISIBLE);
    }

    public void hideSyncError(){
        notifSyncError.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Clears the static field only if it still points at this view's layout, so a layout
        // published by a newer instance is left untouched.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.notif_container)) {
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Balances the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Finds the SwipeRefreshLayout by id, attaches the given listener (null here), sets four
     * progress colors and places the spinner's end offset at 24dp converted to pixels; for
     * example, at density 2.0 that is 48px, with the cast truncating any fraction.
     */
    public static SwipeRefreshLayout createSwipeRefresh(View rootView, int idSwipeRefresh,
                                                        SwipeRefreshLayout.OnRefreshListener listener) {
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(idSwipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);

        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, rootView
                        .getResources().getDisplayMetrics()));

        return mSwipeRefreshLayout;
    }


}
