/*
 * Renders notification categories as two kinds of rows. Group headers show only the category name
 * and have their click listeners cleared. Category rows show the name, the unread count and an
 * icon looked up by drawable name. getItemViewType picks the kind from each item's TYPE, and
 * getViewTypeCount reports two, so the ListView only recycles a view into a row of the same kind.
 * Count and items are read from the list given to the constructor.
 */
package com.melralor.mooestroaiep.notification;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.notification.model.NotificationVO;

import java.util.List;

public class NotificationCatAdapter extends ArrayAdapter<NotificationVO> {

    private List<NotificationVO> items;

    public NotificationCatAdapter(Context context, List<NotificationVO> items) {
        super(context, R.layout.notification_list_cat_item_normal_p_style1, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Computed before inflation because the layout choice and the binding below both depend on
        // it; a recycled convertView already matches this type.
        int type = getItemViewType(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == 0) {
                convertView = inflater.inflate(R.layout.notification_list_cat_group_normal_p_style1, parent, false);
                // Header click settings are applied only at inflation, which is enough because
                // header views are recycled only as headers.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
            } else {
                convertView = inflater.inflate(R.layout.notification_list_cat_item_normal_p_style1, parent, false);
            }
        }

        final NotificationVO item = getItem(position);
        if (type == 0) {
            TextView group = (TextView) convertView.findViewById(R.id.notification_list_group_name);
            String name = item.getCatCategory();
            group.setText(name);
        } else {
            String name = item.getCatCategory();
            String unread = item.getCatUnread();
            TextView textView = convertView.findViewById(R.id.notification_cat_title_list_text_view);
            textView.setText(name);
            TextView textViewUnread = convertView.findViewById(R.id.notification_cat_unread_list_text_view);
            textViewUnread.setText(unread);
            ImageView imageView = convertView.findViewById(R.id.notification_cat_icon);
            Resources res = convertView.getResources();
            // The icon field holds a drawable resource name, resolved at bind time to an id in
            // this app's package; getIdentifier returns 0 when no drawable has that name.
            Integer icon = res.getIdentifier(item.getCatIcon(), "drawable", getContext().getPackageName());
            imageView.setImageResource(icon);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // GROUP_NAME maps to type 0 (header) and every other TYPE to 1. Values must stay below
        // getViewTypeCount(), which is 2.
        if (items.get(position).getCatTypeForAdapter() == NotificationVO.TYPE.GROUP_NAME) return 0;
        else return 1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NotificationVO getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
