/*
 * Lists notification categories, each with a check box. A tap on the row's check container flips
 * the item's checked flag and adds or removes a position-to-notificationId entry in a map that
 * getItems exposes. The check box itself is not clickable, so the container is the only toggle.
 */
package com.melralor.mooestroaiep.settings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.settings.model.SettingsNotificationVO;

import java.util.HashMap;
import java.util.List;

public class SettingsNotificationsAdapter extends ArrayAdapter<SettingsNotificationVO>{

    private int layout;
    /**
     * Keyed by list position. It only gains entries for rows switched on through this adapter;
     * rows that start checked are absent until they are toggled off and on again.
     */
    private HashMap<Integer,Object> itemSelected=new HashMap<>();

    public SettingsNotificationsAdapter(Context context, int layout, List<SettingsNotificationVO> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    /**
     * Returns the live map, so the caller sees later toggles.
     */
    public HashMap<Integer, Object> getItems()
    {
        return itemSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the category text view is cached; the check box and its container are looked up
        // again on every call.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.category = ((TextView) convertView.findViewById(R.id.settings_notification_category_list_text_view));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SettingsNotificationVO item = getItem(position);

        Log.d("noti", "noti" + item.getNotificationCategory());
        viewHolder.category.setText(item.getNotificationCategory());

        final CheckBox checkBox =  ((CheckBox) convertView.findViewById(R.id.settings_notification_check_box));
        checkBox.setClickable(false);

        LinearLayout checkBoxContainer=((LinearLayout) convertView.findViewById(R.id.settings_notification_check));

        // A new listener is attached on every bind and captures this call's position and item, so
        // a recycled view toggles the row it now shows.
        checkBoxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, tapping an unchecked row at position 2 stores 2 mapped to its
                // notificationId and checks the box; a second tap removes key 2 and unchecks it.
                if(!item.getIsChecked()){
                    itemSelected.put(position,item.getNotificationId());
                    item.setIsChecked(true);
                    checkBox.setChecked(true);
                }else{
                    itemSelected.remove(position);
                    item.setIsChecked(false);
                    checkBox.setChecked(false);
                }
            }

        });

        checkBox.setTag(position);
        // Reset on every bind so a recycled box shows this item's state and not the previous
        // row's.
        checkBox.setChecked(item.getIsChecked());
        return convertView;
    }

    private static class ViewHolder {
        TextView category;
    }

}
