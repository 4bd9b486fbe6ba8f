/*
 * Shows contacts as rows with a name, an address and a checkbox. The checkbox reflects whether
 * ContactManager holds that address as a recipient of the category passed in as type. Tapping the
 * checkbox adds or removes the address in ContactManager. The checkbox tag holds its last known
 * state as a Boolean, and the click handler relies on that tag.
 */
package com.melralor.mooestroaiep.office365;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.office365.model.ContactVO;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<ContactVO> {

    public ContactAdapter(Context context, List<ContactVO> items, int type) {
        super(context, R.layout.office365_email_cell, items);

        this.type = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContactVO item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.office365_email_cell, parent, false);

            holder = new ViewHolder();
            holder.emailName = (TextView) convertView.findViewById(R.id.contact_email_name);
            holder.emailAddress = (TextView) convertView.findViewById(R.id.contact_email_address);
            holder.emailCheck = (CheckBox) convertView.findViewById(R.id.contact_email_check);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.emailName.setText(item.getDisplayName());
        holder.emailAddress.setText(item.getEmail());
        // The state is read again from ContactManager on every bind, because a reused row still
        // carries the previous contact's check state. The tag is then set to match it.
        holder.emailCheck.setChecked(ContactManager.getInstance().recipientExists(item.getEmail(), type));
        holder.emailCheck.setTag(holder.emailCheck.isChecked());
        // A new listener is attached on every bind and replaces the old one, so a reused row acts
        // on the contact it now shows, not the one it showed before.
        holder.emailCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                Object tag = checkBox.getTag();
                // The tag holds the state before this tap. The handler flips from that value and
                // sets both the check and the tag itself, keeping them equal to what was sent to
                // ContactManager.
                if (tag != null) {
                    boolean check = ((Boolean) tag).booleanValue();
                    if (check) {
                        checkBox.setChecked(false);
                        checkBox.setTag(false);
                        ContactManager.getInstance().removeRecipient(item.getEmail(), type);
                    }
                    else {
                        checkBox.setChecked(true);
                        checkBox.setTag(true);
                        ContactManager.getInstance().addRecipient(item.getEmail(), type);
                    }
                }
                else {
                    checkBox.setChecked(true);
                    checkBox.setTag(true);
                    ContactManager.getInstance().addRecipient(item.getEmail(), type);
                }
            }
        });

        return convertView;
    }

    @Override
    public ContactVO getItem(int position) {
        return super.getItem(position);
    }

    private class ViewHolder {
        private TextView emailName;
        private TextView emailAddress;
        private CheckBox emailCheck;
    }

    /**
     * Recipient category passed unchanged to every ContactManager call.
     */
    private int type;
}
