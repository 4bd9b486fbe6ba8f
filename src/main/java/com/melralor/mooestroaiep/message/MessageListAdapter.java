/*
 * Adapts MessageVO items to message list rows that show the sender, the content and the date. Rows
 * are inflated from one layout, and the ViewHolder kept in each view's tag means a recycled view
 * skips the findViewById lookups. Items and their count come from the list given to the base
 * ArrayAdapter.
 */
package com.melralor.mooestroaiep.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.message.model.MessageVO;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter<MessageVO> {

    public MessageListAdapter(Context context,  List<MessageVO> list) {
        super(context, R.layout.message_list_cell_item_normal_p_style1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated only when the ListView has no recycled view to reuse.
            convertView = inflater.inflate(R.layout.message_list_cell_item_normal_p_style1, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.fromUser = (TextView) convertView.findViewById(R.id.message_title_list_text_view);
            viewHolder.content = (TextView) convertView.findViewById(R.id.message_code_list_text_view);
            viewHolder.date = (TextView) convertView.findViewById(R.id.message_date_list_text_view);

            convertView.setTag(viewHolder);
        } else {
            // Every row uses the same layout, so any recycled view carries a matching holder.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Reads through the base class, so the position indexes the list given to the constructor.
        MessageVO message = getItem(position);

        viewHolder.fromUser.setText(message.getFromUser());
        viewHolder.content.setText(message.getContent());
        viewHolder.date.setText(message.getDate());

        return convertView;
    }


    private static class ViewHolder {
        TextView fromUser;
        TextView content;
        TextView totalUnread;
        TextView date;
    }
}
