/*
 * Adapts a list of MessageDetailVO entries to a ListView as two-sided rows: LEFT entries use one
 * layout and all others use a second. getItemViewType maps each entry to 0 or 1, and
 * getViewTypeCount declares two kinds, so the ListView only hands back recycled views of the same
 * kind. getView inflates the matching layout only when no view is recycled and caches the two text
 * views in a ViewHolder tag. Count, items and view types are all read directly from the list given
 * to the constructor.
 */
package com.melralor.mooestroaiep.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.message.model.MessageDetailVO;

import java.util.List;

public class MessageDetailAdapter extends ArrayAdapter<MessageDetailVO> {
    /**
     * This is the same list passed to the base class; getCount, getItem and getItemViewType all
     * index into it.
     */
    private List<MessageDetailVO> messages;

    public MessageDetailAdapter(Context context, List<MessageDetailVO> messages) {
        // The layout passed here is never inflated, because getView always inflates one of its own
        // two layouts.
        super(context, R.layout.message_list_cell_item_normal_p_style1, messages);
        this.messages = messages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        int type = getItemViewType(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            if (type == 0) {
                convertView = inflater.inflate(R.layout.message_detail_cell_left_normal_p_style1, parent, false);
                // Removes click and long-click handling from each row view.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                viewHolder = new ViewHolder();
                viewHolder.messageDisplay = (TextView) convertView.findViewById(R.id.message_detail_left_content_text_view);
                viewHolder.messageDate = (TextView) convertView.findViewById(R.id.message_detail_left_date_text_view);
            } else {
                convertView = inflater.inflate(R.layout.message_detail_cell_right_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                viewHolder = new ViewHolder();
                viewHolder.messageDisplay = (TextView) convertView.findViewById(R.id.message_detail_right_content_text_view);
                viewHolder.messageDate = (TextView) convertView.findViewById(R.id.message_detail_right_date_text_view);
            }
            // Stores the holder so later calls with this recycled view can skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            // A recycled view always matches this row's type, because the ListView recycles views
            // per type, so the holder's text views belong to the correct layout.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MessageDetailVO message = getItem(position);
        viewHolder.messageDisplay.setText(message.getMessageDisplay());
        viewHolder.messageDate.setText(message.getMessageDate());

        return convertView;
    }


    @Override
    public int getItemViewType(int position) {
        // Any type other than LEFT, including null, maps to 1, the right-hand layout.
        if (messages.get(position).getType() == MessageDetailVO.TYPE.LEFT) {
            return 0;
        } else { // type right
            return 1;
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }


    @Override
    public MessageDetailVO getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // This must cover every value getItemViewType returns, which here is 0 and 1.
        return 2;
    }

    private static class ViewHolder {
        TextView messageDisplay;
        TextView messageDate;
    }
}
