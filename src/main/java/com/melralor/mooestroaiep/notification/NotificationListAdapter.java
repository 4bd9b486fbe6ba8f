/*
 * Binds NotificationVO rows into a list, showing title, date and a read or unread marker. With the
 * selectable cell layout, each row also gets a checkbox, and checked rows are recorded in
 * itemSelected, keyed by list position with the notification id as value; callers read that map
 * through getItems. The static selectAll flag switches between forcing every bound row selected
 * and following the user's checkbox taps.
 */
package com.melralor.mooestroaiep.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.notification.model.NotificationVO;

import java.util.HashMap;
import java.util.List;

public class NotificationListAdapter extends ArrayAdapter<NotificationVO> {

    private int layout;
    /**
     * Shared by all instances; 1 selects each row as it is bound, and any checkbox tap resets it
     * to 0.
     */
    public static int selectAll;
    private HashMap<Integer, Object> itemSelected = new HashMap<Integer, Object>();

    public NotificationListAdapter(Context context, int layout, List<NotificationVO> notifications) {
        super(context, layout, notifications);
        this.layout = layout;
    }

    public HashMap<Integer, Object> getItems() {
        return itemSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder viewHolder;
        // Only a freshly inflated row looks up its text views; a recycled row reuses the holder
        // stored in its tag.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.notification_title_list_text_view);
            viewHolder.date= (TextView) view.findViewById(R.id.notification_date_list_text_view);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        final NotificationVO notification = getItem(position);
        viewHolder.title.setText(notification.getTitle());
        viewHolder.date.setText(notification.getDate());

        // Any status other than exactly "read" shows the unread marker.
        if (notification.getStatus().equals("read")){
            view.findViewById(R.id.notification_tab_mark_unread).setVisibility(View.GONE);
            view.findViewById(R.id.notification_tab_mark_read).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.notification_tab_mark_read).setVisibility(View.GONE);
            view.findViewById(R.id.notification_tab_mark_unread).setVisibility(View.VISIBLE);
        }

        // Checkboxes exist only in the selectable layout, so the plain list layout skips all
        // selection handling.
        if (layout == R.layout.notification_list_cell_item_sel_normal_p_style1) {
            final CheckBox checkPlanned = (CheckBox) view.findViewById(R.id.notification_check);
            if (selectAll == 1) {
                itemSelected.put(position, notification.getId());
                notification.setChecked(true);
            }
            // In both modes the row's own listener is attached before setChecked, so restoring the
            // row's checked state also runs it and keeps itemSelected in step with the notification.
            checkPlanned.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        itemSelected.put(position, notification.getId());
                        notification.setChecked(true);
                    } else {
                        itemSelected.remove(position);
                        notification.setChecked(false);
                    }
                }
            });
            checkPlanned.setTag(position);
            checkPlanned.setChecked(notification.isChecked());

            checkPlanned.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // A manual tap ends select-all mode, so rows bound afterwards keep their own
                    // state instead of being forced checked.
                    NotificationListAdapter.selectAll = 0;
                }
            });
        }

        return view;
    }

    /**
     * Marks every position selected without touching each notification's checked flag; existing
     * entries are overwritten, never cleared.
     */
    public void setItems(List<NotificationVO> notifications) {
        for (int position=0; position<notifications.size(); position++){
            itemSelected.put(position, notifications.get(position).getId());
        }
    }

    private static class ViewHolder{
        TextView title;
        TextView date;
    }
}
