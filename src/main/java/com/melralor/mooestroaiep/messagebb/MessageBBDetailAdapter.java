/*
 * Shows a list of MessageBBDetailVO items whose rows use a left or right layout, chosen by each
 * item's side. getItemViewType and getViewTypeCount declare two row kinds, so a recycled row
 * always has the layout for its position. getView fills the row through a ViewHolder kept in its
 * tag.
 */
package com.melralor.mooestroaiep.messagebb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.messagebb.model.MessageBBDetailVO;

import java.util.List;

public class MessageBBDetailAdapter extends ArrayAdapter<MessageBBDetailVO> {

    // declaring our list of items

    private List<MessageBBDetailVO> messages;

    public MessageBBDetailAdapter(Context context,
                                  List<MessageBBDetailVO> objects) {

        // Keeps the list passed in; getCount and getItem read it directly, so later changes to it
        // appear after notifyDataSetChanged.
        super(context, R.layout.message_list_cell_item_normal_p_style1, objects);
        this.messages = objects;
    }
  /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent) {

        ViewHolder  holder;
        // Must equal TYPE_LEFT in getItemViewType, which decides the layout.
        final int   TYPE_LEFT      = 0;

        int type = getItemViewType(position);

        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(this.getContext());
            if (type == TYPE_LEFT) {
                v = vi.inflate(R.layout.message_detail_cell_left_normal_p_style1, parent, false);
                // Listeners are removed and long clicks disabled so the row itself does not react
                // to taps.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);
                holder = new ViewHolder();
                holder.messageDisplay = (TextView) v.findViewById(R.id.message_detail_left_content_text_view);
                holder.messageDate = (TextView) v.findViewById(R.id.message_detail_left_date_text_view);

            } else {
                v = vi.inflate(R.layout.message_detail_cell_right_normal_p_style1, parent, false);
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);
                holder = new ViewHolder();
                holder.messageDisplay = (TextView) v.findViewById(R.id.message_detail_right_content_text_view);
                holder.messageDate = (TextView) v.findViewById(R.id.message_detail_right_date_text_view);
            }
            v.setTag(holder);
        } else {
            // A recycled row already has its holder, and since its view type matches, its
            // TextViews belong to the right layout.
            holder = (ViewHolder) v.getTag();
        }


        // Now we can fill the layout with the right values
        MessageBBDetailVO item = this.getItem(position);

        holder.messageDisplay.setText(item.getMessageDisplay());
        holder.messageDate.setText(item.getMessageDate());

        // finally we return the view
        return v;
    }

    @Override
    public int getItemViewType(int position) {
        final int   TYPE_LEFT       = 0;
        final int   TYPE_RIGHT      = 1;

        // LEFT maps to 0 and any other value, null included, to 1, the right-side layout.
        return this.messages.get(position).getType() == MessageBBDetailVO.TYPE.LEFT ? TYPE_LEFT : TYPE_RIGHT;
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public MessageBBDetailVO getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1.
        return 2;
    }

    private static class ViewHolder {
        TextView messageDisplay;
        TextView messageDate;
    }
}
