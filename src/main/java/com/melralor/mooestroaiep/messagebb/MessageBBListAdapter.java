/*
 * Binds MessageBBVO items to list rows, caching the row's views in a ViewHolder kept as the view's
 * tag. The layout id from the caller also picks the variant: the style1 row shows the sender and
 * read/unread icons, while any other layout shows the recipients instead. Every row sets its
 * attachment icon from the message.
 */
package com.melralor.mooestroaiep.messagebb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.messagebb.model.MessageBBVO;

import java.util.List;

public class MessageBBListAdapter extends ArrayAdapter<MessageBBVO> {

    /**
     * Created once per inflated row and reused through the tag, so findViewById runs only when a
     * row is first built.
     */
    private static class ViewHolder {
        TextView fromUser;
        TextView content;
        TextView date;
    }

    /**
     * Used both to inflate rows and to choose which fields and icons are shown.
     */
    private int layout;

    public MessageBBListAdapter (Context context, List<MessageBBVO> messages, int layout) {
        super(context, layout, messages);
        this.layout = layout;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so a new one is inflated and tagged;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(this.layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fromUser = (TextView) convertView.findViewById(R.id.message_title_list_text_view);
            viewHolder.content = (TextView) convertView.findViewById(R.id.message_code_list_text_view);
            viewHolder.date = (TextView) convertView.findViewById(R.id.message_date_list_text_view);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        MessageBBVO message = getItem(position);
        viewHolder.fromUser.setText(message.getSenderName());
        viewHolder.content.setText(message.getDesc());
        viewHolder.date.setText(message.getDateTimeShow());
        // Only "true" in any case counts as read, and any other value shows the unread icon; both
        // icons are set each time because a recycled row keeps its old visibility.
        if (this.layout == R.layout.messagebb_list_cell_item_normal_p_style1) {
            if (message.getHasBeenRead().equalsIgnoreCase("true")) {
                convertView.findViewById(R.id.msgbb_icon_read).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.msgbb_icon_unread).setVisibility(View.GONE);
            }
            else {
                convertView.findViewById(R.id.msgbb_icon_unread).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.msgbb_icon_read).setVisibility(View.GONE);
            }
        }
        else
            viewHolder.fromUser.setText(message.getRecepients());

        // Both branches set the visibility so a recycled row never keeps the previous message's
        // attachment icon.
        if (message.getHasAttachement().equalsIgnoreCase("true"))
            convertView.findViewById(R.id.msgbb_has_attach).setVisibility(View.VISIBLE);
        else
            convertView.findViewById(R.id.msgbb_has_attach).setVisibility(View.GONE);

        return convertView;
    }
}
