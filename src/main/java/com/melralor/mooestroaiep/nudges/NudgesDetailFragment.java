/*
 * Shows one nudge passed in the arguments under "NUDGE": its title and date as text, its HTML
 * description in a WebView whose link taps go through WebClient, and an optional action button.
 * Each time the view is created it also sends a mark-read request and a "Nudge Viewed" analytics
 * event for that nudge. The button either hands the nudge's androidUrl to NudgeActions or opens
 * its url in the in-app web view, depending on isLink. The static action bar reference is set when
 * the view is created and cleared when it is destroyed.
 */
package com.melralor.mooestroaiep.nudges;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.notification.NotificationTask;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorWebView;

import java.util.HashMap;

public class NudgesDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "NUDGE DETAIL";
    /**
     * Static, so every instance shares this one slot; each onCreateView overwrites it, and
     * onDestroyView clears it only while it is still the activity's current bar.
     */
    public static ActionBar mActionBar;
    private NotificationVO item;
    ProgressBar progressBar;
    WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        View view = inflater.inflate(R.layout.nudges_detail_view_normal_p_style1, container,false);


        view.setBackgroundColor(getResources().getColor(R.color.white));
        // Requires the host to be an AppCompatActivity with a support action bar, since the bar is
        // used without a null check.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.notif_detail_title_text_view);
        mActionBar.setSubtitle(null);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_notifications));

        // The list screen stores the nudge as a Serializable under this same key; arguments must
        // be set before the fragment is shown.
        item = (NotificationVO) getArguments().get("NUDGE");


        TextView mNudgeTitle = (TextView) view.findViewById(R.id.nudge_title_textview);
        TextView mNudgeDate = (TextView) view.findViewById(R.id.nudge_date_textview);
        TextView mNudgeButton = view.findViewById(R.id.action_button_textview);
        progressBar = view.findViewById(R.id.message_progress);
        mWebView = (WebView) view.findViewById(R.id.nudge_message_webview);
        // The nudge's gTag becomes the id WebClient puts in its analytics labels, and the
        // notifications image becomes the header of any page it opens.
        mWebView.setWebViewClient(new WebClient(getActivity(), progressBar, item.getgTag(), R.drawable.action_image_notifications));


        mNudgeTitle.setText(item.getTitle());
        mNudgeDate.setText(item.getDate());

        loadData(item.getDescription());
        // A null or empty bLabel hides the button, so no click handler can fire.
        if(item.getbLabel()!=null && !item.getbLabel().isEmpty()) {
            mNudgeButton.setText(item.getbLabel());
        } else {
            mNudgeButton.setVisibility(View.GONE);
        }

        mNudgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1:LINK, 0:NO LINK
                if(item.getIsLink().equals("0") && !item.getAndroidUrl().isEmpty()) {
                    // The label joins gTag and button text with "||", so gTag "promo" and label
                    // "Ver" give "promo||Ver".
                    MelralorApp.sendEvent(new GaEvent("Nudge Interaction", "Button Click", item.getgTag()+"||"+item.getbLabel(), null, "Application"));
                    Uri mUri = Uri.parse(item.getAndroidUrl());
                    // The host must be an ActivityMelralor, because its progress dialog is handed
                    // to NudgeActions together with this fragment.
                    NudgeActions mNudgeActions = new NudgeActions(getActivity(), mUri, ((ActivityMelralor) getActivity()).getProgressDialog(), NudgesDetailFragment.this);
                    mNudgeActions.setNudge(item);
                    mNudgeActions.load();

                    // Open in app
                } else if (item.getIsLink().equals("1") && !item.getUrl().isEmpty()) {
                    MelralorApp.sendEvent(new GaEvent("Nudge Interaction", "Button Click", item.getgTag()+"||"+item.getUrl(), null, "Application"));
                    Intent mWebView = new Intent(getActivity(), MelralorWebView.class);
                    mWebView.putExtra("melralor.KEY_URL", item.getUrl());
                    mWebView.putExtra("melralor.KEY_TITLE", getString(R.string.notif_detail_title_text_view));
                    mWebView.putExtra("melralor.KEY_SCREEN_NAME", "NUDGE WEB");
                    mWebView.putExtra("melralor.KEY_HEADER_IMG", R.drawable.action_image_notifications);
                    startActivity(mWebView);
                }
            }
        });

        // Runs whenever the view is created, so a rebuilt view sends the mark-read request again.
        markReadNotification(item.getId());

        MelralorApp.sendEvent(new GaEvent("Nudge Interaction", "Nudge Viewed", item.getgTag(), null, "Application"));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private void loadData(String item){
        // Renders the description string as HTML with a UTF-8 charset; neither a base URL nor a
        // history URL is given.
        mWebView.loadDataWithBaseURL(null, item, "text/html; charset=utf-8", "UTF-8", null);

    }

    private void markReadNotification(String id){
        // Preferences come from the private file named after the package.
        SharedPreferences mSharePref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        HashMap<String, Object> mParams = new HashMap<>();
        // Missing preference values are sent as empty strings.
        mParams.put("userNC", mSharePref.getString("userNC",""));
        mParams.put("roleId", mSharePref.getString("profile",""));
        mParams.put("categoryId", item.getCatCategoryId());
        mParams.put("notifications",id);

        NotificationTask notificationTask = new NotificationTask(getActivity());
        notificationTask.setEditing(false);
        notificationTask.setCategoryId(item.getCatCategoryId());
        HashMap<Integer,Object> mItemSelected = new HashMap<>();
        // A single selection, under key 0, holding the id that is being marked read.
        mItemSelected.put(0, id);
        notificationTask.setItemSelected(mItemSelected);
        notificationTask.executeTask(Action.MARK_READ, "notificationCheckRead", mParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the WebView's paused state in step with the fragment, and onResume below undoes
        // it.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onDestroyView() {
        // The static is cleared only if no newer screen has since stored a different bar in it.
        if (mActionBar == ((AppCompatActivity) getActivity()).getSupportActionBar()) {
            mActionBar = null;
        }
        super.onDestroyView();
    }
}
