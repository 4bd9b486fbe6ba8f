/*
 * Turns a list of EmailVO messages into list rows that show the subject, received time,
 * recipients, sender, preview, and icons for read state and attachments. getView inflates a row
 * only when it is given no recycled view. It caches the row's child views in a ViewHolder stored
 * as the view's tag, so recycled rows skip the lookups and are refilled from the item at their
 * position.
 */
package com.melralor.mooestroaiep.office365;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.office365.model.EmailVO;
import com.melralor.mooestroaiep.utils.MelralorDate;

import java.util.HashMap;
import java.util.List;

public class EmailAdapter extends ArrayAdapter<EmailVO> {

    private static class ViewHolder {
        TextView emailTitle;
        TextView receivedDateTime;
        TextView emailTo;
        TextView emailFrom;
        TextView bodyPreview;
        ImageView emailImageIsRead;
        ImageView emailImageIsUnread;
        ImageView emailImageAttachment;
        View     separatorDate;
    }

    public EmailAdapter(Context context, List<EmailVO> emails) {
        // The layout id passed here is not used to build rows, because getView inflates rows
        // itself.
        super(context, R.layout.office365_list_cell_item_normal_p_style1, emails);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Recycled views already carry a holder in their tag. Every displayed field is set again
        // below on each call, so data left from the previous item is overwritten.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.office365_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.emailTitle = convertView.findViewById(R.id.email_subject);
            holder.receivedDateTime = convertView.findViewById(R.id.email_received_date);
            holder.emailTo = convertView.findViewById(R.id.email_to_name);
            holder.emailFrom = convertView.findViewById(R.id.email_from_name);
            holder.bodyPreview = convertView.findViewById(R.id.email_body_preview);
            holder.emailImageIsRead = convertView.findViewById(R.id.email_image_read);
            holder.emailImageIsUnread = convertView.findViewById(R.id.email_image_unread);
            holder.emailImageAttachment = convertView.findViewById(R.id.email_image_attachment);
            holder.separatorDate = convertView.findViewById(R.id.separator_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EmailVO email = getItem(position);
        holder.emailTitle.setText(email.getSubject());

        // Shows the received time as day/month/year with 24-hour time, followed by " hrs".
        holder.receivedDateTime.setText(MelralorDate
                .getDateTimeWithFormat(getContext(), email.getReceivedDateTime(), "dd/MM/yyyy HH:mm") + " hrs");
        try {
            // Each recipient is read as a map with a "name" entry. A single recipient shows its
            // name alone; otherwise the names are joined with ", " and the last separator is cut,
            // so A and B give "A, B". An empty list makes substring get an end of -2, and a null
            // list or a non-map entry also throws; all of these land in the catch and leave the
            // field blank.
            if (email.getToRecipients().size() == 1) {
                holder.emailTo.setText((CharSequence) ((HashMap) email.getToRecipients().get(0)).get("name"));
            } else {
                String recipients = "";
                for (int i = 0; i < email.getToRecipients().size(); i++) {
                    recipients += (String) ((HashMap) email.getToRecipients().get(i)).get("name") + ", ";
                }
                recipients = recipients.substring(0, (recipients.length() - 2));
                holder.emailTo.setText(recipients);
            }
        } catch (Exception e) {
            holder.emailTo.setText("");
        }

        holder.emailFrom.setText(email.getFromName());
        holder.bodyPreview.setText(email.getBodyPreview());

        // The read and unread icons are exclusive. INVISIBLE rather than GONE keeps the row layout
        // the same in both states.
        if (email.isRead()) {
            holder.emailImageIsRead.setVisibility(View.VISIBLE);
            holder.emailImageIsUnread.setVisibility(View.INVISIBLE);
        } else {
            holder.emailImageIsRead.setVisibility(View.INVISIBLE);
            holder.emailImageIsUnread.setVisibility(View.VISIBLE);
        }
        if (email.isHasAttachments()) {
            holder.emailImageAttachment.setVisibility(View.VISIBLE);
        } else {
            holder.emailImageAttachment.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public EmailVO getItem(int position) {
        // Returns the item at the position exactly as ArrayAdapter stores it.
        return super.getItem(position);
    }
}
