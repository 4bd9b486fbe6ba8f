/*
 * Lists the notifications of one category and routes taps to a detail screen. The "notification"
 * argument carries the category, and its id looks up the category JSON in the
 * NotificationCoreModel singleton. That category's "notifications" string is parsed into
 * NotificationVO objects held in mItems. The same list backs the adapter, the edit screen opened
 * from the menu, and the item-click handler, which opens a nudge detail when the item has a gTag
 * and the plain notification detail otherwise.
 */
package com.melralor.mooestroaiep.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.nudges.NudgesDetailFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME="NOTIFICATION LIST";

    /**
     * Filled by getListNotifications, which appends to this field directly, so it must hold an
     * empty list before that call.
     */
    private List<NotificationVO> mItems;
    private NotificationVO item;
    /**
     * Category id copied onto every parsed notification, which the detail screen later sends with
     * its mark-read request.
     */
    private String catSelected = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_list_view_normal_p_style1,container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        item = (NotificationVO) getArguments().get("notification");
        catSelected = item.getCatCategoryId();

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(item.getCatCategory());
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_notifications));

        view.findViewById(R.id.notification_edit_footer).setVisibility(View.GONE);

        // getListNotifications appends to and returns this same object, so the assignment below
        // leaves it in place.
        mItems = new ArrayList<NotificationVO>();
        mItems = getListNotifications(item);

        NotificationListAdapter adapter = new NotificationListAdapter(this.getActivity(),R.layout.notification_list_cell_item_normal_p_style1, mItems);
        ListView listView = (ListView) view.findViewById(R.id.notif_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // With no notifications the empty-state view stays visible and no edit menu is offered.
        if(mItems.size()>0) {
            setHasOptionsMenu(true);
            view.findViewById(R.id.notif_list_empty).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_notifications, menu);
        // Removes the link action shared with the detail screen, leaving the edit item.
        menu.removeItem(R.id.menu_notifications_link);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == R.id.menu_notifications_edit) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Bundle arguments = new Bundle();
            // The whole list and the category item go to the selection screen; the cast works
            // because mItems is an ArrayList, which is Serializable.
            arguments.putSerializable("notification", (Serializable) mItems);
            arguments.putSerializable("notification_selected", this.item);
            NotificationListSelFragment notificationListSelFragment = new NotificationListSelFragment();
            notificationListSelFragment.setArguments(arguments);
            fragmentTransaction.replace(R.id.main_container, notificationListSelFragment);
            fragmentTransaction.addToBackStack("NOTIFICATIONS");
            fragmentTransaction.commit();
            // Runs the committed replacement at once instead of waiting for the main thread's next
            // pass.
            fragmentManager.executePendingTransactions();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns mItems after appending one entry per element of the category's "notifications"
     * array. If that value is missing or is not a JSON array, nothing is appended.
     */
    private List<NotificationVO> getListNotifications(NotificationVO categorySelected) {
        NotificationCoreModel mNotificationCoreModel = NotificationCoreModel.getInstance();
        JSONObject category = mNotificationCoreModel.getCategory(categorySelected.getCatCategoryId());

        JSONArray notifications = null;
        try {
            // The array is stored as a JSON string inside the category object, so it has to be
            // parsed a second time here.
            notifications = new JSONArray(category.getString("notifications"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        if (notifications != null) {
            for (int position = 0; position < notifications.length(); position++) {

                // Defaults so a notification with missing or unreadable fields still yields a row
                // with empty strings.
                String id = "";
                String title = "";
                String description = "";
                String subReference = "";
                String reference = "";
                String date = "";
                String url = "";
                String status = "";
                String gTag = "";
                String buttonLabel = "";
                String nudgeType = "";
                String isLink = "";
                String androidUrl = "";

                // A failing field leaves it and all following fields empty
                try {
                    id = notifications.getJSONObject(position).getString("id");
                    title = notifications.getJSONObject(position).getString("title");
                    description = notifications.getJSONObject(position).getString("text");
                    // Keys tested with has() are optional and fall back to empty strings. The keys
                    // id, title, text, timeSent and status are required, and a missing one throws.
                    subReference = notifications.getJSONObject(position).has("subReference")?notifications.getJSONObject(position).getString("subReference"):"";
                    reference = notifications.getJSONObject(position).has("reference")?notifications.getJSONObject(position).getString("reference"):"";
                    date = notifications.getJSONObject(position).getString("timeSent");
                    url = notifications.getJSONObject(position).has("sourceURL")?notifications.getJSONObject(position).getString("sourceURL"):"";
                    status = notifications.getJSONObject(position).getString("status");
                    gTag = notifications.getJSONObject(position).has("gTag")?notifications.getJSONObject(position).getString("gTag"):"";
                    buttonLabel = notifications.getJSONObject(position).has("bLabel")?notifications.getJSONObject(position).getString("bLabel"):"";
                    nudgeType = notifications.getJSONObject(position).has("mType")?notifications.getJSONObject(position).getString("mType"):"";
                    isLink = notifications.getJSONObject(position).has("isLink")?notifications.getJSONObject(position).getString("isLink"):"";
                    androidUrl = notifications.getJSONObject(position).has("androidUrl")?notifications.getJSONObject(position).getString("androidUrl"):"";
                } catch (JSONException ex) {
                     ex.printStackTrace();
                }

                // Added even after a parse failure. For an object without "timeSent", the row
                // keeps id, title, description and references but has an empty date, url, status
                // and everything after. Checked starts false, and the category id comes from
                // catSelected.
                mItems.add(new NotificationVO(id, title, description, subReference, reference, date, url, status, false, "", "", catSelected, "","", null, gTag, buttonLabel, nudgeType, isLink, androidUrl));
            }
        }
        return mItems;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        NotificationVO notify = mItems.get(position);

        Bundle arguments = new Bundle();
        arguments.putSerializable("notification", notify);
        // A non-empty gTag marks a nudge, and the item is then passed under both the
        // "notification" and "NUDGE" keys.
        if (notify.getgTag()!=null && !notify.getgTag().isEmpty()) {
            arguments.putSerializable("NUDGE", notify);
            NudgesDetailFragment nudgesDetailFragment = new NudgesDetailFragment();
            nudgesDetailFragment.setArguments(arguments);
            fragmentTransaction.replace(R.id.main_container, nudgesDetailFragment);
            // Both branches push the detail screen onto the back stack under "DETAIL", so Back
            // returns to this list.
            fragmentTransaction.addToBackStack("DETAIL");
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        } else {
            NotificationDetailFragment notificationDetailFragment = new NotificationDetailFragment();
            notificationDetailFragment.setArguments(arguments);
            fragmentTransaction.replace(R.id.main_container, notificationDetailFragment);
            fragmentTransaction.addToBackStack("DETAIL");
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

}
