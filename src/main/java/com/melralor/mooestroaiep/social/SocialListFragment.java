/*
 * Shows the social networks list for a key taken from the fragment arguments, with
 * pull-to-refresh. It opens the chosen network either in its installed app or in an in-app web
 * view. The list is read from the SocialModel singleton when the view is created and on resume. A
 * SocialTask is started right away and again on each pull, with a forced refresh only for pulls.
 * Viewing the list and picking an item each send an analytics event, prefixed with the nudge's tag
 * when the activity received one.
 */
package com.melralor.mooestroaiep.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.social.model.SocialModel;
import com.melralor.mooestroaiep.social.model.SocialVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorWebView;

import java.util.HashMap;
import java.util.List;

public class SocialListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
                                                                  SwipeRefreshLayout.OnRefreshListener{
    private static final String SCREEN_NAME = "SOCIAL LIST";

    /**
     * Static view state that can be reached without a reference to this fragment; each field is
     * replaced when the view is recreated.
     */
    public static SocialAdapter mAdapter;
    public static TextView mEmptyList;
    public static String key;
    /**
     * True while the view exists: set in onCreateView and onResume, cleared in onDestroyView.
     */
    public static boolean isVisible;
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static NotificationVO nudge;

    private SocialVO socialVO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.social_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle arguments = getArguments();
        if (arguments != null) {
            key = arguments.getString("com.melralor.mooestroaiep.key");
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle(R.string.social_list_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_social));

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.social_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Sets the spinner's end offset to 24dp converted to pixels for the screen density, e.g.
        // 48px at density 2.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.social_list_empty);
        // Shows whatever the model already holds for this key, and sets the empty message from its
        // size, before the network call finishes.
        List<SocialVO> socialList = SocialModel.getInstance().getSocialList(key);
        mAdapter = new SocialAdapter(getActivity(), socialList);

        setVisibilityEmptyList(mEmptyList, socialList.size());

        // Set adapter
        ListView list = (ListView) view.findViewById(R.id.social_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        isVisible = true;

        // A normal load; only onRefresh forces a refresh.
        executeTask(false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        SocialActivity activity = (SocialActivity) getActivity();
        // Read here, after the activity's onCreate has set it, so the tag matches the current
        // launch.
        nudge = SocialActivity.nudge;

        GaEvent event;
        String gTag = "";
        if (nudge != null) {
            gTag = nudge.getgTag() + "||";
        }
        // E.g. a nudge with tag "abc" gives "abc||Social list viewed"; without a nudge it is just
        // "Social list viewed".
        String nudgeDetails = gTag + "Social list viewed";

        event = new GaEvent("Social Interaction", "Social list page",
                nudgeDetails, null, "Application");

        MelralorApp.sendEvent(event);

        super.onStart();
    }

    private void executeTask(boolean isForceRefresh) {
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        HashMap<String, Object> params = new HashMap<>();
        // Each missing preference value defaults to "public".
        params.put("userId", preferences.getString("userId","public"));
        params.put("userNC", preferences.getString("userNC","public"));
        params.put("roleId", preferences.getString("profile","public"));

        SocialTask task = new SocialTask(getActivity());
        task.setForceRefresh(isForceRefresh);
        // Passed so the task receives the same key this fragment used to read the model.
        task.setKey(key);
        task.executeTask(Action.GET_SOCIAL_LIST, SocialConstants.SOCIAL_SIMPLE_MINI_DASH_CLIENT, params);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    public String getKey() {
        return key;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept in a field because the fallback path in getIntentForApp reads its network name.
        socialVO = mAdapter.getItem(position);

        GaEvent event;
        String gTag = "";
        if (nudge != null) {
            gTag = nudge.getgTag() + "||";
        }

        // E.g. tag "abc" and network "video" give "abc||Social||video".
        String nudgeDetails = gTag + "Social||" + socialVO.getNetwork();
        event = new GaEvent("Social Interaction", "Social selected",
                nudgeDetails, null, "Application");
        MelralorApp.sendEvent(event);
        getIntentForApp(socialVO.getAppUrl(), socialVO.getPackageNameApp(), socialVO.getUrl(), socialVO.getName());
    }

    /**
     * getPackageInfo throws when the package is not installed, which sends control to the catch
     * block. That block opens the fallback URL in MelralorWebView with the network name as title.
     * Any other exception, including a failure to start the app's intent, also leads to the web
     * view.
     */
    private void getIntentForApp(String appUrl, String packageNameApp, String urlFallback, String titleNetwork) {
        try {
            getActivity().getPackageManager().getPackageInfo(packageNameApp, 0);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
        } catch (Exception e) {
            // The viewed event is sent only when a nudge is present.
            if (nudge != null) {
                GaEvent event = new GaEvent("Social Interaction", "Social viewed",
                        (nudge != null ? nudge.getgTag() + "||" : "") + "Social||" + socialVO.getNetwork(), null, "Application");
                MelralorApp.sendEvent(event);
            }

            Intent intent = new Intent(getActivity(), MelralorWebView.class);
            intent.putExtra("melralor.KEY_URL", urlFallback);
            intent.putExtra("melralor.KEY_TITLE", titleNetwork);
            intent.putExtra("melralor.KEY_MORE", true);
            intent.putExtra("melralor.KEY_HEADER_IMG", R.drawable.action_image_social);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the model so the empty message matches the current list for the key when the
        // screen comes back into view.
        List<SocialVO> socialList = SocialModel.getInstance().getSocialList(key);
        setVisibilityEmptyList(mEmptyList, socialList.size());
        isVisible = true;
    }

    @Override
    public void onDestroyView() {
        isVisible = false;
        super.onDestroyView();
    }
}
