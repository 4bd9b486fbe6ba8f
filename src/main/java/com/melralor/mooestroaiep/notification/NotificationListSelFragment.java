/*
 * Shows a category's notifications in edit mode, taking the list and the category from the
 * fragment arguments and passing the list to a NotificationListAdapter that uses a selection row
 * layout. Select all raises the adapter's shared selectAll flag and redraws the rows. The two mark
 * buttons collect the selected values, build a request body from saved user data and the category,
 * and pass it to a NotificationTask. If nothing is selected, nothing is sent.
 */
package com.melralor.mooestroaiep.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.notificationcore.NotificationCoreConstants;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * Edit mode of a category's list: the notifications with a check box each, and a footer to select them
 * all and to mark the selected ones read or unread.
 */
public class NotificationListSelFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "NOTIFICATION LIST EDIT";
    private List<NotificationVO> mItems;
    private NotificationVO category;
    private NotificationListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // Both arguments must be present, because the list is read for its size and the category
        // for its title without null checks.
        mItems = (List<NotificationVO>) getArguments().get(NotificationCoreConstants.KEY_NOTIFICATION);
        category = (NotificationVO) getArguments().get(NotificationCoreConstants.KEY_NOTIFICATION_SELECTED);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(category.getCatCategory());

        // selectAll is static, so it is reset here before the adapter is built; otherwise a value
        // left by an earlier screen would carry over.
        NotificationListAdapter.selectAll = 0;
        mAdapter = new NotificationListAdapter(getActivity(), R.layout.notification_list_cell_item_sel_normal_p_style1, mItems);
        ListView listView = (ListView) view.findViewById(R.id.notif_list);
        listView.setAdapter(mAdapter);
        if (mItems.size() > 0) {
            view.findViewById(R.id.notif_list_empty).setVisibility(View.GONE);
        }

        view.findViewById(R.id.notification_select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is raised before setItems and the redraw, so both already run with it
                // set.
                NotificationListAdapter.selectAll = 1;
                mAdapter.setItems(mItems);
                mAdapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.notification_mark_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mark(Action.MARK_READ, NotificationCoreConstants.NOTIFICATION_MARK_READ);
            }
        });
        view.findViewById(R.id.notification_mark_unread).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mark(Action.MARK_UNREAD, NotificationCoreConstants.NOTIFICATION_MARK_UNREAD);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private void mark(Action action, String mashupName) {
        // Keys of the selected map are Integers, and only its values go into the request.
        HashMap<Integer, Object> selected = mAdapter.getItems();
        if (selected.isEmpty()) {
            return;
        }
        StringBuilder notifications = new StringBuilder();
        for (Object id : selected.values()) {
            // Joins the values with a comma and a space, so values 12 and 15 give "12, 15". The
            // order is the map's iteration order, which a HashMap does not fix.
            notifications.append(notifications.length() > 0 ? ", " : "").append(id);
        }
        // The preferences file is named after the package, and a missing userNC or profile is sent
        // as an empty string.
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userNC", preferences.getString("userNC", ""));
        body.put("roleId", preferences.getString("profile", ""));
        body.put("categoryId", category.getCatCategoryId());
        body.put("notifications", notifications.toString());

        NotificationTask notificationTask = new NotificationTask(getActivity());
        notificationTask.setEditing(true);
        notificationTask.setCategoryId(category.getCatCategoryId());
        // The task gets a copy of the map, so later changes to the map returned by getItems do not
        // reach it.
        notificationTask.setItemSelected(new HashMap<Integer, Object>(selected));
        notificationTask.executeTask(action, mashupName, body);
    }
}
