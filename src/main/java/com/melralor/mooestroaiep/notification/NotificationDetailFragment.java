/*
 * Shows one notification passed in the "notification" argument: title and date as text, and the
 * description as HTML in a WebView. Opening an unread notification sends a mark-read request
 * through NotificationTask. A non-empty URL enables an options menu whose link item opens that URL
 * in an external viewer. The WebView is kept as a field so the pause and resume callbacks can
 * forward to it.
 */
package com.melralor.mooestroaiep.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class NotificationDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME="NOTIFICATION DETAIL";

    private NotificationVO notificationVO;
    WebView mNotifDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_detail_view_normal_p_style1,container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.notif_detail_title_text_view);
        actionBar.setSubtitle(null);

        // Every later step dereferences this object, including getStatus and getUrl, so the list
        // screen must supply it with those fields set.
        notificationVO = (NotificationVO) getArguments().get("notification");

        TextView mNotifTitle = (TextView) view.findViewById(R.id.notif_detail_title_text_view);
        TextView mNotifDate = (TextView) view.findViewById(R.id.notif_detail_date_text_view);
        mNotifDetail = (WebView) view.findViewById(R.id.notif_detail_detail_text_view);

        mNotifTitle.setText(notificationVO.getTitle());
        mNotifDate.setText(notificationVO.getDate());

        String webText = notificationVO.getDescription();

        WebSettings wSettings =  mNotifDetail.getSettings();
        wSettings.setDefaultTextEncodingName("utf-8");

        // The HTML string is rendered directly with no base URL, and the encoding is given here as
        // well as in the settings above.
        mNotifDetail.loadDataWithBaseURL(null,   webText ,"text/html", "utf-8", null);

        // Only the exact status "unread" sends the request; any other value sends nothing.
        if (notificationVO.getStatus().equals("unread")) {
            markReadNotification(notificationVO.getCatCategoryId(), notificationVO.getSubReference(), notificationVO.getReference(), notificationVO.getId());
        }

        // The menu is requested only when there is a URL to open, so a notification with an empty
        // URL shows no link action.
        if(!notificationVO.getUrl().isEmpty() || notificationVO.getUrl().length()>0) {
            setHasOptionsMenu(true);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_notifications, menu);
        // The shared menu also carries the list screen's edit item; removing it leaves only the
        // link action here.
        menu.removeItem(R.id.menu_notifications_edit);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == R.id.menu_notifications_link) {
            String url = notificationVO.getUrl();
            if (!url.startsWith("https://") && !url.startsWith("http://")){
                url = "http://" + url;
            }
            Intent openUrlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(openUrlIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The body holds the saved user and profile strings, or empty strings when they are missing,
     * plus the category and id. The single entry at key 0 tells the task which item the read
     * action applies to.
     */
    private void markReadNotification(String category, String subReference, String reference, String id) {
        final SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userNC", preferences.getString("userNC", ""));
        body.put("roleId", preferences.getString("profile", ""));
        body.put("categoryId", category);
        body.put("notifications", notificationVO.getId());

        NotificationTask notificationTask = new NotificationTask(getActivity());
        notificationTask.setEditing(false);
        notificationTask.setCategoryId(category);
        HashMap<Integer, Object> items = new HashMap<Integer, Object>();
        items.put(0, id);
        notificationTask.setItemSelected(items);
        notificationTask.executeTask(Action.MARK_READ, "notificationCheckRead", body);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the WebView's own lifecycle in step with the fragment's, pausing it here and
        // resuming it in onResume.
        mNotifDetail.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mNotifDetail.onResume();
    }
}
