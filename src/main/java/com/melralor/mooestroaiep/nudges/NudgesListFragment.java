/*
 * Builds the nudge list from the cached notification category "nud". getListNotifications parses
 * that category's JSON array into NotificationVO objects and appends them to mItems, and the same
 * list backs the adapter, so a tapped row's index selects the matching nudge. Tapping a row swaps
 * main_container to a NudgesDetailFragment that carries the nudge under "NUDGE" and adds it to the
 * back stack, so back returns to the list. Several fields are public statics shared by all
 * instances; onDestroyView clears them only while they still point at this instance's views.
 */
package com.melralor.mooestroaiep.nudges;

import android.os.Bundle;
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
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.notification.NotificationListAdapter;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NudgesListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "NUDGE LIST";
    /**
     * Public and static, like the fields below, so all instances share one slot; each onCreateView
     * overwrites them and onDestroyView may clear them.
     */
    public static ActionBar mActionBar;
    public static TextView mEmptyList;
    public static String key;
    public static boolean isVisible;
    private List<NotificationVO> mItems;
    public static NotificationListAdapter mAdapter;
    private NotificationVO item;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.nudges_list_view_normal_p_style1, container,false);


        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.nudges_title);
        mActionBar.setSubtitle(null);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_notifications));

        item = (NotificationVO) getArguments().get("notification");

        mEmptyList = (TextView) view.findViewById(R.id.nudges_list_empty_view);

        // Must be non-null before the call, because getListNotifications appends to this field and
        // returns it, so the next assignment keeps the same list.
        mItems = new ArrayList<>();
        mItems = getListNotifications("nud");
        // The adapter wraps the very list that onItemClick indexes, so row positions and list
        // indices line up.
        mAdapter = new NotificationListAdapter(getActivity(), R.layout.notification_list_cell_item_normal_p_style1, mItems);
        ListView mList = (ListView) view.findViewById(R.id.nudges_list_view);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // Passes the parsed count, which is zero when the category has no readable notifications
        // array.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        // Static flag marking that a list view has been created.
        isVisible = true;

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Clears the statics only if the stored empty view is the one inside this view; if a newer
        // instance has already replaced them, they are left alone, and a null getView also skips
        // clearing.
        if (view != null && mEmptyList != null && view.findViewById(R.id.nudges_list_empty_view) == mEmptyList) {
            mActionBar = null;
            mEmptyList = null;
            mAdapter = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The index comes from the ListView row and maps straight into mItems, since the adapter
        // wraps that list.
        NotificationVO item = mItems.get(index);

        Bundle b = new Bundle();
        // This key must match the one NudgesDetailFragment reads from its arguments.
        b.putSerializable("NUDGE", item);

        NudgesDetailFragment detail = new NudgesDetailFragment();
        detail.setArguments(b);

        ft.replace(R.id.main_container, detail);
        // Putting the swap on the back stack lets back restore the list.
        ft.addToBackStack("DETAIL");
        ft.commit();

        // Runs the commit now instead of queuing it, so the detail fragment is in place when this
        // method returns.
        fm.executePendingTransactions();
    }

    private List<NotificationVO> getListNotifications(String categoryName){

        // Looks up the category by name in the shared NotificationCoreModel instance.
        JSONObject mCategory = NotificationCoreModel.getInstance().getCategory(categoryName);

        JSONArray mNotifications = null;
        try {
            // The category stores its notifications as a JSON string that is parsed here; on a
            // JSONException, mNotifications stays null and mItems is returned unchanged.
            mNotifications = new JSONArray(mCategory.getString("notifications"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(mNotifications != null) {
            for (int i = 0; i < mNotifications.length(); i++) {
                // The "" defaults cover absent optional keys and any fields not yet read when a
                // JSONException cuts the block short.
                String idItem = "";
                String title = "";
                String text = "";
                String subReference = "";
                String reference = "";
                String timeSent = "";
                String sourceURL = "";
                String gTag = "";
                String status = "";

                String mButtonLabel = "";
                String mMType = "";
                String mIsLink = ""; // 0: No, 1: Yes
                String mAndroidUrl = ""; // used in app when mIsLink is 0
                try {
                    // id, title, text, timeSent and status use getString, which throws if the key
                    // is absent; for example, a missing timeSent keeps id, title, text,
                    // subReference and reference but leaves timeSent, sourceURL, status and every
                    // later field as "".
                    idItem = mNotifications.getJSONObject(i).getString("id");
                    title = mNotifications.getJSONObject(i).getString("title");
                    text = mNotifications.getJSONObject(i).getString("text");
                    // Optional keys are checked with has() first, so their absence gives ""
                    // instead of an exception.
                    subReference = (mNotifications.getJSONObject(i).has("subReference"))? mNotifications.getJSONObject(i).getString("subReference") : "";
                    reference = (mNotifications.getJSONObject(i).has("reference"))? mNotifications.getJSONObject(i).getString("reference") : "";
                    timeSent = mNotifications.getJSONObject(i).getString("timeSent");
                    sourceURL = (mNotifications.getJSONObject(i).has("sourceURL"))? mNotifications.getJSONObject(i).getString("sourceURL") : "";
                    status = mNotifications.getJSONObject(i).getString("status");
                    gTag = (mNotifications.getJSONObject(i).has("gTag")) ? mNotifications.getJSONObject(i).getString("gTag") : "";
                    mButtonLabel = (mNotifications.getJSONObject(i).has("bLabel")) ? mNotifications.getJSONObject(i).getString("bLabel") : "";
                    mMType = (mNotifications.getJSONObject(i).has("mType")) ? mNotifications.getJSONObject(i).getString("mType") : "";
                    mIsLink = (mNotifications.getJSONObject(i).has("isLink")) ? mNotifications.getJSONObject(i).getString("isLink") : "";
                    mAndroidUrl = (mNotifications.getJSONObject(i).has("androidUrl")) ? mNotifications.getJSONObject(i).getString("androidUrl") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An entry is added even after a parse error, so a malformed record still yields a
                // row, with categoryName set.
                mItems.add(new NotificationVO(idItem, title, text, subReference, reference, timeSent, sourceURL, status, false, "", "", categoryName, "", "", null, gTag, mButtonLabel, mMType, mIsLink, mAndroidUrl));
            }
        }

        // Returns the field itself, which the caller assigns back to mItems.
        return mItems;
    }
}
